/*
 * Keeps the signed-in user's session in one lazily created instance, seeded from SharedPreferences
 * and refreshed by logging in to the server. login posts either a password JSON body or form
 * fields with an optional code. The response goes to loginUser, which checks the result code,
 * stores user data, starts MQTT, and reports device info. Without network, the last saved response
 * is replayed instead, or the login screen opens. The static isLogining flag blocks overlapping
 * attempts. The success and error paths post GEvent(2) and stamp lastLoginTime, which drives the
 * five-minute refresh check.
 */
package com.dramelia.android.smartcommunity.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.dramelia.android.smartcommunity.common.App;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.common.simple.SimpleCallback;
import com.dramelia.android.smartcommunity.server.api.SendActiveInfoApi;
import com.dramelia.android.smartcommunity.server.api.UploadPhoneSysApi;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.server.models.LoginObject;
import com.dramelia.android.smartcommunity.server.models.TestModel;
import com.dramelia.android.smartcommunity.thread.Dispatcher;
import com.dramelia.android.smartcommunity.ui.LoginActivity;
import com.dramelia.emqtt.MqttManager;
import com.dramelia.emqtt.entity.DeviceInfo;
import com.dramelia.emqtt.interfaces.OnRecvMqttMessageListener;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.ServerOrigin;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录逻辑处理
 */
public class LoginManager {
    /**
     * 登录的心跳间隔，大于这个间隔，用户再打开页面则自动重新登录
     */
    private static final int LOGIN_HEART_BEAT_INTERVAL = 1000 * 60 * 5;
    /**
     * Wait of five seconds before retrying a login that failed with a connection or host-lookup
     * error.
     */
    private static final int LOGIN_RETRY_DELAY = 1000 * 5;

    private static LoginManager loginManager;
    /**
     * Set true when login starts. It is cleared in loginUser, in onError, or offline when no
     * cached response exists; while it is true, login returns at once.
     */
    private static boolean isLogining;

    private final SharedPreferences sharedPreferences = SolvirioApplication.getApplication().getSharedPreferences();

    /**
     * Non-null means logged in. It is set only in saveUserInfo and nulled in clearLogin.
     */
    private LoginObject loginObject;
    private String phone;//用户手机号
    private String token;
    private String userName;//昵称
    private String uid;
    private String pushToken;
    private int pushType;
    /**
     * Stamped after every server reply or error, including failures, so refreshes are spaced even
     * when login keeps failing.
     */
    private long lastLoginTime;

    /**
     * Restores saved values. A missing nickname becomes "未登录" and other missing values become
     * empty strings.
     */
    private LoginManager() {
        phone = sharedPreferences.getString("key_user_phone", "");
        token = sharedPreferences.getString("key_token", "");
        userName = sharedPreferences.getString("key_uname", "未登录");
        uid = sharedPreferences.getString("key_user_id", "");
    }

    /**
     * Created on first call and reused afterwards, so all callers share the session fields.
     */
    public static LoginManager getInstance() {
        if (loginManager == null)
            loginManager = new LoginManager();
        return loginManager;
    }

    public void refreshLoginIfNeeded() {
        // A null loginObject always triggers a login. Otherwise the check is elapsed time: last
        // attempt six minutes ago gives 360000 > 300000 and relogs, while four minutes ago does
        // nothing.
        if (loginObject == null || System.currentTimeMillis() - lastLoginTime > LOGIN_HEART_BEAT_INTERVAL) {
            autoLogin(false);
        }
    }

    /**
     * 是否登录上了
     *
     * @return true是已登录，false是未登录
     */
    public boolean isLoggedIn() {
        return loginObject != null;
    }

    public String getLoginCode() {
        return loginObject == null ? "" : loginObject.getCode();
    }

    /**
     * Call only while isLoggedIn() is true, because loginObject is dereferenced.
     */
    public void setLoginCode(String code) {
        loginObject.setCode(code);
    }

    public boolean isLogining() {
        return isLogining;
    }

    /**
     * The phone stays in memory and preferences. With the token gone, a later autoLogin posts
     * GEvent(2) instead of calling login.
     */
    public void clearLogin() {
        // 登录相关
        loginObject = null;
        token = null;
        userName = null;
        uid = null;
        sharedPreferences.edit().remove("key_token").apply();
        sharedPreferences.edit().remove("key_uname").apply();
        sharedPreferences.edit().remove("key_user_id").apply();
        CommunityManager.getInstance().clearData();
        BLEManager.getInstance().clearData();

        WebApi.setIsReceiveNotice(false);

        WebApi.uploadPushToken();
    }

