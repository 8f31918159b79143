// Stand-in for SM ads (dydroid): native feed load callbacks.
package com.dydroid.ads.c.feedlist;

import com.dydroid.ads.c.ADError;
import com.dydroid.ads.c.NativeADData;

import java.util.List;

public interface FeedListNativeADListener {
    void onAdLoaded(List<NativeADData> list);

    void onADError(ADError adError);
}
