/*
 * Resolves the app-specific external Downloads directory path once, when the class is first
 * loaded, from the application context.
 */
package com.dramelia.android.smartcommunity.common;

import android.os.Environment;

public class Constants {
    /**
     * 下载文件（安装包）保存目录
     */
    public static String CACHE_DIR_PATH = AppUtils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
}
