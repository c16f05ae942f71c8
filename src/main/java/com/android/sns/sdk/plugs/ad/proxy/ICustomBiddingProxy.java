/*
 * Adapters that take part in bidding expose their price as an integer eCPM.
 */
package com.android.sns.sdk.plugs.ad.proxy;

/**
 * 竞价适配器
 */
public interface ICustomBiddingProxy {
    int getECPM();
}
