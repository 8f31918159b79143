// Stand-in for the HMS game SDK (obfuscated names): do-nothing.
package com.huawei.hms.support.api.game.a;

import android.view.WindowManager;

class o implements Runnable {

    o(k owner, WindowManager manager) {
    }

    @Override
    public void run() {
    }
}
