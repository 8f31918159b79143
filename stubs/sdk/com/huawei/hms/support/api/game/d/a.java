// Stand-in for the HMS game SDK (obfuscated names): do-nothing.
package com.huawei.hms.support.api.game.d;

import android.content.Context;

public class a {

    public static a a() {
        return new a();
    }

    public void a(Context context, String key, String value) {
    }
}
