// Stand-in for the HMS game SDK (obfuscated names): do-nothing.
package com.huawei.hms.support.api.game.a;

class n {

    n(k owner) {
    }
}
