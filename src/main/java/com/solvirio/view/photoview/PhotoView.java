/*
 * Shows an image through three matrices. baseMatrix fits the drawable centred in the view,
 * suppMatrix accumulates user zoom and pan, and drawMatrix is their product handed to the
 * ImageView. Pinches, scrolls and double taps change only suppMatrix and then call applyMatrix,
 * which keeps the image within bounds. A new drawable or size rebuilds baseMatrix and clears
 * suppMatrix.
 */
package com.solvirio.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放（1~3倍）、放大后拖动、双击放大/还原。
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array that getScale refills on each call.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The resulting total zoom is clamped first; then the step target/scale lands the
                // matrix exactly on it. For example, at 2.5 with factor 1.5 the target is 3 and
                // the applied step is 1.2.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector distances are previous minus current positions, so they are
                // negated to move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, a double tap returns to the fit; otherwise it doubles the zoom
                // around the tap point.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }
        });
    }

    private float getScale() {
        // Only the x scale is read. suppMatrix only ever gets equal x and y scales and
        // translations, so this value is the whole zoom.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the gesture stream coming even when
        // neither detector uses an event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // 放大时自己处理拖动，未放大时让ViewPager翻页
        getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image makes the previous fit and zoom invalid.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        // Skips until the drawable has a size and the view has been laid out. onSizeChanged calls
        // again once layout happens.
        if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        // CENTER fits the image inside while keeping its aspect ratio, then centres it. For
        // example, a 2000x1000 image in a 1000x1000 view gets scale 0.5 and a 250 y offset.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        applyMatrix();
    }

    /**
     * 合成矩阵并限制边界：图片比控件小时居中，比控件大时边缘不离开控件。
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float dx = offset(rect.left, rect.right, getWidth());
        float dy = offset(rect.top, rect.bottom, getHeight());
        // The correction also goes into suppMatrix, so the next gesture starts from the bounded
        // position.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    private static float offset(float start, float end, int size) {
        // An image smaller than the view is shifted to centre it. For example, size 1000 and span
        // 200..600 gives (1000-400)/2-200 = 100.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // For a larger image, a gap at the start is closed first, then one at the end; otherwise
        // nothing moves. For example, size 1000 and span -100..900 gives 100.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
