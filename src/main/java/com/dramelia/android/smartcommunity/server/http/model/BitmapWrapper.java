package com.dramelia.android.smartcommunity.server.http.model;

import android.graphics.Bitmap;

/**
 * Holds a Bitmap together with a byte count, both as public fields.
 */
public class BitmapWrapper {
    public Bitmap bitmap;
    public long bytes;
}
