// Stand-in for GDT (Tencent ads): splash shows a plain "AD" view in the container, reports exposure and clicks, and dismisses after 5 s; nothing is fetched.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * posId and fetchDelay are ignored, and onNoAD and onADTick are never called, whereas the GDT SDK
 * requests the ad for posId and may report that none is available.
 */
public class SplashAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchFullScreenAndShowIn(ViewGroup container) {
        handler.post(() -> {
            TextView adView = new TextView(activity);
            adView.setText("AD");
            adView.setGravity(Gravity.CENTER);
            adView.setTextColor(Color.WHITE);
            adView.setBackgroundColor(0xFF3A7BD5);
            adView.setOnClickListener(v -> listener.onADClicked());
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADLoaded(System.currentTimeMillis() + 60000);
            listener.onADPresent();
            listener.onADExposure();
            handler.postDelayed(listener::onADDismissed, 5000);
        });
    }
}
