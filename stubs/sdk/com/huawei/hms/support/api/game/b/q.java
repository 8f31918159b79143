// Stand-in for the HMS game SDK (obfuscated names): result listener type.
package com.huawei.hms.support.api.game.b;

public class q {

    public interface a {
        void a(int result, String data);
    }
}
