// Stand-in for SM ads (dydroid): native feed load answers one ad titled "AD"; nothing is fetched.
package com.dydroid.ads.c.feedlist;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dydroid.ads.c.NativeADData;

import java.util.Collections;

public class FeedListNativeAdLoader {

    private final FeedListNativeADListener listener;

    public FeedListNativeAdLoader(Activity activity, String codeId, int count, ADSize size, FeedListNativeADListener listener, boolean mute) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(Collections.singletonList(new NativeADData())));
    }
}
