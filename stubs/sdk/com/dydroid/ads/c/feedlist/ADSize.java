// Stand-in for SM ads (dydroid): requested ad size; the stand-in ignores it.
package com.dydroid.ads.c.feedlist;

public class ADSize {

    public ADSize(int width, int height) {
    }
}
