// Stand-in for the HMS game SDK (obfuscated names): screen metrics; always 0.
package com.huawei.hms.support.api.game.a;

import android.content.Context;

class ab {

    static int a(Context context) {
        return 0;
    }

    static int b(Context context) {
        return 0;
    }

    static int c(Context context) {
        return 0;
    }

    static int d(Context context) {
        return 0;
    }

    static int f(Context context) {
        return 0;
    }
}
