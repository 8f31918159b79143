// Stand-in for the HMS game SDK (obfuscated names): do-nothing.
package com.huawei.hms.support.api.game.a;

class l implements com.huawei.hms.support.api.game.b.n {

    l(k owner) {
    }
}
