/*
 * Shows the signed-in user's personal center: the masked phone number, verification badge, points
 * balance and a set of entries that each open a screen, a dialog or a web page. onCreateView
 * inflates and wires the views, then picks which entries to show from AdManager's isWzUser flag.
 * initData runs from onStart and whenever the fragment becomes visible; it refreshes the phone
 * text and requests the face-image status. Replies for face status, points and a prize list all
 * arrive through the single onMessage callback and are told apart by request code. While started,
 * the fragment is registered on EventBus so that a GEvent with code 2 can show or hide the
 * door-password entry.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.ad.AdManager;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.common.DoorPasswordEvent;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.GetFaceImage;
import com.dramelia.android.smartcommunity.server.api.GetGameStatusApi;
import com.dramelia.android.smartcommunity.server.api.GetUserTotalIntegralApi;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.dramelia.android.smartcommunity.server.models.PrizesInfo;
import com.dramelia.android.smartcommunity.server.models.UserIntegralInfo;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener, HttpCallbackV2 {

    private RelativeLayout mRightArrowIv, mFeedbackLl, mLinkManagementLl, mHelpLl, mAboutUsLl, fragment_personal_center_recommended_game_ll, mRecommendedDownloadLl;
    private LinearLayout mUserInfoLl, mOpenDoorLl, mCouponLL ,look_draw_record_layout,integral_mark;
    private TextView mPhoneTv,user_integral_txt;
    private ImageView mAuthenticationIv;

    /**
     * Optional callback supplied by the host through setOnBreakMainViewListener; while it is null
     * the right-arrow tap does nothing.
     */
    private OnBreakMainViewListener mOnBreakMainViewListener;
    private ImageView mDotsIv;
    private View doorPassword;
    /**
     * Only printed in the setUserVisibleHint log; nothing else in the class reads or changes it.
     */
    private int updateCommun = 1;

    public PersonalCenterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_personal_center_fragment, container, false);
        initView(view);
        // Points are requested here and again in every onResume, so the balance is refreshed each
        // time the fragment comes back to the foreground.
        getUserIntegral();
        // Users flagged by isWzUser get the draw-record, coupon and points views and the
        // door-password entry hidden; other users get the first three shown. The points-rule entry
        // integral_mark is hidden in both branches. For other users doorPassword keeps its layout
        // visibility until a GEvent sets it.
        if (!AdManager.getInstance().isWzUser()){
            look_draw_record_layout.setVisibility(View.VISIBLE);
            integral_mark.setVisibility(View.GONE);
            mCouponLL.setVisibility(View.VISIBLE);
            user_integral_txt.setVisibility(View.VISIBLE);
        }else {
            look_draw_record_layout.setVisibility(View.GONE);
            integral_mark.setVisibility(View.GONE);
            mCouponLL.setVisibility(View.GONE);
            user_integral_txt.setVisibility(View.GONE);
            doorPassword.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * MAIN_ORDERED delivers on the main thread, queued after the post returns, so views can be
     * changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(GEvent event) {
        // Only code 2 is handled. For a logged-in user not flagged by isWzUser, the door-password
        // entry is shown when the community list has entries and hidden when it is empty.
        if (event.getCode() == 2) {
            if (LoginManager.getInstance().isLoggedIn()) {
                boolean empty = CommunityManager.getInstance().getCumtyList().isEmpty();
                if (!AdManager.getInstance().isWzUser())
                        doorPassword.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with the unregister in onStop; EventBus throws if the same
        // subscriber is registered twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        // Runs on every start, so the phone text and verification badge pick up changes made on
        // other screens.
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("setUserVisibleHint", "isVisibleToUser:" + isVisibleToUser + "," + "updateCommun：" + updateCommun);
        // getUserVisibleHint returns the value just passed to super, so this runs only when the
        // fragment turns visible. Any exception thrown by initData here is printed rather than
        // passed to the caller.
        if (getUserVisibleHint()) {
            try {
                initData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every clickable entry to this fragment's onClick, which dispatches by view id, then
     * asks the server whether to show the game entry.
     */
    private void initView(View view) {
        mRightArrowIv = view.findViewById(R.id.fragment_personal_center_right_arrow_iv);
        mUserInfoLl = view.findViewById(R.id.fragment_personal_center_info_ll);
        mPhoneTv = view.findViewById(R.id.fragment_personal_center_phone_tv);
        mAuthenticationIv = view.findViewById(R.id.fragment_personal_center_authentication_iv);
        mOpenDoorLl = view.findViewById(R.id.fragment_personal_center_open_door_ll);
        mCouponLL = view.findViewById(R.id.fragment_personal_center_coupon_ll);
        mDotsIv = view.findViewById(R.id.fragment_personal_center_dots_iv);
        mFeedbackLl = view.findViewById(R.id.fragment_personal_center_feedback_ll);
        mLinkManagementLl = view.findViewById(R.id.fragment_personal_center_link_management_ll);
        mHelpLl = view.findViewById(R.id.fragment_personal_center_help_ll);
        mAboutUsLl = view.findViewById(R.id.fragment_personal_center_about_us_ll);
        mRecommendedDownloadLl = view.findViewById(R.id.fragment_personal_center_recommended_download_ll);
        user_integral_txt = view.findViewById(R.id.user_integral_txt);
        look_draw_record_layout = view.findViewById(R.id.look_draw_record_layout);
        integral_mark = view.findViewById(R.id.integral_mark);
        doorPassword = view.findViewById(R.id.door_password);
        mRightArrowIv.setOnClickListener(this);
        mUserInfoLl.setOnClickListener(this);
        mOpenDoorLl.setOnClickListener(this);
        mCouponLL.setOnClickListener(this);
        mFeedbackLl.setOnClickListener(this);
        mLinkManagementLl.setOnClickListener(this);
        mHelpLl.setOnClickListener(this);
        mAboutUsLl.setOnClickListener(this);
        mRecommendedDownloadLl.setOnClickListener(this);
        look_draw_record_layout.setOnClickListener(this);
        integral_mark.setOnClickListener(this);
        doorPassword.setOnClickListener(this);
        fragment_personal_center_recommended_game_ll = view.findViewById(R.id.fragment_personal_center_recommended_game_ll);
        fragment_personal_center_recommended_game_ll.setOnClickListener(this);
        // The error callback is empty, so a failed request leaves the game entry at its layout
        // visibility. A null reply or isShowGame false hides the entry.
        new GetGameStatusApi((wh, msg, code) -> {

        },  info -> {
            if (info!=null) {
                if (info.isShowGame){
                    AppUtils.log("ccc","获取游戏入口状态："+info.isShowGame);
                    fragment_personal_center_recommended_game_ll.setVisibility(View.VISIBLE);
                }else {
                    fragment_personal_center_recommended_game_ll.setVisibility(View.GONE);
                }
            }else {
                fragment_personal_center_recommended_game_ll.setVisibility(View.GONE);
            }
        }).toServer();

    }

    private void initData() {
        // Reads the stored phone number from the application's local data and masks its middle
        // digits before showing it.
        mPhoneTv.setText(hidePhoneNum(SolvirioApplication.getApplication().getLocalData("key_user_phone")));

        // The reply comes back to onMessage under GetFaceImage.request_code and sets the
        // verification badge.
        new GetFaceImage(this).toServer();
    }

    /**
     * 隐藏手机号
     */
    public String hidePhoneNum(String phone) {
        // Each run of 11 consecutive digits keeps its first three and last four digits, so
        // 13812345678 becomes 138****5678. Text without 11 consecutive digits is returned
        // unchanged.
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    public void setOnBreakMainViewListener(OnBreakMainViewListener listener) {
        mOnBreakMainViewListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each case handles one entry bound in initView; any other id reaches the empty default
        // and nothing happens.
        switch (v.getId()) {
            case R.id.look_draw_record_layout://抽奖记录
                DrawRecordActivity.start(getActivity());
                break;
            case R.id.integral_mark:
                WebPageActivity.start(getActivity(),1);
                break;
            case R.id.fragment_personal_center_right_arrow_iv:
                if (mOnBreakMainViewListener != null) {
                    mOnBreakMainViewListener.onBreakMainView();
                }
                break;
            case R.id.fragment_personal_center_info_ll:
                PersonalDataActivity.start(getActivity());
                break;
            case R.id.fragment_personal_center_open_door_ll:
                OpenDoorManagerActivity.start(getActivity());
                break;
            case R.id.fragment_personal_center_coupon_ll:
                CouponActivity.start(getActivity());
                break;
            case R.id.fragment_personal_center_feedback_ll:
                FeedbackActivity.start(getActivity());
                break;
            case R.id.fragment_personal_center_link_management_ll:
                this.showLinkManagementDialog();
                break;
            case R.id.fragment_personal_center_help_ll:
                UseHelpActivity.start(getActivity() );
                break;
            case R.id.fragment_personal_center_about_us_ll:
                AboutUsActivity.start(getActivity());
                break;
            case R.id.fragment_personal_center_recommended_game_ll:
                WebPageActivity.start(getActivity(),"游戏推广","http://mp.app-host.example/appGame/GamePopularize/index.html");
                break;
            case R.id.fragment_personal_center_recommended_download_ll:
                RecommendDownloadActivity.start(getActivity());
                break;
            case R.id.door_password:
                // The door-password tap is not handled here; it is posted as a DoorPasswordEvent
                // for other EventBus subscribers to act on.
                EventBus.getDefault().post(new DoorPasswordEvent(4002));
                break;
            default:
        }
    }

    /**
     * 联系物管
     */
    private void showLinkManagementDialog() {
        // With no current community, or a community whose phone is empty, a message is shown
        // instead and no dialog opens.
        final MinCmuty cmuty = CommunityManager.getInstance().getCurrentCmuty();
        if (cmuty == null || TextUtils.isEmpty(cmuty.getPhone())) {
            SolvirioApplication.getApplication().showMessage("该物管没有可联系方式，请到管理中心。", true);
            return;
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_link_manager, null);
        TextView sureTv = dialogView.findViewById(R.id.dialog_link_sure_tv);
        ImageView deleteIv = dialogView.findViewById(R.id.dialog_link_delete_iv);
        TextView phoneNumberTv = dialogView.findViewById(R.id.dialog_link_phone_number_tv);
        final Dialog dialog = new Dialog(getActivity(), R.style.custom_noActionbar_window_style);
        dialog.show();
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Stretches the dialog window to the full screen width while its height follows the
        // content.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        phoneNumberTv.setText(cmuty.getPhone());
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + cmuty.getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onMessage(int status, String msg, Object obj, int reqCode) {
        // Only status 1 is handled; each code below belongs to a different request.
        switch (status) {
            case 1:
                switch (reqCode) {
                    // The first prize in the list decides the red dot: shown when that prize is
                    // unread, hidden when it is read or when the list is null or empty.
                    case 10040:
                        List<PrizesInfo> prizesInfos = (List<PrizesInfo>) obj;
                        if ((prizesInfos != null) && (prizesInfos.size() > 0)) {
                            PrizesInfo prizesInfo = prizesInfos.get(0);
                            if (prizesInfo.isRead()) {
                                mDotsIv.setVisibility(View.GONE);
                            } else {
                                mDotsIv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mDotsIv.setVisibility(View.GONE);
                        }
                        break;
                    //是否实名认证code
                    case GetFaceImage.request_code:
                        // Any non-null reply counts as verified; a null object shows the
                        // uncertified icon.
                        if (obj != null) {
                            mAuthenticationIv.setImageResource(R.mipmap.ic_personal_center_authentication);
                        } else {
                            mAuthenticationIv.setImageResource(R.mipmap.ic_uncertified);
                        }
                        break;
                    case GetUserTotalIntegralApi.request_code:
                        // The instanceof check also rejects null, so a missing reply leaves the
                        // previous points text in place.
                        if (obj instanceof UserIntegralInfo) {
                            UserIntegralInfo value = (UserIntegralInfo) obj;
                            user_integral_txt.setText("积分："+value.getIntegral());
                        }
                        break;
                    default:
                }
                break;
            default:
        }
    }

    /**
     * 获取用户积分
     */
    public void getUserIntegral() {
        // The reply comes back to onMessage under GetUserTotalIntegralApi.request_code and updates
        // the points text.
        new GetUserTotalIntegralApi(this).toServer();
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserIntegral();
    }

    /**
     * Implemented by the host; onClick calls it when the right-arrow entry is tapped.
     */
    public interface OnBreakMainViewListener {
        void onBreakMainView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here stops GEvent delivery while the fragment is not started and lets the
        // next onStart register again without error.
        EventBus.getDefault().unregister(this);
    }
}
