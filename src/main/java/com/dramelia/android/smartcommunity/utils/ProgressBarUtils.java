/*
 * Full-screen activity that shows the loading_alert layout as a wait screen. It finishes itself in
 * onPause, so it disappears as soon as another activity covers it or the user leaves.
 */
package com.dramelia.android.smartcommunity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dramelia.android.smartcommunity.R;

//登录等待页面
public class ProgressBarUtils extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_alert);
    }

    public static void start(Context ct){
        // Pass an Activity context: the intent carries no FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when starting an activity from any other context.
        ct.startActivity(new Intent(ct,ProgressBarUtils.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ProgressBarUtils","ProgressBarUtils finish");
        finish();
    }
}
