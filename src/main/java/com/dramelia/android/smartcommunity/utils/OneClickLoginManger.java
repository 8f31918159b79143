/*
 * Wraps the JVerification SDK for one-tap phone-number login. preLogin warms up the number lookup
 * and records success in a shared static flag. loginAuth applies the custom auth-page layout and
 * opens the page, handing the token to the caller on success and closing the page, sometimes with
 * a toast, on failure. Both entry points first run isVerifyEnable, which only shows a toast and
 * opens LoginActivity and does not stop the SDK call that follows. Callers read the prelogin
 * outcome through isPreLoginSuccess from inside their IGetPreLoginResult callback, and a phone
 * number is kept in the application's SharedPreferences.
 */
package com.dramelia.android.smartcommunity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.ui.LoginActivity;
import com.solvirio.SolvirioApplication;

public class OneClickLoginManger {
    private static SharedPreferences sharedPreferences;
    private static final String TAG = "loginmessage";
    /**
     * Written only by the preLogin callback; stays false until a prelogin finishes with code 7000,
     * and a later failed prelogin sets it back to false.
     */
    private static Boolean preLoginResult = false;

    static {
        // Runs once at class load, so the application object must already be initialised before
        // any member of this class is touched.
        sharedPreferences = SolvirioApplication.getApplication().getSharedPreferences();
    }

    /**
     * 删除预登陆缓存
     */
    public static void delPreLoginCache() {
        JVerificationInterface.clearPreLoginCache();
        Log.d(TAG,"删除成功");
    }

    /**
     * 方法预登录获取手机号
     */
    public static void preLogin(Context context, IGetPreLoginResult mGetLoginResult) {
        isVerifyEnable(context);
        // Uses the application context rather than the caller's, with a 5000 ms timeout; the
        // listener may run after this method has returned.
        JVerificationInterface.preLogin(AppUtils.getContext(), 5000, new PreLoginListener() {

            @Override
            public void onResult(int code, String message) {
                if (code == 7000) {//请求成功
                    preLoginResult = true; //极光预登陆成功
                    Log.d(TAG, "prelogin success");
                } else {//请求失败
                    preLoginResult = false;
                    Log.d(TAG, "prelogin false");
                }
                // The flag is set before the callback fires, so the callback can call
                // isPreLoginSuccess and see this attempt's outcome.
                mGetLoginResult.getPreLoginResult();
                Log.d(TAG, "[" + code + "]message=" + message);
            }

        });
    }

