/*
 * Stand-in for Xiaomi's ad mediation SDK: init answers success for a non-empty app id and fails
 * (error -1) for an empty one, at once and on the caller's thread.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public final class MiMoNewSdk {

    private MiMoNewSdk() {
    }

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
            IMediationConfigInitListener listener) {
        if (appId != null && appId.length() > 0) {
            listener.onSuccess();
        } else {
            listener.onFailed(-1);
        }
    }
}
