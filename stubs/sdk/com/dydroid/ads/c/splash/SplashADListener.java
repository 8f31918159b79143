// Stand-in for SM ads (dydroid): splash callbacks.
package com.dydroid.ads.c.splash;

import com.dydroid.ads.c.ADError;

public interface SplashADListener {
    void onADLoaded();

    void onADClicked();

    void onADExposure();

    void onADError(ADError adError);

    void onADShow();

    void onADDismissed();

    void onADSkip();
}
