/*
 * Keeps the raw server text. parseJson builds a new JSONObject on every call, so subclasses call
 * it once in their constructor and keep the result.
 */
package com.android.sns.sdk.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由服务器返回的文本构建的实体；子类需要单个 String 的构造方法
 */
public abstract class BaseStringEntry {
    protected final String origin;

    public BaseStringEntry(String origin) {
        this.origin = origin;
    }

    /**
     * 文本解析为 JSON，无法解析时为 null
     */
    protected JSONObject parseJson() {
        try {
            return new JSONObject(origin);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
