/*
 * Runs the front camera on this surface and hands every preview frame to one listener, converted
 * from NV21 to an upright, mirrored ARGB bitmap. startPreview opens the camera lazily and starts
 * the preview only once the holder's surface is valid. surfaceCreated calls startPreview and
 * surfaceDestroyed releases the camera. releaseCamera clears the frame callback before stopping,
 * so no frame arrives after release.
 */
package com.dramelia.android.smartcommunity.view.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 前置摄像头预览，每一帧转成竖直的Bitmap交给监听者。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnPreviewFrameListener {
        void onPreviewFrame(Bitmap bitmap);
    }

    private final OnPreviewFrameListener listener;
    private Camera camera;
    private int orientation;
    private Camera.Size previewSize;
    /**
     * True from a successful camera.startPreview until releaseCamera; it stops startPreview from
     * starting a second time.
     */
    private boolean previewing;

    public CameraPreview(Context context, OnPreviewFrameListener listener) {
        super(context);
        this.listener = listener;
        getHolder().addCallback(this);
    }

    public void startPreview() {
        if (camera == null) {
            openCamera();
        }
        // Returns quietly when no front camera opened or the surface is not ready; surfaceCreated
        // calls again once the surface exists.
        if (camera == null || previewing || getHolder().getSurface() == null || !getHolder().getSurface().isValid()) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            Log.e("CameraPreview", "startPreview", e);
        }
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Uses the first front-facing camera found; when there is none, camera stays null.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    Log.e("CameraPreview", "open camera", e);
                    return;
                }
                orientation = info.orientation;
                // 竖屏显示：前置摄像头的画面是镜像的，方向要反过来补偿
                camera.setDisplayOrientation((360 - orientation) % 360);
                Camera.Parameters parameters = camera.getParameters();
                // Chooses among the supported sizes using this view's current width and height; a
                // null result keeps the camera's default preview size.
                Camera.Size size = Util.getCloselyPreSize(true, getWidth(), getHeight(), parameters.getSupportedPreviewSizes());
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                    camera.setParameters(parameters);
                }
                // Read back from the camera so frame decoding uses the size actually in effect.
                previewSize = camera.getParameters().getPreviewSize();
                camera.setPreviewCallback(this);
                return;
            }
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // NV21：先是 w×h 个亮度，再是每 2×2 像素一对 V、U
        int w = previewSize.width, h = previewSize.height;
        // A full NV21 frame is w*h*3/2 bytes, for example 460800 bytes at 640×480; shorter buffers
        // are skipped.
        if (data == null || data.length < w * h * 3 / 2) {
            return;
        }
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each chroma row serves two image rows and each V,U pair serves two columns, so
                // pixel (x, y) reads its pair at w*h + (y/2)*w + the even x.
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int l = 1192 * Math.max((data[y * w + x] & 0xff) - 16, 0);
                int v = (data[uv] & 0xff) - 128, u = (data[uv + 1] & 0xff) - 128;
                // Colour terms are computed in fixed point; clamp shifts each one down 10 bits and
                // limits it to 0–255.
                argb[y * w + x] = 0xff000000 | clamp(l + 1634 * v) << 16 | clamp(l - 833 * v - 400 * u) << 8 | clamp(l + 2066 * u);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        // 转正并左右翻转，和预览看到的一致
        Matrix matrix = new Matrix();
        // Rotating by the sensor orientation makes the frame upright, and the horizontal flip
        // matches the mirrored preview.
        matrix.postRotate(orientation);
        matrix.postScale(-1, 1);
        listener.onPreviewFrame(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * Example: 130048 >> 10 = 127. Negative inputs give 0, and anything from 261120 up gives 255.
     */
    private static int clamp(int scaled) {
        return Math.min(Math.max(scaled >> 10, 0), 255);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}
