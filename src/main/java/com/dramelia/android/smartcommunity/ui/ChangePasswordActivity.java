/*
 * Serves two flows on one layout, chosen by the Intent's type extra. Types 1 and 3 show the
 * set-password panel; any other value, including the default 0, shows the change-password panel
 * with its tip. Both submit buttons go through checkPassword, which reads the visible panel's two
 * fields, validates them and sends SetPasswordApi. On success onMessage sets the login code to
 * "01" and finishes, and type 1 also opens MainActivity first. For type 1, Back sends the user to
 * the home screen and ends the process instead of returning.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.SetPasswordApi;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.server.HttpCallbackV2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改密码界面
 */
@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends Activity implements HttpCallbackV2 {

    @ViewInject(value = R.id.activity_chang_password_one_et)
    private EditText mOneChangPasswordEt;

    @ViewInject(value = R.id.activity_chang_password_two_et)
    private EditText mTwoChangPasswordEt;

    @ViewInject(value = R.id.activity_chang_password_eye_iv)
    private ImageView mEyeIv;

    @ViewInject(value = R.id.activity_set_password_first_password_et)
    private EditText mOneSetPasswordEt;

    @ViewInject(value = R.id.activity_set_password_second_password_et)
    private EditText mTwoSetPasswordEt;


    @ViewInject(value = R.id.activity_set_password_eye_iv)
    private ImageView mSetEyeIv;

    @ViewInject(value = R.id.activity_chang_password_view)
    private LinearLayout mChangPasswordView;

    @ViewInject(value = R.id.activity_set_password_view)
    private LinearLayout mSetPasswordView;

    @ViewInject(value = R.id.activity_chang_password_title_tv)
    private TextView mTitleView;

    @ViewInject(value = R.id.activity_chang_password_tip_view)
    private TextView mTipView;

    /**
     * One flag serves both eye buttons, so each press flips it no matter which panel the button
     * belongs to.
     */
    private boolean mIsShow = false;

    /**
     * Read once in initView; checkPassword, onMessage and onBackPressed all branch on it.
     */
    private int mType;


    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        initView();
    }

    private void initView() {
        mType = getIntent().getIntExtra("type", 0);
        // Types 1 and 3 share the set panel here and in checkPassword; only type 1 differs later,
        // on success and on Back.
        if (mType == 1 || mType == 3){
            mTitleView.setText("设置密码");
            mSetPasswordView.setVisibility(View.VISIBLE);
            mChangPasswordView.setVisibility(View.GONE);
            mTipView.setVisibility(View.GONE);
        }else {
            mTitleView.setText("修改登录密码");
            mSetPasswordView.setVisibility(View.GONE);
            mChangPasswordView.setVisibility(View.VISIBLE);
            mTipView.setVisibility(View.VISIBLE);
        }

    }

    @Event(value = {R.id.activity_chang_password_title_back_view, R.id.activity_chang_password_submission_view, R.id.activity_chang_password_eye_iv, R.id.activity_set_password_eye_iv, R.id.activity_set_password_finish_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_chang_password_title_back_view:
                finish();
                break;

            case R.id.activity_chang_password_eye_iv:
                // Only the first field of each pair is toggled; the confirm field stays masked.
                setEditTextType(mOneChangPasswordEt, mEyeIv);
                break;

            case R.id.activity_set_password_eye_iv:
                setEditTextType(mOneSetPasswordEt, mSetEyeIv);
                break;

            case R.id.activity_chang_password_submission_view:
                checkPassword();
                break;

            case R.id.activity_set_password_finish_btn:
                checkPassword();
                break;

            default:
                break;

        }
    }

    private void setEditTextType(EditText editText, ImageView imageview) {
        // When shown, the field is masked again with PasswordTransformationMethod; when hidden, it
        // shows plain text with HideReturnsTransformationMethod.
        if (mIsShow) {
            imageview.setImageResource(R.mipmap.ic_password_hide);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            imageview.setImageResource(R.mipmap.ic_password_show);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        mIsShow = !mIsShow;
        // Puts the cursor back at the end of the text after the transformation changes.
        editText.setSelection(editText.getText().toString().length());
    }

    private void checkPassword() {
        String newPassword ;
        String confirmPassword;
        // Picks the field pair of the visible panel, so fields on the hidden panel are never read.
        if (mType == 1 || mType == 3){
            newPassword = mOneSetPasswordEt.getText().toString().trim();
            confirmPassword = mTwoSetPasswordEt.getText().toString().trim();
        }else {
            newPassword = mOneChangPasswordEt.getText().toString().trim();
            confirmPassword = mTwoChangPasswordEt.getText().toString().trim();
        }
        // 密码不能小于6位
        if ("".equals(newPassword)) {
            // Checks run in order, and the first failure shows a toast and stops: "abc12" fails
            // the length check, while "abc123" with confirm "abc124" passes it and fails the
            // match.
            Toast.makeText(ChangePasswordActivity.this, "请输入至少6位数的登录密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (newPassword.length() < 6) {
            Toast.makeText(ChangePasswordActivity.this, "登录密码不能小于6位", Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(confirmPassword)) {
            Toast.makeText(ChangePasswordActivity.this, "请输入确认登录密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(ChangePasswordActivity.this, "两次输入的登录密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both values are sent, though they are equal by this point.
        new SetPasswordApi(ChangePasswordActivity.this,newPassword,confirmPassword).toServer();
    }

    @Override
    public void onMessage(int code, String message, Object data, int requestType) {
        // Responses of other request types fall through the switch unhandled.
        switch (requestType) {
            case SetPasswordApi.request_code:
                // The server message is shown; only a success sets the login code to "01".
                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                if (code != 1) {
                    break;
                }
                LoginManager.getInstance().setLoginCode("01");
                // Only type 1 opens MainActivity; every success closes this screen.
                if (mType == 1){
                    MainActivity.start(this);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Type 1 cannot go back to an earlier screen; all other types simply finish.
        if (mType == 1){
            exit();
        }else {finish();}

    }

    /**
     * 模拟Home键
     */
    private void exit() {
        // On API levels above 7 this starts the launcher's home screen in a new task and then
        // calls System.exit(0), which ends the whole process, not just this activity.
        if(Build.VERSION.SDK_INT>7){
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
            System.exit(0);
        }else{
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            // On older levels it asks ActivityManager to restart this package instead.
            am.restartPackage(getPackageName());
        }
    }
}
