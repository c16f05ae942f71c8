/*
 * Readers over org.json that accept a null object and give a default instead of throwing.
 */
package com.android.sns.sdk.util;

import org.json.JSONObject;

/**
 * JSON 读取；json 为 null 时给出缺省值，getString 对缺少的键给 null
 */
public final class JsonUtil {

    private JsonUtil() {
        throw new RuntimeException("class don't need new instance");
    }

    public static String getString(JSONObject json, String key) {
        if (json == null || !json.has(key)) {
            return null;
        }
        // optString turns non-string values into text; for example, 97 becomes "97" and a JSON
        // null becomes "null".
        return json.optString(key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static int getInt(JSONObject json, String key, int def) {
        // optInt also converts numeric strings and truncates decimals, so "12" and 12.7 both give
        // 12. Any other value gives def.
        return json == null ? def : json.optInt(key, def);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        // False for a null object, a missing key or a value that is not a boolean. The strings
        // "true" and "false" are accepted regardless of case.
        return json != null && json.optBoolean(key);
    }

    public static double getDouble(JSONObject json, String key, double def) {
        return json == null ? def : json.optDouble(key, def);
    }
}
