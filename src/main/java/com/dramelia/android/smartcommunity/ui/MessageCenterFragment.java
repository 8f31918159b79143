/*
 * Shows a message-center screen with five rows: notices, type-2 notices, feedback, door-opening
 * records and draw records. Each row shows the time and text of the first item the server returns,
 * plus a dot for unread items. `initData` fires one request per row, and every response comes back
 * through `onMessage`, where the `apiCode` picks the row to fill. Data is reloaded on each
 * `onStart` and whenever `setUserVisibleHint` reports the fragment visible, so the requests can
 * run more than once. Tapping a row opens its own screen and hides that row's dot locally; the
 * back arrow is passed on to the host's `OnBackMainViewListener`.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.ad.AdConstants;
import com.dramelia.android.smartcommunity.ad.AdManager;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.GetCallOutListApi;
import com.dramelia.android.smartcommunity.server.api.GetDrawMsgListApi;
import com.dramelia.android.smartcommunity.server.api.GetFeedbackListApi;
import com.dramelia.android.smartcommunity.server.api.GetNoticeListApi;
import com.dramelia.android.smartcommunity.server.api.GetNoticeListApi2;
import com.dramelia.android.smartcommunity.server.models.CallOutListInfo;
import com.dramelia.android.smartcommunity.server.models.ComplintFeedback;
import com.dramelia.android.smartcommunity.server.models.DrawRecordListInfo;
import com.dramelia.android.smartcommunity.server.models.MainNoticeInfo;
import com.dramelia.android.smartcommunity.server.models.NoticeInfo;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener for all six tappable views and as the `HttpCallbackV2` for all
 * five API requests.
 */
