package com.dramelia.android.smartcommunity.view.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;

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
                Camera.Size size = Util.getCloselyPreSize(true, getWidth(), getHeight(), parameters.getSupportedPreviewSizes());
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                    camera.setParameters(parameters);
                }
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
        YuvImage image = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 80, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return;
        }
        // 转正并左右翻转，和预览看到的一致
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        matrix.postScale(-1, 1);
        listener.onPreviewFrame(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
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
