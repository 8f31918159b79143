/*
 * Shows identity verification progress for two steps, card and face, and lets the user start
 * either one. Every onStart rebuilds the screen. initView enables the face button only when there
 * is a current community whose id is not -1, then sends GetFaceImage. The reply in onMessage
 * switches between certified and not-certified views and loads the stored face either from a URL
 * through xUtils or from Base64 data. 300 ms later, displayCmutyView marks the card step done when
 * the login object lists communities. A rejected review opens a dialog leading to
 * FaceCaptureActivity, and re-verifying an approved face asks for confirmation first.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.GetFaceImage;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.view.CircleImageView;
import com.dramelia.android.smartcommunity.view.CommonDialog;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName IdentityAuthenticationActivity
 * @Description:身份认证
 */
@ContentView(R.layout.activity_identity_authentication)
public class IdentityAuthenticationActivity extends Activity implements HttpCallbackV2 {


    /**
     * Card-step action button, hidden once the login object lists any community.
     */
    @ViewInject(R.id.activity_identity_authentication_two_tv)
    private TextView mAuthenticationTwoTv;
    /**
     * Face-step button: its background and enabled state follow the current community, and its
     * visibility follows the face image reply.
     */
    @ViewInject(R.id.activity_identity_authentication_three_tv)
    private TextView mAuthenticationThreeTv;
    @ViewInject(R.id.activity_identity_certified_two_tv)
    private TextView mCertifiedTwoTv;
    @ViewInject(R.id.activity_identity_certified_three_tv)
    private TextView mCertifiedThreeTv;
    /**
     * Container for the re-verify controls, shown only while a face image is on record.
     */
    @ViewInject(R.id.activity_identity_replace_modify_view)
    private LinearLayout mModifView;

    @ViewInject(R.id.activity_identity_authentication_img_tv)
    private CircleImageView mImageView;


