package com.renmebex.pushlib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives the receivers a handler on the main looper to post their callbacks to.
 */
public class PushHandler {
    public static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }
}
