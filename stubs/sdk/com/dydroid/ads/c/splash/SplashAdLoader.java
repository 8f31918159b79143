// Stand-in for SM ads (dydroid): splash shows a plain "AD" view in the container, reports the show and clicks, and dismisses after 5 s; nothing is fetched.
package com.dydroid.ads.c.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * codeId, timeout, skipView and logoView are ignored, and onADError and onADSkip never fire.
 * Dismissal comes after a fixed 5 s; release() cancels that pending call but leaves the view in
 * the container.
 */
public class SplashAdLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final ViewGroup container;
    private final SplashADListener listener;

    public SplashAdLoader(Activity activity, String codeId, int timeout, ViewGroup container, View skipView, View logoView, SplashADListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            TextView adView = new TextView(activity);
            adView.setText("AD");
            adView.setGravity(Gravity.CENTER);
            adView.setTextColor(Color.WHITE);
            adView.setBackgroundColor(0xFF3A7BD5);
            adView.setOnClickListener(v -> listener.onADClicked());
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADLoaded();
            listener.onADShow();
            listener.onADExposure();
            handler.postDelayed(listener::onADDismissed, 5000);
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
