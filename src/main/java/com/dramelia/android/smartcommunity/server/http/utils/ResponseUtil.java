/*
 * Copies a response body to a file in 4 KB chunks, reporting cumulative progress as it goes.
 * Success or failure is returned as a boolean instead of thrown.
 */
package com.dramelia.android.smartcommunity.server.http.utils;

import com.dramelia.android.smartcommunity.server.http.model.OnProgressChangeListener;
import com.dramelia.android.smartcommunity.utils.StorageUtils;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class ResponseUtil {
    // set buffer size
    private static final int BUFFER_SIZE = 1024 * 4;

    public static boolean streamToFile(String path, ResponseBody body, OnProgressChangeListener listener) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            // OkHttp gives -1 when the length is unknown, and that value is passed to the listener
            // as the total.
            long contentLength = body.contentLength();
            is = body.byteStream();

            if (is == null) {
                return false;
            }
            int len = 0;
            int currentBytes = 0;
            byte[] buf = new byte[BUFFER_SIZE];

            while ((len = is.read(buf)) != -1) {
                // The file is created only once the first chunk arrives.
                if (fos == null) {
                    fos = new FileOutputStream(path);
                }
                // An interrupted thread stops the copy and returns false; bytes already written
                // stay in the file.
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }
                currentBytes += len;
                fos.write(buf, 0, len);
                if (null != listener) {
                    listener.onProgressChanged(currentBytes, contentLength);
                }
            }
            // an empty body creates no file
            return fos != null;
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error, the partial file is removed before failure is reported.
            StorageUtils.getInstance().deleteFile(path);
            return false;
        } finally {
            close(is);
            close(fos);
        }
    }

    /**
     * Close errors are only printed, so they never change the result.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
