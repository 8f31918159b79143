/*
 * Lists the user's own feedback entries, loading further pages through one GetFeedbackListApi
 * instance whose page index decides whether a reply replaces or extends the list. The activity is
 * the callback for list requests: onMessage clears mLoading, merges the page and sets mHasMore,
 * which the scroll listener reads before calling loadMore. Tapping an item asks for confirmation
 * and, after a successful delete request, removes the entry from the local list without reloading.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.FeedbackDetailAdapter;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.api.DeleteFeedbackInfo;
import com.dramelia.android.smartcommunity.server.api.GetFeedbackListApi;
import com.dramelia.android.smartcommunity.server.models.ComplintFeedback;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.server.HttpCallbackV2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的反馈列表，点击条目可删除；显示过的回复记为已读
 */
@ContentView(R.layout.activity_feedback_detail)
public class FeedbackDetailActivity extends Activity implements HttpCallbackV2 {
    /**
     * A page with fewer entries than this ends paging.
     */
    private static final int PAGE_SIZE = 10;

    @ViewInject(R.id.feedback_detail_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.feedback_detail_empty_view)
    private TextView mEmptyView;

    /**
     * Backing list shared with the adapter; the item listener's position indexes into it.
     */
    private final List<ComplintFeedback> mList = new ArrayList<>();
    private FeedbackDetailAdapter mAdapter;
    private GetFeedbackListApi mListApi;
    private boolean mHasMore;
    private boolean mLoading;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        mAdapter = new FeedbackDetailAdapter(this, mList);
        mAdapter.setOnItemListener((v, position) -> confirmDelete(mList.get(position)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // mLoading is set before loadMore so further scroll events do not start another
                // request until onMessage clears it.
                if (dy > 0 && mHasMore && !mLoading && !recyclerView.canScrollVertically(1)) {
                    mLoading = true;
                    mListApi.loadMore();
                }
            }
        });
        // The listener reads mListApi only after mHasMore becomes true, which first happens in a
        // reply to this request, so creating it after the listener is attached is enough.
        mListApi = new GetFeedbackListApi(this);
        mLoading = true;
        mListApi.toServer();
    }

    @Event(R.id.feedback_detail_back_view)
    private void onClick(View view) {
        finish();
    }

    @Override
    public void onMessage(int code, String message, Object data, int reqCode) {
        mLoading = false;
        if (code != 1) {
            mHasMore = false;
        } else {
            List<ComplintFeedback> list = (List<ComplintFeedback>) data;
            // Page index 1 means the first page, so the list is replaced; later pages append.
            if (mListApi.getPageIndex() == 1) {
                mList.clear();
            }
            if (list != null) {
                for (ComplintFeedback feedback : list) {
                    // Only entries whose flag is 2 are marked read; others keep the read state
                    // they arrived with.
                    if (feedback.getFeedBackFlag() == 2) {
                        feedback.setRead(true);
                    }
                }
                mList.addAll(list);
            }
            // For example, 10 entries keeps paging on, while 7 entries or a null list stops it.
            mHasMore = list != null && list.size() >= PAGE_SIZE;
            mAdapter.notifyDataSetChanged();
        }
        mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(ComplintFeedback feedback) {
        new AlertDialog.Builder(this)
                .setMessage("确定删除这条反馈吗？")
                .setPositiveButton("删除", (dialog, which) -> new DeleteFeedbackInfo((status, message, reqCode) -> {
                    if (status == 1) {
                        mList.remove(feedback);
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                        AppUtils.toast("删除成功");
                    }
                }, String.valueOf(feedback.getFeedId())).toServer())
                .setNegativeButton("取消", null)
                .show();
    }
}
