// Stand-in for the HMS game SDK (obfuscated names): saved window position ratios; always 0.
package com.huawei.hms.support.api.game.a;

import android.content.Context;

class aa {

    static aa a(Context context) {
        return new aa();
    }

    float a() {
        return 0F;
    }

    float b() {
        return 0F;
    }
}
