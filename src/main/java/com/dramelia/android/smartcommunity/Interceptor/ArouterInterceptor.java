/*
 * Global ARouter interceptor that sends every navigation to the splash route while no login token
 * is stored. All other routes go ahead, and the web route also gets QbSdk settings applied just
 * before it opens. Each branch ends by calling either onInterrupt or onContinue, which ARouter
 * waits for before the route finishes.
 */
package com.dramelia.android.smartcommunity.Interceptor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class ArouterInterceptor implements IInterceptor {
    public static final String TAG = "IInterceptor:";

    @Override
    public void init(Context context) {

    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // When no token is stored, every route except splash is redirected to splash. Leaving
        // splash out prevents endless redirects. The original navigation is interrupted, which
        // also frees ARouter's interceptor thread.
        if (!postcard.getPath().equals("/ui/splashavtivity") && TextUtils.isEmpty(LoginManager.getInstance().getToken())) {
            ARouter.getInstance().build("/ui/splashavtivity").navigation();
            Log.d(TAG, "Haven't login");
            callback.onInterrupt(new IllegalStateException("Haven't login"));

        } else {
            Log.d(TAG, "Has loggedin or Ready to log in");

            // The speedy class loader and dex loader options are applied on every navigation to
            // this path. This happens before onContinue, so the options are already in place when
            // the web screen starts loading.
            if (postcard.getPath().equals("/webview/gjwebui")) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                QbSdk.initTbsSettings(map);
                Log.d(TAG,"GJWebUI has init");
            }

            callback.onContinue(postcard);
        }
    }
}
