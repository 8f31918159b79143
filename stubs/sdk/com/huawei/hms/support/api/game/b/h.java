// Stand-in for the HMS game SDK (obfuscated names): do-nothing; no call answers.
package com.huawei.hms.support.api.game.b;

import android.content.Context;

public class h {

    public static h c() {
        return new h();
    }

    public void a(n listener) {
    }

    public void b(n listener) {
    }

    public void a(a.a_2 listener) {
    }

    public void a(Context context, q.a listener, int type, String appKey, String packageName, String appId) {
    }

    public void a(Context context, q.a listener, String appKey, String packageName, String appId) {
    }

    public void b(Context context, q.a listener, String appKey, String packageName, String appId) {
    }
}
