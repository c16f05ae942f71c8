/*
 * Declares what a remote ad placement must offer. It requests an ad, with optional force-preload
 * flags, attaches a container, shows and closes the ad, reports readiness and releases it. It also
 * handles clicks, returns callback info as text or JSON, and wires in message delivery and event
 * listeners. It toggles layout visibility and stops refresh and repeat-request loops.
 */
package com.android.sns.sdk.plugs.remote;

import android.app.Activity;
import android.widget.FrameLayout;

import com.android.sns.sdk.msg.MessageDelivery;

/**
 * 远程广告逻辑接口
 */
public interface ISnsPlacement {
    /**
     * 加载广告
     */
    void requestNewAd(Activity activity, boolean... forcePreload);

    /**
     * 设置容器
     */
    void setShowContainer(FrameLayout container);

    /**
     * 展现广告
     */
    void showAd(Activity activity);

    /**
     * 关闭广告
     */
    void closeAd(Activity activity);

    /**
     * 广告是否ready
     *
     * @return true, ready
     */
    boolean isReady();

    /**
     * 释放广告平台，如果确定不在使用的话
     */
    void recycle(Activity activity);

    /**
     * 点击广告
     */
    void clickAd();

    /**
     * 返回回调信息
     *
     * @return 回调信息
     */
    String callbackInfo();

    /**
     * 回调json参数
     */
    String callbackJson();

    void setMessageDelivery(MessageDelivery delivery);

    void addAdEventListener(IAdPluginEventListener listener);

    void removeAdEventListener(IAdPluginEventListener adPluginEventListener);

    void visibleLayout();

    void invisibleLayout();

    void stopRefreshLoopByGame();

    void cancelRepeatReqLooper();
}
