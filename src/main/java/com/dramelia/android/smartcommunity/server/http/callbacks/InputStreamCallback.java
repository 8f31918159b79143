/*
 * Hands the response body's byte stream, unread, to onResponse together with the headers. Any
 * exception while obtaining it goes to doFailure.
 */
package com.dramelia.android.smartcommunity.server.http.callbacks;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class InputStreamCallback extends AsyncCallback<InputStream> {

    public InputStreamCallback() {
        super();
    }

    public InputStreamCallback(Handler handler) {
        super(handler);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // Nothing here closes the stream, so the receiver must read and close it.
            doResponse(response.body().byteStream(), response.headers());
        } catch (Exception e) {
            e.printStackTrace();
            doFailure(e);
        }
    }
}
