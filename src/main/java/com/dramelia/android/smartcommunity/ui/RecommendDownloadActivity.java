/*
 * Offers four ways to recommend the app and one way to leave the screen. QQ sharing goes through
 * the Tencent SDK, WeChat chat or Moments sharing sends a webpage message with a PNG thumbnail,
 * and SMS opens the messaging app with prefilled text. A title view closes the screen. onCreate
 * must build both SDK clients before any click, because the click handler uses them without null
 * checks. The HttpCallback hook is implemented but does nothing.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.dramelia.android.smartcommunity.wxapi.BaseUiListener;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_recommend_download)
public class RecommendDownloadActivity extends Activity implements HttpCallback {

    /**
     * QQ SDK client, created in onCreate and used only by the QQ share branch.
     */
    private Tencent mTencent;

    public static void start(Context context) {
        Intent intent = new Intent(context, RecommendDownloadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);

        // QQ分享
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

        // 微信分享
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
    }

    @Override
    public void onMessage(int what, String msg, int requestCode) {

    }

    /**
     * WeChat API client, created in onCreate with signature checking turned on; shareToWeiChat
     * sends every WeChat request through it.
     */
    private IWXAPI msgApi;

    /**
     * xUtils routes clicks on these five view ids to this method; a view whose id is not listed
     * never reaches it.
     */
    @Event({R.id.activity_recommend_download_title_view, R.id.activity_recommend_download_share_qq_view, R.id.activity_recommend_download_share_weichat_view, R.id.activity_recommend_download_share_sms_view, R.id.activity_recommend_download_share_circle_friends_view})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_recommend_download_title_view:
                finish();
                break;
            case R.id.activity_recommend_download_share_qq_view:
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", "推荐你使用示例APP");
                params.putString("summary", "小区已安装智能门禁，手机就能开门。门禁卡？再也不用带！");
                params.putString("targetUrl", "http://www.app-share.example/app.html");
                // The QQ share result is delivered to the BaseUiListener rather than to this
                // activity.
                mTencent.shareToQQ(RecommendDownloadActivity.this, params, new BaseUiListener());
                break;
            case R.id.activity_recommend_download_share_weichat_view:
                shareToWeiChat(false);
                break;
            case R.id.activity_recommend_download_share_circle_friends_view:
                shareToWeiChat(true);
                break;
            case R.id.activity_recommend_download_share_sms_view:
                // "smsto:" has no recipient, so the composer opens with an empty number field and
                // the user picks a contact.
                Uri uri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                sendIntent.putExtra("sms_body",
                        "推荐你使用示例APP\n小区已安装智能门禁，手机就能开门。门禁卡？再也不用带！\nhttp://www.app-share.example/app.html，请打开链接下载。");
                sendIntent.setType("vnd.android-dir/mms-sms");
                startActivityForResult(sendIntent, 1002);
                break;
            default:
                break;
        }
    }

    /**
     * Both WeChat targets share the same link, title, description and icon; only req.scene
     * differs, where true selects Moments and false selects a single chat.
     */
    private void shareToWeiChat(boolean weiChatCircle) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.app-share.example/app.html";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "推荐你使用示例APP";
        msg.description = "小区已安装智能门禁，手机就能开门。门禁卡？再也不用带！";
        // The launcher-style icon is decoded again on every share and then recycled inside
        // bmpToByteArray, because needRecycle is true.
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.android_template);
        msg.thumbData = bmpToByteArray(bmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives the request a transaction id such as "webpage1234", so that WeChat's reply can be
        // matched to this request.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (weiChatCircle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享到朋友圈
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // sendReq returns false when the request cannot be handed to WeChat; the user is then told
        // that WeChat is missing or too old.
        if (!msgApi.sendReq(req)) {
            SolvirioApplication.getApplication().showMessage("您的微信未安装或是版本过低，无法分享！", false);
        }
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond count, for example "1234" instead of
        // "webpage1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * bitmap转换为byte[]
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Recycling is safe at this point because compress has already written all the bytes into
        // the stream. PNG is lossless, so the quality value 100 has no effect. Closing a
        // ByteArrayOutputStream releases nothing.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
