/*
 * Handles login and registration with a phone number and an SMS code. "Get code" checks the number
 * and the agreement box, then calls GetMsgCode. The reply arrives in onMessage, which does one of
 * three things: starts a 60-second countdown, opens SignUpTipActivity for an unregistered number,
 * or shows a no-network dialog. "Register" checks the number, the agreement box and the code, then
 * calls LoginManager.login. That login reports back through an EventBus GEvent, which this screen
 * receives only between onStart and onStop, and the login code from it picks the next screen. A
 * "first_tip" preference controls whether the welcome banner is shown.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.GetMsgCode;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallback;
import com.solvirio.tools.ToolsRegex;
import com.solvirio.tools.ToolsText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends Activity implements HttpCallback {

    @ViewInject(R.id.activity_register_get_code_tv)
    private TextView getCodeBtn;
    @ViewInject(R.id.activity_register_phone_number_et)
    private EditText telText;
    @ViewInject(R.id.activity_register_verify_code_et)
    private EditText verifyCode;
    @ViewInject(R.id.activity_register_first_tip_ll)
    private View firstTip;
    @ViewInject(R.id.activity_register_checked_user_yx)
    private CheckBox userYx;

    /**
     * Created in initView and started only by a successful code request in onMessage.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds the number from the last button press; onMessage passes it to SignUpTipActivity.
     */
    private String phone;

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        initView();
    }

    private void initView() {
        // The preference defaults to true, so the banner shows until the close button stores
        // false.
        if (SolvirioApplication.getApplication().getSharedPreferences().getBoolean("first_tip", true)) {
            firstTip.setVisibility(View.VISIBLE);
        } else {
            firstTip.setVisibility(View.GONE);
        }
        // Runs 60 s with 1 s ticks. onTick shows whole seconds left, so 42300 ms remaining
        // displays "42".
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(millisUntilFinished / 1000 + "秒后重新获取");
                getCodeBtn.setTextColor(getResources().getColor(R.color.color_108ee9));
            }

            @Override
            public void onFinish() {
                // Re-enables the button that onMessage disabled when the countdown started.
                getCodeBtn.setEnabled(true);
                getCodeBtn.setText("重新获取验证码");
                getCodeBtn.setTextColor(getResources().getColor(R.color.color_ff333333));
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra is read on every resume and never removed, so the notice appears each time the
        // screen comes back to the front.
        if (getIntent().getBooleanExtra("userFail", false)) {
            SolvirioApplication.getApplication().showMessage("账号在其他设备登录，请重新登录！", true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so login events are handled
        // only while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Event({R.id.activity_register_first_tip_close_btn, R.id.activity_register_privacy_tv, R.id.activity_register_service_agreement_tv, R.id.activity_register_register_btn, R.id.activity_register_get_code_tv, R.id.activity_register_login_tv})
    private void onClick(View v) {
        // One Intent is shared by the switch; only the two web-page branches fill it in.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.activity_register_first_tip_close_btn:
                // apply() writes the preference in the background, while the banner is hidden at
                // once.
                SolvirioApplication.getApplication().getSharedPreferences().edit()
                        .putBoolean("first_tip", false).apply();
                firstTip.setVisibility(View.GONE);
                break;
            case R.id.activity_register_privacy_tv:
                // The privacy and agreement links open the same web page and differ only in the
                // title shown.
                intent.setClass(RegisterActivity.this, WebPageActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "http://mp.service-portal.example/mobile-service/protocol.html");
                startActivity(intent);
                break;
            case R.id.activity_register_service_agreement_tv:
                intent.setClass(RegisterActivity.this, WebPageActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "http://mp.service-portal.example/mobile-service/protocol.html");
                startActivity(intent);
                break;
            case R.id.activity_register_register_btn:
                phone = telText.getText().toString().trim();
                // Checks run in a fixed order: phone format, then the agreement box, then the
                // code. Only the first failure is shown.
                if (!ToolsRegex.isMobileNumber(phone)) {
                    Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!userYx.isChecked()) {
                    Toast.makeText(this, "请确认用户协议！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = verifyCode.getText().toString().trim();
                // The code must be exactly six characters after trimming, so "12345" and "1234567"
                // are both rejected.
                if (ToolsText.isEmpty(code) || code.length() != 6) {
                    Toast.makeText(this, "请填写正确的验证号码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result comes back later as a GEvent handled in onEvent, not as a return
                // value.
                LoginManager.getInstance().login(phone, code, false, true);
                break;
            case R.id.activity_register_get_code_tv:
                phone = telText.getText().toString().trim();
                if (!ToolsRegex.isMobileNumber(phone)) {
                    Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!userYx.isChecked()) {
                    Toast.makeText(this, "请确认用户协议！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passing this as the callback sends the reply to onMessage, tagged with
                // GetMsgCode.request_code.
                new GetMsgCode(this, phone).toServer();
                break;
            case R.id.activity_register_login_tv:
                LoginActivity.start(RegisterActivity.this);
                finish();
                break;
        }
    }

    /**
     * MAIN_ORDERED queues the event onto the main thread, even when it is posted from the main
     * thread, so starting activities here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(GEvent event) {
        // Only events with code 2 are handled, and only after LoginManager reports a logged-in
        // state. A login code other than "01", "03" or "04" keeps the user on this screen.
        if (event.getCode() == 2) {
            if (LoginManager.getInstance().isLoggedIn()) {
                if ("01".equals(LoginManager.getInstance().getLoginCode()) ||
                        "03".equals(LoginManager.getInstance().getLoginCode())) {
                    MainActivity.start(RegisterActivity.this);
                    finish();
                } else if ("04".equals(LoginManager.getInstance().getLoginCode())) {
                    ChangePasswordActivity.start(RegisterActivity.this, 1);
                    finish();
                }
            }
        }
    }

    @Override
    public void onMessage(int what, String msg, int requestCode) {
        // Filters out replies to any other request that reaches this callback.
        if (requestCode == GetMsgCode.request_code) {
            if (what == 1) {
                // Disabling the button stops repeat requests until onFinish runs 60 s later.
                getCodeBtn.setEnabled(false);
                countDownTimer.start();
            } else if (msg.contains("未注册")) {
                SignUpTipActivity.start(this, phone);
            } else if (what == 6) {
                showNoNetworkDialog();
            }
        }
    }

    /**
     * Builds a full-width dialog. The back key can cancel it, but touching outside does not. The
     * positive text only closes the dialog, while the negative text closes it and opens system
     * Settings.
     */
    private void showNoNetworkDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View noNetworkView = layoutInflater.inflate(R.layout.dialog_no_network, null);
        TextView positiveTv = noNetworkView.findViewById(R.id.dialog_no_network_positive_tv);
        TextView negativeTv = noNetworkView.findViewById(R.id.dialog_no_network_negative_tv);

        Dialog dialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        // The content is set and the window attributes are changed after show(), once the dialog
        // window exists.
        dialog.show();
        dialog.setContentView(noNetworkView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
    }
}
