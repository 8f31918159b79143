/*
 * ListView with a header TextView whose height grows as the user pulls down at the top. A footer
 * TextView loads more on tap, or on an upward drag of more than the threshold that ends with the
 * last row visible. Flags limit work to one refresh or load at a time. refreshing keeps the header
 * open until stopRefresh, loading blocks new loads until stopLoadMore, and over blocks them until
 * the next refresh. The listener set by setXListViewListener receives onRefresh and onLoadMore.
 */
package com.solvirio.view.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvirio.SolvirioApplication;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 */
public class XListView extends ListView {

    /**
     * Finger travel is divided so the header grows slower than the finger: 90px of drag adds 50px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private final TextView headerTv;
    private final TextView footerTv;
    /**
     * Pull height past which a release refreshes. It is also the height of the open header and the
     * base for the footer height.
     */
    private final int threshold;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean refreshing = false;
    private boolean loading = false;
    private boolean over = false;
    private float lastY;
    private float downY;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = SolvirioApplication.getDpiPx(60);
        LinearLayout header = new LinearLayout(context);
        headerTv = newHint(context);
        // The header starts collapsed at height 0. setHeaderHeight later edits this layout param
        // directly.
        header.addView(headerTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header is list position 0, which the pull check reads through
        // getFirstVisiblePosition.
        addHeaderView(header, null, false);
        LinearLayout footer = new LinearLayout(context);
        footerTv = newHint(context);
        footerTv.setText("查看更多");
        footerTv.setVisibility(GONE);
        footerTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer is two thirds of the threshold tall.
        footer.addView(footerTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, threshold * 2 / 3));
        addFooterView(footer, null, false);
    }

    private static TextView newHint(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // A header held open by an active refresh stays open until stopRefresh.
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerTv.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        // Keeps the no-more-data text once over is set.
        if (!over) {
            footerTv.setText("查看更多");
        }
    }

    /**
     * 已加载全部数据，不再加载更多（下拉刷新后恢复）。
     */
    public void setFooterOverStatus() {
        over = true;
        footerTv.setText("没有更多数据了");
    }

    private int getHeaderHeight() {
        return headerTv.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Negative heights from an upward drag are clamped to 0.
        headerTv.getLayoutParams().height = Math.max(0, height);
        headerTv.requestLayout();
    }

    private void startRefresh() {
        refreshing = true;
        // A refresh clears the over state, so loading more works again.
        over = false;
        footerTv.setText("查看更多");
        setHeaderHeight(threshold);
        headerTv.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // These guards turn repeated triggers, such as a tap plus a drag, into no-ops while a load
        // is pending or disallowed.
        if (!pullLoadEnable || loading || over || listener == null) {
            return;
        }
        loading = true;
        footerTv.setText("正在加载...");
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is measured since the previous event, in raw screen Y, which the
                // list's own scrolling does not shift.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Tracks the pull only while the top row is visible and the finger is moving down
                // or the header is already open, so pushing back up can shrink an open header.
                // Returning true skips ListView's own scrolling for that move.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    headerTv.setText(getHeaderHeight() > threshold ? "松开刷新数据" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past the threshold starts a refresh; otherwise the header collapses.
                // For example, with a threshold of 180, a 200px header refreshes and a 150px one
                // collapses.
                if (!refreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > threshold) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (getLastVisiblePosition() == getCount() - 1 && downY - ev.getRawY() > threshold) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        // Every event except a pulled move still reaches ListView, so normal scrolling and clicks
        // work.
        return super.onTouchEvent(ev);
    }
}
