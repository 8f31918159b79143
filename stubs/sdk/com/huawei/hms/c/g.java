// Stand-in for the HMS game SDK (obfuscated names): installed-package version lookup; always 0.
package com.huawei.hms.c;

import android.content.Context;

public class g {

    public g(Context context) {
    }

    public int b(String packageName) {
        return 0;
    }
}
