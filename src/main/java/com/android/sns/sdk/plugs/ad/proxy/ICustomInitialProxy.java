/*
 * Three hooks for an ad SDK: application-level setup, SDK setup with a Context, and exit.
 */
package com.android.sns.sdk.plugs.ad.proxy;

import android.app.Application;
import android.content.Context;

/**
 * 广告SDK初始化
 */
public interface ICustomInitialProxy {
    void initCustomApplication(Application application);

    void initCustomSDK(Context context);

    void exitCustomSDK(Context context);
}
