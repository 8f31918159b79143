// Stand-in for Pangle (bytedance ads): entry point handing out the ad manager.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
