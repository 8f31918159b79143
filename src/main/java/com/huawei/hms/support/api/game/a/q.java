/*
 * Takes the small window off its window manager on the UI thread, then clears the owner's window
 * and params so k.b() builds fresh ones.
 */
package com.huawei.hms.support.api.game.a;

import android.app.Activity;

import com.huawei.hms.support.log.a_2;

class q implements Runnable {
    final k b;
    final Activity a_4;

    q(k owner, Activity activity) {
        b = owner;
        a_4 = activity;
    }

    @Override
    public void run() {
        try {
            a_2.a("FloatWindowManager", "removeSmallWindow");
            b.c(b.d(a_4)).removeView(b.b);
        } catch (Exception e) {
            a_2.a("FloatWindowManager", "removeSmallWindow exception:", e);
        }
        // Runs even when removeView threw, since that failure is only logged.
        a.a().b(b.c_3);
        b.b = null;
        b.g = null;
    }
}
