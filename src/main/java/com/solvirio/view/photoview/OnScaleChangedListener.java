package com.solvirio.view.photoview;

/**
 * A callback to be invoked when the scale changes.
 */
public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
