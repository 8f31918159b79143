/*
 * Base request for the mobile-service API. The constructor prefixes relative urls with
 * HTTP_URL_BASE and attaches JSON, device and login token headers. onSuccess first runs checkData;
 * if the body passes and its status is "1", the callback gets code 1 with the record id, otherwise
 * code 2 with the server message or 数据错误.
 */
package com.dramelia.android.smartcommunity.server;

import android.content.Intent;
import android.util.Log;

import com.dramelia.android.smartcommunity.server.models.BaseEntity;
import com.dramelia.android.smartcommunity.ui.LoginActivity;
import com.dramelia.android.smartcommunity.utils.GsonTools;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallback;
import com.solvirio.server.HttpClient;
import com.solvirio.tools.ToolsText;

/**
 * 服务器请求
 */
public class ServerApi extends HttpClient<String> {
    // 线上接口
    public final static String HTTP_URL_BASE = "https://mp.sample.example/mobile-service/";
    // 测试接口
    public static final String HTTP_URL_BASE_TEST = "http://203.0.113.10:30026/luckyDraw/";
    public static final String HTTP_URL_BASE_TEST_2 = "http://203.0.113.11:8096/devlogs-service/";
    
    public static final String HTTP_URL_BASE_TEST_INTEGRALMALL =  "http://manage.sample.example" +"/integralmall/#/?phone=";

    public ServerApi(final HttpCallback listener, String url, int sec) {
        // Absolute http or https urls pass through unchanged; for example, "user/info" becomes
        // HTTP_URL_BASE followed by "user/info".
        super(listener, url.startsWith("http://") || url.startsWith("https://") ? url : HTTP_URL_BASE + url, sec);
        params.addHeader("Content-Type", "application/json; encoding=utf-8");
        params.addHeader("Accept", "application/json");
        params.addHeader("device", SolvirioApplication.getDeviceID());
        params.addHeader("dtype", "1");
        // The token is read once, at construction, so a request built before login keeps the token
        // from that moment.
        params.addHeader("token", LoginManager.getInstance().getToken());
    }

    @Override
    public void onSuccess(String result) {
        // Marked complete before parsing, so the request counts as complete even if parsing fails.
        isComplete = true;
        if (checkData(result)) {
            BaseEntity responeInfo = GsonTools.getGson().fromJson(result, BaseEntity.class);
            if (isOKStatus(responeInfo.getStatus())) {
                // 处理成功
                callback.onMessage(1, responeInfo.getRecordId(), this.reqCode);
            } else {
                // 服务器返回错误
                showMessage(responeInfo.getMessage(), false);
                callback.onMessage(2, responeInfo.getMessage(), this.reqCode);
            }
        } else {
            callback.onMessage(2, "数据错误", this.reqCode);
        }
    }

    protected boolean checkData(String result) {
        // 收到数据如果是不对则不执行
            Log.d("http", "data:" + result);
        // Rejects empty bodies and any body that does not start with { or [, for example an HTML
        // page.
        if (ToolsText.isEmpty(result) || (!result.startsWith("{") && !result.startsWith("["))) {
            return false;
        }
        if (result.startsWith("{")) {
            // A body containing this quoted status sends a logged-in user to LoginActivity with
            // userFail set, and is rejected either way, so onSuccess reports 数据错误.
            if (result.contains("\"status\":\"69504\"")) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(SolvirioApplication.getApplication().getActivityLifeManager()
                            .getCurrentActivity(),LoginActivity.class);
                    intent.putExtra("userFail",true);
                    SolvirioApplication.getApplication().getActivityLifeManager().popToActivity(intent);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 判断 是否为 请求参数的 正确状态
     */
    protected boolean isOKStatus(String status) {
        // Case-insensitive comparison with "1"; a null status gives false.
        return "1".equalsIgnoreCase(status);
    }
}
