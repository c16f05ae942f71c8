/*
 * Sends event reports to the SDK server as GET requests. Each public method names a report path
 * and its key/value pairs; report adds the app id and the URL-encoded values. The request goes
 * onto the SDK's single work thread with no callback, so neither the result nor a failure comes
 * back to the caller.
 */
package com.android.sns.sdk.net;

import android.content.Context;

import com.android.sns.sdk.task.HttpRequestTask;
import com.android.sns.sdk.task.SDKTaskManager;
import com.android.sns.sdk.util.PackageUtil;
import com.android.sns.sdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 事件上报到 SDK 服务器
 */
public final class ProgressReport {

    private ProgressReport() {
        throw new RuntimeException("class don't need new instance");
    }

    public static void reportCustomEventNewPoint(Context context, String point) {
        report(context, "point", "c", point);
    }

    public static void reportCustomEvent(Context context, String event, String content) {
        report(context, "event", "e", event, "c", content);
    }

    public static void reportAdEvent(Context context, String posId, String placementId,
            String key, String state, String event) {
        // For example, posId "p1" and event "show" yield "&p=p1", then the other pairs, and
        // "&e=show" at the end, after the app id.
        report(context, "ad", "p", posId, "s", placementId, "k", key, "st", state, "e", event);
    }

    public static void reportAdEventWithBid(Context context, String posId, String placementId,
            String key, String state, String event, int ecpm) {
        // ecpm is sent as decimal text; for example, 150 becomes "&ecpm=150".
        report(context, "ad", "p", posId, "s", placementId, "k", key, "st", state, "e", event,
                "ecpm", "" + ecpm);
    }

    /**
     * GET report/function?app=..&name=value..
     */
    private static void report(Context context, String function, String... pairs) {
        // The app id comes from the manifest meta-data "appID". When that entry is missing,
        // getMetaData gives "", so the URL carries an empty "app=".
        StringBuilder url = new StringBuilder(StringUtil.buildRequestURL("report/" + function))
                .append("?app=").append(encode(PackageUtil.getMetaData(context, "appID")));
        // Reads the pairs two at a time. A trailing name with no value is dropped, so ("c", "x",
        // "d") appends only "&c=x".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Names are appended as they are; only the values are URL-encoded.
            url.append('&').append(pairs[i]).append('=').append(encode(pairs[i + 1]));
        }
        HttpRequest request = new HttpRequest(url.toString(), "GET");
        // Without this, HttpRequestTask rejects any http URL with CLEAR_TEXT_NOT_PERMITTED.
        request.setUseClearText(true);
        SDKTaskManager.getInstance().executeWorkTask(new HttpRequestTask(request));
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns a null value into the text "null" instead of throwing. UTF-8 is
            // a charset every Java platform must support, so the catch only covers the checked
            // exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
