/*
 * Shows a law document saved under files/proto in a plain alert. The file is read on the calling
 * thread, and only the dialog is posted to the UI thread. A null activity or an unreadable file
 * logs a warning and shows nothing.
 */
package com.android.sns.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.sns.sdk.util.SDKLog;
import com.android.sns.sdk.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 法律文件弹窗
 */
public final class SnsDialog {
    private static final String TAG = "SnsDialog";

    private SnsDialog() {
        throw new RuntimeException("class don't need new instance");
    }

    /**
     * 展示 LawFileLoader 保存在 files/proto/name 的文件
     */
    public static void showDetailFromDisk(final Activity activity, String name) {
        if (activity == null) {
            SDKLog.w(TAG, "no activity to show " + name);
            return;
        }
        final String content;
        try {
            // For example, name "privacy" reads <files dir>/proto/privacy. A missing file throws
            // FileNotFoundException, an IOException, so it ends in the catch below.
            content = StreamUtil.readString(new FileInputStream(
                    new File(activity.getFilesDir() + "/proto", name)));
        } catch (IOException e) {
            SDKLog.w(TAG, name + " not on disk " + e);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The OK button has no listener, so tapping it just dismisses the dialog.
                new AlertDialog.Builder(activity)
                        .setMessage(content)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
