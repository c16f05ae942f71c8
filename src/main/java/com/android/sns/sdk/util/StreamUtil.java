/*
 * Copies an input stream either into a file or into a UTF-8 string. Both entry points close the
 * streams they are given in a finally block after copying.
 */
package com.android.sns.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流读写
 */
public final class StreamUtil {

    private StreamUtil() {
        throw new RuntimeException("class don't need new instance");
    }

    public static void saveStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * 读取全部内容为 UTF-8 文本
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // Decoding waits until the whole stream has been read, and an empty stream yields an empty
        // string.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        // read may return fewer bytes than the buffer holds, so only len bytes are written, and -1
        // marks the end of the stream.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
