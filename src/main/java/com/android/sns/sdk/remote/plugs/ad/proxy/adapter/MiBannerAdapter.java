/*
 * Adapts the mediation SDK's banner ad to the CustomAdAdapter callbacks. loadAd first tears down
 * any earlier banner and checks the SDK init flag in MiGlobalInfo and the channel's position ID.
 * It then starts a load whose results reach the single MiBannerListener, which keeps the first ad
 * returned and marks the adapter ready. showAd renders that ad into the shared container, and the
 * listener forwards show, click, dismiss and render-failure events to the matching base-class
 * callbacks.
 */
package com.android.sns.sdk.remote.plugs.ad.proxy.adapter;

import android.app.Activity;

import com.android.sns.sdk.entry.ChannelEntry;
import com.android.sns.sdk.plugs.ad.ErrorCode;
import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;
import com.android.sns.sdk.plugs.ad.proxy.ICustomBannerProxy;
import com.android.sns.sdk.remote.plugs.ad.proxy.mi.MiGlobalInfo;
import com.android.sns.sdk.util.SDKLog;
import com.android.sns.sdk.util.StringUtil;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

/**
 * mi banner proxy
 */
public class MiBannerAdapter extends CustomAdAdapter implements ICustomBannerProxy {

    private final String TAG = "MiBannerAdapter";
    private MMAdBanner banner;
    private MMBannerAd bannerAd;
    private boolean adReady;
    /**
     * One listener object serves both the load callbacks and the show-time action callbacks.
     */
    private final MiBannerListener miBannerListener;

    public MiBannerAdapter(Activity context, ChannelEntry channel) {
        super(context, channel);
        miBannerListener = new MiBannerListener();
    }

    @Override
    public void loadAd(Activity context) {
        // destroy clears the previous ad and the ready flag at once; removing its views is posted
        // to the UI thread and so runs after this call returns.
        destroy(context);
        SDKLog.d(TAG, "oppo load new banner...");
        adReady = false;
        // Without a finished SDK init the request fails with CUSTOM_INIT_ERROR and the SDK is not
        // touched.
        if (!MiGlobalInfo.getInstance().isAdvertInit()) {
            SDKLog.debugToast("初始化未完成.....");
            callbackRequestFailed(ErrorCode.CUSTOM_INIT_ERROR,
                    StringUtil.formatErrorCode(ErrorCode.CUSTOM_INIT_ERROR.getCode(), ErrorCode.CUSTOM_INIT_ERROR.getMsg()));
            return;
        }
        // A missing channel or empty position ID fails with SDK_CHANNEL_ID_EMPTY and starts no
        // load.
        if (channel != null && StringUtil.isNotEmptyString(channel.getChannelPosID())) {
            banner = new MMAdBanner(context, channel.getChannelPosID());
            banner.onCreate();
            MMAdConfig adConfig = new MMAdConfig();
            // 允许 弹出DeepLink
            adConfig.supportDeeplink = true;
            adConfig.imageWidth = 640;
            adConfig.imageHeight = 320;
            adConfig.viewWidth = 360;
            adConfig.viewHeight = 54;
            // The banner renders into the inherited container, which is why needContainer returns
            // true; it must be set before loadAd.
            adConfig.setBannerContainer(container);
            adConfig.setBannerActivity(mActivity);
            banner.load(adConfig, miBannerListener);
        } else {
            callbackRequestFailed(ErrorCode.SDK_CHANNEL_ID_EMPTY, StringUtil.formatErrorCode(ErrorCode.SDK_CHANNEL_ID_EMPTY.getCode(), ErrorCode.SDK_CHANNEL_ID_EMPTY.getMsg()));
        }
    }

    @Override
    public void clickAd() {

    }

    @Override
    public void showAd(Activity context, int random) {
        // Does nothing until a load has succeeded and stored an ad.
        if (bannerAd != null) {
            bannerAd.show(miBannerListener);
        }
    }

    @Override
    public void closeAd(Activity context) {
        // Only the views are removed; bannerAd and the ready flag stay as they are.
        container.removeAllViews();
    }

