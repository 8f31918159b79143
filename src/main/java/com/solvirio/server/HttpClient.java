/*
 * Base for xUtils HTTP requests, with this object acting as the xUtils callback: a subclass fills
 * params and any {name} URL placeholders, then toServer sends a GET, and post is also available.
 * Before sending, the application version code is added and placeholders are substituted into the
 * URL. Failures are mapped to NETWORK_ERROR or HTTP_ERROR and delivered to whichever of the two
 * callback kinds was given. isComplete is cleared on send and set by every xUtils outcome, and
 * onFinished dismisses the shared loading dialog.
 */
package com.solvirio.server;

import android.content.DialogInterface;
import android.util.Log;

import com.solvirio.SolvirioApplication;
import com.solvirio.tools.ToolsText;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 基类
 */
public class HttpClient<T> implements Callback.CommonCallback<T> {


    private static final String TAG = "HttpClient";

    protected RequestParams params;

    private String httpRequestUrl;

    /**
     * 请求是否已结束
     */
    protected boolean isComplete = false;
    /**
     * 是否能取消接口。默认为false
     */
    private boolean isCanCancelable = false;

    /**
     * Which of callback and callback2 is set depends on the constructor used; error reporting
     * checks each for null.
     */
    protected HttpCallback callback;
    protected HttpCallbackV2 callback2;

    protected int reqCode;

    protected Callback.Cancelable cancelable;

    public HttpClient(HttpCallback callback, String httpRequestUrl, int reqCode) {
        this.httpRequestUrl = httpRequestUrl;
        this.reqCode = reqCode;
        this.callback = callback;
        params = new RequestParams();
        params.setCacheMaxAge(0);
        // 30 * 1000 milliseconds gives a 30-second connect timeout.
        params.setConnectTimeout(30 * 1000); // 默认超时
    }

    public HttpClient(HttpCallbackV2 callback2, String httpRequestUrl, int reqCode) {
        this.httpRequestUrl = httpRequestUrl;
        this.reqCode = reqCode;
        this.callback2 = callback2;
        params = new RequestParams();
        params.setCacheMaxAge(0);
        params.setConnectTimeout(30 * 1000); // 默认超时
    }

    /**
     * 只需要调用此方法，提交接口
     * <p/>
     * 实现类中，应该在此之前 做好所有的 传参 动作
     */
    public void toServer() {
        get();
    }

    /**
     * Maps brace-wrapped placeholder keys to their values; the map is created on the first
     * accepted pair.
     */
    private Map<String, String> urlParams;

    /**
     * 设置url中的参数值
     *
     * @param key
     * @param value
     */
    protected void setUrlParams(String key, Object value) {
        setUrlParams(key, String.valueOf(value));
    }

    protected void setUrlParams(String key, String value) {
        // Empty keys or values are dropped, so their placeholder stays in the URL unchanged.
        if (ToolsText.isEmpty(key) || ToolsText.isEmpty(value)) {
            return;
        }
        if (urlParams == null) {
            urlParams = new HashMap<>();
        }
        // Wrapped in braces so it matches the placeholder literally; for example, key id becomes
        // {id}.
        key = "{" + key + "}";
        urlParams.put(key, value);
    }

    private void buindUrl() {
        StringBuilder requestUrl = new StringBuilder(httpRequestUrl);
        if (urlParams != null) {
            // Only the first occurrence of each placeholder is replaced; for example,
            // user/{id}/info with id set to 42 yields user/42/info.
            for (String key : urlParams.keySet()) {
                if (httpRequestUrl.contains(key)) {
                    int i = requestUrl.indexOf(key);
                    requestUrl.replace(i, i + key.length(),
                            urlParams.get(key));
                }
            }
        }
        // The substituted URL passes through ServerOrigin.apply before it becomes the request URI.
        params.setUri(ServerOrigin.apply(requestUrl.toString()));
    }

    protected void post() {
        Log.d("HttpClient-->post()", "-->params:" + params.toString()
                + " ,versionCode" + ":" + SolvirioApplication.versionCode);
        // Cleared before sending so that isComplete describes this request until xUtils reports an
        // outcome.
        isComplete = false;
        params.addBodyParameter("", SolvirioApplication.versionCode + "");
        buindUrl();
        // The returned handle is kept for cancelApi and for the loading dialog's cancel listener.
        cancelable = x.http().post(params, this);
    }

    protected void get() {
        Log.d("HttpClient-->get()", "-->params" + params.toString());
        isComplete = false;
        params.addQueryStringParameter("", SolvirioApplication.versionCode + "");
        buindUrl();
        cancelable = x.http().get(params, this);
    }

    public void cancelApi() {
        // Does nothing unless isCanCancelable is true and a request has already been sent.
        if (isCanCancelable && cancelable != null) {
            this.cancelable.cancel();
        }
    }

    @Override
    public void onSuccess(T result) {
        // The base class only marks completion here and notifies no callback.
        isComplete = true;
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        ex.printStackTrace();
        Log.d("HttpClient-->onError", "-->Throwable" + ex);
        // Set before notifying, so a callback that checks isComplete, such as HttpClientBatch,
        // already sees this request as done.
        isComplete = true;
        // Connection refusal and an unresolved host map to NETWORK_ERROR; every other failure,
        // timeouts included, maps to HTTP_ERROR.
        if (ex instanceof ConnectException | ex instanceof UnknownHostException) {
            if (callback != null) {
                callback.onMessage(HttpCallback.NETWORK_ERROR, "", reqCode);
            }
            if (callback2 != null) {
                callback2.onMessage(HttpCallback.NETWORK_ERROR, null, "", reqCode);
            }
        } else {
            String message = "";
            if (ex instanceof SocketTimeoutException | ex instanceof TimeoutException) {
                message = "";
            }
            if (callback != null) {
                callback.onMessage(HttpCallback.HTTP_ERROR, message, reqCode);
            }
            if (callback2 != null) {
                callback2.onMessage(HttpCallbackV2.HTTP_ERROR, message, message, reqCode);
            }
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        isComplete = true;
    }

    @Override
    public void onFinished() {
        // xUtils calls onFinished after success, error or cancellation, so the loading dialog is
        // dismissed on every outcome.
        isComplete = true;
        hideLoading();
    }

    /**
     * 显示 信息
     *
     * @param datas
     * @param isLong
     */
    protected void showMessage(String datas, boolean isLong) {
        SolvirioApplication.getApplication().showMessage(datas, isLong);
    }

    /**
     * 显示 对话框
     *
     * @param message
     */
    protected void showLoading(String message) {
        SolvirioApplication.getApplication().showLoadingDialog(message, getCancelListener());
    }

    private DialogInterface.OnCancelListener getCancelListener() {
        // Returns null when cancellation is disabled, so the dialog then gets no cancel listener.
        return isCanCancelable ? new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                }
            }
        } : null;
    }

    /**
     * 隐藏 对话框
     */
    protected void hideLoading() {
        SolvirioApplication.getApplication().dismissLoadingDialog();
    }

    public boolean isThisReqCode(int reqCode) {
        // Compares against the request code given at construction.
        return reqCode == this.reqCode;
    }

    public Callback.Cancelable getCancelable() {
        return cancelable;
    }

    public boolean isComplete() {
        return isComplete;
    }
}
