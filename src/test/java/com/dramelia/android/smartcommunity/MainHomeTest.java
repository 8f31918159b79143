/*
 * Opens the main screen as a given user and checks its header, door list, dialogs and the pages
 * its views lead to. The helpers add and remove change the shared backend state under a lock on
 * that state, and every test undoes its changes in finally so the seeded data stays the same for
 * the other tests. started and dialogWith search what Robolectric recorded. Comparing a dialog by
 * identity with an earlier one shows that no newer dialog was shown.
 */
package com.dramelia.android.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.AuthDeviceQRActivity;
import com.dramelia.android.smartcommunity.server.models.CallOutListInfo;
import com.dramelia.android.smartcommunity.ui.AuthCardActivity;
import com.dramelia.android.smartcommunity.ui.CouponActivity;
import com.dramelia.android.smartcommunity.ui.ChangePasswordActivity;
import com.dramelia.android.smartcommunity.ui.ChatWebPageActivity;
import com.dramelia.android.smartcommunity.ui.SignActivity;
import com.dramelia.android.smartcommunity.ui.UMPushActivity;
import com.dramelia.android.smartcommunity.ui.WebPageActivity;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import android.webkit.WebView;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.StorageUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/** J9, J10, J36: the main screen, its home page and the pages reached from it. */
public class MainHomeTest extends AppTestBase {

    /**
     * Logs in and waits until the door list has items or the no-house tip shows, because a user
     * without a house never fills the list.
     */
    static MainActivity openHome(String phone, String pwd) {
        loginAs(phone, pwd);
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView doors = main.findViewById(R.id.recycler_view);
        idleUntil(() -> doors.getAdapter().getItemCount() > 0 || main.findViewById(R.id.no_house).isShown());
        return main;
    }

