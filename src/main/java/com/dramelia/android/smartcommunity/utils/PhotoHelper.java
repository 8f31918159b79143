/*
 * Launches the system camera to take one photo into a file path the caller gives. It returns
 * false, without asking for permission, when CAMERA is not granted; otherwise the photo goes to
 * that file and the result comes back through the activity's onActivityResult with the given
 * request code.
 */
package com.dramelia.android.smartcommunity.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

public class PhotoHelper
{

    /**
     * @param activity    - 调用相机的Activity
     * @param filePath    - 相机拍照后的图片保存路径
     * @param requestCode - 请求码
     * @param useFrontCam - 是否前置摄像头
     * @return 是否支持调用相机
     */
    public static boolean showCamera(Activity activity, String filePath, int requestCode, boolean useFrontCam)
    {
        //判断是否有相机权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            //没有权限的处理
            return false;
        } else
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (useFrontCam)
            {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }

            if (Build.VERSION.SDK_INT >= 24)
            {
                Uri pictureUri = FileProvider.getUriForFile(activity, "com.dramelia.android.smartcommunity.provider", new File(filePath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else
            {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
            }
            activity.startActivityForResult(intent, requestCode);
        }


        return true;
    }


}
