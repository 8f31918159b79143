/*
 * Robolectric tests that drive the account screens through real activities against the test
 * backend. They cover password, SMS and one-click login, registration, password and phone changes,
 * logout and restart. Each test launches a screen, types and clicks, then waits with idleUntil or
 * awaitStarted for asynchronous results. Results are checked both on screen and in the backend's
 * stored JSON state. Several tests null LoginManager's singleton with setStatic, so the next
 * screen must rebuild the login from storage as on a cold start.
 */
package com.dramelia.android.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.ui.ChangPhoneActivity;
import com.dramelia.android.smartcommunity.ui.ChangePasswordActivity;
import com.dramelia.android.smartcommunity.ui.ForgetPasswordActivity;
import com.dramelia.android.smartcommunity.ui.LoginActivity;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.dramelia.android.smartcommunity.ui.PersonalDataActivity;
import com.dramelia.android.smartcommunity.ui.RegisterActivity;
import com.dramelia.android.smartcommunity.ui.SignUpTipActivity;
import com.dramelia.android.smartcommunity.ui.SplashActivity;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.StorageUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** J2-J8, J33: accounts from the login screens against the backend stand-in. */
public class AccountsTest extends AppTestBase {
    /**
     * Clears the device phone set by the one-click test so it does not carry over to other tests.
     */
    @After
    public void noDevicePhone() {
        System.clearProperty("jverify.phone");
    }

    /** A user of its own for tests that change stored state. */
    private void addUser(String phone, String pwd, boolean firstLogin) {
        // The uid is the phone from its sixth character on, so 13512340005 gives 340005. The
        // phone-change test checks that this uid survives the number change.
        JsonObject u = new JsonObject();
        u.addProperty("uid", phone.substring(5));
        u.addProperty("phone", phone);
        u.addProperty("uname", "测试");
        u.addProperty("pwd", pwd);
        u.addProperty("firstLogin", firstLogin);
        u.addProperty("integral", 0);
        // Appends to the backend's live users list, so the account is visible to the next request.
        backend.state().getAsJsonArray("users").add(u);
    }

