/*
 * Process-wide flag recording whether the ad SDK has been initialised. It starts false. It is
 * volatile, so a value set on one thread is seen by other threads without a lock. The holder class
 * builds the single instance on first access.
 */
package com.android.sns.sdk.remote.plugs.ad.proxy.mi;

/**
 * 小米广告SDK状态
 */
public final class MiGlobalInfo {
    private volatile boolean advertInit;

    private MiGlobalInfo() {
        if (InfoHolder.INFO != null) {
            throw new RuntimeException("class not allow new instance");
        }
    }

    public static MiGlobalInfo getInstance() {
        return InfoHolder.INFO;
    }

    public boolean isAdvertInit() {
        return advertInit;
    }

    public void setAdvertInit(boolean advertInit) {
        this.advertInit = advertInit;
    }

    private static class InfoHolder {
        private static volatile MiGlobalInfo INFO = new MiGlobalInfo();
    }
}
