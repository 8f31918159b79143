// Stand-in for SM ads (dydroid): rendered feed ad callbacks.
package com.dydroid.ads.c.feedlist;

import com.dydroid.ads.c.ADError;

import java.util.List;

public interface FeedListADListener {
    void onAdLoaded(List<ADView> list);

    void onAdClicked(ADView adView);

    void onAdDismissed(ADView adView);

    void onADExposed(ADView adView);

    void onVideoLoad();

    void onVideoPause();

    void onVideoStart();

    void onADError(ADError adError);
}
