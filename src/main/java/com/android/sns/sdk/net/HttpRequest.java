/*
 * Describes one request. The URL and method are fixed at construction. The clear-text flag starts
 * false, so HttpRequestTask refuses plain http unless it is enabled. Headers start as an empty
 * map.
 */
package com.android.sns.sdk.net;

import android.util.ArrayMap;

/**
 * http 请求描述，由 HttpRequestTask 执行
 */
public class HttpRequest {
    private final String url;
    private final String method;
    private boolean useClearText;
    private ArrayMap<String, String> headers = new ArrayMap<>();

    public HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    /**
     * 是否允许明文 http
     */
    public void setUseClearText(boolean useClearText) {
        this.useClearText = useClearText;
    }

    public void setHeaders(ArrayMap<String, String> headers) {
        // Replaces the map itself. If null is passed, HttpRequestTask sends no extra headers.
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public boolean isUseClearText() {
        return useClearText;
    }

    public ArrayMap<String, String> getHeaders() {
        return headers;
    }
}
