/*
 * Introductory screen for face authentication: the start button opens FaceCaptureActivity, and
 * both the start and back buttons close this screen.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 人脸认证说明，开始后进入人脸采集
 */
@ContentView(R.layout.activity_face_recognition_authentication)
public class FaceRecognitionAuthenticationActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, FaceRecognitionAuthenticationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Event({R.id.face_auth_back_view, R.id.face_auth_start_tv})
    private void onClick(View view) {
        if (view.getId() == R.id.face_auth_start_tv) {
            FaceCaptureActivity.start(this);
        }
        // Runs for both buttons, so pressing back on the capture screen returns past this screen
        // instead of to it.
        finish();
    }
}
