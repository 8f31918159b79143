/*
 * Checks door opening from the home page against the backend's JSON state. It covers opening
 * online through the server, offline over Bluetooth Low Energy through Robolectric's advertiser
 * and scanner shadows, for small devices that need card lists, and through the door password page.
 * doorList opens the door list and lays it out, tapDoor clicks a row by its name, and count
 * tallies backend entries whose field has a given value, so several tests poll until such a count
 * rises. openOffline is shared by the Bluetooth tests: it cuts the network, taps a door and hands
 * back the scan callback, so a test can play the device's answer. A static flag on
 * HomePageFragment is cleared before each test, in addition to the base class's resets.
 */
package com.dramelia.android.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.ui.CouponActivity;
import com.dramelia.android.smartcommunity.ui.OpenDoorPasswordActivity;
import android.content.Intent;
import android.widget.RadioButton;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvirio.SolvirioApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.net.ConnectivityManager;
import android.os.ParcelUuid;
import android.view.View;
import com.dramelia.android.smartcommunity.ble.BleClient;
import com.dramelia.android.smartcommunity.ble.BleScanManager;
import com.dramelia.android.smartcommunity.view.RollTextView;
import com.dramelia.android.smartcommunity.view.dialog.BleOpenDialog;

/** J11-J14: opening doors remotely, over Bluetooth, small devices, and door passwords. */
public class DoorsTest extends AppTestBase {

    /** Home page with the door list shown; returns the list. */
    static RecyclerView doorList(MainActivity main) throws InterruptedException {
        Thread.sleep(450); // the lock button ignores a click within 400 ms of the last
        // Clicks the intro's OK button first, then the lock button that brings up the door list.
        main.findViewById(R.id.newbie_intro_btn_ok).performClick();
        main.findViewById(R.id.lock_btn).performClick();
        RecyclerView doors = main.findViewById(R.id.recycler_view);
        idleUntil(doors::isShown);
        // Measured and laid out at 480 by 2000 pixels here so its rows exist as child views that
        // tapDoor can walk.
        doors.measure(0, 0);
        doors.layout(0, 0, 480, 2000);
        return doors;
    }

