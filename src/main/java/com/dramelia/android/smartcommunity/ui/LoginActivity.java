/*
 * Drives a login screen with three ways in: password login, SMS code login, and a one-click login
 * that turns an authorization token into a phone number. onCreate runs initData before initView.
 * initData clears any existing login, applies the starting password mode, registers for EventBus
 * and starts the one-click flow; initView then builds the 60-second resend timer. Every login
 * attempt goes through LoginManager, and its result comes back as a GEvent with code 2, which
 * opens the next screen and closes this one. SMS code requests report back through onMessage,
 * which starts the countdown or handles the error.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.GetMsgCode;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.server.http.callbacks.JsonCallback;
import com.dramelia.android.smartcommunity.utils.DialogUtils;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.OneClickLoginManger;
import com.dramelia.android.smartcommunity.utils.ProgressBarUtils;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallback;
import com.solvirio.tools.ToolsRegex;
import com.solvirio.tools.ToolsText;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity implements HttpCallback {
    /**
     * Only two values are used: 1 selects password mode and 2 selects SMS code mode. Any value
     * other than 1 is handled as SMS mode by setLoginTypeView and login.
     */
    private int mLoginType = 1;//点击获取验证码或是登录按钮时判断执行验证码逻辑还是登录逻辑
    /**
     * Holds the trimmed number from the last code request or login attempt, so onMessage can pass
     * it to the sign-up screen later.
     */
    private String phone;
    /**
     * Stays null during the first setLoginTypeView call, because initData runs before initView
     * creates the timer.
     */
    private CountDownTimer countDownTimer;
    @ViewInject(R.id.activity_login_phone_number_et)
    private EditText telText;
    @ViewInject(R.id.activity_login_verify_code_et)
    private EditText verifyCode;
    @ViewInject(R.id.activity_login_get_code_tv)
    private TextView mGetCodeBtn;
    @ViewInject(R.id.activity_login_checked_user_yx)
    private CheckBox  userYx;
    @ViewInject(R.id.activity_login_type_tv)
    private TextView mLoginTypeTv;
    @ViewInject(R.id.activity_login_type_title_tv)
    private TextView mTitleTv;
    @ViewInject(R.id.activity_one_click_Login_tv)
    private TextView mOneClickLoginTv;//切换一键登录按钮
    @ViewInject(R.id.activity_one_click_phone_num_tv)
    private TextView mOneClickPhoneNumTv;//手机号码
    @ViewInject(R.id.activity_login_forget_password_tv)
    private TextView mForgetPasswordTv;
    @ViewInject(R.id.activity_second_one_click_login_ll)
    private LinearLayout mSecondOneClickLoginLl;
    @ViewInject(R.id.activity_another_login_ll)
    private LinearLayout mAnotherLoginLl;
    @ViewInject(R.id.activity_login_bottom_view)
    private LinearLayout activity_login_bottom_view;//我已经阅读协议
    @ViewInject(R.id.agree_img)
    private ImageView agree_img;//我已经阅读协议图标
    /**
     * Toggled by the bottom agreement row. The login button needs both this flag and the userYx
     * checkbox, while a code request checks only the checkbox.
     */
    private boolean isAgree = false;//是否同意协议

    /**
     * Accepts any Context, but a non-Activity context would need FLAG_ACTIVITY_NEW_TASK, which is
     * not set here.
     */
    public static void start(Context activity){
        activity.startActivity(new Intent(activity,LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();//初始化数据
        initView();//页面布局设置
    }

    /**
     * 通过判断登录类型，更改界面显示
     */
    private void setLoginTypeView() {
        // Skipped on the first call from initData. On later mode switches it stops a running
        // countdown and resets the button, so a half-finished countdown does not carry over.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Calling onFinish by hand re-enables the button and resets its colour. The next two
            // lines then replace the "retry" text with the first-request text.
            countDownTimer.onFinish();//强制进行倒计时重置
            mGetCodeBtn.setEnabled(true);
            mGetCodeBtn.setText("获取验证码");
        }

        // Password mode: the code button is hidden, the field accepts up to 30 characters and
        // masks them, and the toggle offers the SMS mode.
        if (mLoginType == 1){
            mTitleTv.setText("密码登录");
            mGetCodeBtn.setVisibility(View.GONE);
            SpannableString hint = new SpannableString("请输入登录密码");
            verifyCode.setHint(hint);
            mLoginTypeTv.setText("短信验证码登录");
            mLoginTypeTv.setBackgroundResource(R.drawable.bg_blue_border);
            verifyCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            verifyCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//密码不可见
            mForgetPasswordTv.setVisibility(View.VISIBLE);
            // The field is not cleared first, so whatever the user typed stays unless a stored
            // number is found to replace it.
            String phoneNum = SolvirioApplication.getApplication().getLocalData("key_user_phone");
            if (!TextUtils.isEmpty(phoneNum)){
                telText.setText(phoneNum);
                telText.setSelection(phoneNum.length());
            }
        }else {
            // SMS mode clears both fields first, then puts the stored number back if there is one.
            // Only the typed code is really lost.
            telText.setText("");
            verifyCode.setText("");
            mTitleTv.setText("短信验证码登录");
            mGetCodeBtn.setVisibility(View.VISIBLE);
            SpannableString hint = new SpannableString("请输入验证码");
            verifyCode.setHint(hint);
            // Limits input to 6 characters, matching the exact length that login() requires in
            // this mode.
            verifyCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            verifyCode.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mLoginTypeTv.setText("密码登录");
            mLoginTypeTv.setBackground(null);
            mForgetPasswordTv.setVisibility(View.GONE);
            String phoneNum = SolvirioApplication.getApplication().getLocalData("key_user_phone");
            if (!TextUtils.isEmpty(phoneNum)){
                telText.setText(phoneNum);
                telText.setSelection(phoneNum.length());
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        // Runs before anything else, so opening this screen always drops any current login.
        LoginManager.getInstance().clearLogin();//如果需要，先登出
        setLoginTypeView();
        // Must stay registered until onDestroy, because login results arrive only through onEvent.
        EventBus.getDefault().register(this);
        OneClickLogin();
    }

    /**
     * 初始化View
     */
    private void initView() {
        String phoneNum = SolvirioApplication.getApplication().getLocalData("key_user_phone");
        if (!TextUtils.isEmpty(phoneNum)){
            telText.setText(phoneNum);
            telText.setSelection(phoneNum.length());
        }

        // Lasts 60 s and ticks every 1 s; it is started only by a successful code request in
        // onMessage.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 45,900 ms remaining shows as 45.
                mGetCodeBtn.setText(millisUntilFinished / 1000 + "秒后重新获取");
                mGetCodeBtn.setTextColor(getResources().getColor(R.color.color_108ee9));
            }

            @Override
            public void onFinish() {
                // Re-enables the button that onMessage disabled when the countdown started.
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setText("重新获取验证码");
                mGetCodeBtn.setTextColor(getResources().getColor(R.color.color_ff333333));
            }
        };
    }

    /**
     * 一键登录，获取手机号和调用登录方法
     */
    private void OneClickLogin() {
        // 判断当前用户是否已取得手机号码
        String phoneNum = OneClickLoginManger.getUserPhoneNum();
        // A single space marks "no number yet"; the change-number click stores exactly that value
        // to force a fresh authorization.
        if (!phoneNum.equals(" ")) {//如果当前用户已取得手机号码
            mAnotherLoginLl.setVisibility(View.GONE);
            mSecondOneClickLoginLl.setVisibility(View.VISIBLE);
            mOneClickPhoneNumTv.setText(OneClickLoginManger.getUserPhoneNum());
            // Closes the loading dialog that the one-click click handlers open before calling this
            // method.
            DialogUtils.dismissLoadingDialog();
        } else {//否则，直接跳转到一键登录界面
            // Skips a new authorization while LoginManager reports a login in progress, so
            // repeated clicks do not start parallel flows.
            if (!LoginManager.getInstance().isLogining()) {
                OneClickLoginManger.loginAuth(this, new OneClickLoginManger.IGetLoginToken() {
                    @Override
                    public void getLoginToken(String token, String userPhoneNum) {
                        //进行一键登录请求
                        WebApi.getSwitchPhoneNum(token, new JsonCallback() {
                            @Override
                            public void onResponse(JSONObject response, Headers headers) {
                                // The server returns the resolved number in "data". Success is
                                // accepted only when code is "1" and the number has 11 characters.
                                String phoneNum = response.optString("data");
                                String code = response.optString("code");
                                if (phoneNum.length() == 11 && code.equals("1")) {
                                    // Stores the number first, so a later one-click button press
                                    // or screen reopen reuses it without authorizing again.
                                    OneClickLoginManger.setUserPhoneNum(phoneNum);
                                    // 一键登录调用login
                                    LoginManager.getInstance().login(phoneNum, "88889999", false, true);
                                    // The progress indicator stays up until the login result leads
                                    // onEvent to finish the activity.
                                    ProgressBarUtils.start(LoginActivity.this);// 等待时间
                                } else {
                                    AppUtils.toast("一键登录验证失败，请使用其他登录方式");
                                }
                            }

                            // A network failure is ignored here: no message is shown and the view
                            // does not change.
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Read on every resume, so the "logged in elsewhere" message appears again each time the
        // screen returns while started with that extra.
        boolean fail = intent.getBooleanExtra("userFail",false);
        if (fail){
            SolvirioApplication.getApplication().showMessage("账号在其他设备登录，请重新登录！",true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes sure a one-click loading dialog does not outlive the visible screen.
        DialogUtils.dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        OneClickLoginManger.delPreLoginCache();
    }

    /**
     * 点击响应
     * @param view
     */
    @Event({R.id.activity_login_service_agreement_tv,
        R.id.activity_login_privacy_tv,
        R.id.activity_login_bottom_view,
        R.id.activity_login_get_code_tv,
        R.id.activity_login_verify_login_btn,
        R.id.activity_login_type_tv,
        R.id.activity_one_click_Login_bt,
        R.id.activity_one_click_Login_tv,
        R.id.activity_changed_phone_num,
        R.id.activity_another_login_tv,
        R.id.activity_login_register_tv,
        R.id.activity_login_forget_password_tv})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_login_service_agreement_tv://登录界面密码登录->用户协议
                WebPageActivity.start(this,2);
                break;
            case R.id.activity_login_privacy_tv://登录界面密码登录->隐私政策
                WebPageActivity.start(this,3);
                break;
            case R.id.activity_login_bottom_view:
                // Only changes the icon and the flag; the userYx checkbox is a separate,
                // independent check.
                isAgree = !isAgree;
                if (isAgree){
                    agree_img.setImageResource(R.mipmap.green_selected_icon);//图标样式设置
                }else {
                    agree_img.setImageResource(R.mipmap.gray_noselecte_icon);
                }
                break;
            case R.id.activity_login_get_code_tv://短信验证码登录->获取验证码
                // 获取短信验证码
                phone = telText.getText().toString().trim();
                if (!ToolsRegex.isMobileNumber(phone)) {
                    Toast.makeText(this,"请输入正确的手机号码！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!userYx.isChecked()){
                    Toast.makeText(this,"请确认用户协议！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result comes back asynchronously through onMessage, matched by
                // GetMsgCode.request_code.
                new GetMsgCode(this,phone).toServer();
                break;
            case R.id.activity_login_verify_login_btn://登录界面->登录:密码登录和手机验证码登录
                // Checked before login(), which then also validates the number and the userYx
                // checkbox.
                if (!isAgree){
                    AppUtils.toast("请阅读并同意用户协议、隐私协议！");
                    return;
                }
                login();
                break;
            case R.id.activity_login_type_tv://密码登录->短信验证码登录/短信验证码登录->密码登录
                // Flips between the two modes; setLoginTypeView then rebuilds the field, hints and
                // buttons to match.
                if (mLoginType == 1){
                    mLoginType = 2;
                }else {
                    mLoginType = 1;
                }
                setLoginTypeView();
                break;
            case R.id.activity_one_click_Login_bt://一键登录->登录
                // Uses the number stored by the one-click flow, passing the same fixed second
                // argument and flags as the automatic path.
                LoginManager.getInstance().login(OneClickLoginManger.getUserPhoneNum(), "88889999", false,true);
                break;
            case R.id.activity_one_click_Login_tv://一键登录界面
                DialogUtils.showLoadingDialog(this);
                OneClickLogin();
                break;
            case R.id.activity_changed_phone_num://一键登录界面->更换手机号
                // Resets to the "no number" marker, so OneClickLogin skips the stored-number
                // branch and asks for a new authorization.
                OneClickLoginManger.setUserPhoneNum(" ");
                mAnotherLoginLl.setVisibility(View.VISIBLE);
                mSecondOneClickLoginLl.setVisibility(View.GONE);
                DialogUtils.showLoadingDialog(this);
                OneClickLogin();
                break;
            case R.id.activity_another_login_tv://切换回密码登录或是短信验证码登录
                // Shows the password/SMS panel again without touching the stored one-click number.
                mAnotherLoginLl.setVisibility(View.VISIBLE);
                mSecondOneClickLoginLl.setVisibility(View.GONE);
                break;
            case R.id.activity_login_register_tv://首次登录界面->注册页面
                RegisterActivity.start(this);
                // Closes this screen, so going back from registration does not return here.
                finish();
                break;
            case R.id.activity_login_forget_password_tv:
                ForgetPasswordActivity.start(this);
                break;
        }
    }

    /**
     * 进行用户登录：校验手机号和用户协议后，
     * 按登录类型使用密码或短信验证码登录
     */
    private void login() {
        // Checks run in order: number format, then the agreement checkbox, then the mode-specific
        // field. The first failure shows a toast and stops.
        phone = telText.getText().toString().trim();
        if (!ToolsRegex.isMobileNumber(phone)) {
            Toast.makeText(this,"请输入正确的手机号码！",Toast.LENGTH_SHORT).show();
            return;
        }
        if (!userYx.isChecked()){
            Toast.makeText(this,"请确认用户协议！",Toast.LENGTH_SHORT).show();
            return;
        }
        if (mLoginType == 1){//密码登录
            String password = verifyCode.getText().toString().trim();
            if (ToolsText.isEmpty(password)) {
                Toast.makeText(this,"请输入密码！",Toast.LENGTH_SHORT).show();
                return;
            }
            // The third argument is true only for password logins; both SMS and one-click logins
            // pass false.
            LoginManager.getInstance().login(phone, password, true,true);
        }else{//手机验证码登录
            String code = verifyCode.getText().toString().trim();
            // A code such as "12345" is rejected by the length check, even though the field would
            // accept it.
            if (ToolsText.isEmpty(code) || code.length() != 6) {
                Toast.makeText(this,"请填写正确的验证号码！",Toast.LENGTH_SHORT).show();
                return;
            }
            LoginManager.getInstance().login(phone, code, false,true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(GEvent event){
        switch (event.getCode()){
            case 2://登录状态变化
                // Ignores state changes that leave the user logged out, such as the clearLogin
                // call in initData, so the screen stays open.
                if (!LoginManager.getInstance().isLoggedIn()) {
                    return;
                }
                if ("01".equals(LoginManager.getInstance().getLoginCode())
                    || "03".equals(LoginManager.getInstance().getLoginCode())){
                    Log.d("tern to mainactivity","");
                    MainActivity.start(this);
                }else if ("04".equals(LoginManager.getInstance().getLoginCode())){
                    // 密码需重置
                    ChangePasswordActivity.start(this,1);
                }
                // Reached for every logged-in event, so the screen closes even when the login code
                // matches none of the three handled values.
                finish();
                break;
        }
    }

    @Override
    public void onMessage(int status, String message, int requestCode) {
        Log.d("onMessage1111","code:" + status + ",requestCode:" + requestCode + ",message：" + message);
        switch (requestCode){
            case GetMsgCode.request_code:
                // Status 1 means the code was sent: the button stays disabled until the 60 s
                // countdown's onFinish re-enables it.
                if (status == 1){
                    mGetCodeBtn.setEnabled(false);
                    countDownTimer.start();
                }else {
                    // The message check comes first, so a "not registered" reply opens sign-up
                    // whatever its status. Other failures except status 6 are silently ignored.
                    if (message.contains("未注册")){
                        SignUpTipActivity.start(this,phone);
                    }else if (status == 6){
                       showNoNetworkDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 无网络提示弹框
     */
    private void showNoNetworkDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_no_network, null);
        TextView positiveTv = view.findViewById(R.id.dialog_no_network_positive_tv);
        TextView negativeTv = view.findViewById(R.id.dialog_no_network_negative_tv);
        //定义Dialog布局和参数
        final Dialog dialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        // The dialog is shown before its content and window size are set. Width is then stretched
        // to match the parent, with height wrapping the content.
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Back dismisses the dialog, but taps outside it do not.
        dialog.setCancelable(true);
        //定义Dialog布局和参数
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到手机系统设置
                dialog.dismiss();

                // Opens the general system settings screen after closing the dialog.
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                LoginActivity.this.startActivity(intent);
            }
        });
    }
}
