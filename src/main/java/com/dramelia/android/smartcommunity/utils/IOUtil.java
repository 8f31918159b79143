/*
 * Stream helpers for writing a string as UTF-8, closing while ignoring IOException, reading a byte
 * range, and testing a prefix for zero bytes.
 */
package com.dramelia.android.smartcommunity.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class IOUtil {

    public static void writeStr(OutputStream out, String str) throws IOException {
        out.write(str.getBytes(StandardCharsets.UTF_8));
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 跳过 skip 字节后最多读 size 字节，文件较短时返回实际读到的字节
     */
    public static byte[] readBytes(InputStream in, long skip, int size) throws IOException {
        // When skip reports fewer bytes than asked, an empty array is returned so nothing is read
        // from an earlier offset than requested.
        if (skip > 0 && in.skip(skip) < skip) {
            return new byte[0];
        }
        byte[] bytes = new byte[size];
        int count = 0;
        int read;
        // read can return fewer bytes than asked, so the loop runs until size bytes are read or
        // the stream ends; for example, size 16 with 10 bytes left returns a 10-byte copy.
        while (count < size && (read = in.read(bytes, count, size - count)) != -1) {
            count += read;
        }
        return count == size ? bytes : Arrays.copyOf(bytes, count);
    }

    /**
     * 前 len 个字节（不足 len 时为全部字节）是否都为 0
     */
    public static boolean checkBytesZero(byte[] bytes, int len) {
        // Checks up to the shorter of len and the array length; a len of 0 or an empty array gives
        // true.
        for (int i = 0; i < Math.min(len, bytes.length); i++) {
            if (bytes[i] != 0) {
                return false;
            }
        }
        return true;
    }
}
