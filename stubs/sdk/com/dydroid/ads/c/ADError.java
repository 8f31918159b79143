// Stand-in for SM ads (dydroid): load error; the stand-in never fails, so none is made.
package com.dydroid.ads.c;

public interface ADError {
    int getErrorCode();

    String getErrorMessage();

    String getExtMessage();
}
