/*
 * Shows a visitor's door-open request that arrived as a push, built from a CallOutListInfo passed
 * in the intent. The device code and push id are sent through CallOpendDoorRefuseApi with action 1
 * when the user opens, 2 when they refuse, and 3 when they dismiss with the arrow or back. Result
 * dialogs close themselves after three seconds and finish the screen. onStop records the push id
 * in shared preferences, and initView reads that record to treat a push as already shown.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.api.CallOpendDoorRefuseApi;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.server.models.log.BehaviorType;
import com.dramelia.android.smartcommunity.server.models.CallOutListInfo;
import com.dramelia.android.smartcommunity.view.CircleImageView;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallbackV2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_umpush)
public class UMPushActivity extends Activity {
    @ViewInject(R.id.activity_umpush_img_tv)
    private CircleImageView mCircleImageView;

    @ViewInject(R.id.activity_umpush_community_name_tv)
    private TextView mCmmunityNameTv;

    @ViewInject(R.id.activity_umpush_unit_name_tv)
    private TextView mUnitNameTv;


    /**
     * Push payload from the "CallOutListInfo" extra; when absent, the fields copied from it stay
     * null.
     */
    private CallOutListInfo mCallOutListInfo;
    private String mDeviceId;
    private String cmutyName;
    private String strict;
    private String pushId;
    private String picUrl;
    /**
     * Send time as a millisecond timestamp string; while empty, initView skips the expiry check.
     */
    private String sendTime="";
    /**
     * Set only by the open button; the request callback shows a result dialog only when this is
     * true.
     */
    private boolean isOpenDoor=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }


    private void initData() {
        Intent intent = getIntent();
        mCallOutListInfo = (CallOutListInfo) intent.getSerializableExtra("CallOutListInfo");
        Log.i("initData", "mCallOutListInfo:" + mCallOutListInfo);
        if (mCallOutListInfo != null) {
            mDeviceId = mCallOutListInfo.getDcode();
            picUrl=mCallOutListInfo.getPicUrl();
            cmutyName=mCallOutListInfo.getCmutyName();
            strict=mCallOutListInfo.getStrict();
            pushId=mCallOutListInfo.getId();
        }

        // The behaviour log is uploaded whether or not the extra was present.
        WebApi.uploadBehaviorLog(BehaviorType.VISITOR_OPEN, "");
    }


    private void initView() {
        // xUtils loads the picture at picUrl into the round image view.
        x.image().bind(mCircleImageView, picUrl);
        mCmmunityNameTv.setText(cmutyName);
        mUnitNameTv.setText(strict + "开门请求");

        Log.d("sendTime11",sendTime+"");
        if (!TextUtils.isEmpty(sendTime)) {
            // Elapsed time since sending, in milliseconds. For example, 3,600,001 ms exceeds the
            // one-hour limit of 3,600,000 ms, so dialog type 4 is shown. A stored "pushId" +
            // pushId flag gives the same result at any age.
            long currentTime = System.currentTimeMillis() - Long.parseLong(sendTime);
            Log.d("sendTime", currentTime + ",push:" + SolvirioApplication.getApplication().getSharedPreferences().getBoolean("pushId" + pushId, false));
            if (currentTime > 60 * 60 * 1000 || SolvirioApplication.getApplication().getSharedPreferences().getBoolean("pushId" + pushId, false)) {

                //超过1小时的过期消息 或者已展示过的推送
                pushOpenDoorDialog(4);
            }


        }
    }


    @Event({R.id.activity_umpush_oepn_view, R.id.activity_umpush_refuse_view, R.id.activity_umpush_right_arrow_iv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_umpush_oepn_view:
                // Set before the request so the callback knows to show the outcome.
                isOpenDoor=true;
                callOpenDoorRefuse(1);
                break;
            case R.id.activity_umpush_refuse_view:
                callOpenDoorRefuse(2);
                // The refusal dialog appears at once, without waiting for the server reply.
                pushOpenDoorDialog(3);
                break;
            case R.id.activity_umpush_right_arrow_iv:
                // Arrow dismissal sends action 3 and finishes immediately; its callback only logs
                // the code.
                CallOpendDoorRefuseApi callOpendDoorRefuseApi = new CallOpendDoorRefuseApi(mDeviceId, pushId, 3, new HttpCallbackV2() {
                    @Override
                    public void onMessage(int code, String message, Object value, int reqCode) {
                        AppUtils.log("code", "code:" + code);
                    }
                });
                callOpendDoorRefuseApi.toServer();
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Sends the given action for this device and push. The callback shows a dialog only for an
     * open request, as noted inside it.
     */
    private void callOpenDoorRefuse(int action) {
        CallOpendDoorRefuseApi callOpendDoorRefuseApi = new CallOpendDoorRefuseApi(mDeviceId, pushId, action, new HttpCallbackV2() {
            @Override
            public void onMessage(int code, String message, Object value, int reqCode) {
                Log.d("code", "code:" + code);
                // Only an open request shows a result dialog, and only while the screen is open:
                // server code 1 means success, any other code means failure.
                if (isOpenDoor && !isFinishing()) {
                    if (code == 1) {
                        pushOpenDoorDialog(1);
                    } else {
                        pushOpenDoorDialog(2);
                    }
                }
            }
        });

        callOpendDoorRefuseApi.toServer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Writes a per-push key, for example "pushId42" for push id 42, on every stop. initView
        // reads this key to treat the same push as already shown.
        SolvirioApplication.getApplication().getSharedPreferences().edit().putBoolean("pushId" + pushId, true).apply();
      }

    @Override
    public void onBackPressed() {

        // Back behaves like the arrow: it sends action 3 and finishes, without calling super.
        CallOpendDoorRefuseApi callOpendDoorRefuseApi = new CallOpendDoorRefuseApi(mDeviceId, pushId, 3, new HttpCallbackV2() {
            @Override
            public void onMessage(int code, String message, Object value, int reqCode) {
                Log.d("code", "code:" + code);

            }
        });

        callOpendDoorRefuseApi.toServer();
        finish();
    }


    /**
     * 推送开门弹窗
     */
    private void pushOpenDoorDialog(int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_push_open_door, null);

        TextView contentView = view.findViewById(R.id.dialog_push_open_door_text_view);
        ImageView contentImg=view.findViewById(R.id.dialog_push_open_door_image_view);
        TextView bottomView=view.findViewById(R.id.dialog_push_open_door_bottom_view);


        final Dialog pushOpenDoorDialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        // Window attributes are set after show so the full-width, wrap-height size applies to the
        // shown window.
        pushOpenDoorDialog.show();
        pushOpenDoorDialog.setContentView(view);

        pushOpenDoorDialog.setCanceledOnTouchOutside(false);
        pushOpenDoorDialog.setCancelable(false);
        Window dialogWindow = pushOpenDoorDialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);


        switch (type){
            case 1:
                contentView.setText("开门成功");
                contentImg.setImageResource(R.mipmap.ic_push_open_sussce);
                bottomView.setText("系统将自动返回到首页");
                break;
            case 2:
                contentView.setText("开门失败");
                contentImg.setImageResource(R.mipmap.ic_push_oepn_door_fail);
                bottomView.setText("系统将自动返回到首页，请点击门锁进行开门");
                break;
            case 3:
                contentView.setText("已拒绝");
                contentImg.setImageResource(R.mipmap.ic_push_oepn_door_fail);
                bottomView.setText("系统将自动返回到首页");
                break;
            case 4:
                contentView.setText("消息已过期");
                contentImg.setImageResource(R.mipmap.ic_push_oepn_door_fail);
                bottomView.setText("系统将自动返回到首页");
                break;
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (pushOpenDoorDialog != null) {
                    pushOpenDoorDialog.dismiss();
                    UMPushActivity.this.finish();
                }
            }
        }, 3000);
    }


}
