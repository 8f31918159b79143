/*
 * Second step of card authentication, in which the user types a house number into a
 * VerificationCodeInput for the community chosen earlier. Filling every position sends an
 * AuthHouse request with the card number and community. A reply status of 1 sends the slot-card
 * binding request for the device id, opens AuthHouseFailActivity and logs a behavior event; a
 * status of 2 reveals the success tip. The confirm button runs an auto login, posts GEvent code 3
 * so subscribed screens such as AuthCardActivity close, and finishes this screen. If the community
 * already carries a phone, a dialog first shows that number masked.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.AuthHouse;
import com.dramelia.android.smartcommunity.server.api.DeviceAccountAuthSlotCard;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.server.models.log.BehaviorType;
import com.dramelia.android.smartcommunity.server.models.AuthCommunityInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.dramelia.android.smartcommunity.view.VerificationCodeInput;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallbackV2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_auth_house)
public class AuthHouseActivity extends Activity implements HttpCallbackV2, VerificationCodeInput.OnVerificationCodeChangedListener {

    @ViewInject(R.id.house_number)
    private VerificationCodeInput verificationCodeInput;
    @ViewInject(R.id.building)
    private TextView building;
    @ViewInject(R.id.auth_success)
    private View authSuccessTip;

    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    private static final String EXTRA_CARD_NUM = "extra_card_num";
    private static final String EXTRA_COMMUNITY = "extra_community";
    private static final String EXTRA_DEVICE_ID = "extra_device_id";

    /**
     * This can be null, because AuthCardActivity starts this screen without a device id.
     */
    private String deviceId;
    private String cardNum;
    private AuthCommunityInfo communityInfo;

    /**
     * info must be non-null, since onCreate dereferences it immediately.
     */
    public static void start(Context context, String cardNum, AuthCommunityInfo info, String deviceId) {
        Intent i = new Intent(context, AuthHouseActivity.class);
        i.putExtra(EXTRA_CARD_NUM, cardNum);
        i.putExtra(EXTRA_COMMUNITY, info);
        i.putExtra(EXTRA_DEVICE_ID, deviceId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SolvirioApplication.getApplication().getActivityLifeManager().setSlideLeftExit(this);
        StatusBarUtil.setLightMode(this);
        cardNum = getIntent().getStringExtra(EXTRA_CARD_NUM);
        communityInfo = (AuthCommunityInfo) getIntent().getSerializableExtra(EXTRA_COMMUNITY);
        deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        // The label joins the community name and getStrict with no separator.
        building.setText(communityInfo.getName() + communityInfo.getStrict());
        verificationCodeInput.setOnCodeChangedListener(this);
        // A non-empty phone means the card is already bound, so the replacement notice opens on
        // top at once.
        if(!TextUtils.isEmpty(communityInfo.getPhone())){
            showReplacementBindDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Makes sure the keyboard is shown automatically only the first time the window gains focus;
     * later focus changes can only hide it.
     */
    private boolean isFirst = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && isFirst) {
            isFirst = false;
            // Posting on the view with a 200 ms delay runs the keyboard request on the UI thread
            // once the focus change has completed.
            verificationCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    verificationCodeInput.showKeyBoard(AuthHouseActivity.this);
                }
            }, 200);
        }else if(!hasFocus) {
            // Each time the window loses focus, for example when the replacement dialog takes it,
            // the keyboard is hidden.
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(verificationCodeInput.getWindowToken(), 0);
        }

    }

    @Event({R.id.but_header_left, R.id.auth_ok_btn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_header_left:
                finish();
                break;
            case R.id.auth_ok_btn:
                LoginManager.getInstance().autoLogin(false);
                // Posting code 3 closes every subscriber that reacts to it, including
                // AuthCardActivity and this activity's own onEvent.
                EventBus.getDefault().post(new GEvent(3));
                finish();
                break;
        }
    }

    @Subscribe
    public void onEvent(GEvent event) {
        if(event.getCode() == 3) {
            finish();
        }
    }

    @Override
    public void onMessage(int whatCode, String message, Object dataObject, int action) {
        // Only successful AuthHouse replies are handled, and their payload is an int status;
        // failures and other status values leave the screen unchanged.
        if(whatCode == 1 && action == AuthHouse.request_code) {
            int code = (int) dataObject;
            if (code == 1) {
                // 卡号认证绑定户主信息
                new DeviceAccountAuthSlotCard(this,deviceId).toServer();
                // 启动认证失败页面
                AuthHouseFailActivity.start(this);
                // 记录用户行为日志
                WebApi.uploadBehaviorLog(BehaviorType.INPUT_HOUSE_NUM, "");
            } else if (code == 2) {
                // Status 2 reveals the success tip, after which the user taps the confirm button.
                authSuccessTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onInputCompleted(CharSequence s) {
        // Called once all positions are filled; the typed text is sent as the house number along
        // with the card and community.
        new AuthHouse(this, cardNum, s.toString(), communityInfo).toServer();
        // The keyboard is hidden as soon as the request is sent.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(verificationCodeInput.getWindowToken(), 0);
    }

    /**
     * This dialog only informs the user: the sure button just dismisses it, and back also closes
     * it, because it is cancelable but ignores outside touches.
     */
    private void showReplacementBindDialog() {
        View dialogReplacementView = LayoutInflater.from(this).inflate(R.layout.dialog_replacement_bind, null);
        TextView sureTv = dialogReplacementView.findViewById(R.id.dialog_replacement_sure_tv);
        TextView contentTv = dialogReplacementView.findViewById(R.id.dialog_replacement_content_tv);
        final Dialog dialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        dialog.show();
        dialog.setContentView(dialogReplacementView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // The dialog spans the full width and takes the height of its content.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Html markup colors the warning red, and the bound number is shown masked.
        String content = "该卡号已经与手机号" + hidePhoneNum(communityInfo.getPhone()) + "进行绑定，请确认是否要替换该绑定号码？<font color='red'>替换成功后原绑定手机将无法使用！</font>";
        contentTv.setText(Html.fromHtml(content));
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Masks the middle four digits of each eleven-digit run, so 13812345678 becomes 138****5678.
     * Text without such a run comes back unchanged. Callers pass a non-empty phone.
     */
    public String hidePhoneNum(String phoneNum) {
        String regex = "(\\d{3})\\d{4}(\\d{4})";
        return phoneNum.replaceAll(regex, "$1****$2");
    }

}
