/*
 * Shows a camera preview as a centred square behind a white mask that covers everything outside
 * the inscribed circle. onSizeChanged rebuilds the mask and posts startView, and setCameraPreview
 * also calls startView. Whichever call comes first once a size is known adds the preview and a
 * CircleView border, and only once. dispatchDraw paints the mask over all children.
 */
package com.dramelia.android.smartcommunity.view.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solvirio.SolvirioApplication;

/**
 * 圆形取景框：居中放一个正方形的相机预览，圆外用白色遮住，并描一圈边框。
 */
public class CircleCameraLayout extends RelativeLayout {

    private CameraPreview cameraPreview;
    private final Path maskPath = new Path();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleCameraLayout(Context context) {
        this(context, null);
    }

    public CircleCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.WHITE);
    }

    /**
     * 已有大小时立即加上预览（如重新采集），否则等第一次布局后再加。
     */
    public void setCameraPreview(CameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
        startView();
    }

    /**
     * 把预览和边框加进来；还没测量出大小时，等第一次布局后再加。
     */
    public void startView() {
        int size = Math.min(getWidth(), getHeight());
        // Skips when there is no preview, when it is already attached (so repeated calls add
        // nothing twice), or before layout has given a size.
        if (cameraPreview == null || cameraPreview.getParent() != null || size == 0) {
            return;
        }
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_IN_PARENT, TRUE);
        addView(cameraPreview, lp);
        CircleView circleView = new CircleView(getContext());
        circleView.setBorderWidth(size, SolvirioApplication.getDpiPx(3));
        addView(circleView);
    }

    public void release() {
        // Removes the preview and the border, so a later setCameraPreview adds both afresh.
        removeAllViews();
        cameraPreview = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maskPath.reset();
        maskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Inverse fill paints everything outside the circle and leaves the circle itself clear for
        // the preview.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        // Posted so the views are added after the current layout pass has finished.
        post(new Runnable() {
            @Override
            public void run() {
                startView();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawPath(maskPath, maskPaint);
    }
}
