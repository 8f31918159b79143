/*
 * Sends one-off calls to fixed HTTP endpoints: push-token registration, login and behavior logs, a
 * door-card permission sync, a one-step login phone check and a coupon QR fetch. Each call goes
 * through the inherited post or forGet, or straight to Http.client() for the card sync, and
 * returns before any response arrives. The only shared state is isReceiveNotice, which changes how
 * uploadPushToken treats a missing token or uid.
 */
package com.dramelia.android.smartcommunity.server.api.request;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dramelia.android.smartcommunity.ble.smallble.model.SmallBleBaseEntity;
import com.dramelia.android.smartcommunity.ble.smallble.model.SmallBleServerData;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.http.Http;
import com.dramelia.android.smartcommunity.server.http.HttpCallback;
import com.dramelia.android.smartcommunity.server.http.callbacks.JsonCallback;
import com.dramelia.android.smartcommunity.server.models.log.BehaviorLogInfo;
import com.dramelia.android.smartcommunity.server.models.log.DeviceType;
import com.dramelia.android.smartcommunity.server.models.log.LoginLogInfo;
import com.dramelia.android.smartcommunity.thread.Dispatcher;
import com.dramelia.android.smartcommunity.utils.DeviceUtil;
import com.dramelia.android.smartcommunity.utils.LoginManager;

import okhttp3.Headers;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WebApi extends BaseWebApi {
    /**
     * Starts as true. setIsReceiveNotice sets it, and uploadPushToken sets it back to true after
     * one bypassed upload.
     */
    private static boolean isReceiveNotice = true;
    private static final String TAG = "WebApiWebApi";

    public static void uploadPushToken() {
        JSONObject object = new JSONObject();
        try {
            // When the flag is true, a missing push token or uid cancels the upload. When it is
            // false, the upload goes ahead anyway and the flag is reset to true, so the bypass
            // covers only one call.
            if (isReceiveNotice) {
                if (TextUtils.isEmpty(LoginManager.getInstance().getPushToken())
                        || TextUtils.isEmpty(LoginManager.getInstance().getUid())) {
                    return;
                }
            } else {
                isReceiveNotice = true;
            }
            object.put("userId", LoginManager.getInstance().getUid());
            object.put("phone", LoginManager.getInstance().getPhone());
            object.put("pushToken", LoginManager.getInstance().getPushToken());
            object.put("mobilePhoneModel", Build.MODEL);
            object.put("versionName", AppUtils.getVersionName(AppUtils.getContext()));
            object.put("versionCode", String.valueOf(AppUtils.getVersionCode(AppUtils.getContext())));
            object.put("pushType", LoginManager.getInstance().getPushType());
            object.put("deviceId", AppUtils.getDeviceId(AppUtils.getContext()));
            // The response is only logged, and nothing is retried on failure.
            post("http://push.community.example/notification-service/api/addUserPushToken", object.toString(), new JsonCallback() {
                @Override
                public void onFailure(Exception e) {
                    AppUtils.log(TAG, "上传pushToken failure" + e.getMessage());
                }

                @Override
                public void onResponse(JSONObject json, Headers headers) {
                    AppUtils.log(TAG, "上传pushToken onSuccess-->" + json.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //　获取小区下面所有智能设备卡权限
    public static void getSmallBleDeviceAllCard(String communityCode, HttpCallback<SmallBleBaseEntity<SmallBleServerData>> callback) {
        // Builds a GET with dtype fixed at 5 and the community code appended as dcode, so code
        // "C01" ends the URL with &dcode=C01.
        Request request = new Request.Builder()
                .url("http://mp.community.example/door-service/door_batch/synch?dtype=5&dcode=" + communityCode)
                .build();
        Http.client().newCall(request).enqueue(callback);
    }

    /**
     * @Description: 上传自动登录、登录记录
     */
    public static void uploadLoginLog() {
        // Logs and returns when no user is logged in, so no log entry is sent.
        if (!LoginManager.getInstance().isLoggedIn()) {
            AppUtils.log("ad_sdk", "未登录");
            return;
        }
        LoginLogInfo info = new LoginLogInfo();
        // Long.parseLong throws NumberFormatException if the uid is not a decimal long, which ends
        // the method before any request is made.
        info.setUid(Long.parseLong(LoginManager.getInstance().getUid()));
        info.setDtype(String.valueOf(DeviceType.T_ANDROID));
        info.setLoginTime(System.currentTimeMillis());
        info.setOsMode(Build.DEVICE);
        info.setPhone(LoginManager.getInstance().getPhone());
        info.setOsVer(Build.VERSION.RELEASE);
        info.setSoftv(String.valueOf(AppUtils.getVersionCode(AppUtils.getContext())));
        info.setNetType(DeviceUtil.getNetworkOperatorName());
        // info.toString() is the request body, so its format decides what the server receives.
        // Failures are only printed.
        post("http://mp.community.example/mlog-service/applog/login", info.toString(), new JsonCallback() {

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
            }
        });
    }

    /**
     * @Description: 上传行为日志
     */
    public static void uploadBehaviorLog(final int type, final String info) {
        // The whole log build and post run on the dispatcher's HTTP thread, so the caller never
        // blocks. Unlike uploadLoginLog there is no login check, so a uid that fails
        // Long.parseLong throws on that thread.
        Dispatcher.runOnHttpThread(() -> {
            BehaviorLogInfo logInfo = new BehaviorLogInfo();
            logInfo.setUid(Long.parseLong(LoginManager.getInstance().getUid()));
            logInfo.setPhone(LoginManager.getInstance().getPhone());
            logInfo.setCreateTime(System.currentTimeMillis());
            logInfo.setType(type);
            logInfo.setInfo(info);
            // Both callbacks are empty, so success and failure are both ignored.
            post("http://mp.community.example/mlog-service/applog/active", logInfo.toString(), new JsonCallback() {


                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onResponse(JSONObject json, Headers headers) {
                }
            });
        });
    }
    /**
     * Posts the token as phoneKey with a fixed appVersion of 531. Any Throwable while building or
     * enqueuing the request is only logged.
     */
    public static void getSwitchPhoneNum(String token,JsonCallback callback){
        try {
            JSONObject object =new JSONObject();
            object.put("phoneKey",token);
            object.put("appVersion",531);
            String url = "http://mp.community.example/mobile-service/app/oneLoginCheck";
            Log.d(TAG, "request url:" + url);
            post(url,object.toString(),callback);
        }catch (Throwable e){
            Log.e(TAG, "run:phonenum() error" + e.getMessage());
        }
    }
    public static void getCouponCodeImg(String mCode,JsonCallback callback){
        try {
            // mCode is appended as the dpId query value, and the request goes out through forGet
            // as a plain GET.
            String url = "http://203.0.113.25:30026/luckyDraw/mer/createQr?dpId="+mCode;
            forGet(url,callback);
        }catch (Throwable e){
            Log.e(TAG, "run:phonenum() error" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Passing false makes the next uploadPushToken send even without a token or uid. Passing null
     * throws NullPointerException when the value is unboxed.
     */
    public static void setIsReceiveNotice(Boolean isReceiveNotice) {
        WebApi.isReceiveNotice = isReceiveNotice;
    }
}
