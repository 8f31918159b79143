/*
 * Draws one line of centred text and rolls it on each new text: the old text slides up and fades
 * out while the new one rises from below into place. One AnimatorSet, built in init, drives two
 * int properties through the setters below, and each setter redraws. onDraw reads both values and
 * both texts. Texts set during a running roll wait in a FIFO queue, and the set's end listener
 * feeds them back one at a time.
 */
package com.dramelia.android.smartcommunity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.dramelia.android.smartcommunity.R;

import java.util.Deque;
import java.util.LinkedList;

public class RollTextView extends View {

    private static final String TAG = "RollTextView";

    /**
     * Pending texts; setText adds to it only while a roll runs, and the end listener drains it.
     */
    private Deque<CharSequence> textQueue = new LinkedList<>();
    private CharSequence text;
    private CharSequence lastText;
    private Paint textPaint;
    private Rect textRect;
    private AnimatorSet animatorSet;

    public RollTextView(Context context) {
        super(context);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        init(context, null, 0, 0);
    }

    public RollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        init(context, attrs, 0, 0);
    }

    public RollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        init(context, attrs, defStyleAttr, 0);
    }

    public RollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Upward offset in pixels, animated from 0 to 1.5 times the initial text height.
     */
    private int moveValue;
    /**
     * Alpha of the outgoing text, animated from 255 to 0; the incoming text's alpha is derived
     * from it.
     */
    private int textAlphaValue;

    /**
     * text comes from the XML attribute, and its bounds are measured below.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RollTextView, defStyleAttr, defStyleRes);
        text = a.getString(R.styleable.RollTextView_android_text);
        if (text == null) {
            text = "";
        }
        float textSize = a.getDimension(R.styleable.RollTextView_android_textSize, 40.0F);
        int textColor = a.getColor(R.styleable.RollTextView_android_textColor, Color.WHITE);
        int textStyle = a.getInt(R.styleable.RollTextView_android_textStyle, Typeface.NORMAL);
        int duration = a.getInt(R.styleable.RollTextView_android_duration, 500);
        a.recycle();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create((Typeface) null, textStyle));
        textRect = new Rect();
        textPaint.getTextBounds(text.toString(),0, text.length(), textRect);
        // The roll distance is fixed here from the initial text's bounds, so an empty initial text
        // gives height 0 and only the fade runs; with height 30 the offset runs from 0 to 45. The
        // property names must match setMoveValue and setTextAlpha, which the animator finds by
        // reflection.
        ObjectAnimator moveAnimator = ObjectAnimator.ofInt(this, "moveValue", 0, (int) (textRect.height() * 1.5));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(this, "textAlpha", 255, 0);
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(moveAnimator, alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // offer adds at the tail and poll takes from the head, so queued texts come out in
                // the order they were set, one per finished roll, ending on the latest.
                CharSequence text = textQueue.poll();
                if (text != null) {
                    setText(text, true);
                }
            }
        });
    }

    public void setMoveValue(int moveValue) {
        this.moveValue = moveValue;
        // Each animation frame lands here, and postInvalidate asks for a redraw even off the UI
        // thread.
        postInvalidate();
    }

    public void setTextAlpha(int textAlphaValue) {
        this.textAlphaValue = textAlphaValue;
        postInvalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Ending a running roll jumps both values to their end and fires the end listener, which
        // may start the next queued text.
        animatorSet.end();
    }

    public void setText(CharSequence text) {
        setText(text, false);
    }

    public void setText(CharSequence text, boolean isFromQueue) {
        // Queued texts pass true, so they start at once from the end listener; other calls made
        // during a roll are queued rather than interrupting it.
        if (animatorSet.isRunning() && !isFromQueue) {
            textQueue.offer(text);
        } else {
            lastText = this.text;
            this.text = text;
            animatorSet.start();
        }
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT);
        if (animatorSet.isRunning()) {
            textPaint.getTextBounds(lastText.toString(), 0, lastText.length(), textRect);
            textPaint.setAlpha(textAlphaValue);
            // The old text is centred horizontally with its baseline at (height + textHeight / 2)
            // / 2, which is (100 + 20) / 2 = 60 for a 100 px view and 40 px text. It is then
            // lifted by moveValue.
            canvas.drawText(lastText, 0, lastText.length(), (getWidth() - textRect.width()) / 2, (getHeight() + textRect.height() / 2) / 2 - moveValue, textPaint);
            textPaint.getTextBounds(text.toString(), 0, text.length(), textRect);
            // Incoming alpha rises as the old one falls: 255 - (255 / 2 + 1) = 127 at the start
            // and 254 at the end.
            textPaint.setAlpha(255 - (textAlphaValue / 2 + 1));
            // The new text starts one text height below the resting baseline; since moveValue /
            // 1.5 reaches the initial height, it ends at rest when both texts share that height.
            canvas.drawText(text, 0, text.length(), (getWidth() - textRect.width()) / 2, (getHeight() + textRect.height() / 2) / 2 - (int) (moveValue / 1.5) + textRect.height(), textPaint);
        } else {
            // The animated branch leaves the paint at its last faded alpha, so it must be reset
            // here.
            textPaint.setAlpha(255);
            textPaint.getTextBounds(text.toString(), 0, text.length(), textRect);
            canvas.drawText(text, 0, text.length(), (getWidth() - textRect.width()) / 2, (getHeight() + textRect.height() / 2) / 2, textPaint);
        }
    }
}
