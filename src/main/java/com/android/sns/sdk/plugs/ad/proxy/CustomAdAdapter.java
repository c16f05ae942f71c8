/*
 * Base class for ad adapters, one per channel. A subclass implements load, show, click, close and
 * destroy. It reports back through the protected callbacks: load results go to the preload
 * listener, and show, click and close go to the ad event listener. If a listener is unset, its
 * callbacks do nothing. loadCustomAd moves loading onto the UI thread and prepares the container
 * before loadAd runs.
 */
package com.android.sns.sdk.plugs.ad.proxy;

import android.app.Activity;
import android.widget.FrameLayout;

import com.android.sns.sdk.entry.ChannelEntry;
import com.android.sns.sdk.plugs.ad.ErrorCode;
import com.android.sns.sdk.plugs.ad.listener.ICustomPreloadEvent;
import com.android.sns.sdk.plugs.remote.IAdPluginEventListener;

/**
 * 广告适配器基类
 */
public abstract class CustomAdAdapter {
    protected final ChannelEntry channel;
    /**
     * Overwritten by each loadCustomAd call, so it holds the activity of the latest load.
     */
    protected Activity mActivity;
    /**
     * Created once on first need and reused across loads. It stays null for adapters whose
     * needContainer returns false.
     */
    protected FrameLayout container;

    private ICustomPreloadEvent preloadEvent;
    private IAdPluginEventListener adEventListener;

    public CustomAdAdapter(Activity activity, ChannelEntry channel) {
        this.mActivity = activity;
        this.channel = channel;
    }

    public ChannelEntry getChannel() {
        return channel;
    }

    public int getValuableIndex() {
        return channel.getValuableIndex();
    }

    public void setCustomPreloadListener(ICustomPreloadEvent listener) {
        preloadEvent = listener;
    }

    public void setAdEventListener(IAdPluginEventListener listener) {
        adEventListener = listener;
    }

    /**
     * 在UI线程加载；需要容器的适配器在此得到自己的容器
     */
    public void loadCustomAd(final Activity activity) {
        // Posted to the UI thread. If the caller is already on the UI thread, the Runnable runs at
        // once; otherwise loadAd runs later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                // Made only when the adapter asks for a container and has none yet, so repeated
                // loads keep the same container.
                if (needContainer() && container == null) {
                    container = new FrameLayout(activity);
                }
                loadAd(activity);
            }
        });
    }

    protected void callbackRequestDone(String originPosId, String aid) {
        if (preloadEvent != null) {
            preloadEvent.onAdPreloadDone(this, originPosId, aid);
        }
    }

    protected void callbackRequestFailed(ErrorCode code, String aid) {
        if (preloadEvent != null) {
            preloadEvent.onAdPreloadFailed(this, code, aid);
        }
    }

    protected void callbackAdShown() {
        if (adEventListener != null) {
            adEventListener.onAdShow();
        }
    }

    protected void callbackAdClick() {
        if (adEventListener != null) {
            adEventListener.onAdClick();
        }
    }

    protected void callbackAdClose() {
        if (adEventListener != null) {
            adEventListener.onAdClose();
        }
    }

    /**
     * Runs on the UI thread, after loadCustomAd has set mActivity and the container. It reports
     * the result through callbackRequestDone or callbackRequestFailed.
     */
    public abstract void loadAd(Activity activity);

    public abstract void clickAd();

    public abstract void showAd(Activity activity, int random);

    public abstract void closeAd(Activity activity);

    public abstract boolean isReady();

    public abstract boolean needContainer();

    public abstract void destroy(Activity activity);
}
