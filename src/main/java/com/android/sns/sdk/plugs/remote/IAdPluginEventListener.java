/*
 * Receives the show, click and close events forwarded by CustomAdAdapter's callbacks.
 */
package com.android.sns.sdk.plugs.remote;

/**
 * 广告事件监听
 */
public interface IAdPluginEventListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();
}
