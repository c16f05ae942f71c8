package com.android.sns.sdk.plugs.ad.proxy;

/**
 * banner 适配器
 */
public interface ICustomBannerProxy {
}
