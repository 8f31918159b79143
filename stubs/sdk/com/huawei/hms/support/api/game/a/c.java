// Stand-in for the HMS game SDK (obfuscated names): do-nothing; reports false.
package com.huawei.hms.support.api.game.a;

import android.app.Activity;

public class c {

    public static c a() {
        return new c();
    }

    public boolean a(Activity activity) {
        return false;
    }

    public void a(n listener) {
    }

    public void b() {
    }
}
