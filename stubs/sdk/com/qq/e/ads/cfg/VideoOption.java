// Stand-in for GDT (Tencent ads): video options; the stand-in serves no video ads, so they are dropped.
package com.qq.e.ads.cfg;

public class VideoOption {

    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) { return this; }
        public Builder setAutoPlayMuted(boolean muted) { return this; }
        public Builder setDetailPageMuted(boolean muted) { return this; }
        public Builder setNeedCoverImage(boolean need) { return this; }
        public Builder setNeedProgressBar(boolean need) { return this; }
        public Builder setEnableDetailPage(boolean enable) { return this; }
        public Builder setEnableUserControl(boolean enable) { return this; }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
