// Stand-in for SM ads (dydroid): rendered feed ad, a plain "AD" view; render() reports exposure, clicks report a click.
package com.dydroid.ads.c.feedlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ADView {

    private final TextView view;
    private final FeedListADListener listener;

    ADView(Context context, FeedListADListener listener) {
        this.listener = listener;
        view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF3A7BD5);
        view.setOnClickListener(v -> listener.onAdClicked(this));
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onADExposed(this));
    }

    public View getView() {
        return view;
    }
}
