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
import com.dramelia.android.smartcommunity.ui.AuthCardActivity;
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

/** J9, J10, J36: the main screen, its home page and the pages reached from it. */
public class MainHomeTest extends AppTestBase {

    static MainActivity openHome(String phone, String pwd) {
        loginAs(phone, pwd);
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView doors = main.findViewById(R.id.recycler_view);
        idleUntil(() -> doors.getAdapter().getItemCount() > 0 || main.findViewById(R.id.no_house).isShown());
        return main;
    }

    /** The class of the next started activity whose class is cls, skipping others; null when none. */
    static Intent started(Class<?> cls) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    static JsonObject add(String array, String json) {
        JsonObject x = JsonParser.parseString(json).getAsJsonObject();
        synchronized (backend.state()) {
            backend.state().getAsJsonArray(array).add(x);
        }
        return x;
    }

    static void remove(String array, JsonObject x) {
        synchronized (backend.state()) {
            backend.state().getAsJsonArray(array).remove(x);
        }
    }

    @Test
    public void homeShowsCommunityDoorsDotAndNewbieIntro() {
        MainActivity main = openHome("13800000000", "123456");
        assertEquals("阳光花园", ((TextView) main.findViewById(R.id.header_community_text)).getText().toString());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.lock_btn).isShown());
        assertFalse(main.findViewById(R.id.no_house).isShown());
        idleUntil(() -> main.findViewById(R.id.activity_main_dots_view).isShown());
        File cache = new File(StorageUtils.getInstance().getCommunityLockListPath(101));
        idleUntil(cache::exists);

        View intro = main.findViewById(R.id.newbie_intro);
        assertTrue(intro.isShown());
        main.findViewById(R.id.newbie_intro_btn_ok).performClick();
        assertFalse(intro.isShown());
        assertFalse(com.solvirio.SolvirioApplication.getApplication().getSharedPreferences()
                .getBoolean("preference_is_newbie", true));
    }

    @Test
    public void offlineTheDoorListComesFromItsFile() {
        MainActivity main = openHome("13800000000", "123456");
        idleUntil(() -> new File(StorageUtils.getInstance().getCommunityLockListPath(101)).exists());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CommunityManager.getInstance().getCurrentDoorList().clear();
        CommunityManager.getInstance().setDataList("gj_device_info", new java.util.ArrayList<>());
        EventBus.getDefault().post(new GEvent(0));
        RecyclerView doors = main.findViewById(R.id.recycler_view);
        idleUntil(() -> CommunityManager.getInstance().getCurrentDoorList().size() == 3);
        assertEquals(3, doors.getAdapter().getItemCount());

        new File(StorageUtils.getInstance().getCommunityLockListPath(101)).delete();
        EventBus.getDefault().post(new GEvent(0));
        idleUntil(() -> "网络异常，请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void communityDialogSwitchesCommunityAndItsFooterOpensCardAuth() {
        JsonObject res = add("residents", "{\"ownerId\":3901,\"houseId\":2001,\"phone\":\"13800000000\",\"name\":\"张三\",\"utype\":1,"
                + "\"usedTime\":\"2030-12-31 23:59:59\"}");
        try {
            MainActivity main = openHome("13800000000", "123456");
            main.findViewById(R.id.header_community).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = dialog.findViewById(R.id.community_list);
            assertEquals(2 + 1, list.getAdapter().getCount());
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            TextView header = main.findViewById(R.id.header_community_text);
            RecyclerView doors = main.findViewById(R.id.recycler_view);
            idleUntil(() -> header.getText().toString().equals("翠湖苑") && doors.getAdapter().getItemCount() == 1);
            assertEquals(102, CommunityManager.getInstance().getCurrentCmuty().getCmutyId());

            main.findViewById(R.id.header_community).performClick();
            ListView list2 = ShadowDialog.getLatestDialog().findViewById(R.id.community_list);
            list2.getAdapter().getView(2, null, list2).performClick();
            assertNotNull(started(AuthCardActivity.class));
        } finally {
            remove("residents", res);
        }
    }
}