    static JsonObject stored(String list, String key, String value) {
        // Returns null both when the list does not exist yet and when nothing matches. Otherwise
        // the first entry whose key has the given string value is returned.
        if (!backend.state().has(list)) return null;
        for (JsonElement e : backend.state().getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static LoginActivity loginScreen(String phone, String secret, boolean smsMode) {
        // In SMS mode, the type toggle is clicked before the phone is typed. The code is then read
        // from the backend after it is requested, replacing the secret argument. The agreement box
        // is ticked before any request.
        LoginActivity login = launch(LoginActivity.class, null);
        if (smsMode) click(login, R.id.activity_login_type_tv);
        type(login, R.id.activity_login_phone_number_et, phone);
        ((CheckBox) login.findViewById(R.id.activity_login_checked_user_yx)).setChecked(true);
        if (smsMode) {
            click(login, R.id.activity_login_get_code_tv);
            idleUntil(() -> backend.lastSmsCode(phone) != null);
            secret = backend.lastSmsCode(phone);
        }
        type(login, R.id.activity_login_verify_code_et, secret);
        click(login, R.id.activity_login_bottom_view);
        click(login, R.id.activity_login_verify_login_btn);
        return login;
    }

    @Test
    public void passwordLoginOpensMainAndReports() throws Exception {
        LoginActivity wrong = loginScreen("13800000000", "12345x", false);
        // A wrong password must leave the screen open and report the error through a toast.
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        // without one-click the screen starts itself again; that must not stack a second login screen
        Intent again = awaitStarted(LoginActivity.class);
        // The relaunch intent's target is checked in the manifest through the package manager.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app().getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
        LoginActivity login = loginScreen("13800000000", "123456", false);
        awaitStarted(MainActivity.class);
        assertTrue(login.isFinishing());
        // The session must carry login code 01, the same code the registration and cold-start
        // tests expect.
        assertEquals("01", LoginManager.getInstance().getLoginCode());
        // Login side effects arrive asynchronously, so the test waits until phoneSys,
        // activeReports and loginLogs each hold a record for the number.
        idleUntil(() -> stored("phoneSys", "phone", "13800000000") != null
                && stored("activeReports", "phone", "13800000000") != null && stored("loginLogs", "phone", "13800000000") != null);
    }

    @Test
    public void unregisteredNumberGetsTheSignUpTip() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.activity_login_type_tv);
        // An unregistered number in SMS mode must lead to the sign-up tip instead of a code, as
        // the last assertion confirms.
        type(login, R.id.activity_login_phone_number_et, "13512349999");
        ((CheckBox) login.findViewById(R.id.activity_login_checked_user_yx)).setChecked(true);
        click(login, R.id.activity_login_get_code_tv);
        Intent tip = awaitStarted(SignUpTipActivity.class);
        // The recorded intent is launched by hand, and the tip screen must show the number carried
        // in it.
        SignUpTipActivity screen = launch(SignUpTipActivity.class, tip);
        assertEquals("13512349999", ((TextView) screen.findViewById(R.id.phone)).getText().toString());
        click(screen, R.id.button);
        assertEquals("请刷IC卡进行授权操作", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(null, backend.lastSmsCode("13512349999"));
    }

    @Test
    public void registerBySmsCodeThenSetPassword() {
        // Seeds a resident with this number. The registered user must take the resident's name, as
        // checked below.
        JsonObject res = new JsonObject();
        res.addProperty("ownerId", 93002);
        res.addProperty("houseId", 1002);
        res.addProperty("phone", "13512340002");
        res.addProperty("name", "赵六");
        res.addProperty("utype", 1);
        res.addProperty("usedTime", "2030-12-31 23:59:59");
        backend.state().getAsJsonArray("residents").add(res);

        RegisterActivity reg = launch(RegisterActivity.class, null);
        click(reg, R.id.activity_register_first_tip_close_btn);
        // Closing the first-run tip must hide it.
        assertFalse(reg.findViewById(R.id.activity_register_first_tip_ll).isShown());
        type(reg, R.id.activity_register_phone_number_et, "13512340002");
        ((CheckBox) reg.findViewById(R.id.activity_register_checked_user_yx)).setChecked(true);
        click(reg, R.id.activity_register_get_code_tv);
        idleUntil(() -> backend.lastSmsCode("13512340002") != null);
        type(reg, R.id.activity_register_verify_code_et, backend.lastSmsCode("13512340002"));
        click(reg, R.id.activity_register_register_btn);
        Intent set = awaitStarted(ChangePasswordActivity.class);
        // Registration must open the set-password screen with type extra 1, unlike the type 2
        // change form tested later.
        assertEquals(1, set.getIntExtra("type", 0));
        assertEquals("赵六", stored("users", "phone", "13512340002").get("uname").getAsString());

        ChangePasswordActivity cp = launch(ChangePasswordActivity.class, set);
        type(cp, R.id.activity_set_password_first_password_et, "654321");
        type(cp, R.id.activity_set_password_second_password_et, "654320");
        click(cp, R.id.activity_set_password_finish_btn);
        // Mismatched entries must be rejected with this toast.
        assertEquals("两次输入的登录密码不一致", ShadowToast.getTextOfLatestToast());
        type(cp, R.id.activity_set_password_second_password_et, "654321");
        System.setProperty("server.origin", backend.origin() + "/missing"); // refused: the screen stays as it is
        // Taking the toast count first lets the wait notice a new failure toast even if its text
        // repeats.
        int toasts = ShadowToast.shownToastCount();
        click(cp, R.id.activity_set_password_finish_btn);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        // After the refused request, no activity may start and the screen must stay open.
        assertEquals(null, nextStarted());
        assertFalse(cp.isFinishing());
        // With the working origin back, the same click must succeed and store the new password.
        System.setProperty("server.origin", backend.origin());
        click(cp, R.id.activity_set_password_finish_btn);
        awaitStarted(MainActivity.class);
        assertEquals("654321", stored("users", "phone", "13512340002").get("pwd").getAsString());
        assertEquals("01", LoginManager.getInstance().getLoginCode());
    }

    /** Counts the GEvent(2) that each ended login posts. */
    public static class EndedLogins {
        int count;

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(com.dramelia.android.smartcommunity.common.GEvent event) {
            // Events with other codes are ignored.
            count += event.getCode() == 2 ? 1 : 0;
        }
    }

    @Test
    public void aLoginThatCannotConnectIsRetriedAfterAPause() throws Exception {
        EndedLogins ended = new EndedLogins();
        org.greenrobot.eventbus.EventBus.getDefault().register(ended);
        try {
            // With the server down, the test expects login to fail once, post one GEvent(2), and
            // retry on its own after a delay.
            serverDown();
            LoginManager.getInstance().login("13800000000", "123456", true, false);
            // the looper runs what is due while its clock stands: until the first failure, then one second more
            long end = System.currentTimeMillis() + 20_000;
            // Polls in real time. idle runs only tasks already due, so a delayed retry cannot fire
            // here, and the 20 s cap ends the loop if no failure comes.
            while (ended.count == 0 && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // One more quiet second of idling must bring no retry while the clock stands, so the
            // count must still be 1.
            long quiet = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < quiet) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1, ended.count);
            // Moving the looper clock five seconds ahead releases the delayed retry, which must
            // end in a second failure event.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            idleUntil(() -> ended.count == 2);
        } finally {
            // Unregistering in finally stops the subscriber from counting events in later tests.
            org.greenrobot.eventbus.EventBus.getDefault().unregister(ended);
        }
    }

