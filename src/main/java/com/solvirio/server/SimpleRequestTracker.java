/*
 * Implements the xUtils RequestTracker with every hook empty, so the waiting, start, creation,
 * cache, success, error, cancellation and finish events of a request are accepted and ignored.
 */
package com.solvirio.server;

import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.UriRequest;

/**
 * Holds no fields, so one instance can be shared by any number of requests.
 */
public class SimpleRequestTracker implements RequestTracker {

    @Override
    public void onWaiting(RequestParams params) {

    }

    @Override
    public void onStart(RequestParams params) {

    }

    @Override
    public void onRequestCreated(UriRequest request) {

    }

    @Override
    public void onCache(UriRequest request, Object result) {

    }

    @Override
    public void onSuccess(UriRequest request, Object result) {

    }

    @Override
    public void onError(UriRequest request, Throwable ex, boolean isCallbackError) {

    }

    @Override
    public void onCancelled(UriRequest request) {

    }

    @Override
    public void onFinished(UriRequest request) {

    }

}
