// Stand-in for JVerification: one-click sign-in answered from the system property jverify.phone (11 digits); unset, every call fails.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Results come on the main looper, with the operator always "CM" and a token that holds the phone
 * number itself, where the real SDK hands back a carrier token; clearPreLoginCache and
 * setCustomUIWithConfig do nothing.
 */
public class JVerificationInterface {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static String phone() {
        String phone = System.getProperty("jverify.phone");
        return phone != null && phone.matches("\\d{11}") ? phone : null;
    }

    public static boolean isInitSuccess() {
        return phone() != null;
    }

    public static boolean checkVerifyEnable(Context context) {
        return phone() != null;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        boolean ok = phone() != null;
        HANDLER.post(() -> listener.onResult(ok ? 7000 : 7001, ok ? "prelogin success" : "prelogin failed"));
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener, AuthPageEventListener eventListener) {
        String phone = phone();
        HANDLER.post(() -> {
            if (phone != null) {
                listener.onResult(6000, "onetoken:" + phone, "CM");
            } else {
                listener.onResult(6001, "fetch loginToken failed", null);
            }
        });
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        HANDLER.post(() -> callback.onResult(0, "dismissed"));
    }

    public static void clearPreLoginCache() {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }
}
