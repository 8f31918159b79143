/*
 * Shows a pull-to-refresh, load-more list of notices for the type passed to `start`. One
 * `GetNoticeListApi` instance is kept for the whole screen, and it serves the first load,
 * refreshes and further pages. `onMessage` either replaces the list (page index 0) or appends to
 * it. Tapping an item opens `NoticeDetailActivity` with the `NoticeInfo` at that position. Every
 * item received is marked read in memory.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.NoticeDetailAdapter;
import com.dramelia.android.smartcommunity.server.api.GetNoticeListApi;
import com.dramelia.android.smartcommunity.server.models.NoticeInfo;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.server.HttpCallbackV2;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_notice_details)
public class NoticeListActivity extends Activity implements HttpCallbackV2 {
    private static final String EXTRA_TYPE = "extra_type";
    @ViewInject(R.id.activity_notice_title_view)
    private TextView mTitleTv;
    /**
     * Type 1 titles the screen as announcements. Any other value, including the default 0 when the
     * extra is missing, uses the second title, and that value is also sent to the API.
     */
    private int mType;
    @ViewInject(R.id.activity_notice_recycler_view)
    private PullLoadMoreRecyclerView mRecyclerView;
    private NoticeDetailAdapter mNoticeDetailAdapter;
    private GetNoticeListApi getNoticeList;
    /**
     * Must stay the same list the adapter shows, because the item-click handler indexes into it by
     * adapter position.
     */
    private List<NoticeInfo> mNoticeInfos = new ArrayList<>();
    @ViewInject(R.id.activity_notice_empty_view)
    private LinearLayout mEmptyView;

    public static void start(Context context, int type) {
        Intent starter = new Intent(context, NoticeListActivity.class);
        starter.putExtra(EXTRA_TYPE, type);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        initView();
        initPullRefresh();
    }

    private void initView() {
        mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (mType == 1) {
            mTitleTv.setText("信息公告");
        } else {
            mTitleTv.setText("够近管家");
        }
        mRecyclerView.setLinearLayout();
        mNoticeDetailAdapter = new NoticeDetailAdapter(this, mNoticeInfos);
        mRecyclerView.setAdapter(mNoticeDetailAdapter);
        // Kept in a field because refresh and load-more must reuse the same instance that tracks
        // the page index. A refresh is expected to bring that index back to 0.
        getNoticeList = new GetNoticeListApi(this, mType, 10);
        getNoticeList.toServer();
        mNoticeDetailAdapter.setOnItemListener(new NoticeDetailAdapter.OnItemListener() {
            @Override
            public void onItemListener(View v, int position) {
                // Relies on `mNoticeInfos` having been kept in step with the adapter's data by
                // `onMessage`.
                NoticeDetailActivity.start(NoticeListActivity.this, mNoticeInfos.get(position));
            }
        });
    }

    private void initPullRefresh() {
        mRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                getNoticeList.onRefresh();
            }

            @Override
            public void onLoadMore() {
                getNoticeList.loadMore();
            }
        });
    }

    @Event({R.id.activity_notice_title_back_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_notice_title_back_view:
                finish();
                break;
        }
    }

    @Override
    public void onMessage(int code, String message, Object pageDataMessage, int apiCode) {
        Log.d("activity->onMessage:", "code:" + code + ",message:" + message);
        switch (apiCode) {
            case GetNoticeListApi.request_code:
                if (code == 1) {
                    // Stops the pull or load-more indicator first. The failure branch below does
                    // the same, so a failed request never leaves the spinner running.
                    mRecyclerView.setPullLoadMoreCompleted();
                    List<NoticeInfo> listInfo = (List<NoticeInfo>) pageDataMessage;
                    Log.d("activity->onMessage:", "pageDataMessage:" + (listInfo == null ? 0 : listInfo.size()) + ",index:" + getNoticeList.getPageIndex());
                    // Page index 0 means the first page: either the initial load or a
                    // pull-to-refresh. Only that page can switch the screen to the empty view.
                    if (getNoticeList.getPageIndex() == 0) {
                        if (listInfo == null || listInfo.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                            // The field is pointed at the same list handed to `setData`, so later
                            // appends and item clicks work on what the adapter displays. Example:
                            // a refresh returning 3 items makes positions 0 to 2 map onto those 3
                            // objects.
                            mNoticeInfos = listInfo;
                            mNoticeDetailAdapter.setData(listInfo);
                        }
                    } else {
                        // For later pages the list stays visible even if the page came back empty;
                        // a null page just adds nothing.
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        if (listInfo != null) {
                            // Appends into the list object the field currently references, which
                            // after a first-page load is the list the adapter was given.
                            mNoticeInfos.addAll(listInfo);
                        }
                        mNoticeDetailAdapter.notifyDataSetChanged();
                    }
                    //全部设置为已读
                    if (listInfo != null && listInfo.size() > 0) {
                        // Marks only the items of the page just received, and only in memory;
                        // items already shown keep the flags set on earlier pages.
                        for (int i = 0; i < listInfo.size(); i++) {
                            listInfo.get(i).setRead(true);
                        }
                    }
                } else {
                    mRecyclerView.setPullLoadMoreCompleted();
                }
                break;
        }
    }
}
