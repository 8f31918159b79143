// Stand-in for Pangle (bytedance ads): ad request settings; the stand-in answers every request the same way, so they are dropped.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public static class Builder {
        public Builder setCodeId(String codeId) { return this; }
        public Builder setSplashButtonType(int type) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setAdCount(int count) { return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
