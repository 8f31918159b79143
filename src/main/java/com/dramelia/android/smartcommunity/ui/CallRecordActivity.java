/*
 * Shows the user's call records in a pull-to-refresh list and switches to an empty view when the
 * first page has nothing. initView creates a GetCallOutListApi with this activity as its callback
 * and sends the first request. Refresh and load-more gestures go back to that same API object.
 * Every response arrives in onMessage, which uses the API's current page index to replace the list
 * on page 1 and append to it on later pages.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.CallRecordAdapter;
import com.dramelia.android.smartcommunity.server.api.GetCallOutListApi;
import com.dramelia.android.smartcommunity.server.models.CallOutListInfo;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.server.HttpCallbackV2;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 通话记录界面
 */
@ContentView(R.layout.activity_call_record)
public class CallRecordActivity extends Activity implements HttpCallbackV2 {

    @ViewInject(value = R.id.activity_call_record_recycler_view)
    private PullLoadMoreRecyclerView mRecyclerView;

    @ViewInject(value = R.id.activity_call_empty_view)
    private LinearLayout mEmptyView;

    private CallRecordAdapter mCallRecordAdapter;

    /**
     * Starts empty and is given to the adapter; after the first non-empty page it points at that
     * page's list, which later pages extend.
     */
    private List<CallOutListInfo> mCallOutListInfos = new ArrayList<>();

    /**
     * Created once in initView and kept, because onMessage reads its page index to choose between
     * replacing and appending.
     */
    private GetCallOutListApi getCallOutList;

    public static void start(Context context) {
        Intent intent = new Intent(context, CallRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        initView();
        // initView runs first, so the API exists before the listeners that call onRefresh and
        // loadMore are attached.
        initPullRefresh();

    }

    private void initView() {
        mRecyclerView.setLinearLayout();
        mCallRecordAdapter = new CallRecordAdapter(this, mCallOutListInfos);
        mRecyclerView.setAdapter(mCallRecordAdapter);
        getCallOutList = new GetCallOutListApi(this, 10);
        getCallOutList.toServer();
    }

    @Event(value = {R.id.activity_call_record_title_back_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_call_record_title_back_view:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(int code, String message, Object data, int requestType) {
        Log.d("activity->onMessage:", "code:" + code + "," + "message:" + message);
        switch (requestType) {
            // Responses for other request types are ignored.
            case GetCallOutListApi.request_code:
                if (code == 1) {
                    // Called on every result for this request so the refresh or load-more
                    // indicator always stops.
                    mRecyclerView.setPullLoadMoreCompleted();
                    List<CallOutListInfo> pageDataMessage = (List<CallOutListInfo>) data;
                    Log.d("activity->onMessage:", "pageDataMessage:" + (pageDataMessage == null ? 0 : pageDataMessage.size()) + ",index:" + getCallOutList.getPageIndex());

                    // Page 1 replaces the list: for example, 10 records show the list with those
                    // 10, while an empty or null page shows the empty view instead.
                    if (getCallOutList.getPageIndex() == 1) {
                        if (pageDataMessage != null && pageDataMessage.size() != 0 ) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                            // Later pages are appended to this same list object, the one just
                            // passed to setData.
                            mCallOutListInfos = pageDataMessage;
                            mCallRecordAdapter.setData(pageDataMessage);
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Later pages always show the list, even when they add nothing; for
                        // example, 10 records plus a page of 3 give 13 rows after
                        // notifyDataSetChanged.
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        if (pageDataMessage != null) {
                            mCallOutListInfos.addAll(pageDataMessage);
                        }
                        mCallRecordAdapter.notifyDataSetChanged();
                    }

                } else {
                    // A failed call leaves the shown list unchanged and only stops the indicator.
                    mRecyclerView.setPullLoadMoreCompleted();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下拉刷新
     */
    private void initPullRefresh() {
        // Both gestures only ask the API for data; the result comes back through onMessage, which
        // updates the UI.
        mRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                getCallOutList.onRefresh();
            }

            @Override
            public void onLoadMore() {
                getCallOutList.loadMore();
            }
        });
    }

}
