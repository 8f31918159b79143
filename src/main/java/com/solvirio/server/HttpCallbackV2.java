/*
 * Mirrors HttpCallback's status codes except NETWORK_ERROR, and its callback also receives a datas
 * object.
 */
package com.solvirio.server;

/**
 * 与 {@link HttpCallback} 相同，只是增加了一个datas 对象。
 */
public interface HttpCallbackV2 {
    int HTTP_SUCCESS = 1;
    int HTTP_FAILURE = 2;
    int HTTP_CANCELLED = 3;
    int HTTP_COMPLETE = 4;
    int HTTP_ERROR = 5;

    void onMessage(int status, String message, Object datas, int reqCode);
}
