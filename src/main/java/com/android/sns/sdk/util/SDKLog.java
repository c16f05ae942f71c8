/*
 * Passes log calls to android.util.Log unchanged and shows toasts on the active activity only in
 * debug mode. Debug mode is read again from the config properties on every check.
 */
package com.android.sns.sdk.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.sns.sdk.base.SnsApplicationCtrl;

/**
 * SDK 日志；debug 取自 cfg 配置的 debug 键
 */
public final class SDKLog {

    private SDKLog() {
        throw new RuntimeException("class don't need new instance");
    }

    /**
     * A missing key gives null, which equalsIgnoreCase treats as not equal, so debug stays off
     * unless the value is true in any letter case.
     */
    public static boolean isDebug() {
        return "true".equalsIgnoreCase(PropertiesUtils.getConfigProperty()
                .getProperty(PropertiesUtils.PROPERTIES_KEY_DEBUG));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * debug 时在前台activity上提示
     */
    public static void debugToast(final String msg) {
        final Activity activity = SnsApplicationCtrl.getInstance().getActiveActivity();
        if (isDebug() && activity != null) {
            // A toast must be shown on the UI thread, so the call is posted there; nothing is
            // posted when debug is off or no activity is active.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
