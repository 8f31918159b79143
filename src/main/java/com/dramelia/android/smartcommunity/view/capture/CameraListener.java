/*
 * Callback that receives a captured image as a Bitmap.
 */
package com.dramelia.android.smartcommunity.view.capture;

import android.graphics.Bitmap;

public interface CameraListener {

    void onCaptured(Bitmap bitmap);
}
