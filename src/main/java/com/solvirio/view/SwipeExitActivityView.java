/*
 * Moves the activity's root content into this frame inside the decor view. It then turns a
 * rightward drag starting near the left edge into a horizontal scroll of that content. On release,
 * a Scroller animates the content either off to the right or back to zero. computeScroll drives
 * that animation and finishes the activity without a transition if the exit flag is set when it
 * ends. While the animation runs, every touch is swallowed.
 */
package com.solvirio.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.solvirio.SolvirioApplication;

/**
 * 从屏幕左边缘向右滑动关闭activity：把decor里的内容包进来，跟随手指右移，松手时滑出并finish。
 */
public class SwipeExitActivityView extends FrameLayout {

    private static final long EXIT_TIME = 200;
    private static final int TIME_FOR_SCROLL = 300;

    private final Activity activity;
    private final View contentView;
    private final Scroller scroller;
    private final int touchSlop;
    private int downX;
    private int lastTouchX;
    private boolean exiting = false;

    /**
     * Decor child 0 is removed before being added here, since a view has only one parent.
     * Scrolling contentView then shifts everything the activity shows.
     */
    public SwipeExitActivityView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        this.scroller = new Scroller(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        this.contentView = decor.getChildAt(0);
        decor.removeView(this.contentView);
        this.addView(this.contentView);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the settle animation runs, every event is taken here so a new gesture cannot fight
        // the Scroller.
        if (!this.scroller.isFinished()) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down only records the start. Returning false lets children receive it, and
                // interception happens later on a qualifying move.
                this.downX = (int) ev.getX();
                this.lastTouchX = this.downX;
                break;
            case MotionEvent.ACTION_MOVE:
                // 只拦截从左边缘20dp内开始的向右滑动
                return this.downX <= SolvirioApplication.getDpiPx(20) && ev.getX() - this.downX >= this.touchSlop;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.scroller.isFinished()) {
            return true;
        }
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down. Accepting it only near the left edge
                // keeps the rest of that gesture here.
                return this.downX <= SolvirioApplication.getDpiPx(20);
            case MotionEvent.ACTION_MOVE:
                // The scroll offset moves opposite to the finger, so a 30px move right takes
                // scrollX from 0 to -30 and shifts the content right. min(0, ...) keeps it from
                // moving left of its origin.
                this.contentView.scrollTo(Math.min(0, this.contentView.getScrollX() + this.lastTouchX - x), 0);
                this.lastTouchX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int scrollX = this.contentView.getScrollX();
                // A release counts as fast when it comes within EXIT_TIME ms of the down and to
                // the right of where the drag began.
                boolean isFastScroll = EXIT_TIME > (event.getEventTime() - event.getDownTime()) && x > this.downX;
                // 拖过三分之一宽度或快速右划就关闭，否则回到原位
                this.exiting = -scrollX > getWidth() / 3 || isFastScroll;
                // Example: width 1080 and scrollX -400 gives 400 > 360, so the view exits and the
                // Scroller moves by -680 to -1080. At scrollX -300 it instead returns by +300.
                int target = this.exiting ? -getWidth() : 0;
                this.scroller.startScroll(scrollX, 0, target - scrollX, 0, TIME_FOR_SCROLL);
                // Invalidation leads to computeScroll, which keeps the animation going.
                postInvalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame copies the Scroller's x into the content and requests another frame until the
        // animation ends.
        if (this.scroller.computeScrollOffset()) {
            this.contentView.scrollTo(this.scroller.getCurrX(), 0);
            postInvalidate();
        } else if (this.exiting) {
            this.exiting = false;
            this.activity.finish();
            this.activity.overridePendingTransition(0, 0);
        }
    }
}
