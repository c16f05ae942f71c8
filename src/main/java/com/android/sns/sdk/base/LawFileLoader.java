/*
 * Downloads named legal documents and an age-rating entry over HTTP, caches each result in memory
 * through GlobalEntryHolder, and writes the text to files under the app's files directory in a
 * "proto" folder. Each request runs as a work task on SDKTaskManager, and its result arrives later
 * through IResultCallback and then the optional LawCacheCallback. A successful disk write also
 * records a flag and a marker string in the "imp" preferences. cachedLawFileOnDisk checks that
 * flag, the marker and the file, and requestAllLawDetail uses it to skip documents already stored,
 * while the age entry is fetched on every call.
 */
package com.android.sns.sdk.base;

import android.content.Context;
import android.util.ArrayMap;

import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.constant.ErrorCode;
import com.android.sns.sdk.encrypt.Base64Util;
import com.android.sns.sdk.entry.AgeAppropriateEntry;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.NormalStringEntry;
import com.android.sns.sdk.net.HttpRequest;
import com.android.sns.sdk.net.RequestParams;
import com.android.sns.sdk.task.HttpRequestTask;
import com.android.sns.sdk.task.SDKTaskManager;
import com.android.sns.sdk.task.callback.IResultCallback;
import com.android.sns.sdk.util.SDKLog;
import com.android.sns.sdk.util.SharedPreferenceUtil;
import com.android.sns.sdk.util.StreamUtil;
import com.android.sns.sdk.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * @module 用于获取法律文件
 */
public final class LawFileLoader {
    private static final String TAG = "LawFileLoader";
    public static final String DETAIL_PROTO = "proto";
    public static final String DETAIL_PRIVACY = "privacy";
    public static final String DETAIL_AGE = "appropriate";

    /**
     * A null entry or an empty message reports false, and nothing is cached or written. On success
     * the text is cached in memory, then saved to disk, and only then is true reported, so a
     * callback can rely on the in-memory copy. The callback may be null.
     */
    public static void requestLawDetail(Context context, final String name,
            final LawCacheCallback callback) {
        String url = RequestParams.buildProtoUrl(name);
        HttpRequest request = buildLawRequest(url);
        final HttpRequestTask task = new HttpRequestTask(request).with(new IResultCallback<NormalStringEntry>() {
            @Override
            public void callbackResult(NormalStringEntry sr, ErrorCode code) {
                if (sr == null || !StringUtil.isNotEmptyString(sr.getMessage())) {
                    // 加载失败
                    if (callback != null) {
                        callback.cacheResult(false);
                    }
                    return;
                }
                GlobalEntryHolder.getInstance().cacheLaw(name, sr.getMessage());
                // 写入到磁盘
                saveProtoToDisk(context, name, sr.getMessage());
                if (callback != null) {
                    callback.cacheResult(true);
                }
            }
        });
        // The request is queued, so this method returns before any result exists.
        SDKTaskManager.getInstance().executeWorkTask(task);
    }

    private static HttpRequest buildLawRequest(String url) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // The Content-Type value is stored Base64-encoded and decoded on every call.
        String headerValue = Base64Util.decode(Constants.HEADER_CONTENT_TYPE_VALUE);
        map.put("Content-Type", headerValue);
        HttpRequest req = new HttpRequest(url, "GET");
        req.setUseClearText(true);
        req.setHeaders(map);
        return req;
    }

    /**
     * Works like requestLawDetail, but success is judged by haveResult(). The age value is also
     * stored as an int under "imp"/"age", and the content is saved in a file named DETAIL_AGE.
     */
    public static void requestAgeAppropriate(Context context, final LawCacheCallback callback) {
        String url = StringUtil.buildAgeUrl(context);
        HttpRequest request = buildLawRequest(url);
        final HttpRequestTask task = new HttpRequestTask(request).with(new IResultCallback<AgeAppropriateEntry>() {
            @Override
            public void callbackResult(AgeAppropriateEntry entry, ErrorCode code) {
                if (entry == null || !entry.haveResult()) {
                    if (callback != null) {
                        callback.cacheResult(false);
                    }
                    return;
                }

                GlobalEntryHolder.getInstance().cacheAgeAppropriate(entry);
                SharedPreferenceUtil.saveIntValue(context, "imp", "age", entry.getAge());
                // 写入到磁盘
                saveProtoToDisk(context, DETAIL_AGE, entry.getContent());
                if (callback != null) {
                    callback.cacheResult(true);
                }
            }
        });
        SDKTaskManager.getInstance().executeWorkTask(task);
    }

    public interface LawCacheCallback {
        void cacheResult(boolean result);
    }

    /**
     * Creates the "proto" directory with mkdir, which makes only that one level, beneath
     * getFilesDir(). If saving throws an IOException, the stack trace is printed and the
     * preference entries stay as they were.
     */
    private static void saveProtoToDisk(Context context, String name, String content) {
        try {
            String path = context.getFilesDir() + "/proto";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File f = new File(path, name);
            StreamUtil
                    .saveStreamToFile(new ByteArrayInputStream(content.getBytes("UTF-8")), f);
            SharedPreferenceUtil.saveBooleanValue(context, "imp", name, true);
            // The "_sv" key holds a fixed marker that cachedLawFileOnDisk compares without regard
            // to case. Changing the marker in only one of the two places makes every stored file
            // look missing.
            SharedPreferenceUtil.saveStringValue(context, "imp", name + "_sv", "021122");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when all three hold: the flag is set, the marker matches and the file
     * exists. For example, if the file was deleted but the preferences remain, this returns false
     * and the document is downloaded again.
     */
    public static boolean cachedLawFileOnDisk(Context context, String name) {
        boolean cached = SharedPreferenceUtil.getBooleanValue(context, "imp", name);
        boolean supportActivity = "021122".equalsIgnoreCase(
                SharedPreferenceUtil.getStringValue(context, "imp", name + "_sv", ""));
        String path = context.getFilesDir() + "/proto";
        File f = new File(path, name);
        return cached && supportActivity && f.exists();
    }

    /**
     * Passes no callbacks, so failures here go unreported. The two documents are checked and
     * requested independently of each other.
     */
    public static void requestAllLawDetail(Context context) {
        if (!cachedLawFileOnDisk(context, DETAIL_PRIVACY)) {
            SDKLog.i("mikoto", "下载新的proto");
            requestLawDetail(context, DETAIL_PRIVACY, null);
        }
        if (!cachedLawFileOnDisk(context, DETAIL_PROTO)) {
            SDKLog.i("mikoto", "下载新的proto");
            requestLawDetail(context, DETAIL_PROTO, null);
        }
        requestAgeAppropriate(context, null);
    }
}
