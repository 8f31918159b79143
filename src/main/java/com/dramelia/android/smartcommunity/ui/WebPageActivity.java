package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.DownloadIntentService;
import com.dramelia.android.smartcommunity.server.ServerApi;
import com.dramelia.android.smartcommunity.utils.ActivityHeaderBarTools;
import com.dramelia.android.smartcommunity.utils.IntenetUtil;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.SolvirioApplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_webpage)
public class WebPageActivity extends Activity {

    /**
     * Stays true unless the four-argument start passes false, because onCreate reads the extra
     * with a default of true. While true, onCreate installs a WebViewClient that keeps link
     * navigation inside this WebView.
     */
    boolean isClient = true;
    @ViewInject(R.id.webview)
    WebView mwebview;
    @ViewInject(R.id.right_txt)
    TextView right_txt;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Passing false leaves the WebView without a WebViewClient, so link clicks get the WebView's
     * default handling instead of loading in place.
     */
    public static void start(Context context, String title, String url, boolean isClient) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isClient", isClient);
        context.startActivity(intent);
    }

    /**
     * 1：积分商城，2：用户协议，3：隐私协议
     * @param context
     * @param type
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, WebPageActivity.class);
        String title = "";
        String url = "";
        if(type == 1){
            // Type 1 builds the URL by appending the logged-in user's phone from LoginManager to
            // the base address in ServerApi. Types 2 and 3 use fixed addresses.
            url = ServerApi.HTTP_URL_BASE_TEST_INTEGRALMALL + LoginManager.getInstance().getPhone();// 测试的
            title = "积分商城";
        }else if(type == 2){
            title = "用户协议";
            url = "http://agreements.example/mobile-service/protocol.html";
        }else if(type == 3){
            title = "隐私协议";
            url = "http://agreements.example/privacy_agreement.html";
        }

        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (getIntent() != null) {
            isClient = getIntent().getBooleanExtra("isClient",true);
        }
        ActivityHeaderBarTools.setHeaderBar(this, title, ActivityHeaderBarTools.HeaderBarButtonType.BACK, ActivityHeaderBarTools.HeaderBarButtonType.HIDE);
        // Only a title containing 积分 gets the contact button. Type 1 of start sets such a title,
        // so the points mall page shows a button that opens the dialer with a fixed number.
        if (title.contains("积分")) {
            right_txt.setVisibility(View.VISIBLE);
            right_txt.setText("联系客服");
            right_txt.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
        }
        WebSettings settings = mwebview.getSettings();
        settings.setJavaScriptEnabled(true);// 设置执行JS脚本
        settings.setAppCacheEnabled(false);
        mwebview.setWebChromeClient(new WebChromeClient());
        // 关闭内置缩放控件
        settings.setBuiltInZoomControls(false);
        // 不支持缩放，不显示webview缩放按钮
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        // 将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // The bridge is added before loadUrl, so the first page can already call toIntentPage
        // through the android_client object.
        mwebview.addJavascriptInterface(new AndroidAndJSInterface(), "android_client");

        mwebview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            toDownload(url, contentDisposition, mimetype);
        });

        if (isClient) {
            mwebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) { // 跳转链接时使用程序内WebView显示
                    // The loading dialog shown here is closed by onPageFinished or
                    // onReceivedError. Returning true tells the WebView that the app has handled
                    // the navigation itself.
                    SolvirioApplication.getApplication()
                            .showLoadingDialog("加载页面...", null);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    SolvirioApplication.getApplication()
                            .dismissLoadingDialog();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    SolvirioApplication.getApplication()
                            .dismissLoadingDialog();
                    Toast.makeText(WebPageActivity.this, "页面加载失败，请重新加载。", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // This runs last, after the client, the bridge and the download listener are set, so the
        // first page already gets all of them.
        mwebview.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * 下载文件，非WiFi网络时先询问
     *
     * @param url                下载url
     * @param contentDisposition 文件命名信息
     * @param mimetype           Mime类型
     */
    private void toDownload(String url, String contentDisposition, String mimetype) {
        // Any network type other than WiFi, as IntenetUtil reports it, asks first. Cancelling only
        // closes the dialog, and nothing is downloaded.
        if (IntenetUtil.getNetworkState(AppUtils.getContext()) != ConnectivityManager.TYPE_WIFI) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.android_template);
            builder.setTitle("提示");
            builder.setMessage("当前非 WiFi 网络，是否下载?");
            builder.setPositiveButton("确定", (di, which) -> {
                toDownloadFile(url, contentDisposition, mimetype);
            });
            builder.setNegativeButton("取消", (di, which) -> {
            });
            builder.show();
        } else {
            toDownloadFile(url, contentDisposition, mimetype);
        }
    }

    private void toDownloadFile(String url, String contentDisposition, String mimetype) {

        // guessFileName prefers a name from Content-Disposition and falls back to the last segment
        // of the URL path. It uses the MIME type to pick an extension.
        String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);

        // 在后台开启下载服务下载
        Intent intent = new Intent(this, DownloadIntentService.class);
        intent.putExtra("url", url);
        intent.putExtra("filename", filename);
        startService(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history until none is left, and only then lets the
        // default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebview.canGoBack()) { //表示按返回键
            mwebview.goBack(); //后退
            return true; //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 供网页JS调用的接口
     */
    class AndroidAndJSInterface {
        /**
         * Page JavaScript calls this on a WebView background thread, not on the UI thread. Only
         * the value coupon does anything, opening CouponActivity, and empty or other values are
         * ignored.
         */
        @JavascriptInterface
        public void toIntentPage(String toPage) {
            if (!TextUtils.isEmpty(toPage)) {
                if (toPage.equals("coupon")) {
                    CouponActivity.start(WebPageActivity.this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CookieSyncManager has to be created before its getInstance is called. CookieManager is
        // shared by every WebView in the process, so this drops cookies for all of them, not only
        // this page.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        mwebview.setWebChromeClient(null);
        mwebview.setWebViewClient(null);
        mwebview.getSettings().setJavaScriptEnabled(false);
        // Passing true also deletes the cached files on disk, not only the in-memory cache.
        mwebview.clearCache(true);
    }
}