    /**
     * Clicks the first laid-out row whose door_name text equals name exactly; rows outside the
     * laid-out area are not searched, and no match fails the test.
     */
    static void tapDoor(RecyclerView doors, String name) {
        for (int i = 0; i < doors.getChildCount(); i++) {
            TextView text = doors.getChildAt(i).findViewById(R.id.door_name);
            if (text != null && name.contentEquals(text.getText())) {
                doors.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no door " + name);
    }

    /**
     * Counts the objects in the named backend array whose field, read as a string, equals value; a
     * missing array gives 0, and objects without the field are skipped. For example, opens entries
     * with devices 20000002, 20000002 and 20000001 give 2 for ("opens", "device", "20000002").
     */
    static int count(String array, String key, String value) {
        synchronized (backend.state()) {
            int n = 0;
            if (backend.state().has(array)) {
                for (JsonElement x : backend.state().getAsJsonArray(array)) {
                    JsonElement v = x.getAsJsonObject().get(key);
                    n += v != null && v.getAsString().equals(value) ? 1 : 0;
                }
            }
            return n;
        }
    }

    /**
     * HomePageFragment keeps this flag in a static field that the base class does not reset, so it
     * is cleared here before each test.
     */
    @Before
    public void resetBle() throws Exception {
        setStatic("com.dramelia.android.smartcommunity.ui.HomePageFragment", "isSmallDoorOpening", false);
    }

    @Test
    public void tappingADoorOpensItRemotely() throws Exception {
        // Taken before login, so the assertion below sees exactly one new open of this device.
        int opens = count("opens", "device", "20000002");
        MainActivity main = MainHomeTest.openHome("13800000000", "123456");
        RecyclerView doors = doorList(main);
        tapDoor(doors, "1幢1单元");
        TextView tip = main.findViewById(R.id.pop_tip);
        idleUntil(() -> "开门成功".contentEquals(tip.getText()));
        assertEquals(opens + 1, count("opens", "device", "20000002"));
        // The number of the opened device is kept locally as the last opened door.
        assertEquals("20000002", SolvirioApplication.getApplication().getLocalData("LAST_OPEN_DOOR"));
        // These reports may arrive after the tip, so they are polled; two task ids and two
        // behavior types must all appear.
        idleUntil(() -> count("taskDone", "taskid", "4") > 0 && count("behaviorLogs", "type", "4") > 0
                && count("behaviorLogs", "type", "1") > 0 && count("taskDone", "taskid", "2") > 0);
    }

    @Test
    public void aVisitorGetsTheVisitorText() throws Exception {
        // A user and a resident of type 3 are added for this test only; the finally block removes
        // both, so later tests see the original data.
        JsonObject u = MainHomeTest.add("users", "{\"uid\":\"10093\",\"phone\":\"13600000002\",\"uname\":\"孙八\",\"pwd\":\"123456\","
                + "\"firstLogin\":false,\"integral\":0}");
        JsonObject res = MainHomeTest.add("residents", "{\"ownerId\":3903,\"houseId\":1001,\"phone\":\"13600000002\",\"name\":\"孙八\","
                + "\"utype\":3,\"usedTime\":\"2030-12-31 23:59:59\"}");
        try {
            MainActivity main = MainHomeTest.openHome("13600000002", "123456");
            tapDoor(doorList(main), "阳光花园东门");
            TextView tip = main.findViewById(R.id.pop_tip);
            idleUntil(() -> "访客请联系业主开门".contentEquals(tip.getText()));
            idleUntil(() -> count("behaviorLogs", "phone", "13600000002") >= 2 && count("behaviorLogs", "type", "12") > 0);
            // A visitor's tap records no last opened door.
            assertEquals("", SolvirioApplication.getApplication().getLocalData("LAST_OPEN_DOOR"));
        } finally {
            MainHomeTest.remove("users", u);
            MainHomeTest.remove("residents", res);
        }
    }

    @Test
    public void theFirstOpeningWinsACouponWhoseDialogLeadsToTheCoupons() throws Exception {
        synchronized (backend.state()) {
            // Removing this field from the first user lets this opening grant a coupon even if an
            // earlier test already received one.
            backend.state().getAsJsonArray("users").get(0).getAsJsonObject().remove("doorPrizeGiven");
        }
        int coupons = count("coupons", "phone", "13800000000");
        MainActivity main = MainHomeTest.openHome("13800000000", "123456");
        tapDoor(doorList(main), "阳光花园东门");
        idleUntil(() -> MainHomeTest.dialogWith(R.id.dialog_coupon_imge_view) != null);
        assertEquals(coupons + 1, count("coupons", "phone", "13800000000"));
        Dialog dialog = MainHomeTest.dialogWith(R.id.dialog_coupon_imge_view);
        dialog.findViewById(R.id.dialog_coupon_imge_view).performClick();
        assertNotNull(MainHomeTest.started(CouponActivity.class));

        // After the dismissal the door is opened again; the final check that the latest coupon
        // dialog is still this one shows that the second opening brought no new prize dialog.
        dialog.dismiss();
        tapDoor(doorList(main), "阳光花园东门");
        TextView tip = main.findViewById(R.id.pop_tip);
        // More than one open of device 20000001 shows that both taps reached the server.
        idleUntil(() -> "开门成功".contentEquals(tip.getText()) && count("opens", "device", "20000001") > 1);
        assertTrue(MainHomeTest.dialogWith(R.id.dialog_coupon_imge_view) == dialog);
    }

    /** Taps the door with no network, so the app opens it over Bluetooth; returns the scanner. */
    static ScanCallback openOffline(MainActivity main) throws Exception {
        RecyclerView doors = doorList(main);
        // A null active network makes the app take the Bluetooth path on the next tap.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapDoor(doors, "1幢1单元");
        assertTrue(main.findViewById(R.id.near_menjin).isShown());
        RollTextView roll = main.findViewById(R.id.roll_tip);
        idleUntil(() -> "正在使用蓝牙开门，请靠近门禁设备！".contentEquals(roll.getText()));
        // The advertiser and the scan callback are private fields, read by reflection to reach
        // their Robolectric shadows.
        java.lang.reflect.Field adv = BleClient.class.getDeclaredField("mBluetoothLeAdvertiser");
        adv.setAccessible(true);
        org.robolectric.shadows.ShadowBluetoothLeAdvertiser advertiser = shadowOf((android.bluetooth.le.BluetoothLeAdvertiser) adv.get(BleClient.getInstance()));
        idleUntil(() -> advertiser.getLastAdvertisingData() != null);
        AdvertiseData data = advertiser.getLastAdvertisingData();
        // The advertised payload is compared byte for byte, under manufacturer id 0x01AC and under
        // the BLE_SERVICE_ID service data.
        assertEquals("[32, 0, 0, 2]", java.util.Arrays.toString(data.getManufacturerSpecificData().get(0x01AC)));
        assertEquals("[1, 56, 0, 0, 0, 0]", java.util.Arrays.toString(
                data.getServiceData().get(ParcelUuid.fromString(BleClient.BLE_SERVICE_ID))));
        // Returned so a test can deliver a scan result as if a device had answered.
        java.lang.reflect.Field f = BleScanManager.class.getDeclaredField("mScanCallback");
        f.setAccessible(true);
        return (ScanCallback) f.get(BleScanManager.getInstance());
    }

    @Test
    public void withoutNetworkTheDoorOpensOverBluetoothWhenTheDeviceAnswers() throws Exception {
        MainActivity main = MainHomeTest.openHome("13800000000", "123456");
        ScanCallback scan = openOffline(main);
        // each scan lasts 600 ms, and the next period scans again
        org.robolectric.shadows.ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // The callback registers, unregisters when its scan ends and registers again, before any
        // answer is played.
        idleUntil(() -> scanner.getScanCallbacks().contains(scan));
        idleUntil(() -> scanner.getScanCallbacks().isEmpty());
        idleUntil(() -> scanner.getScanCallbacks().contains(scan));
        // A raw advertising record is parsed from these bytes and delivered as coming from the
        // given device address at signal strength -50.
        byte[] answer = {13, (byte) 0xFF, (byte) 0xAC, 0x01, 0x02, 0x02, 0x00, (byte) 0x80, 0x71, 0x08, 0x23, (byte) 0x98, (byte) 0x92, 0x34};
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:02"),
                ScanRecord.parseFromBytes(answer), -50, 0);
        scan.onScanResult(1, result);
        TextView tip = main.findViewById(R.id.pop_tip);
        idleUntil(() -> "门锁已打开".contentEquals(tip.getText()));
        // Once the answer is handled, near_menjin is hidden again.
        assertEquals(View.GONE, main.findViewById(R.id.near_menjin).getVisibility());

        // texts set while the tip rolls follow in their order and it ends on the latest
        RollTextView roll = main.findViewById(R.id.roll_tip);
        roll.setText("一");
        roll.setText("二");
        roll.setText("三");
        // Three simulated seconds on the main looper let the rolling tip run through all queued
        // texts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("三", roll.getText().toString());
    }

    @Test
    public void withoutAnAnswerTheBluetoothDialogShowsAfterTheTimeout() throws Exception {
        MainActivity main = MainHomeTest.openHome("13800000000", "123456");
        openOffline(main);
        // A wall-clock loop of up to 15 seconds advances the main looper in 200 ms steps until a
        // BleOpenDialog is the latest dialog.
        long end = System.currentTimeMillis() + 15_000;
        while (!(ShadowDialog.getLatestDialog() instanceof BleOpenDialog) && System.currentTimeMillis() < end) {
            idleUntil(() -> true);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The view shown during the attempt is gone once the dialog appears.
        assertEquals(View.GONE, main.findViewById(R.id.near_menjin).getVisibility());
        java.lang.reflect.Field timer = BleScanManager.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        assertEquals(null, timer.get(BleScanManager.getInstance())); // scanning ends with the attempt
    }

    @Test
    public void aSmallDeviceGetsTheServersCardsThenOpens() throws Exception {
        JsonObject lettered = new JsonObject(); // a code that is not all digits goes to the device as it is
        lettered.addProperty("code", "123AB");
        lettered.addProperty("phone", "");
        lettered.add("houseIds", com.google.gson.JsonParser.parseString("[1001]"));
        // The card belongs to house 1001, so it is expected among the cards synced to the small
        // device.
        backend.state().getAsJsonArray("cards").add(lettered);
        MainActivity main = MainHomeTest.openHome("13800000000", "123456");
        RecyclerView doors = doorList(main);
        tapDoor(doors, "地下车库小门");
        android.content.SharedPreferences prefs = SolvirioApplication.getApplication().getSharedPreferences();
        // The card list for device 20000003 is stored in shared preferences under a key ending in
        // the device number; its presence marks the sync as done.
        idleUntil(() -> prefs.contains("deviceCardList20000003"));
        String synced = prefs.getString("deviceCardList20000003", "");
        assertEquals(5, com.google.gson.JsonParser.parseString(synced).getAsJsonArray().size()); // the cards of community 101's houses
        // The lettered code is kept as a quoted JSON string rather than turned into a number.
        assertTrue(synced.contains("\"123AB\""));
        TextView tip = main.findViewById(R.id.pop_tip);
        idleUntil(() -> "门锁已打开".contentEquals(tip.getText()));
        idleUntil(() -> count("behaviorLogs", "type", "3") > 0);

        // A second tap right after opening is refused with a toast asking to retry after 10
        // seconds.
        tapDoor(doorList(main), "地下车库小门");
        idleUntil(() -> "已开门，请10秒后重试！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void doorPasswordsPerAreaWithTheirValidityAndSmsShare() throws Exception {
        MainActivity main = MainHomeTest.openHome("13800000000", "123456");
        View lock = main.findViewById(R.id.lock_btn);
        // A long press is simulated: a down event at the button's centre, the main looper advanced
        // past the long-press timeout plus 200 ms, then an up event that shares the down time.
        long down = android.os.SystemClock.uptimeMillis();
        float x = lock.getWidth() / 2f, y = lock.getHeight() / 2f;
        lock.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
        lock.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        Intent intent = MainHomeTest.started(OpenDoorPasswordActivity.class);
        assertNotNull(intent);
        // Robolectric only records the started intent, so the test launches the page from it.
        OpenDoorPasswordActivity page = launch(OpenDoorPasswordActivity.class, intent);
        idleUntil(() -> page.findViewById(R.id.item_password_house_name) != null);
        assertEquals("1幢1单元", ((TextView) page.findViewById(R.id.item_password_house_name)).getText().toString());
        JsonObject saved;
        // The last entry in doorPwds is taken as the record created for this page.
        synchronized (backend.state()) {
            com.google.gson.JsonArray pwds = backend.state().getAsJsonArray("doorPwds");
            saved = pwds.get(pwds.size() - 1).getAsJsonObject();
        }
        // The 15-minute password is shown by default; checking the two-hour option switches the
        // card to hpwd.
        assertEquals(saved.get("pwd15Min").getAsString(), shown(page));
        ((RadioButton) page.findViewById(R.id.activity_open_door_password_two_hours)).setChecked(true);
        idleUntil(() -> page.findViewById(R.id.item_password_char_one) != null);
        assertEquals(saved.get("hpwd").getAsString(), shown(page));

        page.findViewById(R.id.activity_open_door_password_share_sms_tv).performClick();
        Intent sms = shadowOf(page).getNextStartedActivity();
        // The SMS share carries the password currently selected, here the two-hour one.
        assertTrue(sms.getStringExtra("sms_body").startsWith("您的动态开门密码：" + saved.get("hpwd").getAsString() + " ,"));
        idleUntil(() -> count("behaviorLogs", "type", "8") > 0);
    }

    @Test
    public void withoutAHouseInTheCommunityThePasswordPageSaysSoAndSharesNothing() throws Exception {
        MainHomeTest.openHome("13800000000", "123456");
        // Emptying residents after the home page has loaded means only the password page finds no
        // house in the community.
        backend.state().add("residents", new com.google.gson.JsonArray());
        OpenDoorPasswordActivity page = launch(OpenDoorPasswordActivity.class, new Intent(app(), OpenDoorPasswordActivity.class));
        idleUntil(() -> "您在该社区没有房屋".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Each share button goes through click(), which waits 310 ms so xUtils does not drop it as
        // a repeat click; none may start an activity.
        for (int id : new int[]{R.id.activity_open_door_password_share_wei_chat_tv, R.id.activity_open_door_password_share_qq_tv,
                R.id.activity_open_door_password_share_sms_tv}) {
            click(page, id);
        }
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /** The six digits the first password card shows. */
    private static String shown(OpenDoorPasswordActivity page) {
        // Joins the texts of the six digit views of the first card in this order; for a password
        // 123456, each view holds one digit.
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.item_password_char_one, R.id.item_password_char_two, R.id.item_password_char_three,
                R.id.item_password_char_four, R.id.item_password_char_five, R.id.item_password_char_eight}) {
            b.append(((TextView) page.findViewById(id)).getText());
        }
        return b.toString();
    }

    @Test
    public void thePersonalCentersPasswordButtonAndTheShares() throws Exception {
        MainActivity main = MainHomeTest.openHome("13800000000", "123456");
        main.findViewById(R.id.header_me).performClick();
        idleUntil(() -> main.getPersonalCenterFragment().isVisible());
        main.getPersonalCenterFragment().getView().findViewById(R.id.door_password).performClick();
        // A one-element array lets the lambda hand the intent found by started() back to the test.
        Intent[] intent = new Intent[1];
        idleUntil(() -> (intent[0] = MainHomeTest.started(OpenDoorPasswordActivity.class)) != null);
        OpenDoorPasswordActivity page = launch(OpenDoorPasswordActivity.class, intent[0]);
        // Waiting for a non-zero width makes sure the page is laid out before its share buttons
        // are clicked.
        idleUntil(() -> page.findViewById(R.id.item_password_house_name) != null && page.findViewById(R.id.item_password_house_name).getWidth() > 0);

        page.findViewById(R.id.activity_open_door_password_share_wei_chat_tv).performClick();
        assertEquals("您的微信未安装或是版本过低，无法分享！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Thread.sleep(350); // xUtils drops a second click within 300 ms
        page.findViewById(R.id.activity_open_door_password_share_qq_tv).performClick();
        assertTrue(new java.io.File(page.getExternalCacheDir(), "share.jpg").exists());
    }

    @Test
    public void locationOffAsksForItAndBluetoothOffIsRetriedOnceTurnedOn() throws Exception {
        MainActivity main = MainHomeTest.openHome("13800000000", "123456");
        android.location.LocationManager location = (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        try {
            // With both the GPS and network providers off, tapping the small door shows an alert
            // asking for location; the finally block turns both back on whatever happens.
            shadowOf(location).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
            shadowOf(location).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
            tapDoor(doorList(main), "地下车库小门");
            android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("使用蓝牙开门需要定位权限", shadowOf(ask).getMessage().toString());
        } finally {
            shadowOf(location).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
            shadowOf(location).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        }

        BleClient.getInstance();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tapDoor(doorList(main), "地下车库小门");
        // Started-for-result intents are drained until the Bluetooth enable request, since others
        // may have been started before it.
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(enable.getAction())) {
            enable = shadowOf(main).getNextStartedActivityForResult().intent;
        }
        // Cancelling the enable request makes the app show a failure toast.
        shadowOf(main).receiveResult(enable, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("开门失败，请检查蓝牙是否打开！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No second tap follows: after the adapter is enabled, the door opening must come from the
        // app itself, which the tip confirms.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TextView tip = main.findViewById(R.id.pop_tip);
        idleUntil(() -> "门锁已打开".contentEquals(tip.getText()));
    }
}
