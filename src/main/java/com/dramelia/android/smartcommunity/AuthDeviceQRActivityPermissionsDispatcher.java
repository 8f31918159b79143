/*
 * Gates the scanner launch on the camera permission. If the permission is already held, the
 * scanner opens at once. Otherwise the dispatcher asks for it, and once the activity forwards the
 * answer, it opens the scanner only if every requested permission was granted. A denial does
 * nothing further.
 */
package com.dramelia.android.smartcommunity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AuthDeviceQRActivityPermissionsDispatcher {
    private static final int REQUEST_STARTQRSCANNERACTIVITY = 0;
    private static final String[] PERMISSION_STARTQRSCANNERACTIVITY = new String[]{"android.permission.CAMERA"};
    private AuthDeviceQRActivityPermissionsDispatcher() {
    }

    static void startQRScannerActivityWithPermissionCheck(AuthDeviceQRActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTQRSCANNERACTIVITY)) {
            target.startQRScannerActivity();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTQRSCANNERACTIVITY, REQUEST_STARTQRSCANNERACTIVITY);
        }
    }


    static void onRequestPermissionsResult(AuthDeviceQRActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTQRSCANNERACTIVITY:
                // Only request code 0 is handled; answers for other codes are ignored.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startQRScannerActivity();
                }
                break;
            default:
                break;
        }
    }
}
