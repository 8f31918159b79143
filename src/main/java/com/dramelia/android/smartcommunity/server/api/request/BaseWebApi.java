/*
 * Gives subclasses two static helpers that build an OkHttp request and enqueue it on the shared
 * Http.client(), so each call returns at once and the callback gets the result later.
 */
package com.dramelia.android.smartcommunity.server.api.request;

import com.dramelia.android.smartcommunity.server.http.Http;
import com.dramelia.android.smartcommunity.server.http.callbacks.JsonCallback;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseWebApi {
    protected static void post(String url, String content, JsonCallback responseCallback) {
        // The content is sent as is with an application/json type, and nothing checks that it is
        // valid JSON.
        final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, content);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Http.client().newCall(request).enqueue(responseCallback);
    }
    protected static void forGet(String url,JsonCallback callback){
        Request request = new Request.Builder()
                .url(url)
                .build();
        Http.client().newCall(request).enqueue(callback);
    }
}
