/*
 * Creates ad adapters by reflection from the class name stored in a ChannelEntry. It calls the
 * constructor that takes an Activity and a ChannelEntry. Each call makes a new adapter; only the
 * factory itself is a single shared instance.
 */
package com.android.sns.sdk.plugs.ad.ctrl;

import android.app.Activity;

import com.android.sns.sdk.entry.ChannelEntry;
import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;
import com.android.sns.sdk.ref.ReflectHelper;

/**
 * 按渠道数据中的适配器类名创建适配器
 */
public final class ProviderFactory {

    private ProviderFactory() {
        if (FactoryHolder.FACTORY != null) {
            throw new RuntimeException("class not allow new instance");
        }
    }

    public static ProviderFactory getInstance() {
        return FactoryHolder.FACTORY;
    }

    public CustomAdAdapter getAdapter(Activity activity, ChannelEntry channel) {
        // The adapter class needs a constructor with exactly these parameter types. If the object
        // created is not a CustomAdAdapter, the cast throws ClassCastException.
        return (CustomAdAdapter) ReflectHelper.createInstanceByName(channel.getAdapterClassName(),
                new Class[]{Activity.class, ChannelEntry.class}, new Object[]{activity, channel});
    }

    private static class FactoryHolder {
        private static volatile ProviderFactory FACTORY = new ProviderFactory();
    }
}
