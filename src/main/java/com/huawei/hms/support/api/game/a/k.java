/*
 * Manages one small window laid over a game activity, together with the calls and results tied to
 * it, through a shared instance returned by a(). Callers first store the activity and app ids with
 * a or b taking four arguments. b() then builds layout params from saved ratios and creates window
 * u under lock o, while a(Activity) and c() post q to take it down. Results of calls on h.c()
 * arrive in inner classes a, b and c and in r; they parse JSON, update flags j and l, and send
 * code 1 or 2 to handler k_3. The red status l reaches the window through m(), which passes
 * whether l is 0.
 */
package com.huawei.hms.support.api.game.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.huawei.hms.support.log.a_2;

import org.json.JSONException;
import org.json.JSONObject;

public class k {
    /**
     * Several methods reach state through a() instead of this, so they act on this shared instance
     * even when called on another one.
     */
    private static k h_3 = new k();
    private static com.huawei.hms.support.api.game.b.n q = new m();
    String a_4;
    /**
     * Current small window; null means none exists. It is set under lock o in b() and cleared by q
     * on the UI thread.
     */
    u b;
    Activity c_3;
    private String d_3;
    private String e;
    private int f;
    /**
     * Kept across calls, so the position from d() and e() is computed once per window; q nulls it
     * on removal.
     */
    WindowManager.LayoutParams g;
    /**
     * Assigned only in e(Context), which b() calls, so anything that sends code 1 or 2 needs b()
     * to have got that far first.
     */
    private Handler k_3;
    private boolean i = false;
    /**
     * Set after a show result with retCode 0; cleared on retCode 2 and by k().
     */
    private boolean j = false;
    /**
     * Red status: -1 at start and after k(), otherwise the last isNeedRed value, or 0 when the
     * gamebox version is below f.
     */
    private int l = -1;
    private boolean m = false;
    /**
     * Auto-hide flag: when true, b() builds no window and a(Activity) also calls c.a().b().
     */
    private boolean n = false;
    private Object o = new Object();
    private com.huawei.hms.support.api.game.b.n p = new l(this);
    /**
     * Result handler for b(Context); r drops null data and passes the rest to a(String).
     */
    private com.huawei.hms.support.api.game.b.q.a r = new r(this);

    public static k a() {
        return h_3;
    }

