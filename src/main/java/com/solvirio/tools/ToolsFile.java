/*
 * Creates JPEG temp files in the cache dir. createTempFile adds a unique part, so calls in the
 * same millisecond don't collide.
 */
package com.solvirio.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class ToolsFile {

    /**
     * 在应用缓存目录建一个临时图片文件
     */
    public static File createTempImageFile(Context context) throws IOException {
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", context.getCacheDir());
    }
}