    @Override
    public boolean isReady() {
        return adReady;
    }

    private class MiBannerListener implements MMAdBanner.BannerAdListener, MMBannerAd.AdBannerActionListener {

        @Override
        public void onBannerAdLoaded(List<MMBannerAd> list) {
            // Only the first ad in the list is used; a null or empty list counts as no fill.
            if (list != null && list.size() > 0) {
                bannerAd = list.get(0);
                adReady = true;
                callbackRequestDone(null, null);
            }else{
                callbackRequestFailed(ErrorCode.CUSTOM_NO_FILL,
                        StringUtil.formatErrorCode(ErrorCode.CUSTOM_NO_FILL.getCode(),
                                ErrorCode.CUSTOM_NO_FILL.getMsg()));
            }
        }

        @Override
        public void onBannerAdLoadError(MMAdError mmAdError) {
            SDKLog.e(TAG, "mi banner request error " + combineErrorMessage(mmAdError));
            // -100 maps to CUSTOM_NO_FILL; -300 maps to CUSTOM_ID_NOT_MATCH when externalErrorCode
            // contains "40019", otherwise to CUSTOM_INTERNAL_ERROR; any other code maps to
            // CUSTOM_INTERNAL_ERROR. The message always carries the SDK's own code.
            if (mmAdError.errorCode == -100) {
                callbackRequestFailed(ErrorCode.CUSTOM_NO_FILL, StringUtil.formatErrorCode(mmAdError.errorCode, combineErrorMessage(mmAdError)));
            } else if (mmAdError.errorCode == -300) {
                if (mmAdError.externalErrorCode.contains("40019")) {
                    SDKLog.i(TAG, "小米 广告位和请求类型不匹配");
                    callbackRequestFailed(ErrorCode.CUSTOM_ID_NOT_MATCH, StringUtil.formatErrorCode(mmAdError.errorCode, combineErrorMessage(mmAdError)));
                } else {
                    callbackRequestFailed(ErrorCode.CUSTOM_INTERNAL_ERROR, StringUtil.formatErrorCode(mmAdError.errorCode, combineErrorMessage(mmAdError)));
                }
            } else {
                callbackRequestFailed(ErrorCode.CUSTOM_INTERNAL_ERROR, StringUtil.formatErrorCode(mmAdError.errorCode, combineErrorMessage(mmAdError)));
            }
        }

        @Override
        public void onAdShow() {
            callbackAdShown();
        }

        @Override
        public void onAdClicked() {
            callbackAdClick();
        }

        @Override
        public void onAdDismissed() {
            callbackAdClose();
        }

        @Override
        public void onAdRenderFail(int i, String s) {
            // A render failure is reported through the request-failure callback with
            // CUSTOM_RENDER_ERROR.
            callbackRequestFailed(ErrorCode.CUSTOM_RENDER_ERROR,
                    StringUtil.formatErrorCode(i, s));
        }
    }

    @Override
    public boolean needContainer() {
        // Reports that this adapter draws into a container view.
        return true;
    }

    @Override
    public void destroy(Activity activity) {
        // The ad is let go at once, so it is no longer ready or shown; view removal and its
        // destruction are posted to the UI thread.
        adReady = false;
        // The ad is held in a local so the posted task destroys the ad that was current now, even
        // if a new load replaces bannerAd before the task runs.
        final MMBannerAd destroyedAd = bannerAd;
        bannerAd = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                if (destroyedAd != null) {
                    destroyedAd.destroy();
                }
            }
        });

    }

    /**
     * Joins the message and the external code, then collapses " | ", e.g. "load failed |" and
     * "123" give "load failed | 123", then "load failed 123"; a null error gives an empty string.
     */
    private String combineErrorMessage(MMAdError adError) {
        String detailInfo = "";
        if (adError != null) {
            detailInfo = adError.errorMessage + " " + adError.externalErrorCode;
            if (detailInfo.contains("|")) {
                detailInfo = detailInfo.replace(" | ", " ");
            }
            detailInfo = detailInfo.trim();
        }
        return detailInfo;
    }
}