    /** Lets the app run about 1.5 s of real time, for answers that should not come. */
    static void settle() {
        // Uses the wall clock rather than Robolectric's clock, so background answers have real
        // time to arrive while the looper keeps idling.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The class of the next started activity whose class is cls, skipping others; null when none. */
    static Intent started(Class<?> cls) {
        // Every nextStarted call takes an intent off the queue. Intents for other classes are
        // dropped, so a later call cannot find them.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The latest shown dialog that holds the view id; null when none. */
    static Dialog dialogWith(int id) {
        // Searches from the newest dialog back to the oldest.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Parses the JSON and appends it under the state's lock. It returns the same object so that
     * remove can take it out again.
     */
    static JsonObject add(String array, String json) {
        JsonObject x = JsonParser.parseString(json).getAsJsonObject();
        synchronized (backend.state()) {
            backend.state().getAsJsonArray(array).add(x);
        }
        return x;
    }

    /**
     * Removes the first element of the array that is equal to x.
     */
    static void remove(String array, JsonObject x) {
        synchronized (backend.state()) {
            backend.state().getAsJsonArray(array).remove(x);
        }
    }

    @Test
    public void homeShowsCommunityDoorsDotAndNewbieIntro() {
        MainActivity main = openHome("13800000000", "123456");
        assertEquals("阳光花园", ((TextView) main.findViewById(R.id.header_community_text)).getText().toString());
        // The seeded community has three doors.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.lock_btn).isShown());
        assertFalse(main.findViewById(R.id.no_house).isShown());
        idleUntil(() -> main.findViewById(R.id.activity_main_dots_view).isShown());
        // The door list of community 101 is written to a file once it loads. The offline test
        // below reads it back from there.
        File cache = new File(StorageUtils.getInstance().getCommunityLockListPath(101));
        idleUntil(cache::exists);

        View intro = main.findViewById(R.id.newbie_intro);
        assertTrue(intro.isShown());
        // Dismissing the intro stores false under the newbie preference, whose default is true.
        main.findViewById(R.id.newbie_intro_btn_ok).performClick();
        assertFalse(intro.isShown());
        assertFalse(com.solvirio.SolvirioApplication.getApplication().getSharedPreferences()
                .getBoolean("preference_is_newbie", true));
    }

    @Test
    public void offlineTheDoorListComesFromItsFile() {
        MainActivity main = openHome("13800000000", "123456");
        idleUntil(() -> new File(StorageUtils.getInstance().getCommunityLockListPath(101)).exists());
        // With no active network the app is offline. Clearing the doors in memory and the device
        // data forces the refresh posted by GEvent(0) to read the door file.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CommunityManager.getInstance().getCurrentDoorList().clear();
        CommunityManager.getInstance().setDataList("gj_device_info", new java.util.ArrayList<>());
        EventBus.getDefault().post(new GEvent(0));
        RecyclerView doors = main.findViewById(R.id.recycler_view);
        idleUntil(() -> CommunityManager.getInstance().getCurrentDoorList().size() == 3);
        assertEquals(3, doors.getAdapter().getItemCount());

        // Once the file is deleted, an offline refresh has no source left and shows the network
        // error toast.
        new File(StorageUtils.getInstance().getCommunityLockListPath(101)).delete();
        EventBus.getDefault().post(new GEvent(0));
        idleUntil(() -> "网络异常，请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void communityDialogSwitchesCommunityAndItsFooterOpensCardAuth() {
        // A second residence gives the user two communities, so the dialog lists two rows plus one
        // footer row.
        JsonObject res = add("residents", "{\"ownerId\":3901,\"houseId\":2001,\"phone\":\"13800000000\",\"name\":\"张三\",\"utype\":1,"
                + "\"usedTime\":\"2030-12-31 23:59:59\"}");
        try {
            MainActivity main = openHome("13800000000", "123456");
            main.findViewById(R.id.header_community).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = dialog.findViewById(R.id.community_list);
            assertEquals(2 + 1, list.getAdapter().getCount());
            // Choosing row 1 switches to the second community, which is expected to be 102 with
            // one door.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            TextView header = main.findViewById(R.id.header_community_text);
            RecyclerView doors = main.findViewById(R.id.recycler_view);
            idleUntil(() -> header.getText().toString().equals("翠湖苑") && doors.getAdapter().getItemCount() == 1);
            assertEquals(102, CommunityManager.getInstance().getCurrentCmuty().getCmutyId());

            main.findViewById(R.id.header_community).performClick();
            ListView list2 = ShadowDialog.getLatestDialog().findViewById(R.id.community_list);
            // The footer row's own view handles the click and opens card authorization.
            list2.getAdapter().getView(2, null, list2).performClick();
            assertNotNull(started(AuthCardActivity.class));
        } finally {
            remove("residents", res);
        }
    }

    static String time(long agoMillis) {
        // Formats a time agoMillis before now in the form the backend stores.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - agoMillis));
    }

    @Test
    public void noHouseShowsTheTipWithItsTwoAuthButtons() {
        // A user with no residence, so the main screen shows the no-house tip instead of doors.
        JsonObject u = add("users", "{\"uid\":\"10091\",\"phone\":\"13600000000\",\"uname\":\"赵六\",\"pwd\":\"123456\","
                + "\"firstLogin\":false,\"integral\":0}");
        try {
            MainActivity main = openHome("13600000000", "123456");
            assertTrue(main.findViewById(R.id.no_house).isShown());
            assertFalse(main.findViewById(R.id.lock_btn).isShown());
            assertFalse(main.findViewById(R.id.newbie_intro).isShown());
            main.findViewById(R.id.app_auth_house).performClick();
            assertNotNull(started(AuthCardActivity.class));
            main.findViewById(R.id.device_auth_house).performClick();
            assertNotNull(started(AuthDeviceQRActivity.class));
        } finally {
            remove("users", u);
        }
    }

    @Test
    public void firstLoginWithCode03AsksOnceToSetAPassword() throws Exception {
        JsonObject u = add("users", "{\"uid\":\"10092\",\"phone\":\"13600000001\",\"uname\":\"钱七\",\"pwd\":\"\","
                + "\"firstLogin\":false,\"integral\":0}");
        try {
            // Asks the backend to send an SMS code, which lastSmsCode then reads back for the code
            // login below.
            new URL(backend.origin() + "/mobile-service/app/code/13600000001").openStream().close();
            LoginManager manager = LoginManager.getInstance();
            manager.login("13600000001", backend.lastSmsCode("13600000001"), false, false);
            idleUntil(() -> manager.isLoggedIn() && !manager.isLogining());
            assertEquals("03", manager.getLoginCode());
            MainActivity main = launch(MainActivity.class, null);
            Dialog dialog = dialogWith(R.id.dialog_set_password_goto_tv);
            dialog.findViewById(R.id.dialog_set_password_goto_tv).performClick();
            assertFalse(dialog.isShowing());
            // The set-password link opens the password page with type 3.
            assertEquals(3, started(ChangePasswordActivity.class).getIntExtra("type", -1));
            launch(MainActivity.class, null);
            // A second open of the main screen must show no new set-password dialog, so the newest
            // one holding that view is still the first.
            assertTrue(dialogWith(R.id.dialog_set_password_goto_tv) == dialog);
        } finally {
            remove("users", u);
        }
    }

    @Test
    public void onlyAnUnansweredCallYoungerThanAnHourOpensTheCallScreen() {
        JsonObject old = add("calls", "{\"id\":\"c7901\",\"phone\":\"13800000000\",\"dcode\":\"20000001\",\"cmutyName\":\"阳光花园\","
                + "\"strict\":\"东门\",\"picUrl\":\"\",\"sendTime\":\"0\",\"status\":0,\"createTime\":\"" + time(3700_000) + "\"}");
        JsonObject young = null;
        try {
            openHome("13800000000", "123456");
            assertNull(started(UMPushActivity.class));
            // The copy gets a new id and a time of 60_000 ms, one minute ago, which must open the
            // call screen.
            young = add("calls", old.toString().replace("c7901", "c7902").replace(old.get("createTime").getAsString(), time(60_000)));
            openHome("13800000000", "123456");
            Intent call = awaitStarted(UMPushActivity.class);
            assertEquals("c7902", ((CallOutListInfo) call.getSerializableExtra("CallOutListInfo")).getId());
        } finally {
            remove("calls", old);
            remove("calls", young);
        }
    }

    @Test
    public void replacedCardNoticeShowsOnceAndLeadsToCardAuth() {
        JsonObject u = backend.state().getAsJsonArray("users").get(0).getAsJsonObject();
        synchronized (backend.state()) {
            // The replacement fields are set on the first seeded user under the state's lock and
            // removed again in finally.
            u.addProperty("replaceId", "r9001");
            u.addProperty("replaceText", "您的门禁卡已补办，原卡已失效");
        }
        try {
            openHome("13800000000", "123456");
            idleUntil(() -> dialogWith(R.id.dialog_face_reject_sure_tv) != null);
            Dialog dialog = dialogWith(R.id.dialog_face_reject_sure_tv);
            assertEquals("门禁卡授权失效", ((TextView) dialog.findViewById(R.id.dialog_face_reject_title_tv)).getText().toString());
            assertEquals("您的门禁卡已补办，原卡已失效", ((TextView) dialog.findViewById(R.id.dialog_face_reject_content_tv)).getText().toString());
            dialog.findViewById(R.id.dialog_face_reject_sure_tv).performClick();
            assertNotNull(started(AuthCardActivity.class));
            openHome("13800000000", "123456");
            // Opening home again must show no new notice, so the notice appears only once.
            assertTrue(dialogWith(R.id.dialog_face_reject_sure_tv) == dialog);
        } finally {
            synchronized (backend.state()) {
                u.remove("replaceId");
                u.remove("replaceText");
            }
        }
    }

    /** Opens the door list with the house card ending in days; returns the expiry dialog, null when none. */
    private Dialog expiryDialogAfterDays(int days) {
        // The card's usedTime is overwritten with a date only, and the old value is put back in
        // finally.
        JsonObject res = backend.state().getAsJsonArray("residents").get(0).getAsJsonObject();
        String was = res.get("usedTime").getAsString();
        synchronized (backend.state()) {
            // The L suffix keeps the arithmetic in long. In int, 30 days would be 30 × 86400000 =
            // 2592000000, which exceeds 2147483647.
            res.addProperty("usedTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400_000L)));
        }
        try {
            MainActivity main = openHome("13800000000", "123456");
            main.findViewById(R.id.lock_btn).performClick();
            idleUntil(() -> main.findViewById(R.id.recycler_view).isShown());
            return dialogWith(R.id.dialog_replacement_sure_tv);
        } finally {
            synchronized (backend.state()) {
                res.addProperty("usedTime", was);
            }
        }
    }

    @Test
    public void houseCardExpiryDialogs() {
        // An expiry three days ahead must read four days in the text. At first the confirm view is
        // hidden and the dialog cannot be cancelled; both become possible after a delay.
        Dialog soon = expiryDialogAfterDays(3);
        TextView sure = soon.findViewById(R.id.dialog_replacement_sure_tv);
        assertEquals("该小区门禁卡还有4天就无法开门，请前往物业办理延期手续。",
                ((TextView) soon.findViewById(R.id.dialog_replacement_content_tv)).getText().toString());
        assertFalse(sure.isShown());
        assertFalse(shadowOf(soon).isCancelable());
        idleUntil(sure::isShown);
        assertTrue(shadowOf(soon).isCancelable());

        // Ten days ahead reads eleven days, and the confirm view shows at once.
        Dialog later = expiryDialogAfterDays(10);
        assertTrue(later.findViewById(R.id.dialog_replacement_sure_tv).isShown());
        assertTrue(((TextView) later.findViewById(R.id.dialog_replacement_content_tv)).getText().toString().contains("还有11天"));

        Dialog expired = expiryDialogAfterDays(-1);
        assertEquals("您的门禁卡已到期，无法开门，请前往物业办理延期手续。",
                ((TextView) expired.findViewById(R.id.dialog_replacement_content_tv)).getText().toString());
        // Thirty days ahead shows no new dialog, so the newest one holding that view is still the
        // expired one.
        assertTrue(expiryDialogAfterDays(30) == expired);
    }

    @Test
    public void headerIconsOpenTheirPagesAndSwitchTheMainPages() {
        MainActivity main = openHome("13800000000", "123456");
        main.findViewById(R.id.info_view).performClick();
        // The info page's URL carries the user's phone as a query parameter.
        assertEquals("http://203.0.113.11:8456/index/index?phone=13800000000", started(WebPageActivity.class).getStringExtra("url"));
        main.findViewById(R.id.into_sign_page).performClick();
        assertNotNull(started(SignActivity.class));
        main.findViewById(R.id.integral_mark).performClick();
        assertEquals("积分商城", started(WebPageActivity.class).getStringExtra("title"));
        main.findViewById(R.id.header_chat).performClick();
        Intent chat = started(ChatWebPageActivity.class);
        ChatWebPageActivity page = launch(ChatWebPageActivity.class, chat);
        assertEquals("聊天室", ((TextView) page.findViewById(R.id.text_header_title)).getText().toString());
        assertEquals("http://203.0.113.10:8025/#/pages/index/index?phone=13800000000",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // The me icon shows the personal center, back hides it again, and the feedback icon shows
        // the message center.
        main.findViewById(R.id.header_me).performClick();
        idleUntil(() -> main.getPersonalCenterFragment().isVisible());
        main.onBackPressed();
        idleUntil(() -> !main.getPersonalCenterFragment().isVisible());
        main.findViewById(R.id.header_feedback).performClick();
        idleUntil(() -> main.getMessageCenterFragment().isVisible());
    }

    @Test
    public void anUnreadDrawMessageShowsItsNoticeOnceOnTheMainScreen() {
        MainActivity main = openHome("13800000000", "123456");
        idleUntil(() -> dialogWith(R.id.main_notice_btn) != null);
        Dialog notice = dialogWith(R.id.main_notice_btn);
        assertEquals("签到抽奖开奖啦", ((TextView) notice.findViewById(R.id.main_notice_title_tv)).getText().toString());
        notice.findViewById(R.id.main_notice_btn).performClick();
        assertFalse(notice.isShowing());
        assertNotNull(started(CouponActivity.class));
        // Loading the draw messages again and waiting must not show a second notice.
        main.getMessageCenterFragment().loadDrawMsg();
        settle();
        assertTrue(dialogWith(R.id.main_notice_btn) == notice);
    }

    @Test
    public void theUnreadDotFollowsNoticesAndFeedbackReplies() {
        com.google.gson.JsonArray notices = backend.state().getAsJsonArray("notices");
        // All notices are marked read so that only the feedback reply keeps the dot shown. They
        // are marked unread again in finally.
        synchronized (backend.state()) {
            for (com.google.gson.JsonElement n : notices) {
                n.getAsJsonObject().addProperty("read", true);
            }
        }
        try {
            MainActivity main = openHome("13800000000", "123456");
            View dot = main.findViewById(R.id.activity_main_dots_view);
            idleUntil(dot::isShown);
            // Marks the feedback reply as read. Returning from the personal center must then hide
            // the dot, and settle checks that no late answer shows it again.
            com.solvirio.SolvirioApplication.getApplication().getSharedPreferences().edit().putBoolean("feed_id4001", true).apply();
            main.findViewById(R.id.header_me).performClick();
            idleUntil(() -> main.getPersonalCenterFragment().isVisible());
            main.onBackPressed();
            idleUntil(() -> !dot.isShown());
            settle();
            assertFalse(dot.isShown());
        } finally {
            synchronized (backend.state()) {
                for (com.google.gson.JsonElement n : notices) {
                    n.getAsJsonObject().addProperty("read", false);
                }
            }
        }
    }
}
