/*
 * Captures a face photo for upload. It asks for camera and storage permissions, starts a camera
 * preview with a three-second countdown, then turns the next usable frame into a face bitmap,
 * saves it to a temporary file and shows it for confirmation. onResume or a permission grant calls
 * startCamera, which schedules the countdown; when it ends, isStartCamera lets onPreviewFrame
 * capture through FaceHelper, saveBitmap and compressPic. The upload button sends tempImagePath
 * through UploadFaceImage, and onMessage answers with a success or failure dialog; failure can
 * start a retake. One handler drives both the repeating dot text and the countdown, and onDestroy
 * clears it.
 */
package com.dramelia.android.smartcommunity.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.UploadFaceImage;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.server.models.log.BehaviorType;
import com.dramelia.android.smartcommunity.view.CircleImageView;
import com.dramelia.android.smartcommunity.view.FaceHelper;
import com.dramelia.android.smartcommunity.view.capture.CameraPreview;
import com.dramelia.android.smartcommunity.view.capture.CircleCameraLayout;
import com.dramelia.android.smartcommunity.view.capture.Util;
import com.solvirio.server.HttpCallbackV2;
import com.solvirio.tools.ToolsFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_face_capture)
public class FaceCaptureActivity extends Activity implements CameraPreview.OnPreviewFrameListener,
        HttpCallbackV2 {

    @ViewInject(R.id.activity_face_image_view)
    private CircleImageView mFaceImageView;
    @ViewInject(R.id.activity_camera_count_down_tv)
    private TextView mCountDownTv;
    @ViewInject(R.id.activity_camera_preview_view)
    private LinearLayout mPreviewView;
    @ViewInject(R.id.activity_camera_confirm_view)
    private LinearLayout mConfirmView;

    @ViewInject(R.id.activity_camera_data_acquisition_tv)
    private TextView mDataAcquisition;

    @ViewInject(R.id.activity_camera_layout)
    private CircleCameraLayout mCircleCameraLayout;

    private Dialog mSuccessDialog;
    private Dialog mFailDialog;

    private CameraPreview cameraPreview;

    /**
     * Set only after the first camera start in onResume. startCamera reads it: on the first
     * onResume with permission already granted it is still false, so startView is skipped; on
     * later resumes it is true and startView runs.
     */
    private boolean resume = false;
    private boolean isStartCamera = false;//是否开始拍照
    private boolean isPreviewSuccess = false;//是否采集人像成功

    /**
     * Dot animation counter. Each tick shows the base text, which ends in one dot, and appends
     * loginDot % 3 more, so the values 1, 2, 3 give 2, 3 and 1 dots and the cycle repeats.
     */
    private int loginDot = 1;
    /**
     * Countdown value. startCamera shows 3 and posts the first tick after 1 s. Ticks then show 2
     * and 1, and the tick after that ends the countdown, about 3 s after the start. count is never
     * reset, so a later startCamera ends its countdown at the first tick.
     */
    private int count = 2;

    private String[] mPermissions = new String[]{
            Manifest.permission.CAMERA
    };
    /**
     * The two request codes, 10 here and REQUEST_CODE below, let onRequestPermissionsResult tell
     * the camera request from the storage request.
     */
    private static final int PERMISSION_REQUEST_CODE = 10;
    private boolean hasPermissions;

    // Storage Permissions variables
    private static String[] PERMISSIONS_STORAGE = {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static int REQUEST_CODE = 1;

    public static void start(Context context) {
        Intent starter = new Intent(context, FaceCaptureActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the camera grant comes through the system dialog, hasPermissions stays false and
        // startCamera is called from onRequestPermissionsResult instead of onResume.
        if (Util.checkPermissionAllGranted(this, mPermissions)) {
            hasPermissions = true;
        } else {
            ActivityCompat.requestPermissions(this, mPermissions, PERMISSION_REQUEST_CODE);
        }

        // The storage request runs alongside the camera request, and its answer returns under
        // REQUEST_CODE.
        verifyStoragePermissions(this);
        // The dot animation starts at once and reschedules itself every 500 ms until the upload
        // click or onDestroy removes it.
        handler.sendEmptyMessageDelayed(MSG_LOGIN_DOT, 500);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasPermissions) {
            startCamera();
            resume = true;
        }
    }

    /**
     * An earlier preview is released before a new one is built, so at most one is held at a time.
     * The preview is started 200 ms after it is attached to the layout.
     */
    private void startCamera() {
        // 倒计时
        handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
        mCountDownTv.setText(String.valueOf(3));

        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
        cameraPreview = new CameraPreview(this, this);
        mCircleCameraLayout.removeAllViews();
        mCircleCameraLayout.setCameraPreview(cameraPreview);
        if (!hasPermissions || resume){
            mCircleCameraLayout.startView();
        }

        // The runnable reads the field when it runs, so it starts whichever preview is current at
        // that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraPreview.startPreview();
            }
        },200);


    }

    @Event(value = { R.id.activity_camera_title_back_view, R.id.activity_camera_upload_btn, R.id.activity_camera_again_btn })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_camera_title_back_view:
                finish();
                break;
            // The upload uses the path of the last captured frame, and its reply comes back
            // through onMessage because this activity is passed as the callback. The camera is
            // released and the dot animation stopped right after the request is sent.
            case R.id.activity_camera_upload_btn:
                new UploadFaceImage(this, tempImagePath).toServer();
                if (cameraPreview != null) {
                    cameraPreview.releaseCamera();
                }
                mCircleCameraLayout.release();
                handler.removeMessages(MSG_LOGIN_DOT);
                mDataAcquisition.setVisibility(View.GONE);
                WebApi.uploadBehaviorLog(BehaviorType.CHANGE_FACE, "");
                break;
            case R.id.activity_camera_again_btn:
                retake();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
        mCircleCameraLayout.release();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denied camera permission shows a dialog: confirm asks again and cancel closes the
        // activity.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                startCamera();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("拍照需要允许权限, 是否再次开启?")
                        .setTitle("提示")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                ActivityCompat.requestPermissions(FaceCaptureActivity.this, mPermissions, PERMISSION_REQUEST_CODE);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                                FaceCaptureActivity.this.finish();
                            }
                        });
                // Create the AlertDialog object and show it
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        // One dialog is built per denied storage permission, so denying both shows two dialogs.
        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("人脸信息上传需要获取手机读写权限, 是否再次开启?")
                            .setTitle("提示")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button
                                    ActivityCompat.requestPermissions(FaceCaptureActivity.this, PERMISSIONS_STORAGE, REQUEST_CODE);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                    dialog.dismiss();
                                    FaceCaptureActivity.this.finish();
                                }
                            });
                    // Create the AlertDialog object and show it
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    private static final int MSG_LOGIN_DOT = 1;
    private static final int MSG_COUNT_DOWN = 2;

    /**
     * Built on the thread that creates the activity, the main thread, so its callbacks can update
     * the views. Each message type reposts itself to make the animation and the countdown.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_DOT:
                    mDataAcquisition.setText("人脸信息采集中.");
                    mDataAcquisition.setVisibility(View.VISIBLE);
                    for (int i = 0; i < (loginDot % 3); i++) {
                        mDataAcquisition.append(".");
                    }
                    loginDot++;
                    handler.sendEmptyMessageDelayed(MSG_LOGIN_DOT, 500);
                    break;
                case MSG_COUNT_DOWN:
                    // Trace from count 2: the first tick shows "2" and sets 1, the next shows "1"
                    // and sets 0, and the third hides the text and opens capture.
                    if (count > 0) {
                        mCountDownTv.setText(String.valueOf(count));
                        count--;
                        handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    } else {
                        // 开始拍照
                        mCountDownTv.setVisibility(View.GONE);
                        isStartCamera = true;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private String tempImagePath;
    @Override
    public void onPreviewFrame(Bitmap bitmap) {
        Bitmap faceBitmap = null;

        Log.d("onPreviewFrame" ,"bitmap:" + bitmap.getWidth() + ",height:" + bitmap.getHeight());
        // Frames before the countdown ends are dropped. After a capture, faceBitmap stays null, so
        // frames are ignored until the retry button clears isPreviewSuccess.
        if (!isStartCamera) {
            return;
        }
        if (!isPreviewSuccess) {
            try {
                // Each attempt creates a new temporary file and points tempImagePath at it, so the
                // upload always sends the newest capture.
                File imgFile = ToolsFile.createTempImageFile(this);
                tempImagePath = imgFile.getPath();
                Log.d("tempImagePath", "tempImagePath:" + tempImagePath);
                // The face bitmap is first written as a PNG, then compressPic rewrites the same
                // file as a smaller JPEG. The uploaded file is the compressed version, while the
                // screen shows the uncompressed bitmap.
                faceBitmap = FaceHelper.genFaceBitmap(bitmap);
                saveBitmap(faceBitmap);
                compressPic();
                Log.d("FaceHelper", "bitmap1:" + faceBitmap +
                        ",Width：" + (faceBitmap == null ? "0" : faceBitmap.getWidth()) +
                        ",height:" + faceBitmap.getHeight());
            } catch (Exception e) {
                // Any exception in the block above, including a null result from genFaceBitmap,
                // leaves faceBitmap null, so this frame is skipped and a later one is tried.
                faceBitmap = null;
            }
        }
        if (faceBitmap == null) {
            return;
        }
        Log.d("onPreviewFrame", "采集成功");
        // Setting isPreviewSuccess stops further captures until retake clears it, and the confirm
        // view replaces the preview.
        isPreviewSuccess = true;
        mPreviewView.setVisibility(View.GONE);
        mConfirmView.setVisibility(View.VISIBLE);
        mFaceImageView.setImageBitmap(faceBitmap);
    }

    /**
     * Scales both sides to 70% with filtering, so a 1000×800 bitmap becomes 700×560.
     */
    public static Bitmap matrix(Bitmap mBitmap) {
        Matrix mMatrix = new Matrix();
        float mScaleX;
        float mScaleY;
        mScaleX = mScaleY = 0.7f;
        mMatrix.setScale(mScaleX, mScaleY);
        Bitmap mNewBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true);

        return mNewBitmap;

    }

    /**
     * Decodes tempImagePath at inSampleSize 2, which halves each side, so a 480×640 image becomes
     * 240×320. It then overwrites the same path as a JPEG at quality 50. Errors are only printed,
     * so the caller goes on either way.
     */
    private void compressPic() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;   // width，hight设为原来的二分之一
        Bitmap bitmap = BitmapFactory.decodeFile(tempImagePath, options);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempImagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);   //把压缩后的数据写入文件
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes any existing file at tempImagePath, then writes the bitmap as a PNG. PNG is
     * lossless, so the quality value has no effect. IO errors are printed, not thrown, so
     * onPreviewFrame carries on to compressPic.
     */
    public void saveBitmap(Bitmap bitmap) {
        File f = new File(tempImagePath);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.d("OnFaceCollected", "保存成功：" + tempImagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessage(int responseCode, String message, Object data, int reqCode) {
        // Any code other than 1 shows the failure dialog; tag 10022 otherwise shows success.
        if (responseCode != 1) {
            showAuthenticationFailDialog();
            return;
        }
        switch (reqCode) {
            case UploadFaceImage.request_code:
                showAuthenticationSuccessDialog();
                break;
            default:
                break;
        }

    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so its button, which closes
     * the activity, is the only way out. The width is set on the window after show so the dialog
     * spans the screen.
     */
    private void showAuthenticationSuccessDialog() {
        View  view = LayoutInflater.from(this).inflate(R.layout.dialog_authentication_success, null);
        TextView knowTv = view.findViewById(R.id.dialog_know_tv);
        mSuccessDialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        mSuccessDialog.show();
        mSuccessDialog.setContentView(view);
        mSuccessDialog.setCanceledOnTouchOutside(false);
        mSuccessDialog.setCancelable(false);
        Window window = mSuccessDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        knowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                finish();
            }
        });
    }

    /**
     * Also non-cancellable. The positive button closes the activity and the negative one starts a
     * retake.
     */
    private void showAuthenticationFailDialog() {
        View  view = LayoutInflater.from(this).inflate(R.layout.dialog_authentication_fail, null);
        TextView positiveTv = view.findViewById(R.id.dialog_fail_positive_tv);
        TextView negativeTv = view.findViewById(R.id.dialog_fail_negative_tv);

        mFailDialog = new Dialog(this, R.style.custom_noActionbar_window_style);
        mFailDialog.show();
        mFailDialog.setContentView(view);
        mFailDialog.setCanceledOnTouchOutside(false);
        mFailDialog.setCancelable(false);
        Window window = mFailDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                finish();
            }
        });

        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新拍照
                mFailDialog.dismiss();
                // The upload released the camera, so a new preview is built here. isStartCamera is
                // still true and count is 0, so capture resumes after the first countdown tick.
                retake();
                if (Util.checkPermissionAllGranted(FaceCaptureActivity.this, mPermissions)) {
                    hasPermissions = true;
                    startCamera();
                } else {
                    ActivityCompat.requestPermissions(FaceCaptureActivity.this, mPermissions, PERMISSION_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * Shows the camera again. Clearing isPreviewSuccess lets onPreviewFrame capture again.
     * isStartCamera stays true, so no new countdown runs.
     */
    private void retake() {
        isPreviewSuccess = false;
        mPreviewView.setVisibility(View.VISIBLE);
        mConfirmView.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(MSG_LOGIN_DOT, 500);
    }

    /**
     * Runs only above API 21 (LOLLIPOP). It checks only the write permission but asks for both
     * read and write, and the answer is delivered to the given activity under REQUEST_CODE.
     */
    public static void verifyStoragePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Check if we have write permission
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_CODE
                );
            } else {

                Log.d("Permissions", "已有权限");
            }
        } else {
            Log.d("Permissions", "小于 6.0");
        }
    }

}
