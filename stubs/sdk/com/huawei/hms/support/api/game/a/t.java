// Stand-in for the HMS game SDK (obfuscated names): do-nothing.
package com.huawei.hms.support.api.game.a;

class t implements Runnable {

    t(k.b owner) {
    }

    @Override
    public void run() {
    }
}
