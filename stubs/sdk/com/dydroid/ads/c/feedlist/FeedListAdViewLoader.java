// Stand-in for SM ads (dydroid): rendered feed load answers one plain "AD" view; nothing is fetched.
package com.dydroid.ads.c.feedlist;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class FeedListAdViewLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final FeedListADListener listener;

    public FeedListAdViewLoader(Activity activity, String codeId, int count, ADSize size, FeedListADListener listener, boolean mute) {
        this.activity = activity;
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> listener.onAdLoaded(Collections.singletonList(new ADView(activity, listener))));
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
