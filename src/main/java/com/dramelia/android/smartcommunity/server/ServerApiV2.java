/*
 * Parses each response into the type argument T declared by the subclass, for example class X
 * extends ServerApiV2<SomeEntity>. onSuccess runs checkData and reads T by reflection from the
 * subclass's generic superclass. It then rewrites a status 200 field into code 1, parses the body
 * with Gson, passes the entity to onData and forwards code, msg and data through message. message
 * prefers the HttpCallbackV2 given to the second constructor and otherwise uses the plain
 * HttpCallback. Server messages are shown according to msgType unless setShowMessage(false) was
 * called.
 */
package com.dramelia.android.smartcommunity.server;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.internal.$Gson$Types;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.ErrorBaseInfo;
import com.dramelia.android.smartcommunity.ui.LoginActivity;
import com.dramelia.android.smartcommunity.utils.GsonTools;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallback;
import com.solvirio.server.HttpCallbackV2;
import com.solvirio.server.HttpClient;
import com.solvirio.tools.ToolsText;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 服务器请求
 * <p>
 * 返回数据按子类声明的泛型 T 解析，结果通过 onData 及回调传出
 */
public class ServerApiV2<T extends BaseEntityV2> extends HttpClient<String> {
    public final static String HTTP_URL_BASE = "https://mp.sample.example/mobile-service/";

    // 控制 是否显示来自 服务器的 message信息
    private boolean showMessage = true;
    private HttpCallbackV2 callbackV2;

    public ServerApiV2(HttpCallback listener, String url, int sec) {
        super(listener, url.startsWith("http://") || url.startsWith("https://") ? url : HTTP_URL_BASE + url, sec);
        params.addHeader("Content-Type", "application/json; encoding=utf-8");
        params.addHeader("Accept", "application/json");
        params.addHeader("device", SolvirioApplication.getDeviceID());
        params.addHeader("dtype", "1");
        // Only this constructor, which takes a plain HttpCallback, sends the USER-AGENT header.
        params.addHeader("USER-AGENT", "android");
        params.addHeader("token", LoginManager.getInstance().getToken());
    }

    public ServerApiV2(HttpCallbackV2 listener, String url, int sec) {
        super(listener, url.startsWith("http://") || url.startsWith("https://") ? url : HTTP_URL_BASE + url, sec);
        // Keeping the V2 listener lets message pass the parsed data object, which the plain
        // callback cannot receive.
        callbackV2 = listener;
        params.addHeader("Content-Type", "application/json; encoding=utf-8");
        params.addHeader("Accept", "application/json");
        params.addHeader("device", SolvirioApplication.getDeviceID());
        params.addHeader("dtype", "1");
        params.addHeader("token", LoginManager.getInstance().getToken());
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    @Override
    public void onSuccess(String result) {
        Log.d("onSuccess", "result:" + result);
        isComplete = true;
        String errCode = checkData(result);
        // A non-empty error from checkData goes to the callback as code 2 with null data, and
        // parsing is skipped.
        if (!TextUtils.isEmpty(errCode)) {
            message(2, errCode, null, reqCode);
            return;
        }
        // This throws for a class with no type argument on its superclass; it sits outside the
        // try, so the catch below does not handle it.
        Type type = getSuperclassTypeParameter(getClass());
        try {
            String data =result;
            // Example: {"status":200,"msg":"ok"} becomes {"code":1,"msg":"ok"}, so BaseEntityV2
            // reads code 1. A status that ends the object without a trailing comma is not
            // rewritten.
            if (data.contains("\"status\":200,")){
                data= data.replace("\"status\":200","\"code\":1");
            }
            BaseEntityV2 responeInfo = GsonTools.getGson().fromJson(data, type);
            onData((T) responeInfo);
            message(responeInfo.getCode(), responeInfo.getMsg(), responeInfo.getData(), reqCode);
            // A msgType other than 1 or 2 shows nothing.
            if (showMessage) {
                switch (responeInfo.getMsgType()) {
                    case 1: // 展示 普通消息 类似 一般性提示
                        showMessage(responeInfo.getMsg(), false);
                        break;
                    case 2: // 展示 消息  类似 警告
                        showMessage(responeInfo.getMsg(), true);
                        break;
                }
            }

        } catch (Exception e) {
            // A failure while parsing or casting, or an exception thrown by onData or the
            // callback, reports code 2 and shows the internal-error notice.
            e.printStackTrace();
            message(2, "服务器内部错误", null, reqCode);
            showMessage("服务器内部错误", false);
        }
    }

    /**
     * Returns false only when neither callback is set; the plain callback never receives data.
     */
    protected boolean message(int code, String msg, Object data, int reqCode) {
        if (callbackV2 != null) {
            callbackV2.onMessage(code, msg, data, reqCode);
        } else if (callback != null) {
            callback.onMessage(code, msg, reqCode);
        } else {
            return false;
        }
        return true;
    }

    protected String checkData(String result) {
        // 收到数据如果是不对则不执行
        Log.d("http", "data:" + result);
        if (ToolsText.isEmpty(result) || (!result.startsWith("{") && !result.startsWith("["))) {
            return "数据异常";
        }
        if (result.startsWith("{")) {
            // Sends a logged-in user to LoginActivity with userFail set, and returns 登录失效 whether
            // or not the user is logged in.
            if (result.contains("\"status\":\"69504\"")) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(SolvirioApplication.getApplication().getActivityLifeManager()
                            .getCurrentActivity(), LoginActivity.class);
                    intent.putExtra("userFail", true);
                    SolvirioApplication.getApplication().getActivityLifeManager().popToActivity(intent);
                }
                return "登录失效";
            } else if (result.startsWith("{\"status\"")) {
                try {
                    ErrorBaseInfo errorBaseInfo = GsonTools.getGson().fromJson(result, ErrorBaseInfo.class);
                    if (errorBaseInfo.getStatus().equals("200")) {
                        return "";
                    } else {
                        return errorBaseInfo.getMsg();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "数据处理异常";
            }
        }
        return "";
    }

    /**
     * 重写此方法获取解析后的数据
     */
    public void onData(T entity) {

    }

    /**
     * Uses the first type argument of the immediate superclass only. For class A extends
     * ServerApiV2<E> it returns E in Gson's canonical form; if the direct superclass is not
     * parameterized, it throws.
     */
    private static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }
}