    public static void start(Context context) {
        Intent intent = new Intent(context, IdentityAuthenticationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(IdentityAuthenticationActivity.this, true, R.color.white);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("onStart", "onStart");
        // Runs on every start, not only on creation, so coming back from the card or face screens
        // queries the server again and refreshes both steps.
        initView();
        // The Handler posts to the main thread; the community check runs 300 ms after start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                displayCmutyView();
            }
        }, 300);

    }

    private void initView() {

        MinCmuty currentCmuty = CommunityManager.getInstance().getCurrentCmuty();

        // An id of -1 counts as no community, e.g. a current MinCmuty with id -1 leaves the face
        // button gray and disabled, as does a null community.
        if (currentCmuty != null && currentCmuty.getCmutyId() != -1) {
            mAuthenticationThreeTv.setBackgroundResource(R.drawable.bg_go_to_authentication);
            mAuthenticationThreeTv.setEnabled(true);
        } else {
            mAuthenticationThreeTv.setBackgroundResource(R.drawable.bg_go_to_authentication_gray);
            mAuthenticationThreeTv.setEnabled(false);
        }
        // The reply arrives in onMessage with GetFaceImage.request_code.
        new GetFaceImage(this).toServer();
    }

    private void displayCmutyView() {
        // With no login object, neither card view is changed, so the layout's initial visibility
        // stays.
        if (LoginManager.getInstance().getLoginObject() != null) {
            List<MinCmuty> cmutys = LoginManager.getInstance().getLoginObject().getCmutys();
            // One or more communities counts as the card step being done.
            if (cmutys != null && cmutys.size() > 0) {
                mCertifiedTwoTv.setVisibility(View.VISIBLE);
                mAuthenticationTwoTv.setVisibility(View.GONE);
            } else {
                mCertifiedTwoTv.setVisibility(View.GONE);
                mAuthenticationTwoTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Event({R.id.activity_identity_replace_tv, R.id.activity_identity_title_back_view, R.id.activity_identity_authentication_three_tv, R.id.activity_identity_authentication_two_tv, R.id.look_face_agreement})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_identity_replace_tv:
                showContinueDialog();

                break;
            case R.id.activity_identity_title_back_view:
                finish();
                break;
            case R.id.activity_identity_authentication_three_tv:
                //进入人脸认证
                FaceRecognitionAuthenticationActivity.start(this);

                break;
            case R.id.activity_identity_authentication_two_tv:
                //进入刷卡
                AuthCardActivity.start(this);

                break;

            // Opens WebPageActivity, passing the face privacy agreement's title and page address
            // as the "title" and "url" extras.
            case R.id.look_face_agreement:
                Intent intent = new Intent();
                intent.setClass(this, WebPageActivity.class);
                intent.putExtra("title", "人脸隐私协议");
                intent.putExtra("url", "http://mp.community.example/face_agreement.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onMessage(int status, String message, Object obj, int reqCode) {
        // status 1 with tag 10023: a non-null obj is the stored face image, and null means no
        // face is on record. status 2 is handled as a rejection whatever the tag.
        if (status == 1) {
            if (reqCode == GetFaceImage.request_code) {
                Log.d("str", "obj:" + obj);
                if (obj != null) {
                    mCertifiedThreeTv.setVisibility(View.VISIBLE);
                    mAuthenticationThreeTv.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mModifView.setVisibility(View.VISIBLE);
                    // The reply object must be a String, holding either an address or Base64 image
                    // data.
                    String faceImage = (String) obj;
                    // Address-like values are loaded asynchronously by the xUtils image loader;
                    // anything else is decoded here as Base64.
                    if (isHttpUrl(faceImage)) {
                        x.image().bind(mImageView, faceImage);
                    } else {
                        mImageView.setImageBitmap(base64ToBitmap(faceImage));
                    }
                } else {
                    mCertifiedThreeTv.setVisibility(View.GONE);
                    mAuthenticationThreeTv.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.GONE);
                    mModifView.setVisibility(View.GONE);
                }
            }
        } else if (status == 2) {
            //未通过审核
            showFaceRejectDialog("您的人脸认证未通过审核，请重新认证！");
            // Same not-certified layout as a null image, so the user can start face verification
            // again.
            mCertifiedThreeTv.setVisibility(View.GONE);
            mAuthenticationThreeTv.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mModifView.setVisibility(View.GONE);
        }

    }

    private void showFaceRejectDialog(String content) {
        View faceRejectView = LayoutInflater.from(this).inflate(R.layout.dialog_face_reject, null);
        TextView faceRejectTite = faceRejectView.findViewById(R.id.dialog_face_reject_title_tv);
        TextView contentTv = faceRejectView.findViewById(R.id.dialog_face_reject_content_tv);
        TextView sureTv = faceRejectView.findViewById(R.id.dialog_face_reject_sure_tv);
        TextView cancelView = faceRejectView.findViewById(R.id.dialog_face_reject_cancel);

        // As with the other dialog built here, it is shown first and then given its view and a
        // full-width, wrap-height window.
        Dialog faceRejectDialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        faceRejectDialog.show();
        faceRejectDialog.setContentView(faceRejectView);
        faceRejectDialog.setCanceledOnTouchOutside(false);
        faceRejectDialog.setCancelable(true);
        Window dialogWindow = faceRejectDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        faceRejectTite.setText("人脸认证失败");
        sureTv.setText("前往认证");
        contentTv.setText(content);
        //前往认证
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before FaceCaptureActivity starts so it is not left
                // behind the new screen.
                faceRejectDialog.dismiss();
                FaceCaptureActivity.start(IdentityAuthenticationActivity.this);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                faceRejectDialog.dismiss();
            }
        });

    }

    /**
     * Decodes with Base64.DEFAULT. Malformed Base64 throws IllegalArgumentException, while bytes
     * that are not an image make BitmapFactory return null, which leaves the image view empty.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The whole trimmed string must match: an optional http or https scheme, then lowercase
     * letters or digits followed by a dot (or a www prefix), then word characters and further
     * dot-separated parts, and an optional path whose segments exclude whitespace, commas,
     * semicolons and characters U+4E00 to U+9FA5.
     */
    private static boolean isHttpUrl(String urls) {
        boolean isurl = false;
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式

        Pattern pat = Pattern.compile(regex);//比对
        Matcher mat = pat.matcher(urls.trim());
        isurl = mat.matches();//判断是否匹配
        return isurl;
    }

    private void showContinueDialog() {
        // The positive slot carries the cancel label and its handler does nothing. The negative
        // slot carries the continue label and opens FaceCaptureActivity.
        new CommonDialog.Builder(IdentityAuthenticationActivity.this)
                .setMessage("您的人脸认证信息已审核通过，如再次认证，则需重新进行审核，是否继续进行该操作?")
                .setPositiveButton(R.string.cancel, new CommonDialog.OnPositiveBtnClickListener() {
                    @Override
                    public void onPositiveBtnClicked() {

                    }
                })
                .setNegativeButton(R.string.continues, new CommonDialog.OnNegativeBtnClickListener() {
                    @Override
                    public void onNegativeBtnClicked() {
                        //前往认证
                        FaceCaptureActivity.start(IdentityAuthenticationActivity.this);
                    }
                })
                .show();
    }
}
