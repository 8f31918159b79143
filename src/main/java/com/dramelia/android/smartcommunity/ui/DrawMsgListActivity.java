/*
 * Shows a paged list of prize messages in a pull-to-refresh list, fetched through
 * GetDrawMsgListApi with this activity as its callback. initView builds the adapter over mDrawMsgs
 * and sends the first request. initPullRefresh wires pull-down and load-more to the same API
 * object, and every reply comes back through onMessage, which swaps the loading panel for the list
 * and either replaces or appends the page. Tapping a message opens a screen chosen from its target
 * URL and asks the server to mark it read; the needRefresh flag then makes onResume reload the
 * list when the user returns.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.DrawMsgListAdapter;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.api.GetDrawMsgListApi;
import com.dramelia.android.smartcommunity.server.api.SetDrawReadStatusApi;
import com.dramelia.android.smartcommunity.server.models.DrawRecordListInfo;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.server.HttpCallbackV2;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_draw_msg)
public class DrawMsgListActivity extends Activity implements HttpCallbackV2 {
	@ViewInject(R.id.activity_notice_title_view)
	private TextView mTitleTv;
	@ViewInject(R.id.activity_notice_recycler_view)
	private PullLoadMoreRecyclerView mRecyclerView;
	@ViewInject(R.id.activity_notice_empty_view)
	private LinearLayout mEmptyView;
	@ViewInject(R.id.loading_layout)
	private FrameLayout loading_layout;
	@ViewInject(R.id.recycler_layout)
	private LinearLayout recycler_layout;
	private GetDrawMsgListApi getListApi;
	private List<DrawRecordListInfo.Records> mDrawMsgs = new ArrayList<>();
	private DrawMsgListAdapter drawRecordListAdapter;
	/**
	 * Set by an item tap so that onResume, on coming back from the opened screen, reloads the list
	 * with the read states the server now holds.
	 */
	private boolean needRefresh = false;
	private static final String EXTRA_TYPE = "extra_type";
	/**
	 * Opens this screen with a plain intent and no extras.
	 */
	public static void start(Context context) {
		Intent starter = new Intent(context, DrawMsgListActivity.class);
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
		mTitleTv.setText("中奖消息");
		mRecyclerView.setLinearLayout();
		drawRecordListAdapter = new DrawMsgListAdapter(this, mDrawMsgs);
		mRecyclerView.setAdapter(drawRecordListAdapter);
		// The API gets this activity as its HttpCallbackV2, so the first page's reply arrives in
		// onMessage.
		getListApi = new GetDrawMsgListApi(this);
		getListApi.toServer();

		// The position is checked against the size of the adapter's own list before reading it.
		// The first matching substring wins: couponactivity opens the coupon screen, drawrecord
		// the draw record screen, and integral a web page with argument 1. Any other URL opens
		// nothing, but the item is still marked read.
		drawRecordListAdapter.setOnItemListener((view, position) -> {
			if (drawRecordListAdapter.getmList().size()>position){
				String url=drawRecordListAdapter.getmList().get(position).getTargetUrl();
				if (url.contains("couponactivity")){
					CouponActivity.start(this);
				} else 	if (url.contains("drawrecord")) {
					DrawRecordActivity.start(this);
				}else 	if (url.contains("integral")) {
					WebPageActivity.start(this,1);
				}

					// The read-status call runs for every tapped item whatever its URL, and its
					// reply is only logged; the list catches up through needRefresh in onResume.
					new SetDrawReadStatusApi(drawRecordListAdapter.getmList().get(position).getId(), (result, message, data, requestCode) -> {
						AppUtils.log("ccc","设置阅读状态结果："+result+"_"+message);
					}).toServer();
				needRefresh=true;
			}
		});

		// The loading panel stays up and the list stays hidden until onMessage answers.
		isShowData(false);
	}
	/**
	 * true shows the list container and hides the loading panel; false does the reverse.
	 */
	private void isShowData(boolean isShow) {
		if (isShow) {//显示数据，隐藏提示
			loading_layout.setVisibility(View.GONE);
			recycler_layout.setVisibility(View.VISIBLE);
		} else {
			loading_layout.setVisibility(View.VISIBLE);
			recycler_layout.setVisibility(View.GONE);
		}
	}

	private void initPullRefresh() {
		// Both gestures hide the list behind the loading panel and leave paging to getListApi,
		// which keeps the page index that onMessage later reads.
		PullLoadMoreRecyclerView.PullLoadMoreListener listener = new PullLoadMoreRecyclerView.PullLoadMoreListener() {
			@Override
			public void onRefresh() {
				isShowData(false);
				getListApi.onRefresh();
			}

			@Override
			public void onLoadMore() {
				isShowData(false);
				getListApi.loadMore();
			}
		};
		mRecyclerView.setOnPullLoadMoreListener(listener);
	}

	@Event({R.id.activity_notice_title_back_view})
	private void onClick(View view) {
		if (view.getId() == R.id.activity_notice_title_back_view) {
			finish();
		}
	}



	/**
	 * isShowData(true) runs for every callback, even failures or other request codes, so the
	 * loading panel is dropped after any reply. Page index 0 means a fresh first page: an empty
	 * one shows the empty view, a non-empty one replaces the list. A later page is appended and
	 * the whole adapter redrawn, while an empty later page changes nothing. A failed list request
	 * only stops the pull or load indicator.
	 */
	@Override
	public void onMessage(int status, String message, Object result, int id) {
		isShowData(true);
		if (id == GetDrawMsgListApi.request_code) {
			if (status == 1) {
				// Ends the refresh or load-more animation before the data is handled, including
				// when the page turns out empty.
				mRecyclerView.setPullLoadMoreCompleted();
				DrawRecordListInfo info = (DrawRecordListInfo) result;
				List<DrawRecordListInfo.Records> data=info.getRecords();

				if (data.size() == 0) {
					if (getListApi.getPageIndex() == 0) {
						mRecyclerView.setVisibility(View.GONE);
						mEmptyView.setVisibility(View.VISIBLE);
					}
					// Returning here also skips the automatic read marking below, which reads
					// data.get(0).
					return;
				} else {
					if (getListApi.getPageIndex() == 0) {
						if (data.size() == 0) {
							mRecyclerView.setVisibility(View.GONE);
							mEmptyView.setVisibility(View.VISIBLE);
						} else {
							mRecyclerView.setVisibility(View.VISIBLE);
							mEmptyView.setVisibility(View.GONE);
							// The field now points at the received list, so pages appended in the
							// branch below go into that same list.
							mDrawMsgs = data;
							drawRecordListAdapter.setData(data);
						}
					} else {
						mRecyclerView.setVisibility(View.VISIBLE);
						mEmptyView.setVisibility(View.GONE);
						mDrawMsgs.addAll(data);
						drawRecordListAdapter.notifyDataSetChanged();
					}
				}

				// Only the first record of the page just received is marked read automatically,
				// and only if its status is 0. On success its status becomes 1 and its row in the
				// adapter, where the page put it, is redrawn.
				if(data.get(0).getStatus()==0) {

					//设置阅读
					SetDrawReadStatusApi setDrawReadStatusApi = new SetDrawReadStatusApi(data.get(0).getId(), (result1, message1, data1, requestCode) -> {
						AppUtils.log("ccc","设置阅读状态结果："+result1+"_"+message1);
						if (result1 == 1) {
							DrawRecordListInfo.Records upRecord = data.get(0);
							upRecord.setStatus(1);
							int row = drawRecordListAdapter.getmList().indexOf(upRecord);
							if (row >= 0) {
								drawRecordListAdapter.notifyItemChanged(row);
							}
						}
					});
					setDrawReadStatusApi.toServer();
				}
			} else {
				mRecyclerView.setPullLoadMoreCompleted();
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading so each tap leads to one refresh only.
        if (needRefresh){
            needRefresh=false;
            getListApi.onRefresh();

        }
    }
}
