/*
 * Reads the body as text, logs it, and delivers it parsed as a JSONObject with the headers.
 */
package com.dramelia.android.smartcommunity.server.http.callbacks;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class JsonCallback extends AsyncCallback<JSONObject> {
    private static final String TAG = "JsonCallback";
    
    public JsonCallback() {
        super();
    }

    public JsonCallback(Handler handler) {
        super(handler);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // This read sits outside the try, so an IOException here propagates from onResponse
        // instead of reaching doFailure.
        String jsonString = response.body().string();
        Log.d(TAG, "onResponse jsonString = " + jsonString);
        try {
            // A body whose top level is not an object, such as an array, fails here.
            doResponse(new JSONObject(jsonString), response.headers());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onResponse error = " + e.getMessage());
            doFailure(e);
        }
    }
}
