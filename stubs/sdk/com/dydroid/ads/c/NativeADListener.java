// Stand-in for SM ads (dydroid): native ad exposure and click callbacks.
package com.dydroid.ads.c;

public interface NativeADListener {
    void onADExposed();

    void onADClicked();

    void onADError(ADError adError);
}
