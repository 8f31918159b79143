/*
 * Shows an about screen with the installed version name, and offers four actions: closing,
 * checking for an update, and opening two web pages through WebPageActivity with page codes 3 and
 * 2. The update check sends an UpdateApk request, and the anonymous success listener handles the
 * reply rather than onMessage. The listener compares the returned version code with the fixed
 * value 531. It then shows either an UpdateApkDialog, which cannot be cancelled when the server's
 * upfex flag is 1, or a NoNewVersionApkDialog.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.UpdateApk;
import com.dramelia.android.smartcommunity.server.models.UpdateApkInfo;
import com.dramelia.android.smartcommunity.view.NoNewVersionApkDialog;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallback;
import com.solvirio.view.dialog.UpdateApkDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends Activity implements HttpCallback {

    /**
     * 当前版本
     */

    @ViewInject(R.id.activity_about_us_current_version_view)
    private TextView mCurrentVersionTv;

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        // The version name comes from a static field on the application class; with versionName
        // "2.0" the label reads 当前版本 V2.0.
        mCurrentVersionTv.setText("当前版本 V" + SolvirioApplication.versionName);
    }

    /**
     * xUtils routes clicks from exactly these four view ids to onClick, so an id added to the
     * switch must also be listed here or it never arrives.
     */
    @Event(value = {R.id.activity_about_us_title_view,R.id.activity_about_us_version_update_view,R.id.activity_about_us_privacy_view,R.id.activity_about_us_server_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_about_us_title_view:
                finish();
                break;
            case R.id.activity_about_us_version_update_view:
                upDataApk();
                break;
            case R.id.activity_about_us_privacy_view:
                //隐私政策
                WebPageActivity.start(this, 3);
                break;
            case R.id.activity_about_us_server_view:
                //用户服务专区
                WebPageActivity.start(this, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(int whatCode, String message, int action) {

    }

    /**
     * Builds and sends the update check; the result is delivered only to the listener passed in
     * here.
     */
    private void upDataApk() {
        UpdateApk api = new UpdateApk(this,true, new UpdateApk.OnSuccessListener() {
            @Override
            public void onSuccess(UpdateApkInfo dataObject) {
                // A null payload ends the check without showing any dialog.
                if (dataObject == null) return;
                // Only a server version code above 531 counts as newer: 532 shows the update
                // dialog, while 531 or lower shows the no-update dialog.
                if (dataObject.getVersionCode() > 531) {
                    // The dialog gets the server's message, version name and download path, the
                    // app's external Downloads directory as the save location, and the upfex flag.
                    UpdateApkDialog updateApkDialog = new UpdateApkDialog(AboutUsActivity.this, dataObject.getMessage(), dataObject.getVersionName(), dataObject.getPath(), SolvirioApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), dataObject.getUpfex());
                    // With upfex equal to 1, back presses cannot dismiss the dialog, so the user
                    // must act on the update.
                    if (dataObject.getUpfex() == 1) {
                        updateApkDialog.setCancelable(false);
                    }
                    updateApkDialog.show();

                } else {
                    // The no-update dialog is attached to whichever activity the life manager
                    // reports as current, not necessarily this screen.
                    Activity activity = SolvirioApplication.getApplication().getActivityLifeManager().getCurrentActivity();
                    new NoNewVersionApkDialog(activity).show();
                }
            }
        });
        api.toServer();
    }
}
