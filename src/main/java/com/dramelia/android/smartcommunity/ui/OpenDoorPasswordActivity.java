/*
 * Shows door-opening passwords fetched from the server as swipeable pages, one per entry, and lets
 * the user share the current page as an image or its password as SMS text. onCreate logs the
 * visit, creates the two sharing clients and starts the fetch; when the request reports success,
 * onMessage calls refreshPasswordPages, which copies the fetched list, builds a page per usable
 * entry and rebuilds the dot indicators. The radio group picks which password and expiry each
 * entry that is not type 3 shows, and rebuilds the pages from the last fetched list.
 * mCurrentIndex, set by the pager listener, is the shared index that all three share actions read
 * from mViewpagerList or mTimeSecretPasswords.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.GetOpenDoorPassword;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.server.models.log.BehaviorType;
import com.dramelia.android.smartcommunity.server.models.TimeSecretPassword;
import com.dramelia.android.smartcommunity.view.CoverFlowViewPager;
import com.dramelia.android.smartcommunity.view.OnPageSelectListener;
import com.dramelia.android.smartcommunity.wxapi.BaseUiListener;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_open_door_password)
public class OpenDoorPasswordActivity extends Activity implements HttpCallback {
    @ViewInject(R.id.activity_open_door_password_view_pager)
    private CoverFlowViewPager mCover;
    //指示器
    @ViewInject(R.id.activity_open_door_indicator_view)
    private LinearLayout mIndicatorView;
    @ViewInject(R.id.activity_open_door_password_radio_group)
    private RadioGroup mRadioGroup;

    /**
     * One dot per page, built by initPointer; the page listener reads it by page position.
     */
    private ImageView[] mIndicators;

    /**
     * Owns the fetched entries; refreshPasswordPages reads them through getList().
     */
    private GetOpenDoorPassword getOpenDoorPassword;

    /**
     * Page views, kept in the same order as mTimeSecretPasswords once displayPasswordView drops
     * entries that get no page.
     */
    private List<View> mViewpagerList = new ArrayList<>();
    private List<TimeSecretPassword> mTimeSecretPasswords = new ArrayList<>();

    private Tencent mTencent;
    private IWXAPI msgApi;

    /**
     * Position of the selected page, written by the pager listener and read by every share action.
     */
    private int mCurrentIndex = 0;

    //当前有效时间模式，默认为15分钟有效
    private int mEffectiveTimeType = 0;

    /**
     * Opens the screen with no extras; everything it shows is fetched after it starts.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OpenDoorPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the visit as behavior type PWD_OPEN before any view setup.
        WebApi.uploadBehaviorLog(BehaviorType.PWD_OPEN, "");
        // Both sharing clients are created once per activity instance and used only by shareQQ and
        // shareWeiChat.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        initView();
    }

    private void initView() {

        // The request gets this activity as its HttpCallback, so its result comes back through
        // onMessage, which builds the pages.
        getOpenDoorPassword = new GetOpenDoorPassword(this);
        getOpenDoorPassword.toServer();

        // The pager starts with the still-empty list; displayPasswordView later fills that same
        // list and hands it over again.
        mCover.setViewList(mViewpagerList);
        mCover.setOnPageSelectListener(new OnPageSelectListener() {
            @Override
            public void select(int pos) {
                mCurrentIndex = pos;
                // The selected dot is set on every pass and all others are cleared; for pos 1 of
                // three dots, dot 1 becomes selected and dots 0 and 2 unselected.
                for (int i = 0; i < mIndicators.length; i++) {
                    mIndicators[pos].setBackgroundResource(R.drawable.ic_indicator_select);
                    if (pos != i) {
                        mIndicators[i].setBackgroundResource(R.drawable.ic_indicator_unselect);
                    }
                }
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the three buttons to modes 0, 1 and 2, which displayPasswordView and
                // shareSms both read; each change rebuilds the pages from the stored list without
                // a new request.
                switch (checkedId) {
                    case R.id.activity_open_door_password_fifteen_m:
                        mEffectiveTimeType = 0;
                        refreshPasswordPages();
                        break;
                    case R.id.activity_open_door_password_two_hours:
                        mEffectiveTimeType = 1;
                        refreshPasswordPages();
                        break;
                    case R.id.activity_open_door_password_one_day:
                        mEffectiveTimeType = 2;
                        refreshPasswordPages();
                        break;
                }
            }
        });
    }

    /**
     * The event annotation routes clicks on these four views to this method.
     */
    @Event(value = {R.id.activity_open_door_password_right_arrow_iv,
            R.id.activity_open_door_password_share_wei_chat_tv, R.id.activity_open_door_password_share_sms_tv,
            R.id.activity_open_door_password_share_qq_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_open_door_password_right_arrow_iv:
                finish();
                break;
            case R.id.activity_open_door_password_share_wei_chat_tv:
                //微信分享
                shareWeiChat();
                break;
            case R.id.activity_open_door_password_share_qq_tv:
                //QQ分享
                shareQQ();
                break;
            case R.id.activity_open_door_password_share_sms_tv:
                //短信分享
                shareSms();
                break;
        }
    }

    private void shareWeiChat() {
        // Before any page exists there is nothing to render, so the share is skipped.
        if (mViewpagerList.isEmpty()) {
            return;
        }
        Bitmap bmp = loadBitmapFromView(mViewpagerList.get(mCurrentIndex));
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The bitmap is recycled once the image object has been built from it.
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share_img";
        req.message = msg;
        // Scene 0 targets a chat session rather than the timeline.
        req.scene = 0;
        // sendReq returns false when the request cannot be delivered, and the user then sees a
        // message that the app is missing or too old.
        if (!msgApi.sendReq(req)) {
            SolvirioApplication.getApplication().showMessage("您的微信未安装或是版本过低，无法分享！", false);
        }
    }

    private void shareQQ() {
        if (mViewpagerList.isEmpty()) {
            return;
        }
        // The image is passed as a local file path, so the current page is first written to a JPEG
        // by viewSaveToImage.
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl",
                viewSaveToImage(mViewpagerList.get(mCurrentIndex)));
        params.putString("appName", "易邻");
        // Type 5 asks for an image-only share; the result is reported to BaseUiListener.
        params.putInt("req_type", 5);
        mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    private void shareSms() {
        // The page index equals the index in mTimeSecretPasswords, since entries without a page
        // are dropped from it.
        if (mTimeSecretPasswords.isEmpty()) {
            return;
        }
        TimeSecretPassword password = mTimeSecretPasswords.get(mCurrentIndex);
        String sms_content;
        // The text picks the same password and expiry as displayPasswordView does for the page, so
        // the message matches what the user sees.
        if (password.getType() == 3) {
            // Like the page, type 3 entries share their fixed password and end date.
            sms_content = "您的开门密码：" + password.getPwd() + " ,密码将在" + password.getEndDate() + "失效。请尽快使用。";
        } else if (mEffectiveTimeType == 0) {
            sms_content= "您的动态开门密码：" + password.getPwd15Min() +" ,动态密码将在"+ password.getEndDate()+"失效。请尽快使用。";
        } else if (mEffectiveTimeType == 1) {
            sms_content = "您的动态开门密码：" + password.getHpwd() + " ,动态密码将在" + password.getEndHourDate() + "失效。请尽快使用。";
        } else {
            sms_content = "您的动态开门密码：" + password.getDpwd() +" ,动态密码将在"+ password.getEndDayDate()+"失效。请尽快使用。";
        }

        // The smsto scheme with no number opens a composer without a recipient, and the text goes
        // in the sms_body extra.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", sms_content);
        intent.setType("vnd.android-dir/mms-sms");
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onMessage(int status, String message, int reqCode) {
        // Only this status and tag pair rebuilds the pages. Every other callback is ignored.
        if (status == 1 && reqCode == GetOpenDoorPassword.request_code) {
            refreshPasswordPages();
        }
    }

    /**
     * 将View转化成图片
     * @param view view
     * @return 返回路径
     */
    public String viewSaveToImage(View view) {
        // A fixed name in the external cache dir, so each share overwrites the image from the
        // previous one.
        File f = new File(getExternalCacheDir(), "share.jpg");
        if (f.exists()) {
            f.delete();
        }
        Bitmap bmp = loadBitmapFromView(view);
        try {
            FileOutputStream out = new FileOutputStream(f);
            // Quality 60 keeps the file small.
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally, so the bitmap is freed whether writing succeeded or not.
            bmp.recycle();
        }
        // The path is returned even if writing threw, in which case the file may be missing or
        // incomplete.
        return f.getAbsolutePath();
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size over a white background; the
     * view must already be laid out with nonzero size, since Bitmap.createBitmap throws
     * IllegalArgumentException for zero width or height.
     */
    private Bitmap loadBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);

        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        // Laying out at the origin makes the drawing start at 0,0; requestLayout afterwards lets
        // the parent place the view again.
        view.layout(0, 0, w, h);
        view.draw(c);
        view.destroyDrawingCache();
        view.requestLayout();

        return bmp;
    }

    private void refreshPasswordPages() {
        // Clearing first means a null list leaves mTimeSecretPasswords empty while the old pages
        // stay, so shareSms then does nothing.
        mTimeSecretPasswords.clear();
        if (getOpenDoorPassword.getList() == null) {
            return;
        }
        mTimeSecretPasswords.addAll(getOpenDoorPassword.getList());
        mCover.initView();
        displayPasswordView(mTimeSecretPasswords);
        // Indicators are rebuilt after the pages so their count equals the new mViewpagerList
        // size.
        initPointer();
    }

    private void displayPasswordView(List<TimeSecretPassword> list) {
        // An empty list returns before mViewpagerList is cleared, so any earlier pages remain.
        if (list == null || list.size() == 0) {
            return;
        }
        mViewpagerList.clear();
        for (int i = 0; i < list.size(); i++) {
            TimeSecretPassword password = list.get(i);
            // Inflated without a parent; the pager attaches each page itself.
            View view = getLayoutInflater().inflate(R.layout.item_view_pager_password, null, false);
            TextView keyTipTv = view.findViewById(R.id.item_password_key_tip);
            TextView passwordOne = view.findViewById(R.id.item_password_char_one);
            TextView passwordTwo = view.findViewById(R.id.item_password_char_two);
            TextView passwordThree = view.findViewById(R.id.item_password_char_three);
            TextView passwordFour = view.findViewById(R.id.item_password_char_four);
            TextView passwordFive = view.findViewById(R.id.item_password_char_five);
            TextView passwordSix = view.findViewById(R.id.item_password_char_six);
            TextView passwordSeven = view.findViewById(R.id.item_password_char_seven);
            TextView passwordEight = view.findViewById(R.id.item_password_char_eight);
            TextView houseNameTv = view.findViewById(R.id.item_password_house_name);
            TextView timeTv = view.findViewById(R.id.item_password_time_tv);

            String pwd;
            String validTime;
            // Type 3 entries always show their fixed password and end date; the others follow the
            // selected mode.
            if (password.getType() == 3) {
                pwd = password.getPwd();
                validTime = password.getEndDate();
            } else {
                if (mEffectiveTimeType == 0) {
                    pwd = password.getPwd15Min();
                    validTime = password.getEndDate();
                } else if (mEffectiveTimeType == 1) {
                    pwd = password.getHpwd();
                    validTime = password.getEndHourDate();
                } else {
                    pwd = password.getDpwd();
                    validTime = password.getEndDayDate();
                }
            }
            Log.d("pwd","pwd:"+pwd);

            if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                // An entry with an empty password or one shorter than six characters gets no page
                // and is dropped from the list, so pages keep matching mTimeSecretPasswords.
                list.remove(i--);
                continue;
            }
            houseNameTv.setText(password.getStrict());
            timeTv.setText("失效时间：" + validTime);
            // The first five characters always fill boxes one to five. With "12345678" all eight
            // boxes and the key tip show; with "123456" boxes six and seven are hidden and the
            // sixth character goes into box eight. A seven-character password shows only its first
            // six characters.
            passwordOne.setText(pwd.substring(0, 1));
            passwordTwo.setText(pwd.substring(1, 2));
            passwordThree.setText(pwd.substring(2, 3));
            passwordFour.setText(pwd.substring(3, 4));
            passwordFive.setText(pwd.substring(4, 5));
            if (pwd.length() == 8) {
                passwordSix.setVisibility(View.VISIBLE);
                passwordSeven.setVisibility(View.VISIBLE);
                passwordSix.setText(pwd.substring(5, 6));
                passwordSeven.setText(pwd.substring(6, 7));
                passwordEight.setText(pwd.substring(7, 8));
                keyTipTv.setVisibility(View.VISIBLE);
            } else {
                passwordSix.setVisibility(View.GONE);
                passwordSeven.setVisibility(View.GONE);
                passwordEight.setText(pwd.substring(5, 6));
                keyTipTv.setVisibility(View.INVISIBLE);
            }
            mViewpagerList.add(view);
        }
        // The rebuilt list is handed to the pager only after every entry has been checked.
        mCover.setViewList(mViewpagerList);
    }

    private void initPointer() {
        // Old dots are removed first so repeated refreshes do not stack them.
        mIndicatorView.removeAllViews();
        mIndicators = new ImageView[mViewpagerList.size()];
        for (int i = 0; i < mIndicators.length; i++) {
            View indicatorView = getLayoutInflater().inflate(R.layout.item_indicator_view, null, false);
            ImageView imageView = indicatorView.findViewById(R.id.item_indicator_iv);
            mIndicators[i] = imageView;
            // The first dot starts selected.
            if (i == 0) {
                mIndicators[i].setBackgroundResource(R.drawable.ic_indicator_select);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.ic_indicator_unselect);
            }
            mIndicatorView.addView(indicatorView);
        }
    }

    /**
     * Adds the given minutes to the current time and formats it with the pattern in the default
     * locale; for 15 minutes it adds 900000 ms. The product is computed in int, so minute values
     * above 35791 wrap before being added.
     */
    public static String getFetureDate(int minute, String format) {
        long longtime = System.currentTimeMillis() + minute * 60 * 1000;
        Date date = new Date(longtime);
        return new SimpleDateFormat(format).format(date);
    }

}
