// Stand-in for the HMS game SDK (obfuscated names): do-nothing.
package com.huawei.hms.support.api.game.b;

public class a {

    public static a a() {
        return new a();
    }

    public void a(String name, Object listener) {
    }

    public void b() {
    }

    public interface a_2 {
        void a(int result, String data);
    }
}
