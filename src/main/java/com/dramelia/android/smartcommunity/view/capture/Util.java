/*
 * Static helpers for the capture views that choose a camera preview size and check runtime
 * permissions.
 */
package com.dramelia.android.smartcommunity.view.capture;

import static java.lang.Math.abs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import androidx.core.content.ContextCompat;

import java.util.Iterator;
import java.util.List;

public class Util {

    /**
     * 根据给出的宽高和提供的相机支持分辨率,得到最接近的分辨率
     *
     * @param rotate 角度是否旋转过,旋转过宽高调换
     */
    public static Camera.Size getCloselyPreSize(boolean rotate, int width, int height, List<Camera.Size> supportPreviewSizes) {
        // Swapping lets a portrait request be matched against sizes given as width by height in
        // landscape.
        if (rotate) {
            int temp = width;
            width = height;
            height = temp;
        }
        // 完美匹配
        for (Iterator<Camera.Size> iterator = supportPreviewSizes.iterator(); iterator.hasNext();) {
            Camera.Size next = iterator.next();
            if (next.width == width && next.height == height) {
                return next;
            }
        }

        // 选择比例接近
        float ratio = (float) width  / height ;
        float gap = Float.MAX_VALUE;
        Camera.Size approx = null;
        for (Iterator<Camera.Size> iterator = supportPreviewSizes.iterator(); iterator.hasNext();) {
            Camera.Size next = iterator.next();
            float nextRatio=(float)next.width/next.height;
            if (abs(ratio - nextRatio)<gap){
                gap=abs(ratio - nextRatio);
                approx=next;
            }
        }
        return approx;
    }

    /**
     *  授权是否全部通过
     */
    public static boolean checkPermissionAllGranted(Context context,String[] permissions) {
        // Stops at the first missing grant; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context,permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
