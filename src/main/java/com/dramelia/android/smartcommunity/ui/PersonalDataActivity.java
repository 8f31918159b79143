/*
 * Shows the account details screen: the masked phone number, the current community name, the
 * face-verification state and a password entry whose label and mode depend on the login code. The
 * xUtils annotations declare the layout, the view fields and the ids routed to onClick. initView
 * runs on every onStart, so returning from a sub-screen re-reads this data and asks again for the
 * verification status, whose reply arrives in onMessage. Logout asks for confirmation first, then
 * writes two stored flags and returns to the login screen.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.GetFaceImage;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.view.CommonDialog;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallbackV2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personal_data)
public class PersonalDataActivity extends Activity implements HttpCallbackV2 {

    @ViewInject(R.id.activity_personal_data_authentication_view)
    private TextView mAuthenticationTv;

    @ViewInject(R.id.activity_personal_data_phone_tv)
    private TextView mPhoneTv;

    @ViewInject(R.id.activity_personal_data_change_password_view)
    private TextView mSetPasswordTv;

    @ViewInject(R.id.activity_personal_data_community_name_tv)
    private TextView mCommunityNameTv;

    /**
     * Holds 3 when the login code is "03" and 2 otherwise, matching the label chosen in initView.
     * It is passed to ChangePasswordActivity when the password entry is tapped.
     */
    private int type;

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Calling initView from onStart rather than onCreate refreshes the phone, community and
        // verification state whenever the screen returns to the foreground, for example after the
        // phone number is changed.
        initView();
    }


    private void initView() {
        mPhoneTv.setText(hidePhoneNum(SolvirioApplication.getApplication().getLocalData("key_user_phone")));
        // The community name is read without a null check, so this screen expects a current
        // community to be set when it opens.
        MinCmuty cmuty = CommunityManager.getInstance().getCurrentCmuty();
        mCommunityNameTv.setText(cmuty.getName());
        // Login code "03" gets the set-password label and type 3; any other code, including null,
        // gets the change-password label and type 2.
        if ("03".equals(LoginManager.getInstance().getLoginCode())) {
            mSetPasswordTv.setText("设置登录密码");
            type = 3;
        } else {
            mSetPasswordTv.setText("修改登录密码");
            type = 2;
        }
        new GetFaceImage(this).toServer();
    }

    /**
     * 隐藏手机号
     */
    public String hidePhoneNum(String phone) {
        // Masks the same way as the personal center fragment: 13812345678 shows as 138****5678,
        // and text without 11 consecutive digits is unchanged.
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }


    /**
     * Only the ids listed in the annotation reach this handler; the password entry passes along
     * the type chosen in initView.
     */
    @Event(value = {R.id.activity_personal_back_view, R.id.activity_personal_data_change_phone_tv,
            R.id.activity_personal_data_authentication_tv, R.id.activity_personal_data_open_door_tv,
            R.id.activity_personal_data_change_password_tv, R.id.activity_personal_data_logout_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_personal_back_view:
                finish();
                break;
            case R.id.activity_personal_data_change_phone_tv:
                ChangPhoneActivity.start(PersonalDataActivity.this);
                break;
            case R.id.activity_personal_data_authentication_tv:
                IdentityAuthenticationActivity.start(this);
                break;
            case R.id.activity_personal_data_open_door_tv:
                OpenDoorManagerActivity.start(this);
                break;
            case R.id.activity_personal_data_change_password_tv:
                ChangePasswordActivity.start(this, type);
                break;
            case R.id.activity_personal_data_logout_tv:
                showLogoutDialog();
                break;
            default:
        }
    }

    @Override
    public void onMessage(int status, String msg, Object obj, int reqCode) {
        switch (status) {
            // For status 1, a non-null face-image reply shows the verified label in grey; a null
            // reply shows the unverified label in red.
            case 1:
                switch (reqCode) {
                    //是否实名认证code
                    case GetFaceImage.request_code:
                        if (obj != null) {
                            mAuthenticationTv.setText("已认证");
                            mAuthenticationTv.setTextColor(getResources().getColor(R.color.color_ff8f99ab));
                        } else {
                            mAuthenticationTv.setText("未认证");
                            mAuthenticationTv.setTextColor(getResources().getColor(R.color.color_ffeb5b58));
                        }
                        break;
                    default:
                }
                break;
            // status 2 means the face check was rejected: prompt to redo it and mark the user
            // unverified.
            case 2:
                showFaceRejectDialog("您的人脸认证未通过审核，请重新认证！");
                mAuthenticationTv.setText("未认证");
                mAuthenticationTv.setTextColor(getResources().getColor(R.color.color_ffeb5b58));
                break;
            default:
        }
    }

    /**
     * 人脸审核失败
     */
    private void showFaceRejectDialog(String content) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_face_reject, null);
        TextView titleTv = dialogView.findViewById(R.id.dialog_face_reject_title_tv);
        TextView contentTv = dialogView.findViewById(R.id.dialog_face_reject_content_tv);
        TextView sureTv = dialogView.findViewById(R.id.dialog_face_reject_sure_tv);
        TextView cancelTv = dialogView.findViewById(R.id.dialog_face_reject_cancel);
        final Dialog dialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        dialog.show();
        dialog.setContentView(dialogView);
        // Taps outside the dialog are ignored, but the back key still closes it because the dialog
        // is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        titleTv.setText("人脸认证失败");
        sureTv.setText("前往认证");
        contentTv.setText(content);
        // Confirm dismisses the dialog and opens face capture; cancel only dismisses it.
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FaceCaptureActivity.start(PersonalDataActivity.this);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示退出的dialog
     */
    private void showLogoutDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(PersonalDataActivity.this);
        // The positive button is labelled cancel and its listener is empty; logout is attached to
        // the negative button.
        builder.setMessage("您确定退出吗？").setPositiveButton(R.string.cancel, new CommonDialog.OnPositiveBtnClickListener() {
            @Override
            public void onPositiveBtnClicked() {

            }
        });
        builder.setNegativeButton(R.string.logout, new CommonDialog.OnNegativeBtnClickListener() {
            @Override
            public void onNegativeBtnClicked() {
                // Confirming logout writes starting_app_number as 1 and is_wz_user as true to
                // shared preferences, then pops the activity stack back to LoginActivity.
                SharedPreferences preferences = SolvirioApplication.getApplication().getSharedPreferences();
                preferences.edit().putInt("starting_app_number", 1).apply();
                preferences.edit().putBoolean("is_wz_user", true).apply();
                SolvirioApplication.getApplication().getActivityLifeManager().popToActivity(LoginActivity.class);
            }
        }).show();
    }
}
