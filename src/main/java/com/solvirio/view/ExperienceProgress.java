/*
 * Draws three layers on each pass: a grey full-width track, a blue fill whose right edge scales
 * with progress, and the percentage text on top. setProgress stores the value and invalidates, so
 * onDraw picks it up on the next frame.
 */
package com.solvirio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvirio.SolvirioApplication;

/**
 * 下载进度条：圆角横条，按0~100的进度填充，并在中间显示百分比。
 */
public class ExperienceProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public ExperienceProgress(Context context) {
        super(context);
    }

    public ExperienceProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Width is the spec size for exact or at-most specs and 0 when unspecified. Height is exact
     * when given, otherwise 16dp capped by any at-most limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时高16dp
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(SolvirioApplication.getDpiPx(16), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as the corner radius makes both ends full semicircles.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFE5E5E5);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // For example, a 300px-wide bar at 40 gives a right edge of 120. Left, top and bottom stay
        // those of the track.
        rect.right = getWidth() * progress / 100f;
        paint.setColor(0xFF35A0F5);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent from the centre puts the
        // text's visual middle on the bar's middle.
        canvas.drawText(progress + "%", getWidth() / 2f, radius - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
