/*
 * Runs the launch screen: it starts app initialisation, animates a logging-in label, then waits
 * for LoginManager to finish any login in progress before choosing where to go. With a saved token
 * it opens either the password-change screen or the main screen and closes itself. Without a token
 * it shows the register and login buttons, asks for storage and phone-state permissions, and may
 * start a one-click pre-login. The check runs on every onResume and again whenever a GEvent with
 * code 2 arrives on the main thread. The shared "fist login" flag makes the automatic pre-login
 * happen at most once after permissions are settled.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.App;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.thread.Dispatcher;
import com.dramelia.android.smartcommunity.utils.DialogUtils;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.OneClickLoginManger;
import com.solvirio.SolvirioApplication;
import com.transitionseverywhere.TransitionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.splash_activity)
public class SplashActivity extends Activity {

    /**
     * Animation step counter; each tick shows loginDot % 3 extra dots, then increments.
     */
    private int loginDot = 1;
    @ViewInject(R.id.splash_content)
    private View splashContent;

    @ViewInject(R.id.icon)
    private ImageView icon;
    @ViewInject(R.id.buttons)
    private ViewGroup buttons;
    @ViewInject(R.id.now_login)
    private TextView nowLoginText;
    /**
     * Self-rescheduling ticker: each message with what 1 redraws the label and posts the next one
     * 500 ms later. Only checkLogin's removeMessages(1) stops it. Trace: loginDot 1 gives two
     * dots, 2 gives three, 3 gives one, then the cycle repeats.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            nowLoginText.setText("正在登录.");
            nowLoginText.setVisibility(View.VISIBLE);
            for (int i = 0; i < loginDot % 3; i++) {
                nowLoginText.append(".");
            }
            loginDot++;
            handler.sendEmptyMessageDelayed(1, 500);
            return true;
        }
    });

    SharedPreferences sharedPreferences= SolvirioApplication.getApplication().getSharedPreferences();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sizes the icon from its parent's measured width, which is only known after layout. The
        // listener removes itself first so it runs once. For example, a 1000 px parent gives a
        // height of (int) 1392.0 = 1392 px.
        icon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                icon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = ((RelativeLayout) icon.getParent()).getMeasuredWidth();
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                layoutParams.height = (int) (width * 1.392f);
                icon.setLayoutParams(layoutParams);
            }
        });

        handler.sendEmptyMessageDelayed(1, 500);
        EventBus.getDefault().register(this);

        // App initialisation is handed to Dispatcher's single-thread runner instead of running
        // inline in onCreate.
        Dispatcher.runOnSingleThread(() -> App.getItemApplication().init());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 101 pairs this with requestFilePermission's request. Setting the flag before
        // preLogin means this path triggers the automatic pre-login only once. It checks only that
        // more than one result came back, not whether each permission was granted.
        if (requestCode == 101 && grantResults.length > 1 && !sharedPreferences.getBoolean("fist login",false)) {
            sharedPreferences.edit().putBoolean("fist login",true).apply();
            preLogin();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        checkLogin();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DialogUtils.dismissLoadingDialog();
        EventBus.getDefault().unregister(this);
        // The splash screen ends itself whenever it stops, so it never stays on the back stack.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(GEvent event) {
        if (event.getCode() == 2) {
            checkLogin();
        }
    }

    /**
     * Waits 400 ms before reading LoginManager. If a login is still running, nothing happens here,
     * and the next onResume or GEvent code 2 repeats the check. Once no login is running, the
     * label animation stops and the token decides between navigating away and showing the buttons.
     */
    private void checkLogin() {
        nowLoginText.setVisibility(View.VISIBLE);
        Dispatcher.delayRunOnUiThread(() -> {
            LoginManager loginManager = LoginManager.getInstance();
            if (!loginManager.isLogining()) {
                handler.removeMessages(1);
                if (!TextUtils.isEmpty(loginManager.getToken())) {
                    // 已经登录过了
                    EventBus.getDefault().unregister(this);

                    sharedPreferences.edit().putBoolean("fist login",true).apply();

                    // Login code "04" sends the user to ChangePasswordActivity with argument 1
                    // instead of the main screen.
                    if ("04".equals(loginManager.getLoginCode())) {
                        ChangePasswordActivity.start(this,1);
                    }else {
                        MainActivity.start(this);
                    }
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    // The transition animates the change from the logging-in label to the buttons
                    // and content.
                    TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.splash_root));
                    nowLoginText.setVisibility(View.INVISIBLE);
                    buttons.setVisibility(View.VISIBLE);
                    splashContent.setVisibility(View.VISIBLE);
                    // The flag is already set after an earlier first pass, so pre-login starts
                    // straight away here; on a first run it is left to the permission flow.
                    if (sharedPreferences.getBoolean("fist login",false)) {
                        preLogin();
                    }
                    requestFilePermission();
                }
            }
        }, 400);
    }

    @Event({R.id.register, R.id.login})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.register:
                RegisterActivity.start(this);
                break;
            case R.id.login:
                preLogin();
                break;
        }
    }


    /**
     * A phone number equal to a single space selects the one-click path. That path shows a loading
     * dialog while OneClickLoginManger pre-logs in, and its callback opens LoginActivity. Any
     * other number, a login already running, or an uninitialised JVerification SDK opens
     * LoginActivity directly.
     */
    public void preLogin() {
        if (OneClickLoginManger.getUserPhoneNum().equals(" ")) {
            if (!LoginManager.getInstance().isLogining() && JVerificationInterface.isInitSuccess()) {
                //显示loading
                DialogUtils.showLoadingDialog(this);
                OneClickLoginManger.preLogin(this, () -> {
                    LoginActivity.start(this);
                });
            } else {
                //正在登录或SDK未初始化，直接打开登录界面
                LoginActivity.start(this);
            }
        } else {
            LoginActivity.start(this);
            Log.d("splash prelogin","secend oneclick login start");
        }
    }


    /**
     * Only runs on API 23 and later; older versions skip both the request and the automatic
     * pre-login. Any missing permission triggers a request for all three with code 101, and the
     * result arrives in onRequestPermissionsResult. When all three are already granted on a first
     * run, the flag is set and pre-login starts here instead.
     */
    private void requestFilePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE};

            boolean isGranted = true;

            for (int i = 0, size = permissions.length; i < size; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 101);
                    isGranted = false;
                }
            }

            if (isGranted&& !sharedPreferences.getBoolean("fist login",false)) {
                sharedPreferences.edit().putBoolean("fist login",true).apply();
                preLogin();
            }
        }
    }

}
