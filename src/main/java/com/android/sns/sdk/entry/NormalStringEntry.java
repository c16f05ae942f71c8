/*
 * Wraps a plain-text reply. getMessage returns it unchanged, including null.
 */
package com.android.sns.sdk.entry;

/**
 * 纯文本返回
 */
public class NormalStringEntry extends BaseStringEntry {

    public NormalStringEntry(String origin) {
        super(origin);
    }

    public String getMessage() {
        return origin;
    }
}
