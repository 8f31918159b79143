/*
 * Scans a QR code with the back camera and finishes with the decoded text under "result". The
 * camera opens when the surface is created and delivers one preview frame at a time. Each frame is
 * decoded with ZXing on a background HandlerThread. Back on the UI thread, the activity either
 * returns the result or arms another one-shot callback. Only one frame is ever being decoded, and
 * the camera is released when the surface or the activity goes away.
 */
package com.dramelia.android.smartcommunity.view.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：后置摄像头预览，逐帧识别，识别成功后以"result"返回文字内容。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String RESULT_KEY = "result";

    /**
     * Used only from the decode thread and reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        TextView hintTv = new TextView(this);
        hintTv.setText("将二维码放入框内，即可自动扫描");
        hintTv.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Places the hint a sixth of the screen height above the bottom edge.
        lp.bottomMargin = getResources().getDisplayMetrics().heightPixels / 6;
        root.addView(hintTv, lp);
        setContentView(root);

        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        // Work posted to this handler runs on the decode thread instead of the UI thread.
        decodeHandler = new Handler(decodeThread.getLooper());
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The no-argument open takes the first back-facing camera; any failure here lands in
            // the catch, which closes the activity.
            camera = Camera.open();
            // Rotates only the on-screen preview for portrait; frame data still arrives in the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when supported; otherwise the camera keeps its default
            // focus mode.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // A one-shot callback delivers a single frame; the next frame is requested only after
            // this one has been decoded.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            releaseCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The preview size is captured here and carried to the decode task together with the
        // frame.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null result means no code was found in this frame.
                final String text = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY, text));
                            finish();
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        // The whole frame is the crop area, and only the luminance plane at the start of the
        // buffer is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset in finally, so every frame starts from a clean reader whether decoding
            // succeeded or threw.
            reader.reset();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback before stopping keeps a pending one-shot from firing on a
            // released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        // Quitting ends the decode looper, and any decode tasks still queued are dropped.
        decodeThread.quit();
    }
}
