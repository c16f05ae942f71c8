/*
 * Reads and writes values in named private SharedPreferences files. Every write goes through
 * apply, so it is visible to readers at once and reaches disk in the background.
 */
package com.android.sns.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences 读写
 */
public final class SharedPreferenceUtil {

    private SharedPreferenceUtil() {
        throw new RuntimeException("class don't need new instance");
    }

    private static SharedPreferences get(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void saveIntValue(Context context, String file, String key, int value) {
        get(context, file).edit().putInt(key, value).apply();
    }

    public static void saveBooleanValue(Context context, String file, String key, boolean value) {
        get(context, file).edit().putBoolean(key, value).apply();
    }

    public static void saveStringValue(Context context, String file, String key, String value) {
        get(context, file).edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String file, String key) {
        // A missing key reads as false.
        return get(context, file).getBoolean(key, false);
    }

    public static String getStringValue(Context context, String file, String key, String def) {
        return get(context, file).getString(key, def);
    }

    /**
     * 向字符串集合追加一个值
     */
    public static void appendStringSetValue(Context context, String file, String key, String value) {
        // The stored set is copied before adding, which leaves the instance that SharedPreferences
        // handed back untouched. Adding a value already present leaves the contents unchanged but
        // still rewrites the key.
        Set<String> values = new HashSet<>(getStringSetValue(context, file, key));
        values.add(value);
        get(context, file).edit().putStringSet(key, values).apply();
    }

    public static Set<String> getStringSetValue(Context context, String file, String key) {
        // A missing key returns a new empty set.
        return get(context, file).getStringSet(key, new HashSet<String>());
    }
}
