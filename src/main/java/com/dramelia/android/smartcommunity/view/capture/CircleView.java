/*
 * Draws one ring of borderWidth stroke on a transparent view, sized to the view's width and
 * centred vertically. Nothing is drawn until setBorderWidth sets a non-zero width.
 */
package com.dramelia.android.smartcommunity.view.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dramelia.android.smartcommunity.R;

public class CircleView extends View {

    private Paint paint;
    private RectF rectF;
    private int borderWidth;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setBorderWidth(int viewWidth, int borderWidth) {
        this.borderWidth = borderWidth;
        // The height exceeds the width by twice the border; these params need a RelativeLayout
        // parent, which centres the view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewWidth + 2 * this.borderWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        int borderColor= getResources().getColor(R.color.color_ff292e3a);

        paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (borderWidth == 0) {
            return;
        }
        paint.setStrokeWidth(borderWidth);

        // Insetting by half the stroke keeps the ring inside the view: a width of 200, a height of
        // 240 and a border of 20 give x from 10 to 190 and y from 30 to 210.
        int startX = borderWidth / 2;
        int startY = (getHeight() - getWidth()) / 2 + borderWidth / 2;
        int endX = getWidth() - borderWidth / 2;
        int endY = (getHeight() - getWidth()) / 2 + getWidth() - borderWidth / 2;

        // The bounds are computed once, on the first draw with a border, and are reused after any
        // later resize or border change.
        if (rectF == null) {
            rectF = new RectF(startX, startY, endX, endY);
        }
        canvas.drawArc(rectF, 0, 360, false, paint);
    }

}
