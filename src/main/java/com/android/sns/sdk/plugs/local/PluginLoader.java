/*
 * Keeps one loader instance, created when the nested holder class is first touched, and passes the
 * four remote plugin class names from Constants to the listener last registered through with().
 * Callers register a listener and then call loadNewPlugin; with no listener the load does nothing.
 */
package com.android.sns.sdk.plugs.local;

import com.android.sns.sdk.constant.Constants;

/**
 *插件加载器
 */
public final class PluginLoader {

    private static final String TAG = "PluginLoader";

    private PluginLoadedListener mLoadedListener;
    private PluginUpdateListener mUpdateListener;

    /**
     * Throws when the holder already holds an instance, so building a second loader, for example
     * by reflection, fails once getInstance has run.
     */
    private PluginLoader() {
        // 防止别人new 或者反射
        if (InstanceHolder.loader != null) {
            throw new RuntimeException("class not allow new instance");
        }
        // The update listener does nothing and nothing here calls it.
        mUpdateListener = new PluginUpdateListener() {
            @Override
            public void onPluginUpdated() {
            }
        };
    }

    public static PluginLoader getInstance() {
        return InstanceHolder.loader;
    }

    /**
     * 设置插件加载监听
     */
    public PluginLoader with(PluginLoadedListener listener) {
        mLoadedListener = listener;
        return this;
    }

    /**
     * 加载新的插件
     */
    public void loadNewPlugin() {
        // The names go out in a fixed order: advert, login, payment, then analyse.
        if (mLoadedListener != null) {
            mLoadedListener.onPluginLoaded(Constants.ADVERT_PLUGIN_REMOTE,
                    Constants.LOGIN_PLUGIN_REMOTE,
                    Constants.PAYMENT_PLUGIN_REMOTE, Constants.ANALYSE_PLUGIN_REMOTE);
        }
    }

    public interface PluginLoadedListener {
        void onPluginLoaded(String... pluginClassName);
    }

    private interface PluginUpdateListener {
        void onPluginUpdated();
    }

    private static class InstanceHolder {
        private static volatile PluginLoader loader = new PluginLoader();
    }
}
