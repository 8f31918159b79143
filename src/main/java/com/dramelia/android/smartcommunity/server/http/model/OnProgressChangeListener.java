package com.dramelia.android.smartcommunity.server.http.model;

public interface OnProgressChangeListener {
    /**
     * Receives bytes so far and the total. The total is -1 when a response body has no known
     * length.
     */
    void onProgressChanged(long currentBytes, long totalBytes);
}
