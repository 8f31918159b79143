/*
 * Wraps an activity's window content in a frame that slides that content to the right to reveal a
 * menu view placed beneath it. The constructor moves the decor view's first child into this frame.
 * The two touch methods share downX, isDownInContentView and isShowLeftMenu: interception decides
 * whether a gesture belongs to the frame, and onTouchEvent drags the content's scroll offset and,
 * on release, calls scrollRight or scrollOrigin. Those start a Scroller animation that
 * computeScroll applies frame by frame, and touches are ignored until it finishes.
 */
package com.solvirio.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.solvirio.SolvirioApplication;

import org.xutils.x;

/**
 * activity滑动菜单布局
 */
public class ActivityLeftSwipeMenuView extends FrameLayout {
    private static final String TAG = "ActivityLeftSwipeMenu";

    /**
     * Gestures shorter than this many milliseconds from down to up count as fast swipes.
     */
    private static final long EXIT_TIME = 200;

    /**
     * Width in pixels of the shadow strip drawn just left of the content's visible edge.
     */
    private static final int SHADOW_WIDTH = 25;
    private static final int TIME_FOR_SCROLL = 300;
    private Paint shadowPaint;
    private ViewGroup contentView;
    private Scroller scroller;
    private int lastTouchX;
    private int touchSlop;
    private int downX;
    private boolean isShowLeftMenu = false;
    private View menuView;
    private int menuWidth;

    private boolean isDownInContentView = false;

    // 默认可以划出左边菜单
    private boolean canScroll = true;

