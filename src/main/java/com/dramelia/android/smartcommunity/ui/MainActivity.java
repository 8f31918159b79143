/*
 * Hosts the home, message-centre and personal-centre fragments in one container and switches among
 * them by hiding and showing, so each keeps its state. onCreate reuses fragments restored by tag
 * or adds new ones, wires each fragment's navigation callback to showPage, and registers with
 * EventBus; onDestroy unregisters. Prize notices posted as GEvent arrive in onEvent and appear as
 * a dialog once per distinct title and content. Window focus changes, permission results and
 * activity results go to the home fragment, and back presses first return to the home page.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.ad.AdConstants;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.models.MainNoticeInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;

/**
 * 主界面：首页、消息中心、个人中心三页，同一容器内显示/隐藏切换
 */
@ContentView(R.layout.activity_main_tabs)
public class MainActivity extends Activity {
    /**
     * Permission results with this code are reduced to one granted flag for the home page; other
     * codes are passed through unchanged.
     */
    private static final int REQUEST_CAMERA = 1001;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity, so
     * destroying an older instance does not clear a newer one.
     */
    public static MainActivity instance;

    private HomePageFragment mHomePageFragment;
    private MessageCenterFragment mMessageCenterFragment;
    private PersonalCenterFragment mPersonalCenterFragment;
    /**
     * The fragment now shown; showPage and onBackPressed compare against it.
     */
    private Fragment mCurrentFragment;
    private Dialog mNoticeDialog;
    /**
     * Title plus content of the last notice shown, used to skip repeats.
     */
    private String mLastNotice;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        FragmentManager fm = getFragmentManager();
        // After recreation the fragment manager already holds the tagged fragments, so they are
        // found here and not added a second time.
        mHomePageFragment = (HomePageFragment) fm.findFragmentByTag("home");
        mMessageCenterFragment = (MessageCenterFragment) fm.findFragmentByTag("message");
        mPersonalCenterFragment = (PersonalCenterFragment) fm.findFragmentByTag("personal");
        FragmentTransaction transaction = fm.beginTransaction();
        // All three are added in one transaction, so finding home means the other two were
        // restored with it.
        if (mHomePageFragment == null) {
            mHomePageFragment = new HomePageFragment();
            mMessageCenterFragment = new MessageCenterFragment();
            mPersonalCenterFragment = new PersonalCenterFragment();
            transaction.add(R.id.main_tabs_container, mHomePageFragment, "home")
                    .add(R.id.main_tabs_container, mMessageCenterFragment, "message")
                    .add(R.id.main_tabs_container, mPersonalCenterFragment, "personal");
        }
        // Whether new or restored, the home page starts visible.
        transaction.hide(mMessageCenterFragment).hide(mPersonalCenterFragment).show(mHomePageFragment).commit();
        mCurrentFragment = mHomePageFragment;
        // 不能在 implements 中写这些监听接口：HomePageFragment 已实现 MainActivity 的接口，会形成循环继承
        mHomePageFragment.setOnToPersonalCenterListener(() -> showPage(mPersonalCenterFragment));
        mHomePageFragment.setOnToMessageCenterListener(() -> showPage(mMessageCenterFragment));
        mMessageCenterFragment.setOnBackMainViewListener(() -> showPage(mHomePageFragment));
        mPersonalCenterFragment.setOnBreakMainViewListener(() -> showPage(mHomePageFragment));
        EventBus.getDefault().register(this);
    }

    public MessageCenterFragment getMessageCenterFragment() {
        return mMessageCenterFragment;
    }

    public PersonalCenterFragment getPersonalCenterFragment() {
        return mPersonalCenterFragment;
    }

    private void showPage(Fragment page) {
        // Switching to the page already shown does nothing.
        if (page == mCurrentFragment) {
            return;
        }
        // commitAllowingStateLoss lets a switch go through even after state has been saved, though
        // such a switch may not survive a restore.
        getFragmentManager().beginTransaction().hide(mCurrentFragment).show(page).commitAllowingStateLoss();
        // The page being hidden is told it is no longer visible.
        mCurrentFragment.setUserVisibleHint(false);
        mCurrentFragment = page;
        // 各页在可见时刷新数据
        page.setUserVisibleHint(true);
    }

    @Subscribe
    public void onEvent(GEvent event) {
        // Only DRAW_NOTICE events whose data is a MainNoticeInfo are handled.
        if (event.getCode() == AdConstants.DRAW_NOTICE && event.getData() instanceof MainNoticeInfo) {
            showNotice((MainNoticeInfo) event.getData());
        }
    }

    /**
     * 中奖消息提示，同一条消息只提示一次
     */
    private void showNotice(MainNoticeInfo info) {
        String key = info.title + info.content;
        // Skipped while finishing, for a repeat of the last notice, or while a notice dialog is
        // open; a notice dropped because a dialog is open is not remembered, so it can show if it
        // arrives again.
        if (isFinishing() || key.equals(mLastNotice) || (mNoticeDialog != null && mNoticeDialog.isShowing())) {
            return;
        }
        mLastNotice = key;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_notice, null);
        ImageView imageView = view.findViewById(R.id.main_notice_img);
        TextView button = view.findViewById(R.id.main_notice_btn);
        ((TextView) view.findViewById(R.id.main_notice_title_tv)).setText(info.title);
        ((TextView) view.findViewById(R.id.main_notice_content_tv)).setText(info.content);
        // The image view is shown only for a non-empty URL; otherwise it keeps the layout's
        // visibility.
        if (!TextUtils.isEmpty(info.imgUrl)) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(info.imgUrl).into(imageView);
        }
        mNoticeDialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        mNoticeDialog.setContentView(view);
        mNoticeDialog.setCanceledOnTouchOutside(true);
        // The button is shown only when isShowBtn is set; tapping it dismisses the dialog and
        // opens CouponActivity when intentPageName equals that class's simple name, while any
        // other name only dismisses.
        if (info.isShowBtn) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> {
                mNoticeDialog.dismiss();
                if (CouponActivity.class.getSimpleName().equals(info.intentPageName)) {
                    CouponActivity.start(this);
                }
            });
        }
        mNoticeDialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The home fragment gets focus changes whichever page is shown.
        mHomePageFragment.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // Granted only when there is at least one result and the first is granted; an empty
            // result array counts as denied.
            mHomePageFragment.onPermissionsResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        } else {
            mHomePageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHomePageFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back from the message or personal page returns home; on home, the fragment handles back
        // when getLockView is false, and the default behaviour runs when it is true.
        if (mCurrentFragment != mHomePageFragment) {
            showPage(mHomePageFragment);
        } else if (!mHomePageFragment.getLockView()) {
            mHomePageFragment.OnBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Callback for a page that needs window focus changes; the home fragment's matching method is
     * called from onWindowFocusChanged.
     */
    public interface OnFocusListenable {
        void onWindowFocusChanged(boolean hasFocus);
    }

    /**
     * Callback that takes the camera permission result as one flag, called from
     * onRequestPermissionsResult.
     */
    public interface OnRequestPermissionsResult {
        void onPermissionsResult(boolean granted);
    }

    /**
     * Callback for back presses, called by onBackPressed when the home page is shown and
     * getLockView is false.
     */
    public interface OnBackPressed {
        void OnBackPressed();
    }
}
