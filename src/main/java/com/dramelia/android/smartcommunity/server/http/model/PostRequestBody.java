/*
 * Request body that streams a file to OkHttp in segments of at most 2048 bytes, flushing after
 * each one and reporting cumulative progress to an optional listener. Its declared length is the
 * file's current length.
 */
package com.dramelia.android.smartcommunity.server.http.model;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class PostRequestBody extends RequestBody {
    private final File mFile;
    private final String mContentType;
    private final OnProgressChangeListener mProgressListener;

    private static final int SEGMENT_SIZE = 2048;

    public PostRequestBody(File file, String contentType, OnProgressChangeListener progressListener) {
        mFile = file;
        mContentType = contentType;
        mProgressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public MediaType contentType() {
        // MediaType.parse gives null for a string it cannot parse.
        return MediaType.parse(mContentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source  source = null;
        try {
            source = Okio.source(mFile);
            long total = 0;
            long read, contentLength = contentLength();
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                // Flushing each segment makes the reported total track the bytes handed to the
                // sink. For a 5000-byte file read in full segments, progress goes 2048, 4096,
                // 5000.
                sink.flush();
                if(mProgressListener != null) {
                    mProgressListener.onProgressChanged(total, contentLength);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }
}
