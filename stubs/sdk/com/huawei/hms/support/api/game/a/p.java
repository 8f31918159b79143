// Stand-in for the HMS game SDK (obfuscated names): do-nothing.
package com.huawei.hms.support.api.game.a;

class p {

    p(k owner) {
    }
}
