/*
 * Shares one Gson instance, reachable as the field or through getGson.
 */
package com.dramelia.android.smartcommunity.utils;

import com.google.gson.Gson;

public class GsonTools {
    public static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
