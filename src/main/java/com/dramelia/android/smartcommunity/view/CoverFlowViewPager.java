/*
 * Wraps a ViewPager in a FrameLayout to show caller-supplied views in a row, with the centred page
 * at full size and its neighbours shrunk. initView builds a fresh pager with side margins and
 * clipping turned off, so neighbour pages show inside those margins. It then installs a scale
 * transformer and a page-selection listener, and starts with an empty list. setViewList swaps in
 * an adapter over the given views. Touches on the outer frame are forwarded to the pager, so the
 * exposed side strips can also drag it.
 */
package com.dramelia.android.smartcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvirio.SolvirioApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 画廊效果的ViewPager：当前页居中，两侧页面缩小露出一部分。
 */
public class CoverFlowViewPager extends FrameLayout {

    /**
     * Smallest scale, applied to any page one or more positions away from the centre.
     */
    private static final float MIN_SCALE = 0.85f;

    private ViewPager mViewPager;
    private OnPageSelectListener mListener;

    public CoverFlowViewPager(Context context) {
        this(context, null);
    }

    public CoverFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clipping is off here and on the pager so that pages drawn outside the pager's margin box
        // stay visible.
        setClipChildren(false);
        initView();
    }

    /**
     * 重建内部的ViewPager，清掉旧页面。
     */
    public void initView() {
        removeAllViews();
        mViewPager = new ViewPager(getContext());
        mViewPager.setClipChildren(false);
        // Keeps up to three pages on each side attached, so partly visible neighbours are laid out
        // before they scroll into view.
        mViewPager.setOffscreenPageLimit(3);
        int margin = SolvirioApplication.getDpiPx(40);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        addView(mViewPager, lp);
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Scale falls linearly from 1 at position 0 to MIN_SCALE at ±1 and stays there
                // beyond that: position 0.5 gives 1 - 0.5 × 0.15 = 0.925, and position 2 gives
                // max(0.85, 0.7) = 0.85.
                float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The listener stays null until setOnPageSelectListener is called, so selections
                // before then are dropped.
                if (mListener != null) {
                    mListener.select(position);
                }
            }
        });
        setViewList(new ArrayList<View>());
    }

    /**
     * The adapter holds viewList itself and uses each view as its own page key, so
     * isViewFromObject compares identities. A view that already has a parent cannot be added by
     * instantiateItem.
     */
    public void setViewList(final List<View> viewList) {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = viewList.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 两侧露出的区域也能拖动页面
        return mViewPager.dispatchTouchEvent(event);
    }
}
