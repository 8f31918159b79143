/*
 * Downloads a response body to a fixed path and delivers the resulting File, reporting progress
 * along the way. ResponseUtil.streamToFile does the copying. Each progress tick and the final
 * result follow the same Handler rule as AsyncCallback, so with a Handler they arrive in order on
 * one thread.
 */
package com.dramelia.android.smartcommunity.server.http.callbacks;

import android.os.Handler;

import com.dramelia.android.smartcommunity.server.http.model.OnProgressChangeListener;
import com.dramelia.android.smartcommunity.server.http.utils.ResponseUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallback extends AsyncCallback<File> implements OnProgressChangeListener {

    private String mPath;

    /**
     * This constructor leaves the Handler null, so every callback runs on OkHttp's thread.
     */
    public FileCallback(String path) {
        mPath = path;
    }

    public FileCallback(String path, Handler handler) {
        super(handler);
        mPath = path;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A false result, which includes an empty body, ends in an IOException with no message.
        if (ResponseUtil.streamToFile(mPath, response.body(), (currentBytes, totalBytes) -> doProgressChanged(currentBytes, totalBytes))) {
            doResponse(new File(mPath), response.headers());
        } else {
            doFailure(new IOException());
        }
    }


    private void doProgressChanged(final long currentBytes, final long totalBytes) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressChanged(currentBytes, totalBytes);
                }
            });
        } else {
            onProgressChanged(currentBytes, totalBytes);
        }
    }
}
