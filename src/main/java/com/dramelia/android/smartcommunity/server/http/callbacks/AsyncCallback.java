/*
 * Base OkHttp callback that turns a raw call outcome into typed onResponse or onFailure calls.
 * Subclasses parse the Response and call doResponse or doFailure. When a Handler was given, both
 * are posted to that Handler's thread; otherwise they run on the thread OkHttp invokes the
 * callback on.
 */
package com.dramelia.android.smartcommunity.server.http.callbacks;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

public abstract class AsyncCallback<T> implements Callback {
    private Handler mHandler;

    public AsyncCallback() {
        super();
    }

    public AsyncCallback(Handler handler) {
        super();
        mHandler = handler;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected void doFailure(final Exception e) {
        if (mHandler != null) {
            mHandler.post(() -> onFailure(e));
        } else {
            onFailure(e);
        }
    }

    protected void doResponse(final T response, final Headers headers) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(response, headers);
                }
            });
        } else {
            onResponse(response, headers);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (e != null) {
            e.printStackTrace();
        }
        // The exception is forwarded even when e is null, so onFailure(Exception) implementations
        // must accept null.
        doFailure(e);
    }

    public abstract void onFailure(Exception e);

    public abstract void onResponse(T response, Headers headers);
}
