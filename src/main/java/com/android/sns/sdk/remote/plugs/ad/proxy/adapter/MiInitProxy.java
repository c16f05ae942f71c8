/*
 * Starts the mediation ad SDK once, with the app ID and debug flag from the "mi" properties, and
 * records the result in MiGlobalInfo's init flag, which the banner adapter checks before loading.
 * A context whose class is the Unity activity marks the run as a second attempt, which changes
 * only the log text and the progress event reported on success or failure. Once init has
 * succeeded, later calls return at once.
 */
package com.android.sns.sdk.remote.plugs.ad.proxy.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.net.ProgressReport;
import com.android.sns.sdk.plugs.ad.proxy.ICustomInitialProxy;
import com.android.sns.sdk.remote.plugs.ad.proxy.mi.MiGlobalInfo;
import com.android.sns.sdk.util.PackageUtil;
import com.android.sns.sdk.util.PropertiesUtils;
import com.android.sns.sdk.util.SDKLog;
import com.android.sns.sdk.util.StringUtil;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

/**
 * mi ad init proxy
 */
public class MiInitProxy implements ICustomInitialProxy {
    private final String TAG = "MiInitProxy";
    /**
     * Keeps its last value, since it is updated only when the context is an Activity.
     */
    private boolean isDoubleCheck = false;

    public MiInitProxy() {

    }

    @Override
    public void initCustomApplication(Application application) {
        SDKLog.w(TAG, "init mi ad application...");
    }

    @Override
    public void initCustomSDK(final Context context) {
        // The flag is set only in onSuccess, so after a failure the next call tries again.
        if (MiGlobalInfo.getInstance().isAdvertInit()) {
            return;
        }
        if (context != null && context instanceof Activity) {
            isDoubleCheck = context.getClass().getName().equalsIgnoreCase(Constants.UNITY_ACTIVITY_NAME);
        }
        SDKLog.w(TAG, "init mi ad sdk... " + (isDoubleCheck ? "double check" : "first"));
        PropertiesUtils mi = PropertiesUtils.getPropertiesOrCreate("mi");
        if (mi != null) {
            String id = mi.getProperty("id");
            // A debug value of "true", in any case, turns on both debug and staging mode.
            boolean isDebug = "true".equalsIgnoreCase(mi.getProperty("debug"));
            // An empty ID skips init without any callback, so the init flag stays false.
            if (StringUtil.isNotEmptyString(id)) {
                SDKLog.i(TAG, " mi ad init by " + id);
                SDKLog.i(TAG, "mi ad init by " + context.getPackageName());
                MIMOAdSdkConfig config = new MIMOAdSdkConfig.Builder()
                        .setDebug(isDebug)
                        .setStaging(isDebug)
                        .build();
                MiMoNewSdk.init(context, id, PackageUtil.getAppName(context), config, new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        SDKLog.i(TAG, "mi ad init done...");
                        // Setting this flag is what lets loadAd in the banner adapter proceed.
                        MiGlobalInfo.getInstance().setAdvertInit(true);
                        ProgressReport.reportCustomEventNewPoint(context, isDoubleCheck ? "二次初始化成功" : "初始化成功");
                    }

                    @Override
                    public void onFailed(int error) {
                        SDKLog.i(TAG, "mi ad init failed ..." + error);
                        MiGlobalInfo.getInstance().setAdvertInit(false);
                        ProgressReport.reportCustomEventNewPoint(context, isDoubleCheck ? "二次初始化失败" + error : "初始化失败" + error);
                    }
                });
            }
        }
    }

    @Override
    public void exitCustomSDK(Context context) {

    }
}
