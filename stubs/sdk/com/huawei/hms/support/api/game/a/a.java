// Stand-in for the HMS game SDK (obfuscated names): do-nothing.
package com.huawei.hms.support.api.game.a;

import android.app.Activity;

public class a {

    public static a a() {
        return new a();
    }

    public void b(Activity activity) {
    }
}