public class MessageCenterFragment extends Fragment implements View.OnClickListener, HttpCallbackV2 {
    private RelativeLayout mBackView;
    private TextView mNoticeContentTv, mHousekeeperContentTv;
    private LinearLayout mNoticeView, mHousekeeperView;
    private ImageView mNoticeDotsIv, mHousekeeperDotsIv, mFeedbackDotsIv, mOpenDoorRecordDots, mDrawDotsIv;
    private LinearLayout mFeedbackView, mOpenDoorRecord, mDrawRecordLayout;
    private TextView mFeedbackTimeTv, mFeedbackContentTv, mNoticeTimeTv, mHousekeeperTimeTv, mOpenDoorRecordTimeTv, mOpenDoorRecordContentTv, mDrawRecordTimeTv, mDrawContentTv;
    /**
     * Stays null until the host calls `setOnBackMainViewListener`; the back-arrow click checks for
     * null and does nothing in that case.
     */
    private OnBackMainViewListener mOnBackMainViewListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_message_center_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in `onStart` rather than `onCreateView` means returning from any row's activity
        // refetches all rows, so dots hidden on tap are re-evaluated from the server.
        initData();
    }

    private void initView(View view) {
        mBackView = view.findViewById(R.id.fragment_message_center_right_arrow_iv);
        mNoticeView = view.findViewById(R.id.fragment_message_center_notice_view);
        mNoticeTimeTv = view.findViewById(R.id.fragment_message_center_notice_time_tv);
        mNoticeContentTv = view.findViewById(R.id.fragment_message_center_notice_content_tv);

        mHousekeeperContentTv = view.findViewById(R.id.fragment_message_center_housekeeper_content_tv);
        mHousekeeperView = view.findViewById(R.id.fragment_message_center_housekeeper_view);
        mHousekeeperTimeTv = view.findViewById(R.id.fragment_message_center_housekeeper_time_tv);
        mNoticeDotsIv = view.findViewById(R.id.fragment_message_center_notice_dots_iv);
        mHousekeeperDotsIv = view.findViewById(R.id.fragment_message_center_housekeeper_dots_iv);

        mFeedbackDotsIv = view.findViewById(R.id.fragment_message_center_feedback_dots_iv);
        mFeedbackTimeTv = view.findViewById(R.id.fragment_message_center_feedback_time_tv);
        mFeedbackContentTv = view.findViewById(R.id.fragment_message_center_feedback_content_tv);
        mFeedbackView = view.findViewById(R.id.fragment_message_center_feedback_view);

        mOpenDoorRecord = view.findViewById(R.id.fragment_message_center_open_door_record_view);
        mOpenDoorRecordDots = view.findViewById(R.id.fragment_message_center_record_dots_iv);
        mOpenDoorRecordTimeTv = view.findViewById(R.id.fragment_message_center_record_time_tv);
        mOpenDoorRecordContentTv = view.findViewById(R.id.fragment_message_center_record_content_tv);

        mDrawRecordLayout = view.findViewById(R.id.fragment_message_center_drwa_record_view);
        mDrawDotsIv = view.findViewById(R.id.fragment_message_center_draw_record_dots_iv);
        mDrawRecordTimeTv = view.findViewById(R.id.fragment_message_center_draw_record_time_tv);
        mDrawContentTv = view.findViewById(R.id.fragment_message_center_draw_record_content_tv);

        mBackView.setOnClickListener(this);
        mNoticeView.setOnClickListener(this);
        mHousekeeperView.setOnClickListener(this);
        mFeedbackView.setOnClickListener(this);
        mOpenDoorRecord.setOnClickListener(this);
        mDrawRecordLayout.setOnClickListener(this);
        // The draw row is hidden for users where `isWzUser()` is true, but its click listener is
        // still registered above and its request is still sent in `initData`.
        if (!AdManager.getInstance().isWzUser()) {
            mDrawRecordLayout.setVisibility(View.VISIBLE);
        } else {
            mDrawRecordLayout.setVisibility(View.GONE);
        }

    }

    private void initData() {
        // Requests notices of type 1, the same type the notice row later passes to
        // `NoticeListActivity.start`. The last argument is 1 here versus 10 in the list screen,
        // and only element 0 of the result is used.
        new GetNoticeListApi(this, 1, 1).toServer();
        // Type 2 goes through a separate API class so that its response carries its own
        // `request_code`. The `onMessage` switch can then tell it apart from the type-1 response.
        new GetNoticeListApi2(this, 2, 1).toServer();
        new GetCallOutListApi(this, 1).toServer();
        new GetFeedbackListApi(this).toServer();
        // The draw request runs last, but responses can arrive in any order, since each one is
        // handled independently by its `apiCode`.
        loadDrawMsg();
    }

    /**
     * Public so that code holding the fragment can refresh only the draw row without refetching
     * the other four.
     */
    public void loadDrawMsg() {
        new GetDrawMsgListApi(this).toServer();
    }

    @Override
    public void onClick(View v) {
        // Each tap hides its row's dot immediately without telling the server; the next reload
        // decides the dot again from server data.
        switch (v.getId()) {
            case R.id.fragment_message_center_right_arrow_iv://返回上一级
                if (mOnBackMainViewListener != null) {
                    mOnBackMainViewListener.onBackMainView();
                }
                break;
            case R.id.fragment_message_center_notice_view://信息公告
                NoticeListActivity.start(getActivity(), 1);
                mNoticeDotsIv.setVisibility(View.GONE);
                break;
            case R.id.fragment_message_center_housekeeper_view: //够近管家
                NoticeListActivity.start(getActivity(), 2);
                mHousekeeperDotsIv.setVisibility(View.GONE);
                break;
            case R.id.fragment_message_center_feedback_view:  //反馈列表
                FeedbackDetailActivity.start(getActivity());
                mFeedbackDotsIv.setVisibility(View.GONE);
                break;
            case R.id.fragment_message_center_open_door_record_view:  //开门记录
                CallRecordActivity.start(getActivity());
                mOpenDoorRecordDots.setVisibility(View.GONE);
                break;
            case R.id.fragment_message_center_drwa_record_view:  //抽奖记录
                // Unlike the other rows, the draw dot is not hidden here; it changes only when the
                // draw response is next handled.
                DrawMsgListActivity.start(getActivity());
                break;
        }
    }

    public interface OnBackMainViewListener {
        void onBackMainView();
    }

    public void setOnBackMainViewListener(OnBackMainViewListener onBackMainViewListener) {
        mOnBackMainViewListener = onBackMainViewListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("MessageCenterFragment", "isVisibleToUser:" + isVisibleToUser);
        if (getUserVisibleHint()) {
            initData();
        }
    }

    @Override
    public void onMessage(int code, String message, Object pageDataMessage, int apiCode) {
        // Any `code` other than 1 is ignored for every `apiCode`, leaving that row exactly as it
        // was.
        switch (apiCode) {
            case GetNoticeListApi.request_code:   //获取通知列表
                if (code == 1) {
                    // Unchecked cast: the API is expected to deliver a list of `NoticeInfo` here.
                    List<NoticeInfo> listInfo = (List<NoticeInfo>) pageDataMessage;
                    if (listInfo != null && listInfo.size() > 0) {
                        NoticeInfo mInfo = listInfo.get(0);
                        // The dot reflects only the read flag of the first item, not of the rest
                        // of the list.
                        if (mInfo.isRead()) {
                            mNoticeDotsIv.setVisibility(View.GONE);
                        } else {
                            mNoticeDotsIv.setVisibility(View.VISIBLE);
                        }
                        mNoticeTimeTv.setText(mInfo.getSpendTime());
                        mNoticeContentTv.setText(mInfo.getContent());
                    } else {
                        // A null or empty list clears the row to a "no messages" placeholder and
                        // hides the dot.
                        mNoticeDotsIv.setVisibility(View.GONE);
                        mNoticeTimeTv.setText("");
                        mNoticeContentTv.setText("暂无消息");
                    }
                }
                break;
            case GetNoticeListApi2.request_code:  //够近管家
                if (code == 1) {
                    List<NoticeInfo> listInfo = (List<NoticeInfo>) pageDataMessage;
                    if (listInfo != null && listInfo.size() > 0) {
                        NoticeInfo mInfo = listInfo.get(0);
                        if (mInfo.isRead()) {
                            mHousekeeperDotsIv.setVisibility(View.GONE);
                        } else {
                            mHousekeeperDotsIv.setVisibility(View.VISIBLE);
                        }
                        mHousekeeperTimeTv.setText(mInfo.getSpendTime());
                        mHousekeeperContentTv.setText(mInfo.getContent());
                    } else {
                        mHousekeeperDotsIv.setVisibility(View.GONE);
                        mHousekeeperTimeTv.setText("");
                        mHousekeeperContentTv.setText("暂无消息");
                    }
                }
                break;
            case GetCallOutListApi.request_code: //开门记录
                if (code == 1) {
                    List<CallOutListInfo> listInfo = (List<CallOutListInfo>) pageDataMessage;
                    if (listInfo != null && listInfo.size() > 0) {
                        // If the first element is null the row is left untouched, because neither
                        // branch below runs.
                        if (listInfo.get(0) != null && listInfo.get(0) instanceof CallOutListInfo) {
                            CallOutListInfo mInfo = listInfo.get(0);
                            mOpenDoorRecordTimeTv.setText(mInfo.getCreateTime());
                            // The community name and `getStrict()` are joined with no separator.
                            mOpenDoorRecordContentTv.setText(mInfo.getCmutyName() + mInfo.getStrict());
                        }
                    } else {
                        // In this handler the door-record dot is only ever hidden; nothing shown
                        // here makes it visible.
                        mOpenDoorRecordDots.setVisibility(View.GONE);
                        mOpenDoorRecordTimeTv.setText("");
                        mOpenDoorRecordContentTv.setText("暂无开门记录");
                    }
                }
                break;
            case GetDrawMsgListApi.request_code: //抽奖记录
                if (code == 1) {
                    // Unlike the other responses, the draw response is one `DrawRecordListInfo`
                    // object wrapping its records list rather than a bare list.
                    DrawRecordListInfo info = (DrawRecordListInfo) pageDataMessage;
                    List<DrawRecordListInfo.Records> recordsList = info.getRecords();
                    if (recordsList != null && recordsList.size() > 0) {
                        DrawRecordListInfo.Records records = recordsList.get(0);
                        // A status of 1 counts as read; any other value shows the dot and
                        // broadcasts a notice.
                        if (records.getStatus() == 1) {
                            mDrawDotsIv.setVisibility(View.GONE);
                        } else {
                            mDrawDotsIv.setVisibility(View.VISIBLE);
                            // Builds a notice that names `CouponActivity` by its simple class name
                            // and copies the record's content, title and cover URL. It is posted
                            // on the default `EventBus` under `DRAW_NOTICE`. Because this runs on
                            // every reload, the event is posted again each time while the first
                            // record's status is not 1.
                            MainNoticeInfo noticeInfo = new MainNoticeInfo();
                            noticeInfo.isShowBtn = true;
                            noticeInfo.intentPageName = CouponActivity.class.getSimpleName();
                            noticeInfo.content = records.getContent();
                            noticeInfo.title = records.getTitle();
                            noticeInfo.imgUrl = records.getCoverUrl();
                            //发送抽奖消息事件
                            EventBus.getDefault().post(new GEvent(AdConstants.DRAW_NOTICE, noticeInfo));
                        }
                        mDrawRecordTimeTv.setText(records.getCreateTime());
                        mDrawContentTv.setText(records.getContent());
                    } else {
                        mDrawDotsIv.setVisibility(View.GONE);
                        mDrawRecordTimeTv.setText("");
                        mDrawContentTv.setText("暂无消息");
                    }
                }
                break;
            case GetFeedbackListApi.request_code:
                if (code == 1) {
                    List<ComplintFeedback> listInfo = (List<ComplintFeedback>) pageDataMessage;
                    if (listInfo != null && listInfo.size() > 0) {
                        // Time and text come from the first item, but the dot considers every item
                        // in the list.
                        ComplintFeedback mInfo = listInfo.get(0);
                        // show the dot if any reply (flag 2) is still unread
                        for (int i = 0; i < listInfo.size(); i++) {
                            if (listInfo.get(i).getFeedBackFlag() == 2 && !listInfo.get(i).isRead()) {
                                // When no item matches, the dot keeps whatever visibility it
                                // already had, since this branch never hides it.
                                mFeedbackDotsIv.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                        mFeedbackTimeTv.setText(mInfo.getSpendTime());
                        // An empty feedback result is treated as not yet handled and shows a
                        // "being processed" placeholder.
                        if (TextUtils.isEmpty(mInfo.getFeedBackResult())) {
                            mFeedbackContentTv.setText("您的反馈正在处理中...");
                        } else {
                            mFeedbackContentTv.setText(mInfo.getFeedBackResult());
                        }

                    } else {
                        mFeedbackDotsIv.setVisibility(View.GONE);
                        mFeedbackTimeTv.setText("");
                        mFeedbackContentTv.setText("暂无反馈");
                    }
                }
                break;
        }
    }
}
