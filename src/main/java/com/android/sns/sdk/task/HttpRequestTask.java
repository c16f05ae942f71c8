/*
 * Runs one HttpRequest on the calling thread. Plain http is refused unless the request allows it.
 * The connection opens with 10-second timeouts and the request headers. On HTTP 200 the body is
 * read and turned into the callback's entry type by ReflectHelper.getEntryInstance. Failures
 * caught here reach the callback with a null entry and an ErrorCode. If with was never called, the
 * request is still sent but nothing is reported.
 */
package com.android.sns.sdk.task;

import com.android.sns.sdk.constant.ErrorCode;
import com.android.sns.sdk.net.HttpRequest;
import com.android.sns.sdk.ref.ReflectHelper;
import com.android.sns.sdk.task.callback.IResultCallback;
import com.android.sns.sdk.util.SDKLog;
import com.android.sns.sdk.util.StreamUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 执行 HttpRequest，把返回文本交给回调范型的实体
 */
public class HttpRequestTask implements Runnable {
    private static final String TAG = "HttpRequestTask";
    private final HttpRequest request;
    private IResultCallback callback;

    public HttpRequestTask(HttpRequest request) {
        this.request = request;
    }

    /**
     * Returns this, so a task can be built in one expression, e.g. new
     * HttpRequestTask(request).with(callback).
     */
    public HttpRequestTask with(IResultCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.getUrl());
            // Checked before any connection is opened, so a refused request never reaches the
            // network; https URLs are not affected.
            if (!request.isUseClearText() && "http".equalsIgnoreCase(url.getProtocol())) {
                callback(null, ErrorCode.CLEAR_TEXT_NOT_PERMITTED);
                return;
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.getMethod());
            // Both connecting and reading give up after 10000 ms. The resulting IOException is
            // reported as NETWORK_ERROR.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (request.getHeaders() != null) {
                for (int i = 0; i < request.getHeaders().size(); i++) {
                    connection.setRequestProperty(request.getHeaders().keyAt(i),
                            request.getHeaders().valueAt(i));
                }
            }
            // Only status 200 counts as success; other 2xx codes, such as 204, are reported as
            // HTTP_ERROR.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SDKLog.e(TAG, request.getUrl() + " http " + connection.getResponseCode());
                callback(null, ErrorCode.HTTP_ERROR);
                return;
            }
            String body = StreamUtil.readString(connection.getInputStream());
            // Building the entry is skipped when there is no callback, since nothing would receive
            // it.
            if (callback != null) {
                callback(ReflectHelper.getEntryInstance(callback, body), ErrorCode.SUCCESS);
            }
        } catch (IOException e) {
            SDKLog.e(TAG, request.getUrl() + " " + e);
            // This also covers a malformed URL, because MalformedURLException is an IOException.
            callback(null, ErrorCode.NETWORK_ERROR);
        } finally {
            // Runs on every exit path, including the early returns after a connection was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void callback(Object entry, ErrorCode code) {
        if (callback != null) {
            callback.callbackResult(entry, code);
        }
    }
}
