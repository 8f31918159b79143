/*
 * ARouter degrade service: when a route cannot be found, onLost navigates to the
 * /ui/splashavtivity route instead and logs the jump; init does nothing.
 */
package com.dramelia.android.smartcommunity.server;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.launcher.ARouter;

public class OverAllDegradeService implements DegradeService {
    public static final String TAG="OverAllDegradeService";
    @Override
    public void onLost(Context context, Postcard postcard) {
        ARouter.getInstance().build("/ui/splashavtivity").navigation();
        Log.d(TAG,"onLost jump to splashactivity");
    }

    @Override
    public void init(Context context) {
    }
}
