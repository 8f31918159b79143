/*
 * Shows a failure screen with a card view that keeps sliding in from the left while fading up. The
 * screen closes through a close button, a problem button or Back. onCreate builds two animators on
 * slotCard that repeat forever and groups them in one AnimatorSet, which window focus starts and
 * cancels. Creating the screen posts GEvent code 3, which AuthSelectCommunityActivity answers by
 * finishing itself. Every exit path calls autoLogin(false) before finish.
 */
package com.dramelia.android.smartcommunity.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_auth_house_fail)
public class AuthHouseFailActivity extends Activity {

    @ViewInject(R.id.slot_card)
    private View slotCard;

    /**
     * Built once in onCreate; it is started and cancelled only from onWindowFocusChanged.
     */
    private AnimatorSet anim;
    private ObjectAnimator translationX;
    private ObjectAnimator alpha;

    public static void start(Context context) {
        Intent intent = new Intent(context, AuthHouseFailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setLightMode(this);

        // Each cycle moves the card from 200 px left of its layout position back to it, restarting
        // at -200 rather than reversing.
        translationX = ObjectAnimator.ofFloat(slotCard, "translationX", -200f, 0f);
        translationX.setRepeatMode(ValueAnimator.RESTART);
        translationX.setRepeatCount(ValueAnimator.INFINITE);

        alpha = ObjectAnimator.ofFloat(slotCard, "alpha", 0.7f, 1f);
        alpha.setRepeatMode(ValueAnimator.RESTART);
        alpha.setRepeatCount(ValueAnimator.INFINITE);

        anim = new AnimatorSet();
        // The set's 1200 ms duration is applied to both children, so the slide and the fade each
        // repeat every 1200 ms and stay in step.
        anim.setDuration(1200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.playTogether(translationX, alpha);

        // Code 3 makes a registered AuthSelectCommunityActivity finish, so it is gone from the
        // stack behind this screen.
        EventBus.getDefault().post(new GEvent(3));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Animates only while the window has focus; cancelling on focus loss stops the endless
        // repeats when a dialog or another screen covers it.
        if (hasFocus) {
            anim.start();
        } else {
            anim.cancel();
        }
    }

    @Event({R.id.problem, R.id.close})
    private void onClick(View view) {
        if (view.getId() == R.id.problem) {
            // The problem button opens feedback and then falls through to the same
            // autoLogin(false) and finish as close.
            FeedbackActivity.start(this);
        }
        LoginManager.getInstance().autoLogin(false);
        finish();
    }

    @Override
    public void onBackPressed() {
        LoginManager.getInstance().autoLogin(false);
        finish();
    }
}
