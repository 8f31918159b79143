// Stand-in for the intelligoo BLE door SDK: result callbacks of the device calls.
package com.intelligoo.sdk;

import android.os.Bundle;

import java.util.ArrayList;

public interface LibInterface {

    interface ManagerCallback {
        void onResult(int code, Bundle bundle);
    }

    interface ReadCardCallback {
        void onProgress(int current, int total);

        void onResult(int code, int total, ArrayList<String> cards);
    }
}
