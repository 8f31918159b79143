package com.solvirio.view.photoview;

import android.view.MotionEvent;

/**
 * A callback to be invoked when the fling gesture occurs with one finger.
 */
public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
