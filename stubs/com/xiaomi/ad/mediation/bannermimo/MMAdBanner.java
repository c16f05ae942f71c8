/*
 * Stand-in for Xiaomi's ad mediation SDK: a banner load fills with one ad at once, unless a
 * test's own call to setNextLoadError has set the error that the next load gets.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    private static MMAdError nextLoadError;

    private final String posId;

    public MMAdBanner(Context context, String posId) {
        this.posId = posId;
    }

    public static synchronized void setNextLoadError(MMAdError error) {
        nextLoadError = error;
    }

    private static synchronized MMAdError takeNextLoadError() {
        MMAdError error = nextLoadError;
        nextLoadError = null;
        return error;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        MMAdError error = takeNextLoadError();
        if (error != null) {
            listener.onBannerAdLoadError(error);
        } else {
            listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(config, posId)));
        }
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> list);

        void onBannerAdLoadError(MMAdError error);
    }
}
