package com.dramelia.android.smartcommunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.dramelia.android.smartcommunity.utils.LoginManager;

import stubserver.BackendStub;

/** Starts the backend stand-in once per sandbox and points the app at it; resets the app's per-JVM singletons per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() {
        if (backend == null) {
            backend = BackendStub.start(0);
        }
    }

    @Before
    public void resetSingletons() throws Exception {
        // each graphics mode runs in a sandbox of its own, with its own stand-in
        System.setProperty("server.origin", backend.origin());
        System.setProperty("mqtt.server", backend.mqttServer());
        backend.reset();
        // x.Ext and the managers keep the first test's Application and preferences in static fields.
        setStatic("org.xutils.x$Ext", "app", RuntimeEnvironment.getApplication());
        for (String c : new String[]{"utils.LoginManager:loginManager", "utils.CommunityManager:instance",
                "utils.BLEManager:instance", "utils.StorageUtils:instance", "ad.AdManager:instance", "ad.gdt.GdtUtils:instance",
                "ad.pangle.PangleUtils:pangleUtils", "ad.own.OwnUtils:ownUtils", "ad.sm.SMUtils:smUtils",
                "ble.BleClient:sInstance", "ble.BleScanManager:sInstance", "ble.smallble.SmallDeviceBleClient:sInstance",
                "ui.MainActivity:instance"}) {
            String[] p = c.split(":");
            setStatic("com.dramelia.android.smartcommunity." + p[0], p[1], null);
        }
        setStatic("com.dramelia.android.smartcommunity.utils.LoginManager", "isLogining", false);
        setStatic("com.dramelia.android.smartcommunity.utils.OneClickLoginManger", "sharedPreferences",
                com.solvirio.SolvirioApplication.getApplication().getSharedPreferences());
        setStatic("com.alibaba.android.arouter.launcher._ARouter", "mContext", app());
        setStatic("com.dramelia.android.smartcommunity.common.Constants", "CACHE_DIR_PATH",
                app().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS).getPath());
    }

    /** Logs the phone in with its password through the app's LoginManager, as the login screen does. */
    protected static LoginManager loginAs(String phone, String password) {
        LoginManager manager = LoginManager.getInstance();
        manager.login(phone, password, true, false);
        idleUntil(() -> manager.isLoggedIn() && !manager.isLogining());
        return manager;
    }

    /** Points the app at a port where nothing listens, so its requests fail to connect; the next test points it back. */
    protected static void serverDown() throws java.io.IOException {
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("server.origin", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    protected static void setStatic(String cls, String field, Object value) throws Exception {
        Field f;
        try {
            f = Class.forName(cls).getDeclaredField(field);
        } catch (NoSuchFieldException e) {
            return;
        }
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (HTTP answers and timers arrive there); 20 s at most. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Drains the started activities until one of cls appears. */
    protected static Intent awaitStarted(Class<?> cls) {
        Intent[] hit = new Intent[1];
        idleUntil(() -> {
            for (Intent i = nextStarted(); i != null && hit[0] == null; i = nextStarted()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) hit[0] = i;
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** xUtils drops a click on an @Event view that comes within 300 ms (wall clock) of the one before. */
    protected static boolean click(View v) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return v.performClick();
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity the app started, as an intent; null when none. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
