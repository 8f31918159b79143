/*
 * Application class run at process start. It installs the default EventBus with a generated index
 * and starts ARouter once, seeding ARouter's route cache first. It also sets up FileDownloader and
 * one push listener shared by three vendor receivers. The listener stores and uploads the push
 * token and opens a web page for clicked messages. init() later triggers auto-login.
 */
package com.dramelia.android.smartcommunity.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.ui.WebPageActivity;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.example.myapp.MyEventBusIndex;
import com.huawei.android.hms.agent.EmuiReceiver;
import com.liulishuo.filedownloader.FileDownloader;
import com.renmebex.pushlib.SimplePushListener;
import com.renmebex.pushlib.model.Message;
import com.renmebex.pushlib.oppo.OPPOReceiver;
import com.renmebex.pushlib.vivo.VIVOPushMessageReceiverImpl;
import com.solvirio.SolvirioApplication;

import java.util.Arrays;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class App extends SolvirioApplication {
    /**
     * EventBus 默认实例和 ARouter 每个进程只初始化一次
     */
    private static boolean sdkInit;

    /**
     * Casts the static application returned by the base class; this throws ClassCastException if
     * the running application is not an App.
     */
    public static App getItemApplication() {
        return (App) getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // installDefaultEventBus throws if a default bus already exists, so the static flag keeps
        // this block from running twice.
        if (!sdkInit) {
            sdkInit = true;
            EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();
            // 路由表写入 ARouter 自己的缓存，init 按缓存加载
            String p = Consts.ROUTE_ROOT_PAKCAGE + Consts.DOT + Consts.SDK_NAME + Consts.SEPARATOR;
            // With the ARouter constants, p + "Root$$app" names the ARouter$$Root$$app class in
            // the routes package. The version name and code are stored next to the set for
            // ARouter's own comparison. commit() writes synchronously before ARouter.init reads
            // this cache.
            getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, MODE_PRIVATE).edit()
                    .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(p + "Root$$arouterapi",
                            p + "Providers$$arouterapi", p + "Root$$app", p + "Providers$$app", p + "Interceptors$$app")))
                    .putString(Consts.LAST_VERSION_NAME, versionName)
                    .putInt(Consts.LAST_VERSION_CODE, versionCode).commit();
            ARouter.init(this);
        }
        // Runs on every onCreate, outside the once-only guard.
        FileDownloader.setup(this);
        SimplePushListener pushListener = new SimplePushListener() {
            @Override
            public void onRegister(Context context, String registrationId, int statusCode) {
                // The registration id goes to the application and to LoginManager, together with
                // the status code as push type, before WebApi.uploadPushToken() runs.
                setDeviceToken(registrationId);
                LoginManager.getInstance().setPushToken(registrationId);
                LoginManager.getInstance().setPushType(statusCode);
                WebApi.uploadPushToken();
            }

            @Override
            public void onMessageClicked(Context context, Message message) {
                // The extra map wins; the data map is read only when the extra value is null or
                // empty.
                String url = message.getExtraMap().get("targetUrl");
                if (TextUtils.isEmpty(url) && message.getData() != null) {
                    url = message.getData().get("targetUrl");
                }
                if (!TextUtils.isEmpty(url)) {
                    // The activity is started from the application context, not an Activity, so
                    // Android requires FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(App.this, WebPageActivity.class).putExtra("title", "")
                            .putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };
        // The same listener instance serves all three vendor receivers.
        EmuiReceiver.registerInterface(pushListener);
        OPPOReceiver.registerInterface(pushListener);
        VIVOPushMessageReceiverImpl.setIPushInterface(pushListener);
    }

    /**
     * 启动页在工作线程调用：有登录信息则重新登录，结束时 LoginManager 发出 GEvent(2)
     */
    public void init() {
        LoginManager.getInstance().autoLogin(true);
    }
}