    private WindowManager.LayoutParams l() {
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    /**
     * Only stores the values; nothing appears until b() runs.
     */
    public void a(Activity activity, String appKey, String packageName, String appId) {
        this.c_3 = activity;
        this.d_3 = appKey;
        this.e = packageName;
        this.a_4 = appId;
    }

    public void b(Activity activity, String appKey, String packageName, String appId) {
        a(activity, appKey, packageName, appId);
        b();
    }

    // Creates and shows the small floating window unless it is auto hidden or already shown
    public void b() {
        Activity activity = this.c_3;
        // A null or finishing activity falls through to the final log; every other path returns
        // inside this block.
        if (activity != null && !activity.isFinishing()) {
            if (a().i()) {
                a_2.a("FloatWindowManager", "smallWindow is auto hide");
                // With auto-hide on, no window is built; when c.a().a(activity) is true, n(this)
                // is handed to c.a().a instead.
                if (com.huawei.hms.support.api.game.a.c.a().a(this.c_3)) {
                    com.huawei.hms.support.api.game.a.c.a().a(new n(this));
                }
                return;
            }
            a_2.a("FloatWindowManager", "createSmallWindow");
            ab.a(this.c_3);
            // Each call replaces the handler; this must come before any message is sent to k_3.
            e(this.c_3);
            // Params are built only when none exist, so a changed saved position is used only
            // after q has cleared g.
            if (g == null) {
                (g = l()).gravity = 51;
                g.x = d();
                g.y = e();
                g.setTitle("com.huawei.hms.game.circle");
            }
            WindowManager manager = c(d(this.c_3));
            // The null check and the creation share the lock, so two concurrent calls cannot both
            // create a window; the view and manager are then handed to o on the UI thread.
            synchronized (o) {
                if (b != null) {
                    a_2.a("FloatWindowManager", "smallWindow has exits");
                    return;
                }
                (b = new u(this.c_3)).a(g);
                b.a();
                a_2.a("FloatWindowManager", "add small window:" + g.x + "," + g.y);
                this.c_3.runOnUiThread(new o(this, manager));
                com.huawei.hms.support.api.game.b.a.a().a("finishBuoyDialog", new p(this));
                com.huawei.hms.support.api.game.b.h.c().b(q);
                com.huawei.hms.support.api.game.b.h.c().a(p);
                return;
            }
        }
        a_2.d("FloatWindowManager", "context is null");
    }

    /**
     * The view goes away asynchronously in q, so b stays non-null until q runs, and a b() call in
     * between returns without creating a window.
     */
    public void a(Activity activity) {
        a(false);
        if (n) {
            com.huawei.hms.support.api.game.a.c.a().b();
        }
        synchronized (o) {
            if (b != null) {
                activity.runOnUiThread(new q(this, activity));
            }
            return;
        }
    }

    public void c() {
        a(c_3);
    }

    /**
     * Passes i and the stored ids to h.c().a with inner class b as result handler, then registers
     * inner class c.
     */
    public void a(Context context, int i) {
        com.huawei.hms.support.api.game.b.h.c().a(context, new b(), i, d_3, e, a_4);
        com.huawei.hms.support.api.game.b.h.c().a(new c());
    }

    public void a(Context context) {
        // Runs only when the value g gives for com.huawei.gamebox is at least f; f is 0 until
        // b(int) sets it.
        if (new com.huawei.hms.c.g(context).b("com.huawei.gamebox") >= f) {
            com.huawei.hms.support.api.game.b.h.c().a(context, new a(), d_3, e, a_4);
        }
    }

    public void b(Context context) {
        if (new com.huawei.hms.c.g(context).b("com.huawei.gamebox") >= f) {
            com.huawei.hms.support.api.game.b.h.c().b(context, r, d_3, e, a_4);
        } else {
            // Below the minimum, the red status is forced to 0, so m() passes true to the window.
            a().a(0);
        }
    }

    /**
     * Expects JSON such as {"isNeedRed":1}: l becomes 1 and code 2 goes to k_3. A missing key or a
     * value that is not a number throws, leaving l unchanged and sending nothing.
     */
    void a(String data) {
        try {
            int needRed = new JSONObject(data).getInt("isNeedRed");
            a_2.a("FloatWindowManager", "getBuoyRedInfo isNeedRed:" + needRed);
            a().l = needRed;
            Message message = new Message();
            message.what = 2;
            k_3.sendMessage(message);
        } catch (JSONException e) {
            a_2.a("FloatWindowManager", "getBuoyRedInfo resp exception", e);
        } catch (IllegalArgumentException e) {
            a_2.a("FloatWindowManager", "getBuoyRedInfo resp exception", e);
        }
    }

    /**
     * A saved x ratio above 0 is scaled by ab.f(c_3) and truncated: 0.5 with 1080 gives 540. A
     * ratio of 0 or less uses ab.d(c_3).
     */
    public int d() {
        float xRatio = aa.a(c_3).b();
        if (xRatio > 0.0F) {
            return (int) (xRatio * ab.f(c_3));
        }
        return ab.d(c_3);
    }

    /**
     * Unlike d(), a ratio of exactly 0 is still used: ratio times ab.b(c_3) minus ab.a(c_3), so
     * 0.25, 2000 and 60 give 440. Only a negative ratio falls back to ab.c(c_3).
     */
    public int e() {
        float yRatio = aa.a(c_3).a();
        if (yRatio >= 0.0F) {
            return (int) (yRatio * ab.b(c_3)) - ab.a(c_3);
        }
        return ab.c(c_3);
    }

    /**
     * Reached through inner class a from a(Context). Only result 0 with non-empty data is parsed:
     * retCode 0 calls b.a.a().b(), retCode 2 sends code 1 and clears j, any other retCode does
     * nothing.
     */
    private void a(int result, String data) {
        a_2.b("FloatWindowManager", "finishGameboxBuoy onResult result:" + result + ", data:" + data);
        if (result == 0 && !TextUtils.isEmpty(data)) {
            try {
                int retCode = new JSONObject(data).getInt("retCode");
                if (retCode != 0) {
                    if (retCode == 2) {
                        Message message = new Message();
                        message.what = 1;
                        k_3.sendMessage(message);
                        j = false;
                    }
                } else {
                    com.huawei.hms.support.api.game.b.a.a().b();
                }
            } catch (JSONException e) {
                a_2.a("FloatWindowManager", "finishGameboxBuoy onResult JSONException:", e);
            }
        }
    }

    WindowManager c(Context context) {
        return (WindowManager) context.getSystemService("window");
    }

    /**
     * Does nothing without a window; with l at -1 or 1 the window gets false.
     */
    final void m() {
        u smallWindow = b;
        if (smallWindow != null) {
            smallWindow.a(l == 0);
        }
    }

    public void a(boolean show) {
        // The log shows the value held before this call, not the new one.
        a_2.a("FloatWindowManager", "setRequestShow:" + this.i);
        this.i = show;
    }

    public void a(int redStatus) {
        l = redStatus;
        m();
    }

    public int f() {
        return f;
    }

    /**
     * Minimum compared against the gamebox value in a(Context) and b(Context).
     */
    public void b(int minVersion) {
        this.f = minVersion;
    }

    public boolean g() {
        return j;
    }

    public boolean h() {
        return m;
    }

    public void b(boolean value) {
        m = value;
    }

    public boolean i() {
        return n;
    }

    public void c(boolean autoHide) {
        n = autoHide;
    }

    /**
     * Resets j and l, then sends code 1; k_3 must already exist.
     */
    public void j() {
        k();
        Message message = new Message();
        message.what = 1;
        k_3.sendMessage(message);
    }

    /**
     * After this m() would pass false, since l is -1.
     */
    public void k() {
        j = false;
        l = -1;
    }

    private void e(Context context) {
        // Bound to the main looper of the context, so messages are handled on the main thread
        // whichever thread sends them.
        k_3 = new s(this, context.getMainLooper());
    }

    final Context d(Context context) {
        return context;
    }

    /**
     * Non-empty data is passed with key hms.game.sp.playerId to d.c.a().a, then ui.a.a.a().c(null)
     * is called; the result code is not checked.
     */
    private class c implements com.huawei.hms.support.api.game.b.a.a_2 {
        @Override
        public void a(int result, String data) {
            if (!TextUtils.isEmpty(data)) {
                a_2.a("FloatWindowManager", "[switchGameSubAccount] result:" + data);
                com.huawei.hms.support.api.game.d.c.a().a(k.this.c_3, "hms.game.sp.playerId", data);
                com.huawei.hms.support.api.game.ui.a.a.a().c(null);
            }
        }
    }

    private class a implements com.huawei.hms.support.api.game.b.q.a {
        @Override
        public void a(int result, String data) {
            k.this.a(result, data);
        }
    }

    /**
     * Each parsed result is reported with the d.d values and retCode before acting: retCode 0 sets
     * j and sends code 1, retCode 2 clears j and sends code 1, other codes are only reported.
     * Result 10 is checked separately and runs t on the UI thread when an activity is stored.
     */
    class b implements com.huawei.hms.support.api.game.b.q.a {
        private b() {}

        @Override
        public void a(int result, String data) {
            a_2.b("FloatWindowManager", "showGameboxBuoyWindow onResult:" + result + ", data:" + data);
            if (result == 0 && !TextUtils.isEmpty(data)) {
                try {
                    int retCode = new JSONObject(data).getInt("retCode");
                    com.huawei.hms.support.api.game.d.a.a()
                            .a(k.this.c_3, "15150107",
                            com.huawei.hms.support.api.game.d.d.a() + "|" + com.huawei.hms.support.api.game.d.d.b()
                            + "|" + retCode);
                    if (retCode != 0) {
                        if (retCode == 2) {
                            k.this.j = false;
                            Message message = new Message();
                            message.what = 1;
                            k.this.k_3.sendMessage(message);
                        }
                    } else {
                        k.this.j = true;
                        Message message = new Message();
                        message.what = 1;
                        k.this.k_3.sendMessage(message);
                    }
                } catch (JSONException e) {
                    a_2.a("FloatWindowManager", "showGameboxBuoyWindow onResult JSONException:", e);
                }
            }
            if (result == 10) {
                a_2.d("FloatWindowManager", "Bind higame failed.");
                if (k.this.c_3 != null) {
                    k.this.c_3.runOnUiThread(new t(this));
                }
            }
        }
    }
}