    public ActivityLeftSwipeMenuView(Activity activity, View menuView) {
        super(activity);
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        this.menuView = menuView;
        this.menuView.getMeasuredWidth();
        int shaderStartColor = Color.argb(120, 0, 0, 0);
        int shaderEndColor = Color.argb(0, 0, 0, 0);
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setFilterBitmap(true);
        shadowPaint.setDither(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(shaderStartColor);
        // The gradient is fixed to canvas x 0..25 and repeats mirrored beyond it, so its shade
        // inside the shadow rectangle depends on where the content edge currently sits.
        shadowPaint.setShader(new LinearGradient(0, 0, SHADOW_WIDTH, 0, shaderStartColor, shaderEndColor,
                Shader.TileMode.MIRROR));
        this.scroller = new Scroller(activity);
        this.setActivity(activity);
        // xUtils view injection binds the activity's annotated fields to views found inside the
        // menu view.
        x.view().inject(activity, this.menuView);
    }

    public ActivityLeftSwipeMenuView(Activity activity, int menuLayoutId) {
        // Inflating with a null parent means the layout_ attributes of the menu layout's root are
        // ignored.
        this(activity, activity.getLayoutInflater().inflate(menuLayoutId, null));
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * The content must leave the decor view before it is added here, because a view may have only
     * one parent. The menu is added first so the content draws on top of it.
     */
    private void setActivity(Activity activity) {
        ViewGroup activityLayout = (ViewGroup) activity.getWindow().getDecorView();
        this.contentView = (ViewGroup) activityLayout.getChildAt(0);
        activityLayout.removeView(this.contentView);
        activityLayout.addView(this);
        this.addView(menuView);
        this.addView(contentView);
    }

    public boolean isShowLeftMenu() {
        return this.isShowLeftMenu;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The content is scrolled to negative X when open, so minus scrollX is its visible left
        // edge; with scrollX -300 the shadow spans x 275 to 300.
        int left = -this.contentView.getScrollX() - SHADOW_WIDTH;
        int right = -this.contentView.getScrollX();
        int top = this.contentView.getTop();
        int bottom = this.contentView.getBottom();
        canvas.drawRect(new Rect(left, top, right, bottom), shadowPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll && !isShowLeftMenu) {
            return super.onInterceptTouchEvent(ev);
        }

        // While an open or close animation runs, gestures go to the default handling.
        if (!this.scroller.isFinished()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) ev.getX();
                // The press is on the content if it lands at or right of the shifted content edge;
                // with scrollX -300, x 320 counts and x 200 falls on the menu.
                this.isDownInContentView = Math.abs(this.contentView.getScrollX()) <= this.downX;
                // With the menu open, a press on the visible content strip is taken at once, so
                // the content's own children never see it.
                if (this.isShowLeftMenu && this.isDownInContentView) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int tempX = (int) ev.getX();
                boolean isMove = Math.abs(tempX - this.downX) >= this.touchSlop;
                if (this.isDownInContentView && isMove) {
                    // 菜单已打开时向左滑动，或菜单未打开时从左边缘向右滑动，才拦截
                    if (this.isShowLeftMenu && this.downX - tempX > 0) {
                        return true;
                    }
                    // The menu opens only for a rightward move that began within the edge zone
                    // given by getDpiPx(10).
                    if (!isShowLeftMenu && tempX > this.downX && this.downX <= SolvirioApplication.getDpiPx(10)) {
                        return true;
                    }
                    // Any other move over the content is left to the content's children.
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!canScroll && !isShowLeftMenu) {
            return super.onTouchEvent(event);
        }

        if (!this.scroller.isFinished()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true here keeps the rest of the gesture coming to this method and
                // seeds lastTouchX.
                if (this.isDownInContentView) {
                    this.lastTouchX = (int) event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int editX = (int) event.getX() - this.lastTouchX;
                this.lastTouchX = (int) event.getX();
                // A step is applied only if the new offset stays in (0, menuWidth]; with menuWidth
                // 600 and offset 590, a step of +20 is dropped instead of clamped.
                if (-this.contentView.getScrollX() + editX <= this.menuWidth && -this.contentView.getScrollX() + editX > 0) {
                    this.contentView.scrollBy(-editX, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean isMoveDis = Math.abs(event.getX() - this.downX) >= this.touchSlop;
                boolean isFastScroll = EXIT_TIME > (event.getEventTime() - event.getDownTime());
                if (this.isShowLeftMenu) {
                    // The menu stays open only if the offset exceeds two thirds of menuWidth (400
                    // of 600), the gesture was not a fast leftward swipe, and it was not a drag
                    // that began on the content; otherwise it closes.
                    if (-this.contentView.getScrollX() > ((this.menuWidth * 2) / 3)
                            && (!((this.downX - event.getX()) > 0) || !isFastScroll)
                            && (!this.isDownInContentView || !isMoveDis)
                            ) {
                        this.scrollRight();
                    } else {
                        this.scrollOrigin();
                    }

                } else {
                    // A closed menu opens once dragged at least a third of its width (200 of 600)
                    // or after a rightward swipe faster than EXIT_TIME.
                    if (-this.contentView.getScrollX() >= this.menuWidth / 3
                            || ((this.downX - event.getX()) < 0 && isFastScroll)) {
                        this.scrollRight();
                    } else {
                        this.scrollOrigin();
                    }

                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.menuView.getParent() == this) {
            // Recomputed on every layout as three quarters of this frame's width, e.g. 1080 gives
            // 810. The content keeps full size, and sliding comes only from its scroll offset.
            this.menuWidth = getWidth() * 3 / 4;
            this.menuView.layout(l, t, l + this.menuWidth, b);
        }
        if (this.contentView.getParent() == this) {
            this.contentView.layout(l, t, r, b);
        }
    }

    public int getContentHeight() {
        return this.contentView.getMeasuredHeight();
    }

    /**
     * The flag flips before the animation ends. delta carries scrollX to -menuWidth; from -200
     * with menuWidth 810, delta is -610.
     */
    public void scrollRight() {
        if (!this.scroller.isFinished()) {
            return;
        }
        isShowLeftMenu = true;
        int delta = -(this.contentView.getScrollX() + this.menuWidth);
        // 调用startScroll方法来设置一些滚动的参数，我们在computeScroll()方法中调用scrollTo来滚动item
        this.scroller.startScroll(this.contentView.getScrollX(), 0, delta, 0, TIME_FOR_SCROLL);
        postInvalidate();
    }

    /**
     * Animates scrollX back to 0 from wherever the drag left it, and does nothing while another
     * animation runs.
     */
    public void scrollOrigin() {
        if (!this.scroller.isFinished()) {
            return;
        }
        isShowLeftMenu = false;
        // 调用startScroll方法来设置一些滚动的参数，我们在computeScroll()方法中调用scrollTo来滚动item
        this.scroller.startScroll(this.contentView.getScrollX(), 0, -this.contentView.getScrollX(), 0, TIME_FOR_SCROLL);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each frame applies the interpolated offset and
        // requests another frame until the scroller reports done.
        if (this.scroller.computeScrollOffset()) {
            this.contentView.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            postInvalidate();
        }
    }
}
