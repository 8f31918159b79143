// Stand-in for the HMS game SDK (obfuscated names): empty floating-window view.
package com.huawei.hms.support.api.game.a;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

class u extends View {

    u(Context context) {
        super(context);
    }

    void a(WindowManager.LayoutParams params) {
    }

    void a() {
    }

    void a(boolean red) {
    }
}
