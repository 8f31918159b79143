package com.solvirio.view.photoview;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when the Photo is tapped/clicked with a
 * single tap.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a photo.
     * 
     * @param view        - View the user tapped.
     * @param x           - where the user tapped from the left of the Drawable, as percentage of the
     *            Drawable width.
     * @param y           - where the user tapped from the top of the Drawable, as percentage of the
     *            Drawable height.
     */
    void onViewTap(View view, float x, float y);
}
