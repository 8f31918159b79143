/*
 * Sends several HttpClient requests together, then reports a single HTTP_SUCCESS carrying its own
 * repCode once every request reports complete.
 */
package com.solvirio.server;

public class HttpClientBatch implements HttpCallback {

    private HttpCallback callback;

    private int repCode;

    private HttpClient[] serverApis;

    public HttpClientBatch(HttpCallback callback, int repCode) {
        this.callback = callback;
        this.repCode = repCode;
    }

    public void batch(HttpClient... serverApis) {
        this.serverApis = serverApis;
        for (int i = 0; i < this.serverApis.length; i++) {
            this.serverApis[i].toServer();
        }
    }

    @Override
    public void onMessage(int status, String message, int reqCode) {
        for (HttpClient api : serverApis) {
            // A message that arrives while any request is unfinished is ignored; the status each
            // request reported is never checked.
            if (!api.isComplete()) {
                return;
            }
        }
        callback.onMessage(HttpCallback.HTTP_SUCCESS, "", repCode);
    }

}
