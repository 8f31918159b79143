/*
 * Lets the user replace the account's phone number using an SMS verification code. A get-code
 * click validates the typed number and sends GetChangPhoneCodeApi; on success onMessage disables
 * the button and starts a 60-second countdown that re-enables it. Submit validates the number and
 * a 6-character code and sends ChangPhoneNumberApi; on success the new number is written to shared
 * preferences and popToActivity is called with LoginActivity. Both requests report back to
 * onMessage, told apart by request type. A no-network code on the get-code request opens a dialog
 * that can lead to system settings.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.ChangPhoneNumberApi;
import com.dramelia.android.smartcommunity.server.api.GetChangPhoneCodeApi;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallbackV2;
import com.solvirio.tools.ToolsRegex;
import com.solvirio.tools.ToolsText;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 更换手机号界面
 */
@ContentView(R.layout.activity_chang_phone)
public class ChangPhoneActivity extends Activity implements HttpCallbackV2 {
    @ViewInject(value = R.id.activity_chang_phone_number_tv)
    private TextView mCurrentPhoneNumberTv;

    @ViewInject(value = R.id.activity_chang_phone_number_et)
    private EditText mPhoneEt;

    @ViewInject(value = R.id.activity_chang_phone_verify_code_et)
    private EditText mVerifyCodeEt;

    @ViewInject(value = R.id.activity_chang_phone_get_code_tv)
    private TextView mGetCodeTv;



    /**
     * Set on each click from the input field; the success handler saves whatever it holds when the
     * response arrives, which is the number from the latest click.
     */
    private String phone;

    //定时器
    private CountDownTimer countDownTimer;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        initData();
    }

    private void initData() {
        mCurrentPhoneNumberTv.setText(getResources().getString(R.string.current_phone_number, LoginManager.getInstance().getPhone()));
        // Runs 60,000 ms in total with a tick every 1,000 ms; created here but started only after
        // a code request succeeds.
        countDownTimer = new CountDownTimer(1*60*1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division turns the remaining milliseconds into whole seconds, so 59,400
                // ms shows 59.
                mGetCodeTv.setText(millisUntilFinished/1000+"秒后重新获取");
                mGetCodeTv.setTextColor(ChangPhoneActivity.this.getResources().getColor(R.color.color_108ee9));
            }

            @Override
            public void onFinish() {
                // Re-enables the button that the code-request success disabled, so the user can
                // ask for a new code.
                mGetCodeTv.setEnabled(true);
                mGetCodeTv.setText("重新获取验证码");
                mGetCodeTv.setTextColor(ChangPhoneActivity.this.getResources().getColor(R.color.color_108ee9));
            }
        };
    }

    @Event(value = {R.id.activity_chang_phone_title_back_view, R.id.activity_chang_phone_submission_view, R.id.activity_chang_phone_get_code_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_chang_phone_title_back_view:
                finish();
                break;

            case R.id.activity_chang_phone_get_code_tv:
                phone = mPhoneEt.getText().toString().trim();
                // A number failing ToolsRegex.isMobileNumber only gets a toast and no request is
                // sent.
                if (!ToolsRegex.isMobileNumber(phone)){
                    Toast.makeText(ChangPhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                }else {
                    GetChangPhoneCodeApi getChangPhoneCodeApi = new GetChangPhoneCodeApi(ChangPhoneActivity.this, phone);
                    getChangPhoneCodeApi.toServer();
                }
                break;

            case R.id.activity_chang_phone_submission_view:
                // The number is read and validated again rather than reusing the one that
                // requested the code, so submit checks what is in the field now.
                phone = mPhoneEt.getText().toString().trim();
                if (!ToolsRegex.isMobileNumber(phone)){
                    Toast.makeText(ChangPhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                }else {
                    String code = mVerifyCodeEt.getText().toString().trim();
                    // The code must be exactly 6 characters after trimming; "12345" or an empty
                    // field gets a toast and nothing is sent.
                    if (ToolsText.isEmpty(code) || code.length() != 6){
                        Toast.makeText(ChangPhoneActivity.this, "请填写正确的验证号码！", Toast.LENGTH_SHORT).show();
                    }else {
                        ChangPhoneNumberApi changPhoneNumberApi = new ChangPhoneNumberApi(ChangPhoneActivity.this, phone, code);
                        changPhoneNumberApi.toServer();
                    }
                }
                break;

            default:
                break;


        }
    }

    @Override
    public void onMessage(int code, String message, Object data, int requestType) {
        switch (requestType) {
            case GetChangPhoneCodeApi.request_code:
                // The button stays disabled until the countdown's onFinish, blocking repeat
                // requests for 60 seconds.
                if (code == 1){
                    mGetCodeTv.setEnabled(false);
                    countDownTimer.start();
                    Toast.makeText(ChangPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                }else if (code == 6){
                    showNoNetworkDialog();
                }
                break;

            case ChangPhoneNumberApi.request_code:
                if (code == 1){
                    Toast.makeText(ChangPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                    SharedPreferences sharedPreferences = SolvirioApplication.getApplication().getSharedPreferences();
                    // Each edit is applied on its own, first writing the new number and then
                    // setting the counter to 1.
                    sharedPreferences.edit().putString("key_user_phone", phone).apply(); // 保存手机号码
                    sharedPreferences.edit().putInt("starting_app_number", 1).apply();
                    // Failure codes on this request show nothing and keep the screen open.
                    SolvirioApplication.getApplication().getActivityLifeManager().popToActivity(LoginActivity.class);
                }
                break;

            default:
                break;


        }
    }

    private void showNoNetworkDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_no_network, null);
        TextView positiveTv = inflate.findViewById(R.id.dialog_no_network_positive_tv);
        TextView negativeTv = inflate.findViewById(R.id.dialog_no_network_negative_tv);
        final Dialog dialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        // The dialog is shown before its content and size are set; its width fills the screen and
        // its height wraps the content.
        dialog.show();
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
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
                // The negative button closes the dialog and then opens the system settings screen.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
    }
}
