// Stand-in for GDT (Tencent ads): one image ad titled "AD" with no image; binding reports exposure and wires clicks on the given views.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * Every getter returns a fixed value and bindMediaView does nothing, unlike the GDT SDK, where
 * these carry the served ad's title, image, size and video.
 */
public class NativeUnifiedADData {

    private NativeADEventListener listener;

    NativeUnifiedADData() {
    }

    public int getAdPatternType() {
        return 1;
    }

    public String getTitle() {
        return "AD";
    }

    public String getImgUrl() {
        return null;
    }

    public int getPictureWidth() {
        return 0;
    }

    public int getPictureHeight() {
        return 0;
    }

    public int getVideoDuration() {
        return 0;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                             List<View> clickViews, List<View> customClickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onADClicked();
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onADExposed();
            }
        });
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
    }
}
