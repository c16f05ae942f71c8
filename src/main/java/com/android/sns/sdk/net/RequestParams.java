/*
 * Builds the address of a law document from its name, prefixed with "law/"; for example, "privacy"
 * becomes the request URL for "law/privacy".
 */
package com.android.sns.sdk.net;

import com.android.sns.sdk.util.StringUtil;

/**
 * 请求地址
 */
public final class RequestParams {

    private RequestParams() {
        throw new RuntimeException("class don't need new instance");
    }

    /**
     * 法律文件地址
     */
    public static String buildProtoUrl(String name) {
        return StringUtil.buildRequestURL("law/" + name);
    }
}
