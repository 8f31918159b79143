/*
 * Shows the user's coupons in two tabs, unused (tab 1, requested with status 0) and expired (tab
 * 2, status 1), in a list filled page by page. changeTab resets the shared list and the page
 * counter and calls load. The scroll listener increments mPage and calls load again when the list
 * reaches its bottom and another page is expected; mLoading and mHasMore gate this so one page
 * request runs at a time. An item's view-code button calls showCode, which checks the coupon with
 * the server before showing a QR code over a mask that a tap hides again.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.CouponAdapter;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.api.CouponDetailsApi;
import com.dramelia.android.smartcommunity.server.api.GetPrizesApi;
import com.dramelia.android.smartcommunity.server.models.CouponsListInfo;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.dramelia.android.smartcommunity.view.zxing.QRCodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的券包：tab 1 未使用（status 0），tab 2 已失效（status 1）
 */
@ContentView(R.layout.activity_coupon)
public class CouponActivity extends Activity {
    /**
     * Intent extra that carries the tab to open; start(Context) passes 1.
     */
    private static final String EXTRA_TAB = "extra_tab";
    /**
     * Page size sent with each request; a reply with fewer records than this ends paging.
     */
    private static final int PAGE_SIZE = 15;

    @ViewInject(R.id.coupon_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.coupon_empty_view)
    private TextView mEmptyView;
    @ViewInject(R.id.coupon_tab_unused_tv)
    private TextView mUnusedTv;
    @ViewInject(R.id.coupon_tab_expired_tv)
    private TextView mExpiredTv;
    @ViewInject(R.id.coupon_tab_unused_line)
    private View mUnusedLine;
    @ViewInject(R.id.coupon_tab_expired_line)
    private View mExpiredLine;
    @ViewInject(R.id.coupon_code_mask)
    private View mCodeMask;
    @ViewInject(R.id.coupon_code_img)
    private ImageView mCodeImg;

    /**
     * Backing list shared with the adapter; it is cleared on a tab change and on a page-0 reply,
     * and appended to for later pages.
     */
    private final List<CouponsListInfo.Records> mList = new ArrayList<>();
    private CouponAdapter mAdapter;
    /**
     * mTab is the visible tab (1 or 2), mPage the zero-based page index, mHasMore whether another
     * page may exist, and mLoading whether a request is outstanding.
     */
    private int mTab;
    private int mPage;
    private boolean mHasMore;
    private boolean mLoading;

    public static void start(Context context) {
        start(context, 1);
    }

    /**
     * Any tab value other than 2 is treated as 1 by onCreate.
     */
    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, CouponActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        mAdapter = new CouponAdapter(this, mList);
        // 只有可用的券会从“核销码”按钮回调到这里
        mAdapter.setOnItemClickListener((view, position) -> {
            if (view.getId() == R.id.item_coupon_see_tv) {
                showCode(String.valueOf(mList.get(position).getId()));
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A next page is requested only when scrolling down (a dy of 0, as reported after
                // a layout pass, does not count), another page is expected, no request is in
                // flight and the list cannot scroll further down.
                if (dy > 0 && mHasMore && !mLoading && !recyclerView.canScrollVertically(1)) {
                    mPage++;
                    load();
                }
            }
        });
        // A missing extra or any value other than 2 opens the unused tab.
        changeTab(getIntent().getIntExtra(EXTRA_TAB, 1) == 2 ? 2 : 1);
    }

    @Event({R.id.coupon_back_view, R.id.coupon_tab_unused, R.id.coupon_tab_expired, R.id.coupon_code_mask})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.coupon_back_view:
                finish();
                break;
            case R.id.coupon_tab_unused:
                changeTab(1);
                break;
            case R.id.coupon_tab_expired:
                changeTab(2);
                break;
            // Tapping the mask hides both the mask and the QR image.
            case R.id.coupon_code_mask:
                mCodeMask.setVisibility(View.GONE);
                mCodeImg.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Highlights the chosen tab's text and underline, then empties the list and restarts at page 0
     * so entries from the two tabs never mix.
     */
    private void changeTab(int tab) {
        mTab = tab;
        mUnusedTv.setTextColor(getResources().getColor(tab == 1 ? R.color.screens_text : R.color.screens_text_gray));
        mExpiredTv.setTextColor(getResources().getColor(tab == 2 ? R.color.screens_text : R.color.screens_text_gray));
        mUnusedLine.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        mExpiredLine.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
        mList.clear();
        // The adapter is notified before the request so the old tab's items disappear at once.
        mAdapter.notifyDataSetChanged();
        // The empty view stays hidden until the reply shows whether anything was found.
        mEmptyView.setVisibility(View.GONE);
        mPage = 0;
        load();
    }

    private void load() {
        mLoading = true;
        // The tab is captured at request time so the callback can tell whether the user switched
        // tabs while it was pending.
        final int tab = mTab;
        new GetPrizesApi((code, message, data, reqCode) -> {
            // 切换 tab 后到达的旧结果丢弃
            if (tab != mTab) {
                return;
            }
            mLoading = false;
            // A code other than 1 or unexpected data counts as failure and stops further paging
            // until the tab changes; items from earlier pages stay shown.
            if (code != 1 || !(data instanceof CouponsListInfo)) {
                mHasMore = false;
                AppUtils.toast("加载失败");
            } else {
                List<CouponsListInfo.Records> records = ((CouponsListInfo) data).getRecords();
                // A page-0 reply replaces the list; later pages append to it.
                if (mPage == 0) {
                    mList.clear();
                }
                if (records != null) {
                    mList.addAll(records);
                }
                // For example, a reply of 15 records keeps paging on, while 9 records or a null
                // list stops it.
                mHasMore = records != null && records.size() >= PAGE_SIZE;
                mAdapter.notifyDataSetChanged();
            }
            // Shown after failures too, so an empty list always ends with the empty view visible
            // once a reply is handled.
            mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        }).toPost(tab == 1 ? 0 : 1, mPage, PAGE_SIZE);
    }

    /**
     * 查询券详情，券仍有效时显示以券 id 生成的核销二维码
     */
    private void showCode(String couponId) {
        // The QR code encodes the coupon id at 400 by 400 pixels and appears only when the details
        // request returns code 1.
        new CouponDetailsApi(couponId, (code, message, data, reqCode) -> {
            if (code == 1) {
                mCodeImg.setImageBitmap(QRCodeUtil.createQRCodeBitmap(couponId, 400, 400));
                mCodeMask.setVisibility(View.VISIBLE);
                mCodeImg.setVisibility(View.VISIBLE);
            } else {
                AppUtils.toast("获取核销码失败");
            }
        }).toServer();
    }
}