    @Test
    public void forgotPasswordLogsInByCode() {
        addUser("13512340003", "old123", false);
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class, null);
        type(forget, R.id.activity_forget_password_phone_number_et, "13512340003");
        click(forget, R.id.activity_forget_password_get_code_tv);
        idleUntil(() -> backend.lastSmsCode("13512340003") != null);
        // Chooses a code that surely differs from the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        type(forget, R.id.activity_forget_password_verify_code_et, "000000".equals(backend.lastSmsCode("13512340003")) ? "111111" : "000000");
        click(forget, R.id.activity_forget_password_finish_btn);
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must not log the user in.
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // The real code must log in and open MainActivity.
        type(forget, R.id.activity_forget_password_verify_code_et, backend.lastSmsCode("13512340003"));
        click(forget, R.id.activity_forget_password_finish_btn);
        awaitStarted(MainActivity.class);
        assertTrue(forget.isFinishing());
    }

    @Test
    public void changePasswordType2() {
        addUser("13512340004", "old123", false);
        loginAs("13512340004", "old123");
        ChangePasswordActivity cp = launch(ChangePasswordActivity.class, new Intent().putExtra("type", 2));
        // Type 2 must show the change form for a logged-in user.
        assertTrue(cp.findViewById(R.id.activity_chang_password_view).isShown());
        type(cp, R.id.activity_chang_password_one_et, "12345");
        type(cp, R.id.activity_chang_password_two_et, "12345");
        click(cp, R.id.activity_chang_password_submission_view);
        // Five characters falls short of the six-character minimum.
        assertEquals("登录密码不能小于6位", ShadowToast.getTextOfLatestToast());
        type(cp, R.id.activity_chang_password_one_et, "new456");
        type(cp, R.id.activity_chang_password_two_et, "new456");
        click(cp, R.id.activity_chang_password_submission_view);
        // Success finishes the screen, after which the backend must hold the new password.
        idleUntil(cp::isFinishing);
        assertEquals("new456", stored("users", "phone", "13512340004").get("pwd").getAsString());
    }

    @Test
    public void changePhoneThenBackToLogin() {
        addUser("13512340005", "old123", false);
        loginAs("13512340005", "old123");
        ChangPhoneActivity cp = launch(ChangPhoneActivity.class, null);
        assertTrue(((TextView) cp.findViewById(R.id.activity_chang_phone_number_tv)).getText().toString().contains("13512340005"));
        type(cp, R.id.activity_chang_phone_number_et, "13800000000");
        click(cp, R.id.activity_chang_phone_get_code_tv);
        // A number that already has an account must be refused with this toast.
        idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        type(cp, R.id.activity_chang_phone_number_et, "13512340006");
        click(cp, R.id.activity_chang_phone_get_code_tv);
        idleUntil(() -> backend.lastSmsCode("13512340006") != null);
        type(cp, R.id.activity_chang_phone_verify_code_et, backend.lastSmsCode("13512340006"));
        click(cp, R.id.activity_chang_phone_submission_view);
        // Changing the phone must send the user back to login with the new number filled in.
        LoginActivity login = launch(LoginActivity.class, awaitStarted(LoginActivity.class));
        assertEquals("13512340006", ((EditText) login.findViewById(R.id.activity_login_phone_number_et)).getText().toString());
        assertTrue(cp.isFinishing());
        // Both the locally stored phone and the backend's user record must move to the new number,
        // while the uid stays the one derived from the old number.
        assertEquals("13512340006", com.solvirio.SolvirioApplication.getApplication().getLocalData("key_user_phone"));
        assertEquals("340005", stored("users", "phone", "13512340006").get("uid").getAsString());
    }

    @Test
    public void logoutClearsTheStoredLogin() throws Exception {
        loginAs("13800000000", "123456");
        PersonalDataActivity data = launch(PersonalDataActivity.class, null);
        // In this dialog the negative button performs the logout.
        click(data, R.id.activity_personal_data_logout_tv);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent login = awaitStarted(LoginActivity.class);
        assertTrue(data.isFinishing());
        launch(LoginActivity.class, login);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // After logout the live instance reports a null token.
        assertEquals(null, LoginManager.getInstance().getToken());
        // Nulling the singleton forces a fresh instance built from storage, which must report an
        // empty token.
        setStatic("com.dramelia.android.smartcommunity.utils.LoginManager", "loginManager", null);
        assertEquals("", LoginManager.getInstance().getToken());
    }

    @Test
    public void aLoginElsewhereEndsTheSessionAndSendsToLoginWithNotice() throws Exception {
        loginAs("13800000000", "123456");
        // Logging the same account in directly over HTTP is expected to invalidate the app's
        // token. The next screen must then send the user to login with userFail set.
        new java.net.URL(backend.origin() + "/mobile-service/app/pwdLoginSubmit?phone=13800000000&pwd=123456").openStream().close();
        launch(PersonalDataActivity.class, null);
        Intent login = awaitStarted(LoginActivity.class);
        assertTrue(login.getBooleanExtra("userFail", false));
    }

    @Test
    public void storedLoginAtStartOpensMain() throws Exception {
        loginAs("13800000000", "123456");
        // Dropping the singleton makes the splash rebuild the login from storage.
        setStatic("com.dramelia.android.smartcommunity.utils.LoginManager", "loginManager", null);
        launch(SplashActivity.class, null);
        Intent main = awaitStarted(MainActivity.class);
        assertEquals("01", LoginManager.getInstance().getLoginCode());
        // MainActivity must be declared singleTask.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager().getActivityInfo(main.getComponent(), 0).launchMode);
    }

    @Test
    public void smsLoginWithCode04OpensSetPasswordAlsoAtStart() throws Exception {
        // A first-login user with an empty password, who must be sent to set a password after SMS
        // login.
        addUser("13512340007", "", true);
        loginScreen("13512340007", null, true);
        assertEquals(1, awaitStarted(ChangePasswordActivity.class).getIntExtra("type", 0));
        // After a cold start the set-password step must come back, so that requirement is kept
        // beyond memory.
        setStatic("com.dramelia.android.smartcommunity.utils.LoginManager", "loginManager", null);
        launch(SplashActivity.class, null);
        assertEquals(1, awaitStarted(ChangePasswordActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void storedLoginNoLongerValidGoesToLogin() throws Exception {
        LoginManager m = loginAs("13800000000", "123456");
        // Removing the token on the backend makes the stored login invalid.
        backend.state().getAsJsonObject("tokens").remove(m.getToken());
        setStatic("com.dramelia.android.smartcommunity.utils.LoginManager", "loginManager", null);
        launch(SplashActivity.class, null);
        assertTrue(awaitStarted(LoginActivity.class).getBooleanExtra("userFail", false));
    }

    @Test
    public void offlineStartReplaysTheCachedLogin() throws Exception {
        loginAs("13800000000", "123456");
        // Waits until the login cache file has content before going offline, because the offline
        // start replays that file.
        idleUntil(() -> new java.io.File(StorageUtils.CACHE_LOGIN_DATA_FILE_PATH).length() > 0);
        // With no active network, the app sees the device as offline.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        setStatic("com.dramelia.android.smartcommunity.utils.LoginManager", "loginManager", null);
        launch(SplashActivity.class, null);
        awaitStarted(MainActivity.class);
        assertEquals("01", LoginManager.getInstance().getLoginCode());
    }

    @Test
    public void noNetworkOnGetCodeOffersTheSettings() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.activity_login_type_tv);
        type(login, R.id.activity_login_phone_number_et, "13800000000");
        ((CheckBox) login.findViewById(R.id.activity_login_checked_user_yx)).setChecked(true);
        String origin = System.getProperty("server.origin");
        // An origin on port 1 is used so the code request cannot connect.
        System.setProperty("server.origin", "http://127.0.0.1:1");
        try {
            click(login, R.id.activity_login_get_code_tv);
            idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no_network_negative_tv) != null);
        } finally {
            // Restored in finally so later requests in this test reach the backend.
            System.setProperty("server.origin", origin);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no_network_negative_tv).performClick();
        boolean settings = false;
        // Drains every recorded start, since the settings intent need not be the last one.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) settings |= Settings.ACTION_SETTINGS.equals(i.getAction());
        assertTrue(settings);
    }

    @Test
    public void oneClickLoginWithTheDevicePhone() {
        // The device phone for one-click login comes from this property, which the @After hook
        // clears.
        System.setProperty("jverify.phone", "13800000000");
        SplashActivity splash = launch(SplashActivity.class, null);
        idleUntil(() -> splash.findViewById(R.id.login).isShown());
        click(splash, R.id.login);
        LoginActivity login = launch(LoginActivity.class, awaitStarted(LoginActivity.class));
        awaitStarted(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13800000000", LoginManager.getInstance().getPhone());
        LoginActivity second = launch(LoginActivity.class, null);
        // A second visit must show the device number on the one-click view.
        assertEquals("13800000000", ((TextView) second.findViewById(R.id.activity_one_click_phone_num_tv)).getText().toString());
        click(second, R.id.activity_one_click_Login_bt);
        awaitStarted(MainActivity.class);
    }
}
