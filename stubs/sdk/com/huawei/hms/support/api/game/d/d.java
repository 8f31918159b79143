// Stand-in for the HMS game SDK (obfuscated names): empty strings.
package com.huawei.hms.support.api.game.d;

public class d {

    public static String a() {
        return "";
    }

    public static String b() {
        return "";
    }
}
