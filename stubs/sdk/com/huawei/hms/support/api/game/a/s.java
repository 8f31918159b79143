// Stand-in for the HMS game SDK (obfuscated names): main-looper handler that drops its messages.
package com.huawei.hms.support.api.game.a;

import android.os.Handler;
import android.os.Looper;

class s extends Handler {

    s(k owner, Looper looper) {
        super(looper);
    }
}
