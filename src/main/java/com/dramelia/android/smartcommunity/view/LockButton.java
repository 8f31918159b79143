/*
 * Draws an animated lock button from stacked drawables: a rotating halo, two background layers, a
 * lock icon and three ripple ovals. Property animators call setter methods by name (breatheScale,
 * haloRotate, pressScale). Each setter recomputes the bounds of the drawables it affects from the
 * view size and the shared scale fields, so sizes only mean something once onSizeChanged has run.
 * Pressing shrinks the inner layers over the long-press timeout and pauses breathing. A long click
 * then starts the ripples and reports true to the listener, and the release that follows reports
 * false and stops them. setLockState changes the icon through drawable state.
 */
package com.dramelia.android.smartcommunity.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.dramelia.android.smartcommunity.R;

public class LockButton extends View {

    /**
     * Custom state attribute that is put into mLock's state set only while unlocked, so the icon
     * resource can react to it.
     */
    private static final int STATE_UNLOCKED = R.attr.state_unlocked;
    private static final String TAG = "LockButton";


    /**
     * The halo is drawn rotated about the view centre, and its bounds are 1.3 times the view size,
     * so it reaches past the view's edges. It gets no drawable callback, so its redraws come from
     * setHaloRotate's postInvalidate.
     */
    private Drawable mBgHalo;
    private Rect mBgHaloRect;
    // 涟漪动画
    private RippleDrawable mRipple1, mRipple2, mRipple3;
    // 长按了
    private boolean mIsLongClicked = false;
    // 背景图，第2层
    private Drawable mBgLayer2;
    private Rect mBg2Rect;
    // 背景图，第1层(呼吸呼吸)
    private Drawable mBgLayer1;
    private Rect mBg1Rect;
    // 锁图标
    private Drawable mLock;
    private Rect mLockRect;

    /**
     * True from construction; only setLockState changes it.
     */
    private boolean mIsLocked = true;

    // 长按状态变化接口回调
    private OnLongPressChangedListener mOnLongPressChangedListener;

    /**
     * 呼吸动画
     */
    private float mBreatheScaleAnimatedFraction;
    /**
     * Current breathe factor, between 1 and 1.06. It is multiplied into the inner background size
     * and, with lockBreathe, into the icon size. The fraction field above keeps the animator's
     * position from stopBreathe to startBreathe.
     */
    private float mBreatheScaleValue = 1f;
    private ObjectAnimator mBreatheScale;

    /**
     * halo 动画
     */
    private float mBgHaloRotateValue = 0f;
    private ObjectAnimator mHaloRotate;

    /**
     * 按压动画
     */
    private float mPressScaleValue = 1f;
    /**
     * Press factor, 1 when idle. onDraw shows the second background layer whenever it differs from
     * 1, that is during a press and until the release animation has brought it back to exactly 1.
     */
    private ObjectAnimator mPressScale;

    /**
     * xml定义属性
     */
    private boolean mIsLockIconBreathe = false;

    public LockButton(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public LockButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public LockButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public LockButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the lockBreathe attribute and creates every drawable and animator. It then starts
     * breathing and halo rotation, so both run from construction on.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockButton, defStyleAttr, defStyleRes);
        mIsLockIconBreathe = a.getBoolean(R.styleable.LockButton_lockBreathe, false);
        a.recycle();

