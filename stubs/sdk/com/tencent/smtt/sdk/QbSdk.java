// Stand-in for Tencent X5 web core: settings are accepted and dropped; pages use the system WebView.
package com.tencent.smtt.sdk;

import java.util.Map;

public class QbSdk {

    public static void initTbsSettings(Map<String, Object> settings) {
    }
}
