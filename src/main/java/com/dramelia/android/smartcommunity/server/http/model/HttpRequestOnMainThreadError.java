package com.dramelia.android.smartcommunity.server.http.model;

/**
 * Extends Error, not Exception, so catch (Exception) blocks do not catch it.
 */
public class HttpRequestOnMainThreadError extends Error {
    public HttpRequestOnMainThreadError(String reason) {
        super(reason);
    }
}