        // 水波纹
        mRipple1 = new RippleDrawable(Color.parseColor("#99ffffff"), 1.45f, 700, 0);
        // The three ripples grow to 1.45, 1.7 and 1.95 times their base bounds, with start delays
        // of 0, 100 and 200 ms, so the larger, fainter rings lag behind the first one.
        mRipple2 = new RippleDrawable(Color.parseColor("#66ffffff"), 1.7f, 700, 100);
        mRipple3 = new RippleDrawable(Color.parseColor("#33ffffff"), 1.95f, 700, 200);
        // Callbacks send each drawable's invalidation to this view, and verifyDrawable accepts
        // these same five drawables. mBgLayer2 and mBgHalo get no callback, so changes on them do
        // not redraw the view by themselves.
        mRipple1.setCallback(this);
        mRipple2.setCallback(this);
        mRipple3.setCallback(this);
        // 背景2
        mBgLayer2 = getResources().getDrawable(R.drawable.main_lock_bg_layer2);
        mBg2Rect = new Rect();
        // 背景1
        mBgLayer1 = getResources().getDrawable(R.drawable.main_lock_bg_layer1);
        mBg1Rect = new Rect();
        mBgLayer1.setCallback(this);
        // 光环
        mBgHalo = getResources().getDrawable(R.drawable.main_lock_bg_halo);
        mBgHaloRect = new Rect();
        // 锁
        mLock = getResources().getDrawable(R.drawable.main_lock_icon);
        mLock.setCallback(this);
        mLockRect = new Rect();
        /**
         *  定义动画
         */
        // 呼吸动画
        mBreatheScale = ObjectAnimator.ofFloat(this, "breatheScale", 1f, 1.06f);
        mBreatheScale.setDuration(1500);
        mBreatheScale.setRepeatMode(ObjectAnimator.REVERSE);
        mBreatheScale.setInterpolator(new AccelerateDecelerateInterpolator());
        mBreatheScale.setRepeatCount(ObjectAnimator.INFINITE);
        /**
         * rotate animation property with
         * a value of 360 degrees
         */
        mHaloRotate = ObjectAnimator.ofFloat(this, "haloRotate", 0f, 360f);
        // One full turn every 3000 ms at constant speed. RESTART jumps from 360 back to 0, which
        // is the same angle on screen, so the rotation looks continuous.
        mHaloRotate.setDuration(3000);
        mHaloRotate.setRepeatMode(ObjectAnimator.RESTART);
        mHaloRotate.setInterpolator(new LinearInterpolator());
        mHaloRotate.setRepeatCount(ObjectAnimator.INFINITE);
        // 按压动画
        mPressScale = ObjectAnimator.ofFloat(this, "pressScale", 1f, 0.85f);
        // 用按压时长
        mPressScale.setDuration(ViewConfiguration.getLongPressTimeout());
        // The shrink lasts exactly the long-press timeout, so it reaches its smallest size around
        // the moment performLongClick fires.
        mPressScale.setInterpolator(new LinearInterpolator());
        /**
         * start animation
         */
        mBreatheScale.start();
        mHaloRotate.start();
    }


    /**
     * Listener to listen to long press state change.
     *
     * @param l the callback that will run
     */
    public void setOnLongPressChangedListener(LockButton.OnLongPressChangedListener l) {
        // Only one listener is held; a later call replaces it, and null stops the notifications.
        this.mOnLongPressChangedListener = l;
    }

    /**
     * Receives true from performLongClick and false from the release that follows a long click.
     */
    public interface OnLongPressChangedListener {
        /**
         * Called when pressed long or not pressed long.
         *
         * @param isLongPressed whether the button is pressed long
         */
        void onLongPressChanged(boolean isLongPressed);
    }

    /**
     * Restarts breathing. On API 22 and above, where setCurrentFraction exists, it then jumps to
     * the fraction saved by stopBreathe; on older versions it starts again from scale 1.
     */
    public void startBreathe() {
        mBreatheScale.start();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            mBreatheScale.setCurrentFraction(mBreatheScaleAnimatedFraction);
        }
    }

    public void stopBreathe() {
        // 取消动画
        mBreatheScale.cancel();
        // cancel() leaves the animator where it stopped, so the fraction read afterwards is the
        // position to resume from.
        mBreatheScaleAnimatedFraction = mBreatheScale.getAnimatedFraction();
    }

    /**
     * Called by mBreatheScale on every frame. Example: at 1.06 on a 200 px wide view, mBg1Rect
     * becomes 200*0.85*1.06 = 180 px wide, offset 10 px from the left.
     */
    public void setBreatheScale(float scaleValue) {
        this.mBreatheScaleValue = scaleValue;
        /**
         * Only the bounds of the child drawables change here;
         * their callbacks take care of invalidating this view.
         */
        this.calculateBgLayer1Rect();
        if (mIsLockIconBreathe) {
            this.calculateLockRect();
        }
    }

    /**
     * Called by mHaloRotate with 0 to 360 degrees; onDraw turns the halo about the view centre by
     * this angle.
     */
    public void setHaloRotate(float rotate) {
        this.mBgHaloRotateValue = rotate;
        /**
         * Only invalidate()
         * Bounds don't change here !
         */
        this.postInvalidate();
    }

    /**
     * Called by mPressScale. The inner background and the icon both follow it, whether or not
     * lockBreathe is set.
     */
    public void setPressScale(float scaleValue) {
        this.mPressScaleValue = scaleValue;
        this.calculateBgLayer1Rect();
        this.calculateLockRect();
    }

    /**
     * Builds a one-entry state set: STATE_UNLOCKED when unlocked; otherwise the entry stays 0, so
     * no custom state is given. mLock has this view as its callback, so a state change that alters
     * its image can redraw the view.
     */
    public void setLockState(boolean locked) {
        this.mIsLocked = locked;
        int[] state = new int[1];
        if (!mIsLocked) {
            state[0] = STATE_UNLOCKED;
        }
        // 设置状态改变了，同时drawable改变了
        mLock.setState(state);
    }

    private void startRipple() {
        mRipple1.start();
        mRipple2.start();
        mRipple3.start();
    }

    /**
     * Each stop also puts that ripple back to its unscaled bounds.
     */
    private void stopRipple() {
        mRipple1.stop();
        mRipple2.stop();
        mRipple3.stop();
    }

    /**
     * Sizes the second background layer to 85% and the halo to 130% of the view, both centred.
     * Example: a 200x200 view gives a 170 px layer offset by 15 and a 260 px halo offset by -30,
     * so the halo overhangs each edge by 30 px. Neither size depends on animation values, so only
     * onSizeChanged calls this.
     */
    private void calculateBgLayer2Rect() {
        mBg2Rect.left = 0;
        mBg2Rect.top = 0;
        mBg2Rect.right = (int) ((getWidth() * 0.85));
        mBg2Rect.bottom = (int) ((getHeight() * 0.85));
        mBg2Rect.offset((getWidth() - mBg2Rect.width()) / 2, (getHeight() - mBg2Rect.height()) / 2);
        mBgLayer2.setBounds(mBg2Rect);

        mBgHaloRect.left = 0;
        mBgHaloRect.top = 0;
        mBgHaloRect.right = (int) ((getWidth() * 1.3));
        mBgHaloRect.bottom = (int) ((getHeight() * 1.3));
        mBgHaloRect.offset((getWidth() - mBgHaloRect.width()) / 2, (getHeight() - mBgHaloRect.height()) / 2);
        mBgHalo.setBounds(mBgHaloRect);
    }

    /**
     * Side = view size * 0.85 * breathe * press, centred with integer halving. While pressed,
     * breathing is paused at some value b and press ends at 0.85/b, so the product settles at
     * 0.85*0.85 = 0.7225 of the view.
     */
    private void calculateBgLayer1Rect() {
        mBg1Rect.left = 0;
        mBg1Rect.top = 0;
        mBg1Rect.right = (int) ((getWidth() * 0.85 * mBreatheScaleValue * mPressScaleValue));
        mBg1Rect.bottom = (int) ((getHeight() * 0.85 * mBreatheScaleValue * mPressScaleValue));
        mBg1Rect.offset((getWidth() - mBg1Rect.width()) / 2, (getHeight() - mBg1Rect.height()) / 2);
        mBgLayer1.setBounds(mBg1Rect);
    }

    /**
     * The icon box is half the view width wide and 0.6 of the width tall, both taken from the
     * width. With lockBreathe, the int right and bottom are scaled and truncated back to int; left
     * and top are still 0 at that point. Example: width 200, press 1 and breathe 1.06 give 106 x
     * 127, offset 47 from the left.
     */
    private void calculateLockRect() {
        mLockRect.left = 0;
        mLockRect.top = 0;
        mLockRect.right = (int) ((getWidth() * 0.5 * mPressScaleValue));
        mLockRect.bottom = (int) ((getWidth() * 0.5 * 1.2 * mPressScaleValue));
        if (mIsLockIconBreathe) {
            mLockRect.right *= mBreatheScaleValue;
            mLockRect.bottom *= mBreatheScaleValue;
        }
        mLockRect.offset((getWidth() - mLockRect.width()) / 2, (getHeight() - mLockRect.height()) / 2);
        mLock.setBounds(mLockRect);
    }

    /**
     * Sets the flag first so the next onDraw paints the ripples, then tells the listener and
     * starts the ripples before the default long-click handling runs.
     */
    @Override
    public boolean performLongClick() {
        mIsLongClicked = true;
        if (null != this.mOnLongPressChangedListener) {
            this.mOnLongPressChangedListener.onLongPressChanged(true);
        }
        this.startRipple();
        return super.performLongClick();
    }

    @Override
    public void setPressed(boolean pressed) {
        /**
         * setPressed(boolean) is called when user
         * touches and releases the view or if view loses focus
         * we apply different scale anims for each situation
         */
        super.setPressed(pressed);
        if (pressed) {
            // 点击按下
            mPressScale.cancel();
            // Cancelling first lets the new run start from the current press value, even
            // mid-animation. The target 0.85 / breathe cancels out the breathe factor in the inner
            // size. Example: breathe 1.03 gives press 0.825, and 0.85*1.03*0.825 ≈ 0.7225.
            mPressScale.setFloatValues(mPressScaleValue, 1 / mBreatheScaleValue * 0.85f);
            mPressScale.start();
        } else {
            // 点击抬起
            mPressScale.cancel();
            // The release animates back to 1 from wherever the press animation stopped.
            mPressScale.setFloatValues(mPressScaleValue, 1f);
            mPressScale.start();

            // A release after a long click clears the flag and stops the ripples, and reports
            // false once when a listener is set.
            if (mIsLongClicked) {
                mIsLongClicked = false;
                if (null != this.mOnLongPressChangedListener) {
                    this.mOnLongPressChangedListener.onLongPressChanged(false);
                }
                this.stopRipple();
            }
        }
        /**
         * 暂停呼吸
         */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // pause and resume need API 19; below that, breathing keeps running during a press.
            if (pressed) {
                mBreatheScale.pause();
            } else {
                mBreatheScale.resume();
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        /**
         * when calling Drawable.setCallback,
         * verifyDrawable is called for each drawable.
         *
         * by returning true on a certain drawable it will be able to receive "invalidation calls"
         * from that very drawable​.
         */
        return who == mLock ||
                who == mBgLayer1 ||
                who == mRipple1 || who == mRipple2 || who == mRipple3 ||
                super.verifyDrawable(who);
    }

    /**
     * Every drawable size is a fraction of the view size, so all bounds are recomputed here. The
     * ripples get a centred 80% base rect that their animation scales from; a 200x200 view gives a
     * 160 px box offset by 20.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        /**
         * so we create a rect and we force the size according to the width and height of the container.
         */
        final Rect rippleRect = new Rect();
        rippleRect.left = 0;
        rippleRect.top = 0;
        rippleRect.right = (int) (w * 0.8);
        rippleRect.bottom = (int) (h * 0.8);
        rippleRect.offset((w - rippleRect.width()) / 2, (h - rippleRect.height()) / 2);
        /**
         * and initialize
         * the ripple bounds
         */
        mRipple1.setOriginalBounds(rippleRect);
        mRipple2.setOriginalBounds(rippleRect);
        mRipple3.setOriginalBounds(rippleRect);

        this.calculateBgLayer2Rect();
        this.calculateBgLayer1Rect();
        this.calculateLockRect();
    }

    /**
     * The drawing order sets the stacking: ripples lowest, then the layer shown only while
     * pressed, then the halo, and the inner layer and icon on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        /**
         * ripples only while pressed long
         */
        if (mIsLongClicked) {
            mRipple1.draw(canvas);
            mRipple2.draw(canvas);
            mRipple3.draw(canvas);
        }
        /**
         * 2nd layer of background (only while scaled by a press)
         */
        if (mPressScaleValue != 1f) {
            mBgLayer2.draw(canvas);
        }
        /**
         * halo background, rotated around the center
         */
        canvas.save();
        // The pivot is the view centre, using integer halving. save and restore keep the rotation
        // off the layers drawn afterwards.
        canvas.rotate(mBgHaloRotateValue, this.getWidth() / 2, this.getHeight() / 2);
        mBgHalo.draw(canvas);
        canvas.restore();
        /**
         * main background layer and main icon
         */
        mBgLayer1.draw(canvas);
        mLock.draw(canvas);
    }


    /**
     * A filled oval in one colour whose bounds pulse between its base rect and targetScale times
     * it, driven by its own repeating, reversing animator. start, stop and isRunning map directly
     * onto that animator.
     */
    private class RippleDrawable extends ShapeDrawable implements Animatable {
        /**
         * The original bounds of the ripple
         */
        Rect originalRect;
        /**
         * animation for a ripple layer
         */
        ObjectAnimator scaleAnim;
        /**
         * the current rect corresponding to a certain scale
         */
        Rect currentRect;

        /**
         * @param targetScale the scale of the bounds at which the animation reverses
         */
        RippleDrawable(int color, float targetScale, int duration, int delay) {
            this.setShape(new OvalShape());
            this.getPaint().setColor(color);
            // The property name "scale" makes the animator call setScale on every frame.
            scaleAnim = ObjectAnimator.ofFloat(this, "scale", 1f, targetScale);
            scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnim.setDuration(duration);
            scaleAnim.setStartDelay(delay);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setRepeatMode(ValueAnimator.REVERSE);

            currentRect = new Rect();
        }

        /**
         * @param originalRect the bounds without any scale
         */
        void setOriginalBounds(Rect originalRect) {
            // Keeps the caller's Rect object itself; in LockButton all three ripples share the one
            // Rect made in onSizeChanged.
            this.originalRect = originalRect;
        }

        /**
         * is called by ObjectAnimator
         *
         * @param scale of current bounds
         */
        void setScale(float scale) {
            // Reads originalRect, so setOriginalBounds must run before the first animation frame;
            // the computed rect becomes this drawable's bounds.
            currentRect.left = originalRect.left;
            currentRect.top = originalRect.top;
            currentRect.right = (int) (originalRect.width() * scale);
            currentRect.bottom = (int) (originalRect.height() * scale);
            currentRect.offset(
                    (originalRect.width() - currentRect.width()) / 2,
                    (originalRect.height() - currentRect.height()) / 2);
            this.setBounds(currentRect);
        }

        @Override
        public void start() {
            scaleAnim.start();
        }

        @Override
        public void stop() {
            // Bounds go back to the base rect before cancelling, so a later draw shows the
            // unscaled oval.
            this.setBounds(originalRect);
            scaleAnim.cancel();
        }

        @Override
        public boolean isRunning() {
            return scaleAnim.isRunning();
        }
    }
}
