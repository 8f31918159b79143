package com.dramelia.android.smartcommunity.server.http.callbacks;

/**
 * Progress callback taking a byte count, a total and a completion flag.
 */
public interface FileuploadProgressListener {
    void onProgress(long numBytes, long totalBytes, boolean done);
}
