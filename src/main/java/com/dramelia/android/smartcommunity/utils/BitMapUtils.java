/*
 * Decodes a Base64 string into a Bitmap, returning null when either the Base64 or the image bytes
 * fail to decode.
 */
package com.dramelia.android.smartcommunity.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitMapUtils {

    public static Bitmap stringToBitmap(String dataStr) {
        Bitmap bitmap = null;
        try {
            byte[] input = Base64.decode(dataStr, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
