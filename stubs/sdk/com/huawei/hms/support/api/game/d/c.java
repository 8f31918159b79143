// Stand-in for the HMS game SDK (obfuscated names): do-nothing.
package com.huawei.hms.support.api.game.d;

import android.content.Context;

public class c {

    public static c a() {
        return new c();
    }

    public void a(Context context, String key, String value) {
    }
}
