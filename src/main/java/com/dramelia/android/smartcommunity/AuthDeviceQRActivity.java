/*
 * Lets the user scan a QR code with the camera, pulls a numeric device id out of it, and sends two
 * server requests for that id: a community lookup and the start of device account authorization.
 * The start button goes through the permission dispatcher, which opens the scanner activity. Its
 * result comes back to onActivityResult, which sends both requests. The answers arrive in
 * onMessage, where a successful community lookup stores the info and shows the confirmation view.
 * That view's OK button opens the house authorization screen with the stored community and device
 * id. An EventBus event with code 3 closes the screen.
 */
package com.dramelia.android.smartcommunity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.GetCommunityByDeviceId;
import com.dramelia.android.smartcommunity.server.api.StartDeviceAccountAuth;
import com.dramelia.android.smartcommunity.server.models.AuthCommunityInfo;
import com.dramelia.android.smartcommunity.ui.AuthHouseActivity;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.dramelia.android.smartcommunity.view.zxing.CaptureActivity;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallbackV2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_auth_device_qr)
public class AuthDeviceQRActivity extends Activity implements HttpCallbackV2 {
    public static void start(Context context) {
        Intent intent = new Intent(context, AuthDeviceQRActivity.class);
        context.startActivity(intent);
    }

    /**
     * Extra key under which the scanner activity returns the decoded text.
     */
    private static final String DECODED_CONTENT_KEY = "result";
    /**
     * Request code for the scanner activity. It has the same value 0 as the camera permission
     * request code, but the two come back through different callbacks, so they never collide.
     */
    private static final int REQUEST_CODE_SCAN = 0x0;
    private static final int QR_REQUEST = 1037;

    /**
     * Filled by a successful community lookup in onMessage and read when OK is pressed; it keeps
     * the value from the last lookup until another one replaces it.
     */
    private AuthCommunityInfo communityInfo;
    private String deviceId;

    @ViewInject(R.id.scan_ok)
    private View scanOkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SolvirioApplication.getApplication().getActivityLifeManager().setSlideLeftExit(this);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN:
                    if (data == null) {
                        return;
                    }
                    Log.d("onActivityReenter", "resultCode:" + resultCode + ",data:" + data.getStringExtra(DECODED_CONTENT_KEY));
                    String deviceIdText = data.getStringExtra(DECODED_CONTENT_KEY);
                    // Only decoded text containing "d=" is accepted; any other code shows a toast
                    // and leaves deviceId and communityInfo as they were.
                    if (!deviceIdText.contains("d=")) {
                        Toast.makeText(this, "不支持此二维码/条码，请扫描门禁机右下角上的二维码", Toast.LENGTH_SHORT).show();

                        return;
                    }
                    // Takes everything after the first "d=". For example, "x?d=12345" has "d=" at
                    // index 2, so the substring starts at 4 and gives "12345". deviceId is
                    // assigned before the digit check, so a non-numeric value is kept even though
                    // no request is sent.
                    deviceId = deviceIdText.substring(deviceIdText.indexOf("d=") + 2);
                    Log.d("onActivityReenter", "deviceId:" + deviceId);
                    // An id with any non-digit character, such as "12a" or "12&x=1", is dropped
                    // silently with no message to the user.
                    if (TextUtils.isDigitsOnly(deviceId)) {
                        new GetCommunityByDeviceId(this, deviceId).toServer();
                        new StartDeviceAccountAuth(this, deviceId).toServer();
                    }
                    break;
            }
        } else {
            // Non-OK results, such as a cancelled scan, go to the superclass; OK results for other
            // request codes fall through the switch and are ignored.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onEvent(GEvent event) {
        if (event.getCode() == 3) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible again, and EventBus throws if the same
        // subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Unregistering here as well as in onDestroy stops close events from reaching the activity
        // while it is finishing.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer so the dispatcher can open the scanner once camera access is
        // granted.
        AuthDeviceQRActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Event({R.id.but_header_left, R.id.start_btn, R.id.ok_btn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_header_left:
                finish();
                break;

            case R.id.start_btn:
                AuthDeviceQRActivityPermissionsDispatcher.startQRScannerActivityWithPermissionCheck(this);
                break;

            case R.id.ok_btn:
                // Passes the community and device id from the last scan. Hiding the confirmation
                // view keeps it from showing again when the user comes back to this screen.
                AuthHouseActivity.start(this, null, communityInfo, deviceId);
                scanOkView.setVisibility(View.GONE);
                break;
        }
    }

    public void startQRScannerActivity() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        intent.putExtra("autoEnlarged", true);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onMessage(int flag, String msg, Object obj, int requestId) {
        // 10029: community lookup by device id
        if (requestId == 10029 && flag == 1) {
            communityInfo = (AuthCommunityInfo) obj;
            // communityInfo has already been overwritten before this check, so a null result
            // clears the earlier community and leaves the view hidden. Answers with any other
            // request id or flag are ignored.
            if (communityInfo == null) {
                return;
            }
            scanOkView.setVisibility(View.VISIBLE);
        }
    }
}