    /**
     * SDK功能:登录授权
     */
    public static void loginAuth(Context context, IGetLoginToken token) {
        isVerifyEnable(context);
        // The UI config must be set before loginAuth opens the page, otherwise the custom layout
        // and the extra text view are not applied.
        setUIConfig();
        JVerificationInterface.loginAuth(context, false, (code, loginToken, operator) -> {
            AppUtils.log("ad_sdk", "极光一键登录结果：" + code + "    " + loginToken + "    " + operator);
            if (code == 6000) {
                token.getLoginToken(loginToken, operator);
                Log.d(TAG, loginToken);
            } else {
                // Every code other than 6000 first closes the auth page and the loading dialog.
                // Then 6002 and 7002 stop silently, 2003 and 2016 show a long toast, and any other
                // code shows no message.
                dismissLoginAuth();
                DialogUtils.dismissLoadingDialog();
                if (code == 6002) return;
                if (code == 7002){
                    return;
                }
                String toastMessage = "";
                if (code == 2003) {
                    toastMessage = "网络错误，请检查网络连接是否正常";
                } else if (code == 2016) {
                    toastMessage = "请连接移动数据流量(3G/4G/5G)后再使用一键登录功能";
                }
                if (!TextUtils.isEmpty(toastMessage)) {
                    AppUtils.toastLong(toastMessage);
                }
            }
        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int code, String message) {
                Log.d(TAG, "[onEvent]. [" + code + "]message=" + message);
            }
        });
    }

    public static void dismissLoginAuth() {
        JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String msg) {
                Log.i(TAG, "[dismissLoginAuthActivity] code = " + code + " desc = " + msg);
            }
        });
    }


    public static void setUIConfig() {
        JVerificationInterface.setCustomUIWithConfig(getPortraitConfig());
    }

    /**
     * 设置授权页竖屏
     */
    private static JVerifyUIConfig getPortraitConfig() {

        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the custom text 360 dp below the top; dp2Pix turns this into pixels for the
        // current screen density.
        layoutParam.setMargins(0, dp2Pix(AppUtils.getContext(), 360), 0, 0);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        TextView view = new TextView(AppUtils.getContext());
        view.setText("其他登录方式");
        view.setLayoutParams(layoutParam);



        builder.setStatusBarHidden(true)
                .setNavColor(0xFF0086D0)
                .setNavText("一键登录")
                .setNavTextColor(0xFFFFFFFF)
                .setNavTransparent(true)
                .setNavHidden(true)
                .setNavReturnImgPath("umcsdk_return_bg")
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoHidden(false)
                .setNumberColor(0xff333333)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xFFFFFFFF)
                .setLogBtnImgPath("umcsdk_login_btn_bg")
                .setAppPrivacyOne("示例用户协议", "http://docs.example/mobile-service/protocol.html")
                .setAppPrivacyTwo("示例隐私政策", "http://docs.example/mobile-service/protocol.html")
                .setAppPrivacyColor(0xff666666, 0xFF0085D0)
                .setUncheckedImgPath("umcsdk_uncheck_image")
                .setCheckedImgPath("umcsdk_check_image")
                .setSloganTextColor(0xff999999)
                .setLogoOffsetY(50)
                .setLogoImgPath("android_template")
                .setNumFieldOffsetY(190)
                .setSloganOffsetY(220)
                .setLogBtnOffsetY(254)
                .setNumberSize(18)
                .setPrivacyTextSize(10)
                .setPrivacyCheckboxSize(15)
                .setPrivacyState(true)
                .enableHintToast(true, Toast.makeText(AppUtils.getContext(), "请确认勾选用户协议！", Toast.LENGTH_SHORT))
                .setNavTransparent(false)
                .setPrivacyOffsetY(35)
                .addCustomView(view, false, (context, view1) -> {
                    // Tapping the custom "其他登录方式" text only closes the auth page; no token reaches
                    // the IGetLoginToken callback.
                    dismissLoginAuth();
                });


        return builder.build();
    }

    public static void isVerifyEnable(Context context) {
        // Checks with the application context. When the check fails it shows a toast and starts
        // LoginActivity from the caller's context, but it returns nothing, so callers cannot tell
        // which branch ran.
        boolean verifyEnable = JVerificationInterface.checkVerifyEnable(AppUtils.getContext());
        if (!verifyEnable) {
            AppUtils.toast("未开启流量，请使用其他认证方式");
            LoginActivity.start(context);
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest value: at density 3.0, 360 dp gives 360*3+0.5
     * = 1080.5, which is cast to 1080. If the resources can't be read, the dp value is returned
     * unscaled.
     */
    private static int dp2Pix(Context mContext, float dp) {
        float scale;
        try {
            scale = mContext.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dp;
        }
        return (int) (dp * scale + (float) 0.5);
    }

    public interface IGetPreLoginResult {
        void getPreLoginResult();
    }

    public interface IGetLoginToken {
        void getLoginToken(String token, String operator);
    }

    public static Boolean isPreLoginSuccess() {
        return preLoginResult;
    }

    public static void setUserPhoneNum(String phone) {
        sharedPreferences.edit()
                .putString("save_phonenum", phone).apply();
    }

    public static String getUserPhoneNum() {
        // Falls back to a single space, not an empty string, when no number was saved, so
        // TextUtils.isEmpty on the result is false even then.
        return sharedPreferences.getString("save_phonenum", " ");
    }


}
