/*
 * Drives the sign-in, draw record, draw message, coupon and points screens, reading and editing
 * the backend's JSON state directly through backend.state(). Helpers find views by their text,
 * read a user's points, format dates relative to today and filter state lists down to PHONE's
 * entries. openSignIn clears today's signs and finished tasks first, so each sign-in test starts
 * unsigned. Tests that add entries to shared lists remove those same objects in finally blocks, so
 * counts in other tests are not shifted. Some tests call serverDown and later restore the server
 * by setting the server.origin property back to backend.origin().
 */
package com.dramelia.android.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.adapter.DrawMsgListAdapter;
import com.dramelia.android.smartcommunity.ui.CouponActivity;
import com.dramelia.android.smartcommunity.ui.DrawMsgListActivity;
import com.dramelia.android.smartcommunity.ui.DrawRecordActivity;
import com.dramelia.android.smartcommunity.ui.DrawRecordDetailsActivity;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.dramelia.android.smartcommunity.ui.SignActivity;
import com.dramelia.android.smartcommunity.server.models.DrawOverInfo;
import com.dramelia.android.smartcommunity.ui.WebPageActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** J27-J31: daily sign-in, draw records and prize delivery, draw messages, coupons, points. */
public class SignDrawTest extends AppTestBase {

    /**
     * Logs in first, then builds MainActivity through setup and visible so its views are attached
     * and respond to clicks.
     */
    static MainActivity main() {
        loginAs("13800000000", "123456");
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string, or null if
     * none does. contentEquals compares the CharSequence, so styled text matches too.
     */
    static TextView textView(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = textView(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Reads the integral field of the user with that phone from backend state, returning -1 when
     * no user has that phone.
     */
    static int points(String phone) {
        for (JsonElement u : backend.state().getAsJsonArray("users")) {
            if (phone.equals(u.getAsJsonObject().get("phone").getAsString())) {
                return u.getAsJsonObject().get("integral").getAsInt();
            }
        }
        return -1;
    }

    private static final String PHONE = "13800000000";

    /**
     * Formats today shifted by whole days as yyyy-MM-dd, so for example -1 gives yesterday. The
     * long literal makes offset * 86400000L a long multiplication, which keeps it from overflowing
     * int.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Entries of the stand-in list with the user's phone whose field starts with the text. */
    private static List<JsonObject> mine(String list, String field, String prefix) {
        List<JsonObject> out = new ArrayList<>();
        // A list missing from the state counts as empty instead of throwing.
        JsonArray all = backend.state().has(list) ? backend.state().getAsJsonArray(list) : new JsonArray();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            // Matching by prefix lets a date such as day(0) select every time on that day.
            if (PHONE.equals(o.get("phone").getAsString()) && o.get(field).getAsString().startsWith(prefix)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Opens the sign-in page from home, with today not yet signed. */
    private static View openSignIn() {
        // mine returns a separate list, so removing its entries from the state array does not
        // change the list being iterated.
        for (JsonObject o : mine("signs", "createTime", day(0))) {
            backend.state().getAsJsonArray("signs").remove(o);
        }
        for (JsonObject o : mine("taskDone", "date", day(0))) {
            backend.state().getAsJsonArray("taskDone").remove(o);
        }
        main().findViewById(R.id.into_sign_page).performClick();
        // The click only records the start of SignActivity, and launch runs the activity from that
        // intent.
        SignActivity sign = launch(SignActivity.class, awaitStarted(SignActivity.class));
        View root = sign.findViewById(R.id.signDateView);
        // Waits both for the sign button text and for the loading layout to be gone, so the click
        // lands after the month has loaded.
        idleUntil(() -> textView(root, "立即签到") != null && sign.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return root;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the calendar's text is as tall as it is drawn
    public void signingTodayFromHomeMarksTheDayAndCompletesThePointsTask() {
        View root = openSignIn();
        textView(root, "立即签到").performClick();
        idleUntil(() -> textView(root, "今日已签到") != null);
        assertEquals(1, mine("signs", "createTime", day(0)).size());
        // The calendar's fourth child is taken as the day grid. Its first cell must be 40dp tall,
        // converted with the screen density and rounded; a density of 1.5, for example, gives 60
        // px.
        android.widget.GridView days = (android.widget.GridView) ((ViewGroup) root).getChildAt(3);
        assertEquals(Math.round(40 * app().getResources().getDisplayMetrics().density), days.getChildAt(0).getHeight());
        assertEquals("签到成功，积分已发放到您的账户", textView(root, "签到成功，积分已发放到您的账户").getText().toString());
        // Signing completes task id 3. The home screen's points text is then awaited until it
        // equals the user's backend total.
        idleUntil(() -> mine("taskDone", "date", day(0)).stream().anyMatch(t -> "3".equals(t.get("taskid").getAsString())));
        TextView total = MainActivity.instance.findViewById(R.id.user_integral_txt);
        idleUntil(() -> ("积分：" + points(PHONE)).contentEquals(total.getText()));
    }

    @Test
    public void theSeventhDayInARowJoinsTheDraw() {
        // Six signs on the six previous days make today the seventh day in a row. They are kept in
        // added so the finally block removes exactly these objects.
        List<JsonObject> added = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            JsonObject sign = new JsonObject();
            sign.addProperty("phone", PHONE);
            sign.addProperty("createTime", day(-i) + " 08:00:00");
            added.add(sign);
            backend.state().getAsJsonArray("signs").add(sign);
        }
        try {
            // The joinDraws count is taken before signing, so the assertion proves exactly one
            // entry was added.
            int joined = backend.state().getAsJsonArray("joinDraws").size();
            View root = openSignIn();
            assertNotNull(textView(root, "已连续签到6天，连续签到1天可参与抽奖"));
            textView(root, "立即签到").performClick();
            idleUntil(() -> textView(root, "签到成功！您已连续签到7天，成功参与抽奖") != null);
            assertEquals(joined + 1, backend.state().getAsJsonArray("joinDraws").size());
        } finally {
            added.forEach(backend.state().getAsJsonArray("signs")::remove);
        }
    }

    @Test
    public void anEarlierMonthShowsItsSignedDaysWithoutTheSignButton() {
        // Fixing the day at 15 before going back a month keeps the date on a day every month has,
        // so the record falls on the 15th of the previous month.
        Calendar last = Calendar.getInstance();
        last.set(Calendar.DAY_OF_MONTH, 15);
        last.add(Calendar.MONTH, -1);
        JsonObject sign = new JsonObject();
        sign.addProperty("phone", PHONE);
        sign.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd").format(last.getTime()) + " 08:00:00");
        backend.state().getAsJsonArray("signs").add(sign);
        try {
            View root = openSignIn();
            // The left-angle label switches the calendar to the previous month.
            textView(root, "〈").performClick();
            // Each day label's parent is its cell. Day 15 must show its signed background while
            // day 14's stays gone, and a past month hides the sign button.
            idleUntil(() -> textView(root, "15") != null && ((View) textView(root, "15").getParent()).findViewById(R.id.signed_bg).isShown());
            assertEquals(View.GONE, textView(root, "立即签到").getVisibility());
            assertEquals(View.GONE, ((View) textView(root, "14").getParent()).findViewById(R.id.signed_bg).getVisibility());
        } finally {
            backend.state().getAsJsonArray("signs").remove(sign);
        }
    }

    /**
     * The list fills asynchronously, so the method waits until the row's view holder is bound
     * before clicking its item_layout.
     */
    private static void clickRow(RecyclerView list, int position) {
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_layout).performClick();
    }

    @Test
    public void joinedDrawLeadsToThePrizeWhoseDeliveryAddressIsSaved() throws Exception {
        main().findViewById(R.id.look_draw_record_layout).performClick();
        DrawRecordActivity records = launch(DrawRecordActivity.class, awaitStarted(DrawRecordActivity.class));
        RecyclerView joined = records.findViewById(R.id.activity_coupon_recycler_view);
        idleUntil(() -> joined.getAdapter().getItemCount() > 0);
        // Clicking a joined draw reveals a second list with that draw's results, and that list
        // must be shown before its first row is clicked.
        clickRow(joined, 0);
        RecyclerView won = records.findViewById(R.id.draw_over_recycler_view);
        assertTrue(won.isShown());
        idleUntil(() -> won.getAdapter().getItemCount() > 0);
        clickRow(won, 0);

        DrawRecordDetailsActivity details = launch(DrawRecordDetailsActivity.class, awaitStarted(DrawRecordDetailsActivity.class));
        assertEquals("洗衣液一瓶", ((TextView) details.findViewById(R.id.draw_name)).getText().toString());
        // The form fields are filled only after the mask view is gone, once the details have
        // loaded.
        idleUntil(() -> details.findViewById(R.id.maskview).getVisibility() == View.GONE);
        ((EditText) details.findViewById(R.id.edit_person_name)).setText("张三");
        ((EditText) details.findViewById(R.id.edit_person_phone)).setText("12812345678");
        ((EditText) details.findViewById(R.id.edit_person_address)).setText("阳光花园1幢");
        // A receiver phone starting 128 is rejected with a toast. Changing it to 138 lets the
        // second submit save the address.
        click(details, R.id.submit_btn);
        assertEquals("请输入正确的联系电话号码!", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.edit_person_phone)).setText("13812345678");
        click(details, R.id.submit_btn);
        idleUntil(() -> backend.state().getAsJsonArray("addresses").size() > 0);
        JsonObject saved = backend.state().getAsJsonArray("addresses").get(0).getAsJsonObject();
        // The saved address keeps the account phone separately from the receiver phone entered in
        // the form.
        assertEquals("13800000000", saved.get("phone").getAsString());
        assertEquals("13812345678", saved.get("recPhone").getAsString());
        assertEquals("阳光花园1幢", saved.get("recAddress").getAsString());
    }

    /**
     * Returns an entry's status as text, or null when no drawMsgs entry has that id.
     */
    private static String msgStatus(String id) {
        for (JsonElement m : backend.state().getAsJsonArray("drawMsgs")) {
            if (id.equals(m.getAsJsonObject().get("id").getAsString())) {
                return m.getAsJsonObject().get("status").getAsString();
            }
        }
        return null;
    }

    /** A draw message of PHONE's with the given read status. */
    private static void addDrawMsg(String id, int status, String title, String content, String createTime, String targetUrl) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", id);
        msg.addProperty("phone", PHONE);
        // status is stored as a number, and msgStatus reads it back through getAsString, so 1
        // compares equal to "1".
        msg.addProperty("status", status);
        msg.addProperty("title", title);
        msg.addProperty("content", content);
        msg.addProperty("createTime", createTime);
        msg.addProperty("targetUrl", targetUrl);
        backend.state().getAsJsonArray("drawMsgs").add(msg);
    }

    @Test
    public void drawMessagesAreMarkedReadAndOpenTheCouponsWithTheirQrCode() {
        addDrawMsg("m9001", 0, "恭喜中奖", "您抽中了便利店5元券", "2030-01-01 10:00:00", "app://couponactivity");
        // Copies the first coupon with its own id, a past validEndTime and a different name.
        // deepCopy keeps the edit to peopleProduct off the original coupon.
        JsonObject expired = backend.state().getAsJsonArray("coupons").get(0).getAsJsonObject().deepCopy();
        expired.addProperty("id", "cp8302");
        expired.addProperty("validEndTime", "2020-01-01 00:00:00");
        expired.getAsJsonObject("peopleProduct").addProperty("name", "过期券");
        backend.state().getAsJsonArray("coupons").add(expired);
        main().findViewById(R.id.fragment_message_center_drwa_record_view).performClick();
        DrawMsgListActivity msgs = launch(DrawMsgListActivity.class, awaitStarted(DrawMsgListActivity.class));
        // The RecyclerView is the first child of the list container.
        RecyclerView list = (RecyclerView) ((ViewGroup) msgs.findViewById(R.id.activity_notice_recycler_view)).getChildAt(0);
        // Opening the list marks m9001 read. Position 0 holds m9001 and position 1 holds m8001, as
        // the clicks below rely on.
        idleUntil(() -> "1".equals(msgStatus("m9001")) && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_notice_detail_view).performClick();
        idleUntil(() -> "1".equals(msgStatus("m8001")));
        // Clicking m8001 marks it read but starts no activity.
        assertEquals(null, nextStarted());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_notice_detail_view).performClick();

        CouponActivity coupons = launch(CouponActivity.class, awaitStarted(CouponActivity.class));
        RecyclerView couponList = coupons.findViewById(R.id.coupon_recycler_view);
        idleUntil(() -> couponList.findViewHolderForAdapterPosition(0) != null);
        View row = couponList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("便利店5元代金券", ((TextView) row.findViewById(R.id.item_coupon_content_tv)).getText().toString());
        // The see button shows the coupon's QR code image. The current tab lists only one coupon,
        // while the expired copy appears only under the expired tab.
        row.findViewById(R.id.item_coupon_see_tv).performClick();
        idleUntil(() -> coupons.findViewById(R.id.coupon_code_img).isShown());
        assertEquals(1, couponList.getAdapter().getItemCount());
        click(coupons, R.id.coupon_tab_expired);
        idleUntil(() -> couponList.getAdapter().getItemCount() == 1 && couponList.findViewHolderForAdapterPosition(0) != null
                && "过期券".contentEquals(((TextView) couponList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_coupon_content_tv)).getText()));
    }

    @Test
    public void aLaterPagesMessageIsMarkedReadInItsOwnRowAndAFailedPullLetsTheNextLoad() throws Exception {
        for (int i = 0; i < 10; i++) { // page 0 holds these ten read messages, page 1 starts with the unread m8001
            // Creation dates run from 2030-01-00 to 2030-01-09 and ids from m910 to m919. m919 is
            // checked to come first and m8001 eleventh.
            addDrawMsg("m91" + i, 1, "活动消息" + i, "内容", "2030-01-0" + i + " 10:00:00", "");
        }
        loginAs(PHONE, "123456");
        DrawMsgListActivity msgs = launch(DrawMsgListActivity.class, new Intent(app(), DrawMsgListActivity.class));
        PullLoadMoreRecyclerView pull = msgs.findViewById(R.id.activity_notice_recycler_view);
        RecyclerView list = (RecyclerView) pull.getChildAt(0);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // laidOut gives the list a 300 px height, so scrolling far past the end triggers loading
        // the next page.
        MessagesTest.laidOut(list, 300).scrollBy(0, 100000);
        // The second page adds m8001, which is marked read once it loads.
        idleUntil(() -> list.getAdapter().getItemCount() == 11 && "1".equals(msgStatus("m8001")));
        MainHomeTest.settle();
        DrawMsgListAdapter adapter = (DrawMsgListAdapter) list.getAdapter();
        assertEquals("m919", adapter.getmList().get(0).getId());
        assertEquals("m8001", adapter.getmList().get(10).getId());

        // With the server down, the pull is still accepted and shows the loading layout, but the
        // load fails.
        serverDown();
        list.scrollToPosition(0);
        MessagesTest.laidOut(list, 300);
        MessagesTest.pull(pull);
        assertTrue(msgs.findViewById(R.id.loading_layout).isShown()); // the pull was taken
        // After the server is restored, repeated pulls inside idleUntil go through once the failed
        // load has ended, and the list refreshes back to page 0's ten rows.
        System.setProperty("server.origin", backend.origin());
        idleUntil(() -> { // a pull is taken once the failed one has ended
            MessagesTest.pull(pull);
            return list.getAdapter().getItemCount() == 10;
        });
    }

    @Test
    public void openingHomeCompletesTheDailyTaskAndTheMallOffersTheHotline() {
        // Clearing today's finished tasks lets opening home complete task 2 again.
        for (JsonObject o : mine("taskDone", "date", day(0))) {
            backend.state().getAsJsonArray("taskDone").remove(o);
        }
        MainActivity main = main();
        idleUntil(() -> mine("taskDone", "date", day(0)).stream().anyMatch(t -> "2".equals(t.get("taskid").getAsString())));
        TextView total = main.findViewById(R.id.user_integral_txt);
        idleUntil(() -> ("积分：" + points(PHONE)).contentEquals(total.getText()));

        View mallLink = main.findViewById(R.id.integral_mark);
        assertTrue(mallLink.isShown());
        mallLink.performClick();
        WebPageActivity mall = launch(WebPageActivity.class, awaitStarted(WebPageActivity.class));
        // The mall page URL carries the account phone as a query parameter.
        assertEquals("http://manage.sample.example/integralmall/#/?phone=" + PHONE, shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl());
        mall.findViewById(R.id.right_txt).performClick();
        // The right-hand text dials the hotline, and the dial intent is only recorded, not run.
        Intent dial = nextStarted();
        assertEquals("tel:4000000000", dial.getData().toString());
    }

    @Test
    public void aCouponPrizeLinksToTheCouponsAndADetailWithoutARecordCloses() throws Exception {
        loginAs(PHONE, "123456");
        // Gson's lenient parsing accepts the unquoted names and single quotes. With productType 2,
        // the details screen hides the address form and links to the coupon list instead.
        DrawOverInfo.Record record = new Gson().fromJson("{luckRuleName:'五月签到抽奖',luckRuleProductName:'便利店5元券',productType:'2'}", DrawOverInfo.Record.class);
        Intent intent = new Intent(app(), DrawRecordDetailsActivity.class).putExtra("info", record);
        DrawRecordDetailsActivity details = launch(DrawRecordDetailsActivity.class, intent);
        assertEquals(View.GONE, details.findViewById(R.id.address_layout).getVisibility());
        click(details, R.id.look_coupon_list);
        awaitStarted(CouponActivity.class);

        // Without an info extra, the details screen shows a toast and finishes.
        DrawRecordDetailsActivity empty = launch(DrawRecordDetailsActivity.class, new Intent(app(), DrawRecordDetailsActivity.class));
        assertTrue(empty.isFinishing());
        assertEquals("未获取到详情数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingMoreJoinedDrawsFetchesTheNextPage() throws Exception {
        List<JsonObject> added = new ArrayList<>();
        // Sixteen extra joined draws, dated 2023-01-10 to 2023-01-25 by 10 + i, make sure there
        // are more than one page of 15.
        for (int i = 0; i < 16; i++) {
            JsonObject draw = new JsonObject();
            draw.addProperty("phone", PHONE);
            draw.addProperty("createTime", "2023-01-" + (10 + i) + " 08:00:00");
            draw.addProperty("ruleDays", "7");
            draw.addProperty("status", "1");
            added.add(draw);
            backend.state().getAsJsonArray("joinDraws").add(draw);
        }
        try {
            // An empty prefix matches every entry of PHONE, so total also counts the draws already
            // in the state.
            int total = mine("joinDraws", "createTime", "").size();
            loginAs(PHONE, "123456");
            DrawRecordActivity records = launch(DrawRecordActivity.class, new Intent(app(), DrawRecordActivity.class));
            RecyclerView joined = records.findViewById(R.id.activity_coupon_recycler_view);
            idleUntil(() -> joined.getAdapter().getItemCount() == 15);
            SmartRefreshLayout refresh = records.findViewById(R.id.mSmartRefreshLayout);
            // Load more is triggered only once the refresh layout is idle after the first page of
            // 15.
            idleUntil(() -> refresh.getState() == RefreshState.None);
            refresh.autoLoadMore();
            idleUntil(() -> joined.getAdapter().getItemCount() > 15);
            assertEquals(total, joined.getAdapter().getItemCount());

            // a failed refresh ends its spinner; loading again from the empty view pages once more
            serverDown();
            // With the server down, the refresh fails, ends its spinner and shows the empty view.
            idleUntil(() -> refresh.getState() == RefreshState.None);
            assertTrue(refresh.autoRefresh());
            idleUntil(() -> refresh.getState() == RefreshState.None && records.findViewById(R.id.activity_coupon_empty_view).isShown());
            System.setProperty("server.origin", backend.origin());
            // After the server is restored, clicking the empty view reloads the first page, and
            // load more again reaches every joined draw.
            click(records, R.id.activity_coupon_empty_view);
            idleUntil(() -> joined.getAdapter().getItemCount() == 15 && refresh.getState() == RefreshState.None);
            assertTrue(refresh.autoLoadMore());
            idleUntil(() -> joined.getAdapter().getItemCount() == total);
        } finally {
            added.forEach(backend.state().getAsJsonArray("joinDraws")::remove);
        }
    }
}
