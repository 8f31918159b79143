/*
 * Launch screen that decides when to move on to SplashActivity. On a first open, a notice dialog
 * must be accepted, and accepting it goes straight on. Otherwise storage and phone-state
 * permissions are requested. Then toInit either skips ads for Wz users or loads an open-screen ad
 * into splash_layout and runs a one-second countdown on the handler. next() moves on only when
 * canJump is already true; onPause, onResume, the countdown and the ad callbacks set that flag, so
 * the jump waits until the screen is in the foreground.
 */
package com.dramelia.android.smartcommunity.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.ad.AdManager;
import com.dramelia.android.smartcommunity.ad.callback.AdEventCallback;
import com.dramelia.android.smartcommunity.view.FirstOpenNoticeDialog;
import com.solvirio.SolvirioApplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_launch)
public class LaunchActivity extends Activity {
    @ViewInject(R.id.skip_textview)
    private TextView skipTextView;
    @ViewInject(R.id.skip_layout)
    private LinearLayout skip_layout;
    @ViewInject(R.id.splash_layout)
    private LinearLayout splash_layout;
    /**
     * Countdown length in handler ticks, one tick per second.
     */
    private final int SKIP_TIME = 5;
    /**
     * Ticks elapsed so far; setting it to SKIP_TIME forces the jump on the next tick, and setting
     * it to 0 restarts the count.
     */
    private int waitingTime = 0;

    private AdManager adManager;

    /**
     * next() uses this as a two-step latch: a call while it is false only arms it, and the
     * following call launches SplashActivity.
     */
    private boolean canJump = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = SolvirioApplication.getApplication().getSharedPreferences();
        // Both flags default to true, so the notice shows until the user confirms, after which
        // "is_first_open" is stored as false; "fist login" is only read here.
        if (sharedPreferences.getBoolean("is_first_open", true)&&sharedPreferences.getBoolean("fist login", true)) {
            FirstOpenNoticeDialog firstOpenNoticeDialog = new FirstOpenNoticeDialog(this);
            firstOpenNoticeDialog.setCanceledOnTouchOutside(false);
            firstOpenNoticeDialog.setCallBack((isConfirmGranted) -> {
                if (isConfirmGranted) {
                    sharedPreferences.edit().putBoolean("is_first_open", false).apply();
                    // The latch is set first so the next() call below jumps at once, without the
                    // permission request or the ad.
                    canJump = true;
                    next();
                } else {
                    finish();
                }
            });
            firstOpenNoticeDialog.show();
            return ;
        }

        requestFilePermission();
    }

    private void toInit() {
        adManager = AdManager.getInstance();
        //Wz 用户不加载广告
        if (adManager.isWzUser()) {
            next();
            return;
        }

        // Skip pushes the count to its limit; the jump then happens at the next tick, up to one
        // second later.
        skip_layout.setOnClickListener(view -> waitingTime = SKIP_TIME);
        adManager.loadOpenScreenAd(this, splash_layout, new AdEventCallback() {
            @Override
            public void onShow() {
                // Restarts the five-second count from the moment the ad appears.
                waitingTime = 0;
                skip_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss() {
                next();
            }

            @Override
            public void onError() {
                waitingTime = SKIP_TIME;
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onLoad() {

            }
        });
        // The first tick comes after one second, and each tick reschedules itself until the limit.
        // E.g. after the first tick waitingTime is 1 and the label shows 4; after the fifth it
        // shows 0, and the sixth tick jumps.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void next() {
        if (canJump) {
            // Clears pending ticks so the countdown cannot call next() again after leaving.
            handler.removeMessages(1);
            AdManager.getInstance().sendOpenScreenData();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            canJump = true;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Ticks arriving after finish() are ignored.
                if (!isFinishing()) {
                    if (waitingTime >= SKIP_TIME) {
                        canJump = true;
                        next();
                    } else {
                        waitingTime++;
                        skipTextView.setText(String.format("跳过 %d", SKIP_TIME - waitingTime));
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        }
    };

    private void requestFilePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perList = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE};
            boolean hasPermission = true;
            // If any of the three permissions is missing, all three are requested, and toInit then
            // waits for onRequestPermissionsResult.
            for (int i = 0; i < 3; i++) {
                if (checkSelfPermission(perList[i]) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    requestPermissions(perList, 101);
                }
            }
            if (hasPermission) {
                toInit();
            }
        } else {
            toInit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // Continues when more than one result comes back; the individual grant values are not
            // read here.
            if (grantResults.length > 1) {
                toInit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If next() was called while paused, it only armed the latch, so the jump completes here;
        // otherwise resuming just arms it.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the latch so a next() arriving in the background does not start SplashActivity
        // off-screen.
        canJump = false;
        if (adManager != null) {
            adManager.openScreenEndExposure();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad's views are removed from the container before the ad is released.
        splash_layout.removeAllViews();
        if (adManager != null) {
            adManager.releaseOpenScreenAd();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed and go no further; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
