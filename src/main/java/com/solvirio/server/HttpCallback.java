/*
 * Status codes and one callback that reports a request's outcome, message and request code.
 */
package com.solvirio.server;

public interface HttpCallback {
    int HTTP_SUCCESS = 1;
    int HTTP_FAILURE = 2;
    int HTTP_CANCELLED = 3;
    int HTTP_COMPLETE = 4;
    int HTTP_ERROR = 5;
    int NETWORK_ERROR = 6;

    void onMessage(int status, String message, int reqCode);
}