    public void autoLogin(boolean isSpace) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(token)) // 自动登录至少需要手机号和Token
            EventBus.getDefault().post(new GEvent(2));
        else
            login(phone, null, false, isSpace); // 验证码可以为空
    }

    /**
     * code is the password when isPwdLogin is true, and otherwise an optional verification code. A
     * call made while another login runs is dropped silently.
     */
    public void login(final String phone, final String code, boolean isPwdLogin, final boolean isSpace) {
        if (isLogining) {
            return;
        }

        this.phone = phone;
        isLogining = true; // 标识登录正在进行

        RequestParams params = new RequestParams();
        params.setReadTimeout(10000);
        params.addHeader("Content-Type", "application/json; encoding=utf-8");
        params.addHeader("Accept", "application/json");
        params.addHeader("device", SolvirioApplication.getDeviceID());
        params.addHeader("dtype", "1");
        // The token may be empty on a first login and is sent as-is.
        params.addHeader("token", token);

        if (isPwdLogin) {
            params.setUri("https://service.example/mobile-service/app/pwdLoginSubmit");
            JSONObject obj = new JSONObject();
            try {
                obj.put("phone", phone);
                obj.put("device", SolvirioApplication.getDeviceID());
                obj.put("dtype", "1");
                obj.put("pwd", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.setHeader("ContentType", "application/json");
            params.setBodyContent(obj.toString());
        } else {
            params.setUri("https://service.example/mobile-service/app/loginSubmitv2");
            params.addBodyParameter("phone", phone);
            params.addBodyParameter("device", SolvirioApplication.getDeviceID());
            params.addBodyParameter("dtype", "1");
            if (!TextUtils.isEmpty(code)) // 默认验证码为空
                params.addBodyParameter("code", code);
        }
        if (!TextUtils.isEmpty(token))
            params.addBodyParameter("token", token);
        params.addBodyParameter("appv", SolvirioApplication.versionCode + "");
        params.setUri(ServerOrigin.apply(params.getUri()));

        if (NetworkHelper.isNetworkConnected(AppUtils.getContext())) {
            x.http().post(params, new SimpleCallback() {
                @Override
                public void onSuccess(String result) {
                    AppUtils.log("app_http", "登录成功");
                    // The raw response is saved on a background thread so the offline branch below
                    // can replay it.
                    Dispatcher.runOnCommonThread(() -> StorageUtils.getInstance().saveAllData(result, StorageUtils.CACHE_LOGIN_DATA_FILE_PATH));
                    loginUser(isSpace, result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    isLogining = false;
                    EventBus.getDefault().post(new GEvent(2));
                    lastLoginTime = System.currentTimeMillis(); // 登录失败直接更新时间
                    // isLogining is cleared first so the guard does not drop this retry with the
                    // same arguments, which waits LOGIN_RETRY_DELAY so an unreachable server is not
                    // asked again at once.
                    if (ex instanceof ConnectException | ex instanceof UnknownHostException) { //当前网络请求连接异常，重新触发登录
                        AppUtils.log("app_http", "网络请求连接异常，重新触发登录");
                        Dispatcher.delayRunOnUiThread(() -> login(phone, code, isPwdLogin, isSpace), LOGIN_RETRY_DELAY);
                    } else {
                        Toast.makeText(SolvirioApplication.getApplication(), "出现错误了!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // The cached response is replayed with isSpace false, so the login-log and push-token
            // uploads are skipped.
            String cacheLogin = StorageUtils.getInstance().getFileData(StorageUtils.CACHE_LOGIN_DATA_FILE_PATH);

            if (null != cacheLogin && !"".equals(cacheLogin)) {
                loginUser(false, cacheLogin);
            } else {
                isLogining = false;
                LoginActivity.start(AppUtils.getContext());
            }
        }
    }

    private void loginUser(boolean isSpace, String result) {
        LoginObject data = GsonTools.getGson().fromJson(result, LoginObject.class);
        // Cleared before the code is checked, so any outcome allows the next login. Codes other
        // than 01, 03 and 04 leave loginObject as it was.
        isLogining = false;
        // 01、03、04 视为登录成功，02 验证失败，其余提示服务端消息
        if ("01".equals(data.getCode())
                || "03".equals(data.getCode())
                || "04".equals(data.getCode())) {

            // Must come before initMqttConnect, which reads the uid stored here and the current
            // community after setCmutyList has run.
            saveUserInfo(data, phone); // 保存数据，包括手机号，用户名, Token
            // 初始化MQTT连接
            initMqttConnect(phone);
            toSendActiveInfo(); // 处理APP激活信息上报
            // 上传设备厂商、型号、系统版本号和设备Token
            String deviceToken = SolvirioApplication.getApplication().getDeviceToken();
            new UploadPhoneSysApi((code, message, response, extra) -> {
                AppUtils.log("UploadPhoneSysApi", "上传设备信息和token成功：" + deviceToken);
            }, Build.MANUFACTURER, Build.MODEL, android.os.Build.VERSION.RELEASE, deviceToken).toServer();
            /**
             * 重新登录成功之后，主动调用一次
             */
            if (isSpace) {
                WebApi.uploadLoginLog();
                WebApi.uploadPushToken();
            }
        } else if ("02".equals(data.getCode())) {
            //验证失败 重新跳转到登录页面
            Intent intent = new Intent(SolvirioApplication.getApplication().getActivityLifeManager().getCurrentActivity(), LoginActivity.class);
            // Tells LoginActivity it was opened because verification failed.
            intent.putExtra("userFail", true);
            SolvirioApplication.getApplication().getActivityLifeManager().popToActivity(intent);
        } else {
            App.getApplication().showMessage(data.getMsg(), false);
        }
        EventBus.getDefault().post(new GEvent(2));
        lastLoginTime = System.currentTimeMillis();
    }

    /**
     * Copies the response into the fields and writes phone, nickname, uid and token to preferences
     * for the constructor and autoLogin to read back.
     */
    private void saveUserInfo(LoginObject data, String phone) {
        this.loginObject = data;
        this.phone = phone;
        this.userName = this.loginObject.getUname();
        this.uid = this.loginObject.getUid();
        this.token = this.loginObject.getToken();

        sharedPreferences.edit().putString("key_user_phone", this.phone).apply();
        sharedPreferences.edit().putString("key_uname", this.userName).apply();
        sharedPreferences.edit().putString("key_user_id", this.uid).apply();
        sharedPreferences.edit().putString("key_token", this.token).apply();
        CommunityManager.getInstance().setCmutyList(this.loginObject.getCmutys());
        // Tags crash reports with the phone number.
        CrashReport.setUserId(phone);
    }

    /**
     * APP激活上报接口
     */
    private void toSendActiveInfo() {
        // Runs on the common thread; the result is only logged.
        Dispatcher.runOnCommonThread(() -> {
            new SendActiveInfoApi((code, message, response, extra) -> {
                AppUtils.log("ad_sdk", "日活上报：" + code + "_" + message);
            }).toServer();
        });
    }

    /**
     * DeviceInfo is built once per login and published with type 1 on every connect. Each received
     * message is parsed into TestModel and handed to MessageCenter.
     */
    private void initMqttConnect(final String phone) {
        final DeviceInfo info = new DeviceInfo(phone, AppUtils.getVersionName(AppUtils.getContext()),
                AppUtils.getSerialNumber(), Build.MODEL, "Android" + Build.VERSION.RELEASE,
                String.valueOf(IntenetUtil.getNetworkState(AppUtils.getContext())), uid);
        // Assumes a current community exists; its id is set before init.
        MqttManager.getInstance().setOperateId(String.valueOf(CommunityManager.getInstance().getCurrentCmuty().getCmutyId()));
        MqttManager.getInstance().init(AppUtils.getContext(), phone, new OnRecvMqttMessageListener() {
            @Override
            public void onConnected() {
                MqttManager.getInstance().publish(1, info);
            }

            @Override
            public void onRecvMessage(String message) {
                MessageCenter.messageProcessing(com.alibaba.fastjson.JSONObject.parseObject(message, TestModel.class));
            }
        });
    }


    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public LoginObject getLoginObject() {
        return loginObject;
    }

    public String getUserName() {
        return userName;
    }

    public String getUid() {
        return uid;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * pushToken and pushType live only in memory and are not written to preferences.
     */
    public void setPushToken(String token) {
        this.pushToken = token;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }
}
