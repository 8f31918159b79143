/*
 * Finds at most one face in a bitmap with the platform FaceDetector and returns a square crop
 * around it, or null when no face is found. Detection runs on an even-width RGB_565 copy, and the
 * crop is then cut from the original bitmap at the detected coordinates.
 */
package com.dramelia.android.smartcommunity.view;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

/**
 * 人脸检测：在图片中找一张人脸，并裁出以人脸为中心的正方形头像。
 */
public class FaceHelper {

    /**
     * @return 裁好的人脸图片；没有检测到人脸时返回null
     */
    public static Bitmap genFaceBitmap(Bitmap bitmap) {
        // FaceDetector 只接受 RGB_565 且宽度为偶数的图片
        int width = bitmap.getWidth() & ~1;
        Bitmap src = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight()).copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        if (new FaceDetector(width, src.getHeight(), 1).findFaces(src, faces) == 0 || faces[0] == null) {
            return null;
        }
        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        // 以两眼中点为中心，边长取眼距的4倍，超出图片时收缩到图片内
        float eyes = faces[0].eyesDistance();
        // Example: an eye distance of 60 in a 500×400 image gives size 240. A midpoint x of 100
        // then gives left = max(0, min(-20, 260)) = 0.
        int size = (int) Math.min(eyes * 4, Math.min(width, src.getHeight()));
        int left = (int) Math.max(0, Math.min(mid.x - size / 2f, width - size));
        int top = (int) Math.max(0, Math.min(mid.y - size / 2f, src.getHeight() - size));
        return Bitmap.createBitmap(bitmap, left, top, size, size);
    }
}
