/*
 * Home screen fragment for the community app. A lock button sits in the middle of the screen.
 * Tapping it checks the door-card expiry for the current community, then animates down into a list
 * of doors. Tapping a door opens it through the server, falls back to Bluetooth for large devices,
 * or runs a separate small-device Bluetooth flow when the door's big type is 3. One main-looper
 * Handler multiplexes every timer by message code: 1 resets the roll tip, 2 ticks the
 * expiry-dialog countdown, 5 ticks the small-door progress dialog, and 919 advances the banner
 * carousel. EventBus is registered in onStart and unregistered in onStop; its events carry refresh
 * requests and Bluetooth results into the fragment.
 */
package com.dramelia.android.smartcommunity.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dramelia.android.smartcommunity.AuthDeviceQRActivity;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.ad.AdManager;
import com.dramelia.android.smartcommunity.ad.bean.BannerViewInfo;
import com.dramelia.android.smartcommunity.ad.callback.AdBannerVideoEvent;
import com.dramelia.android.smartcommunity.ad.callback.AdBannerViewCallBack;
import com.dramelia.android.smartcommunity.adapter.BannerViewPagerAdapter;
import com.dramelia.android.smartcommunity.adapter.DoorAdapter;
import com.dramelia.android.smartcommunity.ble.BleClient;
import com.dramelia.android.smartcommunity.ble.BleScanManager;
import com.dramelia.android.smartcommunity.ble.BleUtils;
import com.dramelia.android.smartcommunity.ble.smallble.SmallDeviceBleClient;
import com.dramelia.android.smartcommunity.common.App;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.common.DoorPasswordEvent;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.IntegralTaskUtils;
import com.dramelia.android.smartcommunity.server.api.GetCallOutListApi;
import com.dramelia.android.smartcommunity.server.api.GetCmutyDoorKey;
import com.dramelia.android.smartcommunity.server.api.GetCurrentHouseInfoApi;
import com.dramelia.android.smartcommunity.server.api.GetFaceImage;
import com.dramelia.android.smartcommunity.server.api.GetFeedbackListApi;
import com.dramelia.android.smartcommunity.server.api.GetNoticeListApi;
import com.dramelia.android.smartcommunity.server.api.OpenDoor;
import com.dramelia.android.smartcommunity.server.api.OpenDoorInfo;
import com.dramelia.android.smartcommunity.server.api.RepalceRecordApi;
import com.dramelia.android.smartcommunity.server.api.UpdateApk;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.server.models.log.BehaviorType;
import com.dramelia.android.smartcommunity.server.models.CallOutListInfo;
import com.dramelia.android.smartcommunity.server.models.ComplintFeedback;
import com.dramelia.android.smartcommunity.server.models.CurrentHouseInfo;
import com.dramelia.android.smartcommunity.server.models.GJDeviceInfo;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.dramelia.android.smartcommunity.server.models.NoticeInfo;
import com.dramelia.android.smartcommunity.server.models.UpdateApkInfo;
import com.dramelia.android.smartcommunity.thread.Dispatcher;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.ImageViewOptions;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.NetworkHelper;
import com.dramelia.android.smartcommunity.utils.StorageUtils;
import com.dramelia.android.smartcommunity.view.CommunityDialog;
import com.dramelia.android.smartcommunity.view.LockButton;
import com.dramelia.android.smartcommunity.view.RollTextView;
import com.dramelia.android.smartcommunity.view.dialog.BleOpenDialog;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallback;
import com.solvirio.tools.ToolsDate;
import com.solvirio.view.ActivityLeftSwipeMenuView;
import com.solvirio.view.dialog.MessageNoticeDialog;
import com.solvirio.view.dialog.UpdateApkDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * Besides acting as a Fragment, it is the HttpCallback for the door-key request (answered in
 * onMessage), the click listener for the door list, and a receiver of window-focus,
 * permission-result and back-press forwarding from its host activity.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener,HttpCallback, DoorAdapter.OnItemClickListener, MainActivity.OnFocusListenable, MainActivity.OnRequestPermissionsResult, MainActivity.OnBackPressed {
    private ImageView mDotsView;private RelativeLayout header_feedback;
    /**
     * Preference key that defaults to true; it is written false only when the user taps the newbie
     * intro OK button, after which the intro view stays hidden.
     */
    public static final String PREFERENCE_IS_NEWBIE = "preference_is_newbie";
    private ActivityLeftSwipeMenuView leftMenu;
    private TextView headerCommunityText;
    private LinearLayout header_me;
    private TextView mNearMenjinView;
    private LockButton lockButton;
    private TextView info_text;
    private LinearLayout info_view;
    private View doorPassword,integralMark;
    private RecyclerView recyclerView;
    private View headerView;
    private DoorAdapter doorAdapter;
    private RollTextView rollTip;
    private TextView popTip;
    private View noHouseTip;
    private View newbieIntroView;
    private AnimatorSet moveLockBtn, moveLockBtnR;
    private ObjectAnimator doorPasswordAlpha, doorPasswordAlphaR;
    private ImageView defaultTopBanner;
    private LinearLayout bannerClose;
    private ViewPager bannerViewPager;
    private ProgressDialog dialog;
    private BannerViewPagerAdapter bannerViewPagerAdapter;
    private ImageView into_sign_page;
    private RelativeLayout sign_layout;
    /**
     * Used both as the initial text of the info strip and as the value onClick compares against to
     * choose between the integral-task web page and the notice list.
     */
    private String task_notice = "做任务赚积分（免费兑百万大闸蟹现金券）";
    private Vibrator vibrator;
    private SharedPreferences sharedPreferences;
    /**
     * True while the lock button is at its home position, false after toSelectDoor. It decides
     * what a lock-button tap does and whether updateCommunity adjusts the lock-view widgets.
     */
    private boolean isLockView = true;
    private boolean bleOpenMark = false;
    /**
     * Seconds left before the blocking expiry dialog becomes closable. It is reset to 2 in
     * showCardExpiresDialog; with one tick per second the dialog shows (02), then (01), and on the
     * third tick reveals the confirm button.
     */
    private int countdown = 2;
    private AdManager adManager;
    private static final int FRAME_PERIOD = 2000;
    /**
     * Message code for the once-per-second banner carousel tick in the handler.
     */
    private static final int HANDLER_CODE = 919;
    /**
     * Seconds the current banner still has to show; each 1 s tick decrements it and the first tick
     * that finds it at or below 0 advances the page. Example: playTime 3 goes 3→2→1→0, and the
     * fourth tick moves on.
     */
    private int bannerPlayTime = 3;
    private boolean mUpgradeDialog = false;
    private UpdateApkDialog mApkDialog;
    private Dialog mAuthenticationDialog;
    /**
     * Timestamp of the last call-out request; getCallOutList skips any call within 2000 ms of it.
     */
    private long mLastTime = 0;
    /**
     * House list used for the expiry check; filled by GetCurrentHouseInfoApi, or from the list
     * CommunityManager stored under "current_house_infos" when the request fails.
     */
    private List<CurrentHouseInfo> mCurrentHouseInfos;
    private Dialog mExpiresDialog;
    private TextView mExpiresDialogSureTv;
    private TextView mExpiresDialogNumberTv;
    private boolean mCouponDialogShow;
    private GJDeviceInfo mGJDeviceInfo;
    private SimpleDateFormat sdf;
    /**
     * Static, so shared by every instance: chooses between the "syncing" and "opening" wording of
     * the small-door progress dialog.
     */
    private static Boolean isSmallDoorOpening = false;
    /**
     * Remaining seconds shown by the small-door progress dialog; set to 30 at start and to 5 once
     * the card-update check answers.
     */
    private static int openSmallDoorTime = 0;
    /**
     * Index of the banner page being shown; written by onPageSelected and by the carousel tick.
     */
    private int currentItem = 0;
    /**
     * Set when the user closes the banner. The carousel tick then stops rescheduling itself, and
     * the return animation keeps the pager hidden.
     */
    private boolean isUserClose = false;
    /**
     * While true the carousel tick keeps rescheduling but neither advances pages nor counts down
     * bannerPlayTime.
     */
    private boolean isOnPause = false;
    /**
     * Guards toLoadBannerAd against a second concurrent load; cleared in both onLoad and onClose.
     */
    private boolean isLoadBannering = false;
    /**
     * Debounce timestamp shared by lock-button taps (400 ms window) and opening the door-password
     * page (500 ms window), so a long press right after a tap is also suppressed.
     */
    private long lastModirTime;
    /**
     * Keeps the info strip hidden when the lock button animates back up after the user closed it.
     */
    private boolean isUserCloseNotice = false;
    /**
     * Banner entries whose VideoView must be paused, started or stopped; replaced by AdManager's
     * list after each successful load.
     */
    private List<BannerViewInfo> videoBannerViewList = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Set when leaving for the integral page so onPause does not collapse the door list; cleared
     * by every toUnlock.
     */
    private boolean toIntegralMark = false;

    /**
     * Runs on the main looper, so every case may touch views directly. Each periodic case
     * reschedules itself, and only removeMessages with the same code stops it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Case 1 restores the default tip and repeats every 10 s. It keeps running
                    // until toSelectDoor, onStop, setUserVisibleHint, onWindowFocusChanged,
                    // openBigDeviceDoorByBle or GEvent 1 remove message 1.
                    if (!rollTip.getText().equals("点击选择门锁开门")) {
                        rollTip.setText("点击选择门锁开门");
                    }
                    handler.sendEmptyMessageDelayed(1, 10000);
                    break;

                case 2:
                    maturityCountdown();
                    break;

                case 5:
                    openSmallBleCountDown();
                    break;

                case HANDLER_CODE:
                    // Breaking before the resend ends the carousel loop for good once the user
                    // closes the banner; nothing in this class restarts it.
                    if (isUserClose) {break;}
                    // With no banners, or while paused, the tick still reschedules below, so
                    // carousel timing resumes as soon as data arrives or onResume clears
                    // isOnPause.
                    if (bannerViewPagerAdapter != null && bannerViewPagerAdapter.getDatas().size() > 0) {
                        if (!isOnPause) {
                            //loop page show by playTime
                            if (bannerPlayTime <= 0) {
                                int size = bannerViewPagerAdapter.getDatas().size();
                                // Wraps to the first banner. Example with 3 banners: index 2
                                // becomes 0.
                                currentItem = currentItem + 1 == size ? 0 : currentItem + 1;
                                bannerViewPager.setCurrentItem(currentItem);
                                // Reloads the play time explicitly on wrap. With a single banner,
                                // setCurrentItem(0) keeps the same page and onPageSelected does
                                // not fire, so without this the counter would never be refilled.
                                if (currentItem == 0) {
                                    //轮播回到第一个广告时，重新取第一个广告的时长
                                    BannerViewInfo bannerViewInfo = bannerViewPagerAdapter.getDatas().get(0);
                                    bannerPlayTime = bannerViewInfo.playTime;
                                }
                            }
                            bannerPlayTime--;
                        }
                    }
                    handler.sendEmptyMessageDelayed(HANDLER_CODE, 1000);
                    break;

                default:
                    break;
            }

            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });
    private OnToPersonalCenterListener mOnToPersonalCenterListener;
    private OnToMessageCenterListener mOnToMessageCenterListener;
    private OnSlideListener mOnSlideListener;
    /**
     * Counts visible-hint calls. The first one (value 1) skips updateCommunity and getCallOutList
     * because onStart runs them anyway.
     */
    private int updateCommun = 1;

    /**
     * Order matters: sharedPreferences must be set before initData reads it, initData needs the
     * views bound by initView, and initBanner needs the pager. The integral task is reported once
     * per view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedPreferences = SolvirioApplication.getApplication().getSharedPreferences();
        View view = inflater.inflate(R.layout.activity_main, container, false);
        initView(view);
        initData();
        updateApk();
        getFaceImage();
        initBanner();
        IntegralTaskUtils.toCompleteTask(2);
        return view;
    }

    /**
     * Binds views and routes most clicks to onClick. The layout then splits on
     * AdManager.isWzUser(): when false, the info strip, sign-in GIF, integral mark and chat entry
     * are shown and the door-password button is hidden; when true, the reverse.
     */
    private void initView(View view) {
        LinearLayout llHeaderChat = view.findViewById(R.id.ll_header_chat);
        View headerChat = view.findViewById(R.id.header_chat);
        headerView = view.findViewById(R.id.header_view);
        mDotsView = view.findViewById(R.id.activity_main_dots_view);
        headerCommunityText = view.findViewById(R.id.header_community_text);
        recyclerView = view.findViewById(R.id.recycler_view);
        defaultTopBanner = view.findViewById(R.id.default_top_banner);
        lockButton = view.findViewById(R.id.lock_btn);
        doorPassword = view.findViewById(R.id.door_password);
        integralMark = view.findViewById(R.id.integral_mark);
        rollTip = view.findViewById(R.id.roll_tip);
        popTip = view.findViewById(R.id.pop_tip);
        noHouseTip = view.findViewById(R.id.no_house);
        newbieIntroView = view.findViewById(R.id.newbie_intro);
        header_me = view.findViewById(R.id.header_me);
        LinearLayout header_community = view.findViewById(R.id.header_community);
        header_feedback = view.findViewById(R.id.header_feedback);
        LinearLayout infoClose = view.findViewById(R.id.info_close);
        TextView newbieIntroBtnOk = view.findViewById(R.id.newbie_intro_btn_ok);
        Button appAuthHouse = view.findViewById(R.id.app_auth_house);
        Button deviceAuthHouse = view.findViewById(R.id.device_auth_house);
        into_sign_page = view.findViewById(R.id.into_sign_page);
        sign_layout = view.findViewById(R.id.sign_layout);
        mNearMenjinView = view.findViewById(R.id.near_menjin);
        bannerViewPager = view.findViewById(R.id.top_banner_layout);
        info_view = view.findViewById(R.id.info_view);
        info_text = view.findViewById(R.id.info_text);
        leftMenu = new ActivityLeftSwipeMenuView(getActivity(), R.layout.layout_left_meun);
        leftMenu.setCanScroll(false);
        leftMenu.setCanScroll(false);
        header_me.setOnClickListener(this);
        header_community.setOnClickListener(this);
        header_feedback.setOnClickListener(this);
        doorPassword.setOnClickListener(this);
        integralMark.setOnClickListener(this);
        headerChat.setOnClickListener(this);
        infoClose.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        newbieIntroBtnOk.setOnClickListener(this);
        appAuthHouse.setOnClickListener(this);
        deviceAuthHouse.setOnClickListener(this);
        into_sign_page.setOnClickListener(this);
        bannerClose = view.findViewById(R.id.banner_close);
        // Closing the banner leaves the static default image visible in its place and stops videos
        // through isShowBanner(false).
        bannerClose.setOnClickListener(v -> {
            isUserClose = true;
            defaultTopBanner.setVisibility(View.VISIBLE);
            isShowBanner(false);
        });
        bannerClose.setVisibility(View.GONE);
        Log.e("=========", "=======是不是温州的=============" + AdManager.getInstance().isWzUser());
        if (!AdManager.getInstance().isWzUser()) {
            info_view.setVisibility(View.VISIBLE);
            info_text.setText(task_notice);
            info_view.setOnClickListener(this);
            view.findViewById(R.id.info_close).setOnClickListener(this);
            sign_layout.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.home_sign_gif).into(into_sign_page);
            doorPassword.setVisibility(View.GONE);
            integralMark.setVisibility(View.VISIBLE);
            llHeaderChat.setVisibility(View.VISIBLE);
        } else {
            info_view.setVisibility(View.GONE);
            sign_layout.setVisibility(View.GONE);
            doorPassword.setVisibility(View.VISIBLE);
            integralMark.setVisibility(View.GONE);
            llHeaderChat.setVisibility(View.GONE);
        }
    }

    /**
     * Starts with an empty adapter; the ads themselves arrive later via toLoadBannerAd from
     * onResume or GEvent 2. The first carousel tick fires 1 s after this call.
     */
    private void initBanner() {
        bannerViewPagerAdapter = new BannerViewPagerAdapter(new ArrayList<>());
        bannerViewPager.setAdapter(bannerViewPagerAdapter);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs during swipes, before onPageSelected updates currentItem, so it pauses
                // every video banner except the one on the page being left.
                for (int i = 0; i < videoBannerViewList.size(); i++) {
                    BannerViewInfo bannerViewInfo = videoBannerViewList.get(i);
                    if (bannerViewInfo.isVideo) {
                        VideoView videoView = bannerViewInfo.view.findViewById(R.id.video_view);
                        if (!bannerViewPagerAdapter.getDatas().get(currentItem).id.equals(bannerViewInfo.id)) {
                            videoView.pause();
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Loads the new page's play time so the carousel counts down from that banner's
                // own duration, starts its video if it has one, and reports the display to
                // AdManager.
                currentItem = position;
                //设置新广告播放时常
                BannerViewInfo bannerViewInfo = bannerViewPagerAdapter.getDatas().get(position);
                bannerPlayTime = bannerViewInfo.playTime;
                AppUtils.log("ad_sdk", "切换广告，时长：" + bannerPlayTime + "   创建时间：  " + bannerViewInfo.createTime);
                if (bannerViewInfo.isVideo) {
                    ((VideoView) bannerViewInfo.view.findViewById(R.id.video_view)).start();
                }
                adManager.sendDisplayData(bannerViewInfo);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        };
        bannerViewPager.addOnPageChangeListener(pageChangeListener);

        // Must be assigned before any page is selected; the adapter is still empty here, so no
        // selection can happen yet.
        adManager = AdManager.getInstance();
        handler.sendEmptyMessageDelayed(HANDLER_CODE, 1000);
        AdManager.getInstance().initAdConfig();
    }

    /**
     * 加载Banner广告，包含图片，视频
     */
    public void toLoadBannerAd() {
        // Loads banners at most once while the adapter holds data. It returns early when the
        // adapter is missing or non-empty, when isWzUser() is true, or while a load is in flight.
        // An empty result leaves the adapter empty, so the next call retries.
        try {
            if (bannerViewPagerAdapter == null || bannerViewPagerAdapter.getDatas().size() > 0) {
                AppUtils.log("ad_sdk", "Banner 适配器空 或 数据不为空，不需要重新加载");
                return;
            }
            if (adManager.isWzUser()) {
                AppUtils.log("ad_sdk", "屏蔽广告");
                return;
            }
            if (isLoadBannering) {
                AppUtils.log("ad_sdk", "已经在加载中...");
                return;
            }
            isLoadBannering = true;
            adManager.loadBannerAd(getActivity(), new AdBannerViewCallBack() {
                @Override
                public void onLoad(List<BannerViewInfo> bannerViewInfoList) {
                    if (bannerViewInfoList == null || bannerViewInfoList.size() <= 0) {
                        isShowBanner(false);
                    } else {
                        // The first banner's play time seeds the countdown, because the pager
                        // starts on item 0 without an onPageSelected call.
                        bannerPlayTime = bannerViewInfoList.get(0).playTime;
                        AppUtils.log("ad_sdk", "获得Banner广告总数量：" + bannerViewInfoList.size() + "     时长：  " + bannerPlayTime);

                        bannerViewPagerAdapter.addAll(bannerViewInfoList);
                        videoBannerViewList = adManager.getVideoBannerViewList();
                        if (videoBannerViewList != null && videoBannerViewList.size() > 0) {
                            // Videos start only from onPrepared, and only if the pager's current
                            // page is a video, so a video that finishes loading while off-screen
                            // stays stopped.
                            adManager.setBannerVideoEvent(new AdBannerVideoEvent() {
                                @Override
                                public void onPrepared(VideoView videoView) {
                                    //只有给 广告完全加载进来之后，才可以播放
                                    //如果当前轮播，不是当前轮播的ViewPager索引，则不会去播放视频
                                    BannerViewInfo bannerViewInfo = bannerViewPagerAdapter.getDatas().get(bannerViewPager.getCurrentItem());
                                    if (bannerViewInfo.isVideo) {
                                        VideoView videoView2 = bannerViewInfo.view.findViewById(R.id.video_view);
                                        if (!videoView2.isPlaying()) {
                                            videoView2.start();
                                        }
                                    }
                                }

                                @Override
                                public void onCompleted(VideoView videoView) {}

                                @Override
                                public void onError(VideoView videoView) {}
                            });
                        }
                        isShowBanner(true);
                    }
                    isLoadBannering = false;
                }

                @Override
                public void onClose(String msg) {
                    isLoadBannering = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default image is always set visible as a backdrop. Hiding also removes the pager's child
     * views and stops every video entry with a non-empty id, detaching its listeners; the adapter
     * data is left as it was.
     */
    public void isShowBanner(boolean isShow) {
        defaultTopBanner.setVisibility(View.VISIBLE);
        if (isShow) {
            bannerViewPager.setVisibility(View.VISIBLE);
        } else {
            bannerViewPager.setVisibility(View.GONE);
            bannerViewPager.removeAllViews();
            for (int i = 0; i < videoBannerViewList.size(); i++) {
                BannerViewInfo bannerViewInfo = videoBannerViewList.get(i);
                if (bannerViewInfo.isVideo && !TextUtils.isEmpty(bannerViewInfo.id)) {
                    VideoView videoView2 = bannerViewInfo.view.findViewById(R.id.video_view);
                    videoView2.stopPlayback();
                    videoView2.setOnCompletionListener(null);
                    videoView2.setOnPreparedListener(null);
                }
            }
        }
    }

    /**
     * Long press on the lock button always goes to the door-password page through the debounce.
     * The set-password dialog shows once per phone number, and only when the login code is "03";
     * the flag key is the phone followed by "03".
     */
    private void initData() {
        lockButton.setOnLongPressChangedListener(isLongPressing -> toOpenDoorPasswordActivity());
        doorAdapter = new DoorAdapter();
        recyclerView.setAdapter(doorAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        doorAdapter.setOnItemClickListener(this);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        //首次登陆提示设置门询密码
        if (!sharedPreferences.getBoolean(LoginManager.getInstance().getPhone() + "03", false)) {
            if ("03".equals(LoginManager.getInstance().getLoginCode())) {
                //第一次登陆03需要界面，进行设置密码
                showSetPasswordDialog();
                sharedPreferences.edit().putBoolean(LoginManager.getInstance().getPhone() + "03", true).apply();
            }
        }
    }


    /**
     * Ignores calls within 500 ms of the last lock tap or password open. Example: two long presses
     * 300 ms apart open the page once.
     */
    private void toOpenDoorPasswordActivity() {
        if(System.currentTimeMillis()-lastModirTime<=500){
            return;
        }
        lastModirTime = System.currentTimeMillis();
        OpenDoorPasswordActivity.start(getActivity());
    }

    /**
     * Trace after showCardExpiresDialog: 1 s shows (02) and sets countdown to 1; 2 s shows (01)
     * and sets it to 0; 3 s hides the number, shows the confirm button and makes the dialog
     * cancelable.
     */
    private void maturityCountdown() {
        if (countdown < 1) {
            handler.removeMessages(2);
            if (mExpiresDialogNumberTv != null) {
                mExpiresDialogNumberTv.setVisibility(View.GONE);
            }
            if (mExpiresDialogSureTv != null) {
                mExpiresDialogSureTv.setVisibility(View.VISIBLE);
            }
            if (mExpiresDialog != null) {
                mExpiresDialog.setCancelable(true);
            }
        } else {
            if (mExpiresDialogNumberTv != null) {
                mExpiresDialogNumberTv.setText("(0" + countdown + ")");
            }
            countdown--;
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * Registration here is paired with unregister in onStop. initAnim is delayed through
     * postDelayedAnim because it reads lockButton.getY(), which is only meaningful after layout.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        updateCommunity();
        postDelayedAnim();
        getNoticeList();
        getCurrentHouseInfoApi();
        repalceRecord();
        getCallOutList();
    }

    /**
     * On success the list is kept both here and in CommunityManager. On failure the stored copy
     * replaces mCurrentHouseInfos only if it is non-empty; otherwise the previous value stays.
     */
    private void getCurrentHouseInfoApi() {
        new GetCurrentHouseInfoApi((code, message, userObject, flag) -> {
            if (1 == code) {
                mCurrentHouseInfos = (List<CurrentHouseInfo>) userObject;
                CommunityManager.getInstance().setDataList("current_house_infos", mCurrentHouseInfos);
            } else {
                List<CurrentHouseInfo> dataList = CommunityManager.getInstance().getDataList("current_house_infos", CurrentHouseInfo.class);
                if (dataList != null && dataList.size() > 0) {
                    mCurrentHouseInfos = dataList;
                }
            }
        }).toServer();
    }

    /**
     * The dialog appears only when the server reports a version code above the fixed 531; a null
     * result does nothing.
     */
    private void updateApk() {
        new UpdateApk(this, false, userObject -> {
            if (userObject == null) {return;}
            AppUtils.log("UpdateApk", "UpdateApkInfo:" + userObject.getMessage());
            if (userObject.getVersionCode() > 531) {
                showApkDialog(userObject);
            }
        }).toServer();
    }

    /**
     * 弹出升级APK的Dialog
     */
    private void showApkDialog(UpdateApkInfo info) {
        // An upfex of 1 makes the dialog impossible to dismiss with back. mUpgradeDialog tells
        // getFaceImage not to stack the face-auth prompt on top, if this response arrives first.
        String fileName = info.getVersionName();
        String path = info.getPath();
        String message = info.getMessage();
        int upfex = info.getUpfex();
        //提示更新
        mApkDialog = new UpdateApkDialog(getActivity(), message, fileName, path, SolvirioApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), upfex);
        if (upfex == 1) {
            mApkDialog.setCancelable(false);
        }
        mApkDialog.show();
        mUpgradeDialog = true;
    }

    /**
     * 获取上次是否通过的人脸
     */
    private void getFaceImage() {
        // Code 2 shows the face-rejection dialog. Otherwise, when a real community is selected (id
        // not -1), no face image is returned and no upgrade dialog is up, the auth prompt shows
        // when the stored start count is 1 (the default) or a multiple of 20. Example: 1, 20 and
        // 40 prompt; 2 through 19 do not.
        new GetFaceImage((code, message, userObject, flag) -> {
            Log.d("GetFaceImage", "code:" + code + "obj:" + userObject);
            if (2 == code) {
                showFaceReject("您的人脸认证未通过审核，请重新认证！", 1);
                return;
            }
            MinCmuty currentCmuty = CommunityManager.getInstance().getCurrentCmuty();
            if (currentCmuty == null || (currentCmuty.getCmutyId() == -1)) {return;}
            if (userObject == null) {
                if (!mUpgradeDialog) {
                    int appNumber = sharedPreferences.getInt("starting_app_number", 1);
                    if (appNumber == 1 || (appNumber % 20) == 0) {
                        showAuthenticationDialog();
                    }
                }
            }
        }).toServer();
    }

    /**
     * Type 1 is face rejection and leads to face capture; any other type is card authorization and
     * leads to AuthCardActivity. Type 1 also stores a start count of 2, which keeps getFaceImage's
     * periodic prompt off until the count reaches 20.
     */
    private void showFaceReject(String replaceText, int type) {
        if (type == 1) {
            sharedPreferences.edit().putInt("starting_app_number", 2).apply();
        }
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_face_reject, null);
        TextView dialogFaceRejectTitleTv = inflate.findViewById(R.id.dialog_face_reject_title_tv);
        TextView dialogFaceRejectContentTv = inflate.findViewById(R.id.dialog_face_reject_content_tv);
        TextView dialogFaceRejectSureTv = inflate.findViewById(R.id.dialog_face_reject_sure_tv);
        TextView dialogFaceRejectCancel = inflate.findViewById(R.id.dialog_face_reject_cancel);
        Dialog dialog = new Dialog(getActivity(), R.style.custom_noActionbar_window_style);
        dialog.show();
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        // The window attributes are set after show() so the dialog spans the screen width and
        // wraps its height.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        if (type == 1) {
            dialogFaceRejectTitleTv.setText("人脸认证失败");
            dialogFaceRejectSureTv.setText("前往认证");
        } else {
            dialogFaceRejectTitleTv.setText("门禁卡授权失效");
            dialogFaceRejectSureTv.setText("添加房屋");
        }
        dialogFaceRejectContentTv.setText(replaceText);
        dialogFaceRejectSureTv.setOnClickListener(v -> {
            dialog.dismiss();
            if (type == 1) {
                FaceCaptureActivity.start(getActivity());
            } else {
                AuthCardActivity.start(getActivity());
            }
        });
        dialogFaceRejectCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows the card dialog only when code is 1, the text is non-empty, and the message differs
     * from the last one stored under "repalce_record". The message is saved before showing, so
     * each distinct message appears once.
     */
    private void repalceRecord() {
        new RepalceRecordApi((code, message, userObject, flag) -> {
            AppUtils.log("RepalceRecordApi", code + ",message;" + message + ",obj:" + userObject);
            String replaceText = (String) userObject;
            String repalceRecord = sharedPreferences.getString("repalce_record", "");
            if (code == 1 && !TextUtils.isEmpty(replaceText) && !repalceRecord.equals(message)) {
                sharedPreferences.edit().putString("repalce_record", message).apply();
                showFaceReject(replaceText, 2);
            }
        }).toServer();
    }

    /**
     * Throttled to one request per 2 s. Only the newest entry is examined: if its status is 0 and
     * its creation time, parsed in the device's time zone, is less than 3,600,000 ms old, the call
     * screen opens. Example: created 40 minutes ago is 2,400,000 ms, so it opens.
     */
    private void getCallOutList() {
        long nowCurrentTimeMillis = System.currentTimeMillis();
        long timeDiff = nowCurrentTimeMillis - mLastTime;
        AppUtils.log("GetCallOutListApi", "timeDiff：" + timeDiff);
        if (timeDiff > 2000) {
            mLastTime = System.currentTimeMillis();
            new GetCallOutListApi((code, message, userObject, flag) -> {
                AppUtils.log("GetCallOutListApi", code + "，message；" + message);
                if (code == 1) {
                    List<CallOutListInfo> infos = (List<CallOutListInfo>) userObject;
                    if (infos != null && infos.size() > 0) {
                        int status = infos.get(0).getStatus();
                        if (status == 0) {
                            String createTime = infos.get(0).getCreateTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                long parseTime = sdf.parse(createTime).getTime();
                                long currentTimeMillis = System.currentTimeMillis();
                                long reduceTime = currentTimeMillis - parseTime;
                                if (reduceTime < 3600000) {
                                    Intent intent = new Intent(getActivity(), UMPushActivity.class);
                                    intent.putExtra("CallOutListInfo", infos.get(0));
                                    startActivity(intent);
                                }
                            } catch (ParseException e) {
                                // An unparsable time just skips opening the call screen.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, 1).toServer();
        }
    }

    /**
     * 显示人脸认证的Dialog
     */
    private void showAuthenticationDialog() {
        // Neither back nor an outside touch closes this dialog; only the close icon or the action
        // does. On API 23+ the camera permission is requested with code 1001 when missing;
        // otherwise face capture starts directly.
        View authenticationDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_authentication_view, null);
        ImageView dialogAuthenticationDeleteView = authenticationDialogView.findViewById(R.id.dialog_authentication_delete_view);
        TextView dialogAuthenticationView = authenticationDialogView.findViewById(R.id.dialog_authentication_view);
        mAuthenticationDialog = new Dialog(getActivity(), R.style.custom_noActionbar_window_style);
        mAuthenticationDialog.show();
        mAuthenticationDialog.setContentView(authenticationDialogView);
        mAuthenticationDialog.setCanceledOnTouchOutside(false);
        mAuthenticationDialog.setCancelable(false);
        Window dialogWindow = mAuthenticationDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogAuthenticationView.setOnClickListener(v -> {
            mAuthenticationDialog.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1001);
                } else {
                    FaceCaptureActivity.start(getActivity());
                }
            } else {
                FaceCaptureActivity.start(getActivity());
            }
        });
        dialogAuthenticationDeleteView.setOnClickListener(v -> mAuthenticationDialog.dismiss());
    }



    /**
     * 获取通告消息列表
     */
    private void getNoticeList() {
        // Hides the dot first, then fires two notice requests and one feedback request. Each
        // callback can only show the dot, never hide it, so the dot ends up visible if any of the
        // three reports something unread.
        if(mDotsView != null)
        mDotsView.setVisibility(View.INVISIBLE);
        new GetNoticeListApi((code, message, userObject, flag) -> {
            if (code == 1) {
                displayDotsView(userObject);
            }
        }, 1, 1).toServer();
        new GetNoticeListApi((code, message, userObject, flag) -> {
            if (code == 1) {
                displayDotsView(userObject);
            }
        }, 2, 1).toServer();
        new GetFeedbackListApi((code, message, userObject, flag) -> {
            if (code == 1) {
                displayFeedbackDotsView(userObject);
            }
        }).toServer();
    }

    /**
     * Only the newest notice's read flag counts; older unread notices do not raise the dot.
     */
    private void displayDotsView(Object userObject) {
        List<NoticeInfo> notices = (List<NoticeInfo>) userObject;
        if (notices != null && notices.size() > 0) {
            NoticeInfo noticeInfo = notices.get(0);
            boolean read = noticeInfo.isRead();
            if (!read) {mDotsView.setVisibility(View.VISIBLE);}
        }
    }

    /**
     * Shows the dot for the first feedback entry with flag 2 that is unread, then stops scanning.
     */
    private void displayFeedbackDotsView(Object userObject) {
        List<ComplintFeedback> cfList = (List<ComplintFeedback>) userObject;
        if (cfList != null && cfList.size() > 0) {
            for (int i = 0; i < cfList.size(); i++) {
                int feedBackFlag = cfList.get(i).getFeedBackFlag();
                if (feedBackFlag == 2) {
                    boolean read = cfList.get(i).isRead();
                    if (!read) {
                        mDotsView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Computes how far the lock button travels down: screen height minus 180 dp minus its current
     * Y. Example: height 1920 px, 180 dp at 3x = 540 px, Y 600 gives 780 px. It builds a 300 ms
     * move-and-shrink-to-0.3 set and its reverse, plus 120 ms fades of the password button, the
     * return fade delayed 180 ms.
     */
    private void initAnim() {
        // 屏幕高度像素
        int height = getResources().getDisplayMetrics().heightPixels;
        float desY = height - SolvirioApplication.getDpiPx(180) - lockButton.getY();
        AppUtils.log("initData", "heigth:" + height + ",lockButton:" + lockButton.getY());
        ObjectAnimator moveDown = ObjectAnimator.ofFloat(lockButton, "translationY", 0, desY);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(lockButton, "scaleX", 1f, 0.3f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(lockButton, "scaleY", 1f, 0.3f);
        doorPasswordAlpha = ObjectAnimator.ofFloat(doorPassword, "alpha", 255, 0).setDuration(120);
        doorPasswordAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The password button is only visible for isWzUser() users, so only they need it
                // set GONE after the fade.
                if (AdManager.getInstance().isWzUser()) {
                    doorPassword.setVisibility(View.GONE);
                }
            }
        });
        doorPasswordAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
        moveLockBtn = new AnimatorSet();
        moveLockBtn.playTogether(moveDown, scaleDownX, scaleDownY);
        moveLockBtn.setDuration(300);
        moveLockBtn.setInterpolator(new AccelerateDecelerateInterpolator());
        moveLockBtn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rollTip.setText("");
                lockButton.setLongClickable(false);
                lockButton.stopBreathe();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The door list replaces the header, banner, sign-in entry and info strip only
                // after the move finishes.
                recyclerView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.INVISIBLE);
                into_sign_page.setVisibility(View.GONE);
                bannerViewPager.setVisibility(View.GONE);
                defaultTopBanner.setVisibility(View.GONE);
                bannerClose.setVisibility(View.GONE);
                info_view.setVisibility(View.GONE);
            }
        });
        doorPasswordAlphaR = ObjectAnimator.ofFloat(doorPassword, "alpha", 0, 255).setDuration(120);
        doorPasswordAlphaR.setStartDelay(180);
        doorPasswordAlphaR.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (AdManager.getInstance().isWzUser()) {
                    doorPassword.setVisibility(View.VISIBLE);
                }
            }
        });
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(lockButton, "translationY", desY, 0);
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(lockButton, "scaleX", 0.3f, 1f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(lockButton, "scaleY", 0.3f, 1f);
        moveLockBtnR = new AnimatorSet();
        moveLockBtnR.playTogether(moveUp, scaleUpX, scaleUpY);
        moveLockBtnR.setDuration(300);
        moveLockBtnR.setInterpolator(new AccelerateDecelerateInterpolator());
        moveLockBtnR.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The header returns at the start of the upward move. The banner comes back only
                // when ads are loaded and the user has not closed it; the info strip only if the
                // user has not closed it.
                recyclerView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                into_sign_page.setVisibility(View.VISIBLE);
                if (!isUserCloseNotice) {
                    info_view.setVisibility(View.VISIBLE);
                }
                if (bannerViewPagerAdapter == null || bannerViewPagerAdapter.getDatas() == null) {
                    isShowBanner(false);
                    return;
                }
                defaultTopBanner.setVisibility(View.GONE);
                isShowBanner(bannerViewPagerAdapter.getDatas().size() > 0 && !isUserClose);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Long press and breathing resume only once the button is back at full size.
                lockButton.setLongClickable(true);
                lockButton.startBreathe();
            }
        });
    }

    private void setMeExpirationDate() {
        String useTime = CommunityManager.getInstance().getCurrentCmuty().getUsedTime();
        if (useTime == null) {return;}
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.setTime(ToolsDate.parseDate(useTime));
    }

    /**
     * Updates the header name, and in lock view shows either the lock controls or the no-house tip
     * depending on whether any community exists. Online, it requests door keys and onMessage then
     * rebuilds the list. Offline, it parses the current community's cached lock-list JSON, or
     * shows a network toast when that file is empty.
     */
    private void updateCommunity() {
        if (LoginManager.getInstance().isLoggedIn()) {
            MinCmuty cmuty = CommunityManager.getInstance().getCurrentCmuty();
            if (cmuty != null) {
                headerCommunityText.setText(cmuty.getName());
            }
        } else {
            headerCommunityText.setText("未登录");
        }
        setMeExpirationDate();
        boolean hasCmuty = !CommunityManager.getInstance().getCumtyList().isEmpty();
        if (isLockView) {
            noHouseTip.setVisibility(hasCmuty ? View.GONE : View.VISIBLE);
            lockButton.setVisibility(hasCmuty ? View.VISIBLE : View.GONE);
            if (AdManager.getInstance().isWzUser()) {
                doorPassword.setVisibility(hasCmuty ? View.VISIBLE : View.GONE);
            }
            rollTip.setVisibility(hasCmuty ? View.VISIBLE : View.GONE);
            into_sign_page.setVisibility(hasCmuty ? View.VISIBLE : View.GONE);
        }
        boolean isNewbie = sharedPreferences.getBoolean(PREFERENCE_IS_NEWBIE, true);
        // The intro shows only for a newbie who has at least one community; breathing is stopped
        // underneath it until the OK button restarts it.
        newbieIntroView.setVisibility(isNewbie ? (hasCmuty ? View.VISIBLE : View.GONE) : View.GONE);
        if (isNewbie && hasCmuty) {
            lockButton.stopBreathe();
        }
        if (NetworkHelper.isNetworkConnected(getActivity())) {
            new GetCmutyDoorKey(this).toServer();
        } else {
            String filePath = StorageUtils.getInstance().getCommunityLockListPath(CommunityManager.getInstance().getCurrentCmuty().getCmutyId());
            String fileData = StorageUtils.getInstance().getFileData(filePath);
            if (fileData == null || "".equals(fileData)) {
                AppUtils.toast("网络异常，请检查网络后重试！");
            } else {
                List<GJDeviceInfo> gjDeviceInfos = JSONObject.parseArray(fileData, GJDeviceInfo.class);
                CommunityManager.getInstance().setCurrentDoorList(gjDeviceInfos);
                updateDoors();
            }
        }
    }

    /**
     * Prefers CommunityManager's current door list and falls back to the list stored under
     * "gj_device_info" when it is null or empty. The adapter list is cleared first, so entries
     * never accumulate across refreshes.
     */
    private void updateDoors() {
        doorAdapter.getDoorList().clear();
        if (CommunityManager.getInstance().getCurrentDoorList() == null || (CommunityManager.getInstance().getCurrentDoorList().size() == 0)) {
            List<GJDeviceInfo> gjDeviceInfos = CommunityManager.getInstance().getDataList("gj_device_info", GJDeviceInfo.class);
            doorAdapter.getDoorList().addAll(gjDeviceInfos);
        } else {
            doorAdapter.getDoorList().addAll(CommunityManager.getInstance().getCurrentDoorList());
        }
        doorAdapter.notifyDataSetChanged();
        mediateDoorItem();
    }

    /**
     * Central click dispatcher for the header, lock, password, sign-in, info strip, newbie,
     * house-auth, integral and chat views wired in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_me:
                if (mOnToPersonalCenterListener != null) {
                    mOnToPersonalCenterListener.onToPersonalCenter();
                }
                break;
            case R.id.header_community:
                if (LoginManager.getInstance().isLoggedIn()) {
                    new CommunityDialog(getActivity(), () -> {
                        // After the community dialog's callback, the UI returns to lock view
                        // before the card-authorization page opens.
                        toUnlock();
                        AuthCardActivity.start(getActivity());
                    }).show();
                } else {
                    LoginManager.getInstance().refreshLoginIfNeeded();
                }
                break;
            case R.id.header_feedback:
                if (mOnToMessageCenterListener != null) {
                    mOnToMessageCenterListener.onToMessageCenter();
                }
                break;
            case R.id.lock_btn:
                // The behavior log is sent before the debounce check, so taps that are ignored are
                // still logged.
                WebApi.uploadBehaviorLog(BehaviorType.CLICK_LOCK, "");
                if(System.currentTimeMillis()-lastModirTime<=400){
                    return;
                }
                lastModirTime = System.currentTimeMillis();
                // In lock view a tap runs the expiry check, which ends in toSelectDoor; in door
                // view it returns to lock view.
                if (isLockView) {
                    cardExpireCheck(false);
                } else {
                    toUnlock();
                }
                break;
            case R.id.door_password:
                if (LoginManager.getInstance().isLoggedIn()) {
                    // Passing true makes the expiry check skip every dialog and open the password
                    // page through the debounce.
                    cardExpireCheck(true);
                } else {
                    new MessageNoticeDialog(getActivity(), "您当前未登录，请登录后再试!", dialog -> dialog.dismiss()).show();
                }
                break;
            case R.id.into_sign_page: //签到
                if (LoginManager.getInstance().isLoggedIn()) {
                    SignActivity.start(getActivity());
                } else {
                    LoginManager.getInstance().refreshLoginIfNeeded();
                }
                break;
            case R.id.info_view:
                // The strip text still equal to task_notice means it shows the integral-task line,
                // so the tap opens that web page with the phone number as a query parameter; any
                // other text leads to the notice list.
                if(info_text.getText().toString().equals(task_notice)){
                    if(TextUtils.isEmpty(LoginManager.getInstance().getPhone())){
                        AppUtils.toast("请先登录");
                        return;
                    }
                    WebPageActivity.start(getActivity(), "积分任务", "http://203.0.113.11:8456/index/index?phone="+LoginManager.getInstance().getPhone());
                } else{
                    NoticeListActivity.start(getActivity(), 1);
                }
                break;
            case R.id.info_close:
                isUserCloseNotice = true;
                info_view.setVisibility(View.GONE);
                break;
            case R.id.newbie_intro_btn_ok:
                sharedPreferences.edit().putBoolean(PREFERENCE_IS_NEWBIE, false).apply();
                newbieIntroView.setVisibility(View.GONE);
                lockButton.startBreathe();
                break;
            case R.id.app_auth_house:
                AuthCardActivity.start(getActivity());
                break;
            case R.id.device_auth_house:
                AuthDeviceQRActivity.start(getActivity());
                break;
            case R.id.integral_mark:
                // Marking this keeps onPause from collapsing the door list while the integral page
                // is in front.
                toIntegralMark = true;
                WebPageActivity.start(getActivity(),1);
                break;
            case R.id.header_chat:
                if(TextUtils.isEmpty(LoginManager.getInstance().getPhone())){
                    AppUtils.toast("请先登录");
                    return;
                }
                    ChatWebPageActivity.start(getActivity(), "聊天室", "http://203.0.113.10:8025/#/pages/index/index?phone="+LoginManager.getInstance().getPhone());
                break;
        }
    }

    /**
     * 锁按钮下移，切换到选择门锁的界面
     */
    private void toSelectDoor() {
        // Does nothing until initAnim has run. It flips isLockView before animating, stops the tip
        // loop, hides any open-door tip at once, and tells the slide listener the panel is down.
        if (moveLockBtn == null) {return;}
        header_me.setVisibility(View.GONE);
        header_feedback.setVisibility(View.GONE);
        isLockView = false;
        handler.removeMessages(1);
        doorPasswordAlpha.start();
        moveLockBtn.start();
        hideOpenDoorTip(false);
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlideListener(false);
        }
    }

    private void toUnlock() {
        // toIntegralMark is cleared even when the animators are not ready, so the next onPause
        // behaves normally. The tip loop restarts 500 ms later.
        toIntegralMark = false;
        if (moveLockBtnR == null) {return;}
        header_me.setVisibility(View.VISIBLE);
        header_feedback.setVisibility(View.VISIBLE);
        isLockView = true;
        handler.sendEmptyMessageDelayed(1, 500);
        doorPasswordAlphaR.start();
        moveLockBtnR.start();
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlideListener(true);
        }
    }

    /**
     * 门禁卡是否过期的判断，过期 无法开门
     */
    private void cardExpireCheck(boolean isDoorPassword) {
        // The date-only formatter must be created here because displayExpireCheckView and
        // judgeExpire both reuse it. Without cached houses it fetches them first; if that fetch
        // fails, neither the door list nor the password page opens.
        MinCmuty currentCmuty = CommunityManager.getInstance().getCurrentCmuty();
        AppUtils.log("currentCmuty", "currentCmuty：" + currentCmuty);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (mCurrentHouseInfos != null && mCurrentHouseInfos.size() > 0) {
            displayExpireCheckView(currentCmuty, isDoorPassword);
        } else {
            new GetCurrentHouseInfoApi((code, message, userObject, flag) -> {
                if (1 == code) {
                    mCurrentHouseInfos = (List<CurrentHouseInfo>) userObject;
                    displayExpireCheckView(currentCmuty, isDoorPassword);
                }
            }).toServer();
        }
    }

    private void displayExpireCheckView(MinCmuty currentCmuty, boolean isDoorPassword) {
        // Collects the expiry dates of every house in the current community; unparsable dates are
        // skipped. An empty result leads straight to the door list without any dialog.
        List<Long> listTime = new ArrayList<>();
        if (mCurrentHouseInfos != null && mCurrentHouseInfos.size() > 0) {
            for (int i = 0; i < mCurrentHouseInfos.size(); i++) {
                if (currentCmuty.getCmutyId() == (mCurrentHouseInfos.get(i).getCmutyId())) {
                    String usedTime = mCurrentHouseInfos.get(i).getUsedTime();
                    try {
                        long parseTime = sdf.parse(usedTime).getTime();
                        listTime.add(parseTime);
                        Collections.sort(listTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        judgeExpire(listTime, isDoorPassword);
    }

    private void judgeExpire(List<Long> listTime, boolean isDoorPassword) {
        boolean isExpire = false;
        boolean isExpireSeven = false;
        boolean isShowExpire = false;
        int day = 9999;
        // Each date is compared with today at midnight. Example: an expiry date equal to today
        // gives des 0 and dayInt 1; yesterday gives -86,400 s, which is -1 day, plus 1, so 0 and
        // expired; 10 days ahead gives 11. Days 1–7 and 8–15 set separate flags, and day keeps the
        // smallest of them.
        for (int i = 0; i < listTime.size(); i++) {
            Long aLong = listTime.get(i);
            try {
                String format = sdf.format(new Date());
                long parseTime = sdf.parse(format).getTime();
                long des = (aLong - parseTime) / 1000;
                int dayInt = (int) (des / 3600 / 24) + 1;//到期当天的天数为0
                Log.d("cardExpires", "过期：" + dayInt + ",size:" + listTime.size());
                if (dayInt <= 0) {
                    isExpire = true;
                } else if (dayInt > 0 && dayInt <= 7) {
                    if (dayInt < day) {day = dayInt;}
                    isShowExpire = true;
                } else if (7 < dayInt && dayInt <= 15) {
                    if (dayInt < day) {day = dayInt;}
                    isExpireSeven = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String messageSeven = "该小区门禁卡还有" + day + "天就无法开门，请前往物业办理延期手续。";
        AppUtils.log("cardExpires", "day：" + day);
        // Priority: any expired house beats a 1–7 day warning, which beats an 8–15 day warning;
        // beyond 15 days nothing shows. Only the 8–15 case is closable at once. The door list
        // opens afterwards in every case.
        if (isDoorPassword) {
            toOpenDoorPasswordActivity();
        } else {
            if (isExpire) {
                String messageExpire = "您的门禁卡已到期，无法开门，请前往物业办理延期手续。";
                showCardExpiresDialog(messageExpire, true);
            } else if (isShowExpire) {
                showCardExpiresDialog(messageSeven, true);
            } else if (isExpireSeven) {
                showCardExpiresDialog(messageSeven, false);
            }
            toSelectDoor();
        }
    }

    /**
     * 显示卡过期日期的Dialog
     * isExpire 为true时先倒计时，倒计时结束前不可关闭
     */
    private void showCardExpiresDialog(String message, boolean isExpire) {
        // The countdown is reset before the dialog is built so each blocking dialog starts from 2.
        // The -1 and -2 written below are the values of MATCH_PARENT and WRAP_CONTENT.
        countdown = 2;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_replacement_bind, null);
        mExpiresDialogSureTv = (TextView) view.findViewById(R.id.dialog_replacement_sure_tv);
        TextView dialogRepalcementContentTv = (TextView) view.findViewById(R.id.dialog_replacement_content_tv);
        mExpiresDialogNumberTv = (TextView) view.findViewById(R.id.dialog_replacement_number_tv);
        mExpiresDialog = new Dialog(getActivity(), R.style.custom_noActionbar_window_style);
        mExpiresDialog.show();
        mExpiresDialog.setContentView(view);
        mExpiresDialog.setCanceledOnTouchOutside(false);
        if (isExpire) {
            mExpiresDialogNumberTv.setVisibility(View.VISIBLE);
            mExpiresDialogSureTv.setVisibility(View.GONE);
            mExpiresDialog.setCancelable(false);
            handler.sendEmptyMessageDelayed(2, 1000);
        } else {
            mExpiresDialogNumberTv.setVisibility(View.GONE);
            mExpiresDialogSureTv.setVisibility(View.VISIBLE);
            mExpiresDialog.setCancelable(true);
        }
        Window dialogWindow = mExpiresDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = -1;
        lp.height = -2;
        dialogWindow.setAttributes(lp);
        dialogRepalcementContentTv.setText(message);
        mExpiresDialogSureTv.setOnClickListener(v -> mExpiresDialog.dismiss());
    }


    /**
     * Same flow as tapping the password button: logged-in users go through the expiry check
     * straight to the password page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(DoorPasswordEvent event) {
        if (LoginManager.getInstance().isLoggedIn()) {
            cardExpireCheck(true);
        } else {
            new MessageNoticeDialog(getActivity(), "您当前未登录，请登录后再试!", dialog -> dialog.dismiss()).show();
        }
    }

    /**
     * Posts are delivered on the main thread in order, so these handlers may touch views. Code 4
     * reopens mGJDeviceInfo, which onItemClick must already have set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(GEvent event) {
        switch (event.getCode()) {
            case 0:
                updateCommunity();
                getNoticeList();
                break;
            case 2:
                if (LoginManager.getInstance().isLoggedIn()) {
                    updateCommunity();
                    toLoadBannerAd();
                }
                break;
            case 4:
                if (mGJDeviceInfo.getBigType() == 3) {
                    openSmallBleDoor();
                } else {
                    openDoorByServer();
                }

                break;
            case 1:
                // Code 1 is the success path after openBigDeviceDoorByBle. It undoes that method's
                // state: restarts the tip loop immediately (resetting the tip text), hides the
                // nearby-device hint, and stops the Bluetooth timer and scan.
                vibrator.vibrate(50);
                bleOpenMark = false;
                lockButton.setLockState(false);
                showOpenDoorTip("门锁已打开");
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                mNearMenjinView.setVisibility(View.GONE);
                BleClient.getInstance().stopCloseBleOpenTimer();
                BleScanManager.getInstance().stopScanLe();
                if (bleOpenMark) {
                    bleOpenMark = false;
                    lockButton.performClick();
                }
                IntegralTaskUtils.toCompleteTask(4);
                break;
            case 4001:
                mNearMenjinView.setVisibility(View.GONE);
                BleScanManager.getInstance().stopScanLe();
                // The Bluetooth dialog may be dismissed by back or an outside touch; scanning is
                // stopped before it shows.
                BleOpenDialog bleOpenDialog = new BleOpenDialog.Builder(getActivity()).create();
                bleOpenDialog.setCancelable(true);
                bleOpenDialog.setCanceledOnTouchOutside(true);
                bleOpenDialog.show();
                break;
            case 4002:
                rollTip.setText("正在使用蓝牙开门，请靠近门禁设备！");
                break;
        }
    }

    /**
     * Places the door list's top edge at the vertical middle of the banner pager. Example: pager
     * top 300 px and height 400 px give a top margin of 500 px.
     */
    private void mediateDoorItem() {
        int dpiPx = (bannerViewPager.getTop() - headerView.getTop() - App.getDpiPx(96) * doorAdapter.getItemCount()) / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, bannerViewPager.getTop() + bannerViewPager.getHeight() / 2, layoutParams.rightMargin, 0);
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Only the tip loop stops here; the banner tick keeps rescheduling and relies on isOnPause
     * instead.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppUtils.log("onStop", "onStop:");
        handler.removeMessages(1);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resuming re-enables carousel countdown and retries banner loading for logged-in users. It
     * also asks the message-center fragment, reached through MainActivity's static instance, to
     * reload its messages.
     */
    @Override
    public void onResume() {
        super.onResume();
        isOnPause = false;
        if (LoginManager.getInstance().isLoggedIn()) {
            toLoadBannerAd();
        }
        if (MainActivity.instance != null) {
            MessageCenterFragment messageCenterFragment = MainActivity.instance.getMessageCenterFragment();
            if (messageCenterFragment != null) {
                messageCenterFragment.loadDrawMsg();
            }
        }
    }

    /**
     * Freezes the carousel and collapses the door list back to lock view, unless the user just
     * left for the integral page.
     */
    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
        if(toIntegralMark){
            return;
        }
        toUnlock();
    }

    /**
     * Continues face capture when the camera permission was granted, otherwise shows a toast.
     */
    @Override
    public void onPermissionsResult(boolean granted) {
        if (granted) {
            FaceCaptureActivity.start(getActivity());
        } else {
            AppUtils.toast("获取相机权限失败！");
        }
    }

    /**
     * Each visible call refreshes notices and login. From the second call on it also refreshes
     * community data and call-outs, and, when the door list is hidden, restarts the tip loop after
     * 1 s. The recyclerView null check covers calls made before the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppUtils.log("setUserVisibleHintaaa", "isVisibleToUser:" + isVisibleToUser);
        if (getUserVisibleHint()) {
            if (updateCommun != 1) {
                updateCommunity();
                getCallOutList();
                if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            getNoticeList();
            LoginManager.getInstance().refreshLoginIfNeeded();
            updateCommun++;
        }
    }

    private void postDelayedAnim() {
        // The 500 ms delay gives the layout time to position the lock button before initAnim reads
        // its Y.
        Dispatcher.delayRunOnUiThread(() -> {initAnim();}, 500);
    }

    /**
     * Any reply to the door-key request rebuilds the list, success or not, because updateDoors
     * falls back to the stored door list when the current one is empty.
     */
    @Override
    public void onMessage(int code, String message, int id) {
        SolvirioApplication.getApplication().dismissLoadingDialog();
        if (id == GetCmutyDoorKey.request_code) {
            updateDoors();
        }
    }

    /**
     * 展示门被打开的提示，2秒后淡出
     */
    private void showOpenDoorTip(String tip) {
        // Fades the tip in over 200 ms in place of the roll tip. The 2 s auto-hide is posted with
        // the token "hideOpenDoorTip" so an immediate hide can cancel it.
        rollTip.setVisibility(View.INVISIBLE);
        popTip.setText(tip);
        popTip.setVisibility(View.VISIBLE);
        popTip.setAlpha(0);
        ObjectAnimator alphaInjectAnim = ObjectAnimator.ofFloat(popTip, "alpha", 0, 1);
        ObjectAnimator scaleInXAnim = ObjectAnimator.ofFloat(popTip, "scaleX", 0.8f, 1);
        ObjectAnimator scaleInYAnim = ObjectAnimator.ofFloat(popTip, "scaleY", 0.8f, 1);
        AnimatorSet animatorIn = new AnimatorSet();
        animatorIn.playTogether(alphaInjectAnim, scaleInXAnim, scaleInYAnim);
        animatorIn.setDuration(200);
        animatorIn.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorIn.start();
        // 2秒后隐藏提示
        handler.postAtTime(() -> hideOpenDoorTip(true), "hideOpenDoorTip", SystemClock.uptimeMillis() + 2000);
    }

    /**
     * 隐藏开门的提示
     *
     * @param autoHide 是否为定时自动隐藏，为false时立即隐藏并取消定时隐藏
     */
    private void hideOpenDoorTip(boolean autoHide) {
        // The early return triggers only for GONE; this class itself only sets VISIBLE and
        // INVISIBLE. A non-auto hide cancels the pending timer and restores the state at once, and
        // the 100 ms fade that follows ends in the same state.
        if (popTip.getVisibility() == View.GONE) {return;}
        if (!autoHide) {
            handler.removeCallbacksAndMessages("hideOpenDoorTip");
            popTip.setVisibility(View.INVISIBLE);
            rollTip.setVisibility(View.VISIBLE);
            lockButton.setLockState(true);
        }
        ObjectAnimator alphaInjectAnim = ObjectAnimator.ofFloat(popTip, "alpha", 1, 0);
        ObjectAnimator scaleInXAnim = ObjectAnimator.ofFloat(popTip, "scaleX", 1, 0.8f);
        ObjectAnimator scaleInYAnim = ObjectAnimator.ofFloat(popTip, "scaleY", 1, 0.8f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaInjectAnim, scaleInXAnim, scaleInYAnim);
        animatorSet.setDuration(100);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popTip.setVisibility(View.INVISIBLE);
                rollTip.setVisibility(View.VISIBLE);
                lockButton.setLockState(true);
            }
        });
        animatorSet.start();
    }

    /**
     * Only request code 0 is handled. Every permission must be granted; then, if the Bluetooth
     * check passes and a small-device open is pending, the open continues. Any denial cancels the
     * pending open with a location-permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.log("onRequestPermisult", "requestCode:" + requestCode);
        if (requestCode == 0) {
            boolean grant = true;
            for (int gs : grantResults) {
                if (gs != PackageManager.PERMISSION_GRANTED) {
                    grant = false;
                }
            }
            AppUtils.log("onRequestPermisult", "grant:" + grant);
            if (grant) {
                if (BleUtils.checkBLEPermission(getActivity())) {
                    if (SmallDeviceBleClient.getInstance().isIssmallDeviceOpenDoor()) {
                        //权限开启成功，继续开门
                        SmallDeviceBleClient.getInstance().smallDeviceOpenDoor(mGJDeviceInfo, getActivity());
                    }
                }
            } else {
                if (SmallDeviceBleClient.getInstance().isIssmallDeviceOpenDoor()) {
                    AppUtils.toast("开门失败，请检查定位权限是否打开！");
                    SmallDeviceBleClient.getInstance().setIssmallDeviceOpenDoor(false);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Code 100 only matters while a small-device open is pending: RESULT_OK resumes the open,
     * anything else cancels it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.log("onActivityResult", "requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == 100 && SmallDeviceBleClient.getInstance().isIssmallDeviceOpenDoor()) {
            if (resultCode == Activity.RESULT_OK) {//蓝牙手动打开的回调
                SmallDeviceBleClient.getInstance().smallDeviceOpenDoor(mGJDeviceInfo, getActivity());
            } else {
                AppUtils.toast("开门失败，请检查蓝牙是否打开！");
                SmallDeviceBleClient.getInstance().setIssmallDeviceOpenDoor(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the tapped door for later retries through GEvent 4, starts the matching open flow,
     * and returns the UI to lock view right away while the open continues asynchronously.
     */
    @Override
    public void onItemClick(View view, int position) {
        mGJDeviceInfo = doorAdapter.getDoorList().get(position);
        if (mGJDeviceInfo.getBigType() == 3) {
            openSmallBleDoor();
        } else {
            openDoorByServer();
        }
        toUnlock();
    }

    /**
     * Re-shows the progress dialog and updates its message each second down to 0, then dismisses
     * it. Example: starting at 30 gives 31 ticks showing 30 through 0. dialog must have been
     * created by openSmallBleDoor before the first tick.
     */
    private void openSmallBleCountDown() {
        dialog.show();
        if (openSmallDoorTime >= 0) {
            if (!isSmallDoorOpening) {
                dialog.setMessage("数据同步中:" + Integer.toString(openSmallDoorTime) + "\n请耐心等待");
            } else {
                dialog.setMessage("正在开门中：" + Integer.toString(openSmallDoorTime) + "\n请耐心等待");
            }
            openSmallDoorTime--;
            handler.sendEmptyMessageDelayed(5, 1000);
        } else {
            dialog.dismiss();
            handler.removeMessages(5);
        }
    }

    /**
     * Stops the progress ticks, resets the message mode, and dismisses the dialog.
     */
    private void cancelSmallBleCountDown() {
        handler.removeMessages(5);
        isSmallDoorOpening = false;
        dialog.dismiss();
    }

    /**
     * Marks a small-device open as pending so the permission and Bluetooth callbacks can resume
     * it. Online with permission, a 30 s progress dialog starts. Offline it opens directly without
     * a dialog. The behavior log is sent on every path.
     */
    private void openSmallBleDoor() {
        Log.e("蓝牙设备的数据", "==========" + mGJDeviceInfo.toString());
        SmallDeviceBleClient.getInstance().setIssmallDeviceOpenDoor(true);
        if (NetworkHelper.isNetworkConnected(getActivity())) {
            if (BleUtils.checkBLEPermission(getActivity())) {//检查蓝牙权限
                dialog = showWaiting();
                openSmallDoorTime = 30;
                // The zero-delay tick is only queued, not run. For dev_type 10 the cancel just
                // below removes it first, so that path never shows the dialog.
                handler.sendEmptyMessageDelayed(5, 0);
                if (mGJDeviceInfo.getDev_type() == 10) {
                    cancelSmallBleCountDown();
                    SmallDeviceBleClient.getInstance().smallDeviceOpenDoor(mGJDeviceInfo, getActivity());
                } else {
                    // Once the card-update check answers, the dialog switches to the 5 s opening
                    // wording. If the card was updated, the open waits 5 s; otherwise it opens
                    // immediately.
                    SmallDeviceBleClient.getInstance().isUpdateDeviceCard(mGJDeviceInfo, isUpdate -> {
                        isSmallDoorOpening = true;
                        openSmallDoorTime = 5;
                        if (isUpdate) {
                            Dispatcher.delayRunOnUiThread(() -> {
                                cancelSmallBleCountDown();
                                SmallDeviceBleClient.getInstance().smallDeviceOpenDoor(mGJDeviceInfo, getActivity());
                            }, 5000);
                        } else {
                            cancelSmallBleCountDown();
                            SmallDeviceBleClient.getInstance().smallDeviceOpenDoor(mGJDeviceInfo, getActivity());
                        }
                    });
                }
            }
        } else {//没有网络，连接开门
            if (BleUtils.checkBLEPermission(getActivity())) {
                SmallDeviceBleClient.getInstance().smallDeviceOpenDoor(mGJDeviceInfo, getActivity());
            }
        }
        WebApi.uploadBehaviorLog(BehaviorType.APP_SMALL_BLE_OPEN, "");
    }

    /**
     * The dialog cannot be dismissed with back. Its close button cancels the countdown and calls
     * stopLeScan.
     */
    private synchronized ProgressDialog showWaiting() {
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setIcon(R.mipmap.android_template);
        pd.setTitle("正在开门");
        pd.setMessage("数据更新中...");
        pd.setIndeterminate(true);//是否模糊
        pd.setCancelable(false);//是否可以按退回键取消
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "关闭", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //中止开门
                cancelSmallBleCountDown();
                BluetoothAdapter.getDefaultAdapter().stopLeScan(new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    }
                });
            }
        });
        return pd;
    }

    /**
     * Online, the server reply decides: a win result with code 1 shows the coupon; success with
     * state 1 shows the unlocked tip; failure with state 3 shows the server's message as a
     * card-expired case; anything else falls back to Bluetooth. A null reply does nothing. Offline
     * goes straight to Bluetooth.
     */
    private void openDoorByServer() {
        if (NetworkHelper.isNetworkConnected(getActivity())) {
            new OpenDoor(this, mGJDeviceInfo.getDevice(), userObject -> {
                if (userObject != null) {
                    OpenDoorInfo info = (OpenDoorInfo) userObject;
                    Log.d("openDoor", "openDoor:" + info.getMsg());
                    //第一次领取红包，弹出券包领取成功
                    if (null != info.getWinResult() && info.getWinResult().getCode() == 1) {
                        showCouponDialog(info.getWinResult().getAppImg());
                        info.getWinResult().setHomepageRead(true);
                    }
                    if (info.isSuccess() && info.getState() == 1) {
                        lockButton.setLockState(false);
                        showOpenDoorTip(info.getMsg());
                        WebApi.uploadBehaviorLog(BehaviorType.APP_SERVER_OPEN, "");
                        IntegralTaskUtils.toCompleteTask(4);
                    } else if (!info.isSuccess() && info.getState() == 3) {//访客提示文字，并且计入行为日志
                        showOpenDoorTip(info.getMsg());
                        WebApi.uploadBehaviorLog(BehaviorType.DOOR_CARD_EXPIRED, "");
                    } else {
                        openBigDeviceDoorByBle();
                    }
                }
            }).toServer();
        } else {
            openBigDeviceDoorByBle();
        }
    }

    /**
     * With Bluetooth permission it stops the tip loop, so the "opening" text stays until GEvent 1
     * restarts it, and sends the device id through BleClient. Without permission it vibrates for
     * 500 ms and shows a failure tip instead.
     */
    private void openBigDeviceDoorByBle() {
        if (BleUtils.checkBLEPermission(getActivity())) {
            bleOpenMark = true;
            rollTip.setText("正在蓝牙开门，请稍后");
            mNearMenjinView.setVisibility(View.VISIBLE);
            handler.removeMessages(1);
            BleClient.getInstance().sendMsg(mGJDeviceInfo.getDevice());
            WebApi.uploadBehaviorLog(BehaviorType.APP_BLE_OPEN, "");
        } else {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
            lockButton.setLockState(true);
            showOpenDoorTip("门锁打开失败，请打开手机蓝牙！");
        }
    }

    /**
     * 显示券包的Dialog
     * 第一次领取红包，弹出券包领取成功
     */
    private void showCouponDialog(String message) {
        // The coupon image is loaded from the given URL through xUtils. Tapping the image opens
        // the coupon page; the close icon only dismisses the dialog.
        mCouponDialogShow = true;
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_coupon_view, null);
        ImageView dialogCouponDeleteView = inflate.findViewById(R.id.dialog_coupon_delete_view);
        ImageView dialogCouponImgeView = inflate.findViewById(R.id.dialog_coupon_imge_view);
        Dialog dialog = new Dialog(getActivity(), R.style.custom_noActionbar_window_style);
        dialog.show();
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        x.image().bind(dialogCouponImgeView, message, ImageViewOptions.getImageOptions());
        dialogCouponDeleteView.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialogCouponImgeView.setOnClickListener(v -> {
            dialog.dismiss();
            CouponActivity.start(getActivity());
        });
    }

    /**
     * 首次登陆提示设置门询密码的Dialog
     */
    private void showSetPasswordDialog() {
        // The dialog closes only through its two buttons; the go button opens the password-change
        // page with mode 3.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_set_password, null);
        TextView dialogSetContentCancelTv = inflate.findViewById(R.id.dialog_set_password_cancel_tv);
        TextView dialogSetContentGotoTv = inflate.findViewById(R.id.dialog_set_password_goto_tv);
        Dialog dialog = new Dialog(getActivity(), R.style.custom_noActionbar_window_style);
        dialog.show();
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogSetContentCancelTv.setOnClickListener(v -> dialog.dismiss());
        dialogSetContentGotoTv.setOnClickListener(v -> {
            dialog.dismiss();
            ChangePasswordActivity.start(getActivity(), 3);
        });
    }

    /**
     * Runs on both focus gain and focus loss. Call-out checks stay limited by the 2 s throttle in
     * getCallOutList, and the tip loop restarts after 1 s only while the door list is hidden.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("onWindowFocusChanged", "hasFocus:" + hasFocus);
        LoginManager.getInstance().refreshLoginIfNeeded();
        getCallOutList();
        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Back always collapses the door list; the method returns nothing, so the host cannot tell
     * whether anything changed.
     */
    @Override
    public void OnBackPressed() {
        toUnlock();
    }

    /**
     * Host hook fired when the header "me" view is tapped.
     */
    public interface OnToPersonalCenterListener {
        void onToPersonalCenter();
    }

    public void setOnToPersonalCenterListener(OnToPersonalCenterListener onToPersonalCenterListener) {
        mOnToPersonalCenterListener = onToPersonalCenterListener;
    }

    /**
     * Host hook fired when the header feedback view is tapped.
     */
    public interface OnToMessageCenterListener {
        void onToMessageCenter();
    }

    public void setOnToMessageCenterListener(OnToMessageCenterListener onToMessageCenterListener) {
        mOnToMessageCenterListener = onToMessageCenterListener;
    }

    /**
     * Receives true when the lock button returns up (toUnlock) and false when it moves down to the
     * door list (toSelectDoor).
     */
    public interface OnSlideListener {
        void onSlideListener(boolean up);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * Lets the host know whether the fragment is in lock view or showing the door list.
     */
    public boolean getLockView() {
        return isLockView;
    }

}
