// Stand-in for PullLoadMoreRecyclerView: a RecyclerView that calls onRefresh when pulled down at the top and onLoadMore when scrolled to the end, once until setPullLoadMoreCompleted.
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows no refresh spinner or load-more footer and detects the pull from raw touch distance,
 * unlike the library, which wraps a SwipeRefreshLayout and shows a footer while loading.
 */
public class PullLoadMoreRecyclerView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final float pullDistance;
    private PullLoadMoreListener listener;
    private boolean loading;
    private float downY;

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 48 * getResources().getDisplayMetrics().density;
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0 && !view.canScrollVertically(1)) {
                    start(false);
                }
            }
        });
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Only clears the flag; the library also ends its refresh and footer display.
     */
    public void setPullLoadMoreCompleted() {
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > pullDistance
                && !recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY > pullDistance) {
            start(true);
        }
        return true;
    }

    private void start(boolean refresh) {
        if (loading || listener == null) {
            return;
        }
        loading = true;
        if (refresh) {
            listener.onRefresh();
        } else {
            listener.onLoadMore();
        }
    }

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
