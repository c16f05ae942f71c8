/*
 * Reads facts about the running app's package: manifest meta-data, version name, label, and
 * whether the package name ends with a channel suffix. The meta-data and version lookups give ""
 * when the package lookup fails.
 */
package com.android.sns.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public final class PackageUtil {

    private PackageUtil() {
        throw new RuntimeException("class don't need new instance");
    }

    /**
     * manifest application 的 meta-data；aapt 把数字存为整数，所以按对象读取
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // For example, android:value="10001" may be stored as an Integer, and String.valueOf
            // turns it back into "10001". A missing key, or no meta-data at all, falls through to
            // "".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppVersionName(Context context) {
        try {
            // versionName can itself be null when the manifest declares none; only a failed lookup
            // gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 是否是该渠道的包：包名以渠道标识结尾；空渠道不匹配任何包
     */
    public static boolean isTargetChannel(Context context, String channel) {
        // Only the suffix is compared. For example, channel "demo" matches "com.game.demo" but
        // also "com.game.otherdemo". A null or empty channel never matches.
        return StringUtil.isNotEmptyString(channel) && context.getPackageName().endsWith(channel);
    }
}
