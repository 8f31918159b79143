// Stand-in for SM ads (dydroid): one native ad titled "AD" with no image; binding reports exposure and wires clicks on the given views.
package com.dydroid.ads.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class NativeADData {

    public String getTitle() {
        return "AD";
    }

    public String getImageUrl() {
        return null;
    }

    public void attach(Activity activity) {
    }

    public View bindView(View adView, View adLogoView, FrameLayout.LayoutParams params, List<View> clickViews, NativeADListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onADClicked());
        }
        new Handler(Looper.getMainLooper()).post(listener::onADExposed);
        return adView;
    }
}
