/*
 * Handles a forgotten password by phone: the user enters a mobile number, asks for an SMS code,
 * and submits the number and a six-character code through LoginManager. The code request goes out
 * through GetMsgCode with this activity as the HttpCallback. Its reply in onMessage starts a
 * 60-second resend countdown, sends unregistered numbers to SignUpTipActivity, or shows a
 * no-network dialog. The submit's outcome comes back later as a GEvent on the EventBus, which
 * onEvent reads only between onStart and onStop and uses to route to MainActivity or
 * ChangePasswordActivity by login code. The phone field is written on each click and read when the
 * code reply arrives.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.GetMsgCode;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.server.HttpCallback;
import com.solvirio.tools.ToolsRegex;
import com.solvirio.tools.ToolsText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends Activity implements HttpCallback {

    @ViewInject(R.id.activity_forget_password_phone_number_et)
    private EditText mPhoneNumberEt;
    @ViewInject(R.id.activity_forget_password_verify_code_et)
    private EditText mVerifyCodeEt;
    @ViewInject(R.id.activity_forget_password_get_code_tv)
    private TextView mGetCodeTv;

    /**
     * Created once in initView and started from onMessage after a successful code request; the
     * resend label stays disabled until it finishes.
     */
    private CountDownTimer countDownTimer;
    /**
     * Last trimmed number the user typed; onMessage passes it to SignUpTipActivity, so it must be
     * set before the code request is sent.
     */
    private String phone;

    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(ForgetPasswordActivity.this, true, R.color.white);
        initView();

    }

    private void initView(){
        // 60000 ms in total with a 1000 ms tick; millisUntilFinished / 1000 gives the seconds
        // shown, e.g. 59000 ms shows 59 followed by the wait text.
        countDownTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeTv.setText(millisUntilFinished / 1000+"秒后重新获取");
                mGetCodeTv.setTextColor(getResources().getColor(R.color.color_108ee9));
            }
            @Override
            public void onFinish() {
                // Re-enables the label that onMessage disabled, so another code can be requested
                // only after the full minute.
                mGetCodeTv.setEnabled(true);
                mGetCodeTv.setText("重新获取验证码");
                mGetCodeTv.setTextColor(getResources().getColor(R.color.color_ff333333));
            }
        };
    }

    @Event({R.id.activity_forget_password_finish_btn,R.id.activity_forget_password_get_code_tv,R.id.activity_forget_password_login_tv})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_forget_password_finish_btn:
                // Stored in the field as well as used here, so later callbacks see the same
                // number.
                phone = mPhoneNumberEt.getText().toString().trim();
                String phoneCode = mVerifyCodeEt.getText().toString().trim();
                if (!ToolsRegex.isMobileNumber(phone)){
                    AppUtils.toast("请输入正确的手机号码！");
                    return;
                }
                // Only the length is checked: after trimming, the code must be exactly six
                // characters, so "12345" or "1234567" is rejected before any request is made.
                if (ToolsText.isEmpty(phoneCode) || phoneCode.length() != 6){
                    AppUtils.toast("请填写正确的验证号码！");
                    return;
                }

                // Nothing is navigated here; the result is delivered as a GEvent and handled in
                // onEvent.
                LoginManager.getInstance().login(phone,phoneCode,false,true);

                break;
            case R.id.activity_forget_password_get_code_tv:
                phone = mPhoneNumberEt.getText().toString().trim();
                if (!ToolsRegex.isMobileNumber(phone)){
                    Toast.makeText(ForgetPasswordActivity.this,"请输入正确的手机号码！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reply comes to onMessage, tagged with GetMsgCode.request_code.
                new GetMsgCode(this,phone).toServer();
                break;
            case R.id.activity_forget_password_login_tv:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so login events are handled only while the screen is
        // visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    //响应事件分发
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(GEvent event){
        // Acts only on event code 2 once LoginManager reports a login. Login code "01" or "03"
        // opens MainActivity, "04" opens ChangePasswordActivity with argument 1, and any other
        // code leaves this screen open.
        if (event.getCode() == 2 && LoginManager.getInstance().isLoggedIn()){
            if ("01".equals(LoginManager.getInstance().getLoginCode()) || "03".equals(LoginManager.getInstance().getLoginCode())){
                MainActivity.start(ForgetPasswordActivity.this);
                finish();
            }else if("04".equals(LoginManager.getInstance().getLoginCode())){
                ChangePasswordActivity.start(ForgetPasswordActivity.this, 1);
                finish();
            }
        }
    }

    @Override
    public void onMessage(int status, String resp, int reqCode) {
        // Only tag 10001 is handled. The text check runs before the status == 6 check, so a
        // reply containing "未注册" opens the sign-up tip even when status is 6.
        if (reqCode == GetMsgCode.request_code){
            // Status 1 means the code was sent: the label is disabled and the countdown begins.
            if (status == 1){
                mGetCodeTv.setEnabled(false);
                countDownTimer.start();
            }else if (resp.contains("未注册")){
               SignUpTipActivity.start(this,phone);
            }else if (status == 6){
                showNoNetworkDialog();
            }
        }
    }

    //无网络对话框
    private void showNoNetworkDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_no_network, null);
        TextView positiveTv = view.findViewById(R.id.dialog_no_network_positive_tv);
        TextView negativeTv = view.findViewById(R.id.dialog_no_network_negative_tv);


        // The dialog is shown before its content and window size are set; the window's full width
        // and wrap-content height are applied afterwards.
        Dialog noNetworkDialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        noNetworkDialog.show();
        noNetworkDialog.setContentView(view);
        // Touching outside does not close the dialog, but the back key does.
        noNetworkDialog.setCanceledOnTouchOutside(false);
        noNetworkDialog.setCancelable(true);
        Window dialogWindow = noNetworkDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noNetworkDialog.dismiss();
            }
        });

        // Closes the dialog and opens the system Settings screen so the user can turn on a
        // network.
        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noNetworkDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

    }
}
