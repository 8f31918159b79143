/*
 * Reads the whole response body into a byte array and delivers it with the headers. An IOException
 * during the read is reported through doFailure instead.
 */
package com.dramelia.android.smartcommunity.server.http.callbacks;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BytesCallback extends AsyncCallback<byte[]> {
    public BytesCallback() {
        super();
    }

    public BytesCallback(Handler handler) {
        super(handler);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // bytes() buffers the entire body in memory before delivery.
            doResponse(response.body().bytes(), response.headers());
        } catch (IOException e) {
            e.printStackTrace();
            doFailure(e);
        }
    }
}
