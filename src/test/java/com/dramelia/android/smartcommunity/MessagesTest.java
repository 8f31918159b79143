/*
 * Robolectric tests that drive the app's message screens against the backend held in
 * backend.state(), a shared JSON model that the tests both seed and inspect. Each test starts
 * logged in as one fixed user. It adds calls, notices or feedback rows through helpers such as
 * addCall and addReminder, launches an activity, and then polls with idleUntil until views or
 * model fields reach the expected values. The calls, notices and feedback arrays are deep-copied
 * before each test and put back after it, so rows or statuses changed by one test do not reach the
 * next. Static helpers lay out lists, read text and simulate pulls, so rows exist and refreshes
 * fire without a real screen.
 */
package com.dramelia.android.smartcommunity;

import static com.dramelia.android.smartcommunity.HouseAuthTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.server.AppActivityService;
import com.dramelia.android.smartcommunity.ui.CallRecordActivity;
import com.dramelia.android.smartcommunity.ui.DrawMsgListActivity;
import com.dramelia.android.smartcommunity.ui.FeedbackActivity;
import com.dramelia.android.smartcommunity.ui.FeedbackDetailActivity;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.dramelia.android.smartcommunity.ui.NoticeDetailActivity;
import com.dramelia.android.smartcommunity.ui.NoticeListActivity;
import com.dramelia.android.smartcommunity.ui.UMPushActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** J22-J26, J34: message center, notices, door records, door-station calls, feedback. */
public class MessagesTest extends AppTestBase {

    /**
     * Snapshots of the backend arrays this class changes, keyed by array name; filled in login and
     * written back in restoreState.
     */
    private final Map<String, JsonArray> kept = new HashMap<>();

    @Before
    public void login() {
        for (String name : new String[]{"calls", "notices", "feedback"}) {
            // deepCopy is needed because tests change the JsonObjects inside these arrays, for
            // example a call's status going from 0 to 1; a shallow copy would share those objects
            // and would put the changed values back.
            kept.put(name, backend.state().getAsJsonArray(name).deepCopy());
        }
        // Taken after the snapshot, so the restore also covers any change that logging in makes to
        // those three arrays.
        loginAs("13800000000", "123456");
    }

    /** Puts back what the tests changed in the stand-in, which all tests of the JVM share. */
    @After
    public void restoreState() {
        // JsonObject.add replaces a member of the same name, so each array is swapped back whole
        // rather than merged with rows added during the test.
        kept.forEach((name, copy) -> backend.state().add(name, copy));
    }

    /**
     * Forces a measure and layout pass at a fixed 1000 px width and the given height. Without it
     * the RecyclerView creates no child views and getChildAt returns null. A tall height such as
     * 3000 binds many rows at once, while 300 gives a short viewport that can still scroll.
     */
    static RecyclerView laidOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
        return list;
    }

    /**
     * Reads the text of the TextView found by id under root; the cast fails if the id names
     * another kind of view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view finds views anywhere in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Builds a door-station call for the logged-in phone with status 0 and appends it to the
     * backend's calls array. The returned object is the one held in that array, so a test can
     * later read the status the app writes through the backend.
     */
    private static JsonObject addCall(String id, String createTime) {
        JsonObject call = new JsonObject();
        call.addProperty("id", id);
        call.addProperty("phone", "13800000000");
        call.addProperty("dcode", "20000001");
        call.addProperty("cmutyName", "阳光花园");
        call.addProperty("strict", "东门");
        call.addProperty("picUrl", "");
        call.addProperty("createTime", createTime);
        call.addProperty("sendTime", "");
        call.addProperty("status", 0);
        backend.state().getAsJsonArray("calls").add(call);
        return call;
    }

    /** An unread notice of type 2 (reminder) for community 101. */
    private static void addReminder(int id, String title, String content, String spendTime) {
        // Appended to the notices array like addCall; spendTime is text in yyyy-MM-dd HH:mm:ss
        // form.
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("cmutyId", 101);
        n.addProperty("massageType", 2);
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("spendTime", spendTime);
        n.addProperty("read", false);
        backend.state().getAsJsonArray("notices").add(n);
    }

    private static String now() {
        // Current local time in the same format as the seeded time fields, for rows that must be
        // dated now rather than at a fixed past time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @Test
    public void messageCenterShowsTheNewestOfEachKindAndOpensItsList() {
        MainActivity main = launch(MainActivity.class, null);
        // The header click switches MainActivity to its message-center fragment; the wait is
        // needed because the switch finishes on later looper passes.
        main.findViewById(R.id.header_feedback).performClick();
        idleUntil(() -> main.getMessageCenterFragment().isVisible());
        View page = main.getMessageCenterFragment().getView();
        // Each card is polled until it shows the content of its kind's newest item; the cards are
        // waited on in separate steps.
        idleUntil(() -> text(page, R.id.fragment_message_center_feedback_content_tv).equals("已安排维修，感谢反馈")
                && text(page, R.id.fragment_message_center_notice_content_tv).equals("5月10日8:00-12:00小区停水检修。"));
        idleUntil(() -> text(page, R.id.fragment_message_center_housekeeper_content_tv).equals("请于月底前缴纳第二季度物业费。"));
        idleUntil(() -> text(page, R.id.fragment_message_center_record_content_tv).equals("阳光花园东门"));
        // The dots mark unread items and stay visible while their cards are still unopened.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_message_center_notice_dots_iv).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_message_center_feedback_dots_iv).getVisibility());

        page.findViewById(R.id.fragment_message_center_housekeeper_view).performClick();
        // The housekeeper card opens the notice list with extra_type 2, the type addReminder also
        // uses, and opening it hides that card's dot.
        assertEquals(2, awaitStarted(NoticeListActivity.class).getIntExtra("extra_type", 0));
        assertEquals(View.GONE, page.findViewById(R.id.fragment_message_center_housekeeper_dots_iv).getVisibility());
        page.findViewById(R.id.fragment_message_center_feedback_view).performClick();
        awaitStarted(FeedbackDetailActivity.class);
        page.findViewById(R.id.fragment_message_center_open_door_record_view).performClick();
        awaitStarted(CallRecordActivity.class);
        idleUntil(() -> text(page, R.id.fragment_message_center_draw_record_content_tv).equals("您参与的四月签到抽奖已开奖，快来看看吧。"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_message_center_draw_record_dots_iv).getVisibility());
        page.findViewById(R.id.fragment_message_center_drwa_record_view).performClick();
        awaitStarted(DrawMsgListActivity.class);
    }

    @Test
    public void noticeListOpensTheDetailWithItsSender() {
        // extra_type 1 selects the notice list. The RecyclerView holding the adapter is the first
        // child of the pull-to-refresh wrapper.
        NoticeListActivity list = launch(NoticeListActivity.class, new Intent().putExtra("extra_type", 1));
        assertEquals("信息公告", text(list, R.id.activity_notice_title_view));
        RecyclerView rv = (RecyclerView) ((ViewGroup) list.findViewById(R.id.activity_notice_recycler_view)).getChildAt(0);
        // The seeded data for this user is expected to give exactly two type 1 notices.
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        laidOut(rv, 2000).getChildAt(0).performClick();
        // Robolectric only records the started intent, so launch builds the detail screen from the
        // intent that awaitStarted returns.
        NoticeDetailActivity detail = launch(NoticeDetailActivity.class, awaitStarted(NoticeDetailActivity.class));
        assertEquals("停水通知", text(detail, R.id.text_title));
        assertEquals("社区物业", text(detail, R.id.text_name));

        // Type 2 lists housekeeper reminders, whose detail shows a different sender name than type
        // 1 notices.
        NoticeListActivity keeper = launch(NoticeListActivity.class, new Intent().putExtra("extra_type", 2));
        assertEquals("够近管家", text(keeper, R.id.activity_notice_title_view));
        RecyclerView krv = (RecyclerView) ((ViewGroup) keeper.findViewById(R.id.activity_notice_recycler_view)).getChildAt(0);
        idleUntil(() -> krv.getAdapter().getItemCount() > 0);
        laidOut(krv, 2000).getChildAt(0).performClick();
        assertEquals("够近", text(launch(NoticeDetailActivity.class, awaitStarted(NoticeDetailActivity.class)), R.id.text_name));
    }

    @Test
    public void noticeListLoadsTheNextPageAndRefreshesToTheFirst() {
        for (int i = 0; i < 10; i++) {
            // Adds ids 6100 to 6109, dated 2023-01-10 through 2023-01-19 because i is appended to
            // "2023-01-1". Together with the reminder already seeded, there are 11 rows, one more
            // than the first page shows.
            addReminder(6100 + i, "旧提醒" + i, "内容" + i, "2023-01-1" + i + " 09:00:00");
        }
        NoticeListActivity list = launch(NoticeListActivity.class, new Intent().putExtra("extra_type", 2));
        PullLoadMoreRecyclerView pull = list.findViewById(R.id.activity_notice_recycler_view);
        RecyclerView rv = (RecyclerView) pull.getChildAt(0);
        idleUntil(() -> rv.getAdapter().getItemCount() == 10);
        // A 300 px viewport scrolled by a huge amount reaches the last row, which loads the next
        // page. The count goes from 10 to 11 because one reminder lies beyond the first page.
        laidOut(rv, 300).scrollBy(0, 100000);
        idleUntil(() -> rv.getAdapter().getItemCount() == 11);

        // Back at the top and laid out again, a pull-down refresh reloads only the first page, so
        // the count drops back from 11 to 10.
        rv.scrollToPosition(0);
        laidOut(rv, 300);
        pull(pull);
        idleUntil(() -> rv.getAdapter().getItemCount() == 10);
    }

    /** Pulls the list down from its top, as a refresh. */
    static void pull(PullLoadMoreRecyclerView pull) {
        // All three events share one timestamp. The move goes from y 10 to y 400, a 390 px
        // downward drag that starts at the list's top.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void aFailedRefreshOfNoticesOrCallsLetsTheNextPullLoad() throws Exception {
        NoticeListActivity notices = launch(NoticeListActivity.class, new Intent().putExtra("extra_type", 2));
        CallRecordActivity calls = launch(CallRecordActivity.class, null);
        PullLoadMoreRecyclerView noticePull = notices.findViewById(R.id.activity_notice_recycler_view);
        PullLoadMoreRecyclerView callPull = calls.findViewById(R.id.activity_call_record_recycler_view);
        RecyclerView noticeRows = (RecyclerView) noticePull.getChildAt(0), callRows = (RecyclerView) callPull.getChildAt(0);
        // Before the failure, the lists hold their seeded rows: one reminder and two calls.
        idleUntil(() -> noticeRows.getAdapter().getItemCount() == 1 && callRows.getAdapter().getItemCount() == 2);
        // The pulls made after serverDown fail. Setting server.origin back to the backend's origin
        // then lets later requests succeed again.
        serverDown();
        pull(noticePull);
        pull(callPull);
        System.setProperty("server.origin", backend.origin());
        // Rows dated now appear only if a later refresh really reaches the backend, which raises
        // the counts to 2 and 3.
        addReminder(6200, "新提醒", "内容", now());
        addCall("c7921", now());
        idleUntil(() -> { // a pull is taken once the failed one has ended
            pull(noticePull);
            pull(callPull);
            // A list left stuck in its refreshing state after the failure would never reach these
            // counts, and the poll would not end in success.
            return noticeRows.getAdapter().getItemCount() == 2 && callRows.getAdapter().getItemCount() == 3;
        });
    }

    @Test
    public void callRecordsShowEachCallsOutcome() {
        CallRecordActivity records = launch(CallRecordActivity.class, null);
        RecyclerView rv = (RecyclerView) ((ViewGroup) records.findViewById(R.id.activity_call_record_recycler_view)).getChildAt(0);
        // Only the row timed 2024-05-01 09:30:00 is checked. It is found by its time text because
        // row order is not asserted.
        idleUntil(() -> rv.getAdapter().getItemCount() >= 2);
        laidOut(rv, 3000);
        boolean opened = false;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (text(row, R.id.item_call_record_time_tv).equals("2024-05-01 09:30:00")) {
                opened = true;
                assertEquals("开门成功", text(row, R.id.item_call_record_open_door_type_tv));
                // The open time is expected without the year, in MM-dd HH:mm:ss form.
                assertEquals("05-01 09:30:12", text(row, R.id.item_call_record_open_door_time_tv));
                // The content joins the community name and gate with no separator, the same text
                // the message-center record card shows.
                assertEquals("阳光花园东门", text(row, R.id.item_call_record_content_tv));
            }
        }
        assertTrue(opened);
    }

    @Test
    public void freshDoorStationCallOpensTheDoorFromTheHomePage() {
        // A call dated now is picked up once MainActivity starts, and the app then starts
        // UMPushActivity by itself; the test only launches it from the recorded intent.
        JsonObject call = addCall("c7911", now());
        launch(MainActivity.class, null);
        UMPushActivity push = launch(UMPushActivity.class, awaitStarted(UMPushActivity.class));
        assertEquals("东门开门请求", text(push, R.id.activity_umpush_unit_name_tv));
        assertTrue(click(push.findViewById(R.id.activity_umpush_oepn_view)));
        // Opening sets the call's status to 1 in the backend and stores an open of way "call" for
        // the call's dcode device.
        idleUntil(() -> "开门成功".equals(pushDialogText()));
        assertEquals(1, call.get("status").getAsInt());
        assertTrue(stored("opens", "way", "call", "device", "20000001"));
        // After a successful open, the push screen finishes itself.
        idleUntil(push::isFinishing);
    }

    @Test
    public void refusingOrLeavingACallIsReportedAndHandledCallsFail() {
        JsonObject refused = addCall("c7912", "2024-05-03 10:00:00");
        UMPushActivity push = launch(UMPushActivity.class, intentFor(refused));
        assertTrue(click(push.findViewById(R.id.activity_umpush_refuse_view)));
        // The refusal dialog text is there at once, while status 2 reaches the backend later and
        // so is polled.
        assertEquals("已拒绝", pushDialogText());
        idleUntil(() -> refused.get("status").getAsInt() == 2);

        JsonObject left = addCall("c7913", "2024-05-03 11:00:00");
        UMPushActivity back = launch(UMPushActivity.class, intentFor(left));
        // Leaving with back, without answering, marks the call with status 3.
        back.onBackPressed();
        idleUntil(() -> left.get("status").getAsInt() == 3);

        // The refused call is shown again; opening a call that was already handled gives the
        // failure text.
        UMPushActivity again = launch(UMPushActivity.class, intentFor(refused));
        assertTrue(click(again.findViewById(R.id.activity_umpush_oepn_view)));
        idleUntil(() -> "开门失败".equals(pushDialogText()));

        // an open whose answer comes after the screen was left shows no dialog
        JsonObject gone = addCall("c7914", "2024-05-03 12:00:00");
        UMPushActivity leaving = launch(UMPushActivity.class, intentFor(gone));
        // The latest dialog is recorded before the open so that any later dialog shows up as a
        // changed reference.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(click(leaving.findViewById(R.id.activity_umpush_oepn_view)));
        leaving.onBackPressed();
        // A non-zero status means the open request was answered. After settle, the latest dialog
        // must still be the one recorded before the open.
        idleUntil(() -> gone.get("status").getAsInt() != 0);
        MainHomeTest.settle();
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    private static String pushDialogText() {
        // Returns null when no dialog was shown or the latest one lacks the push text view, so
        // callers compare with a literal's equals instead of calling methods on the result.
        TextView tv = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(R.id.dialog_push_open_door_text_view);
        return tv == null ? null : tv.getText().toString();
    }

    private static Intent intentFor(JsonObject call) {
        // Converts the backend JSON into the app's CallOutListInfo model with the app's own Gson
        // and passes it under the extra key CallOutListInfo.
        return new Intent().putExtra("CallOutListInfo", com.dramelia.android.smartcommunity.utils.GsonTools.getGson()
                .fromJson(call, com.dramelia.android.smartcommunity.server.models.CallOutListInfo.class));
    }

    @Test
    public void feedbackWithAPictureIsStoredThenListedAndDeleted() {
        FeedbackActivity feedback = launch(FeedbackActivity.class, null);
        // Submitting with empty content shows the prompt toast.
        assertTrue(click(feedback.findViewById(R.id.feedback_submit_tv)));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("楼道灯不亮");
        Uri picture = Uri.parse("content://media/picture/1");
        // Registering bytes for the content URI lets the app open the picked picture through the
        // content resolver; three bytes are enough for the read to succeed.
        shadowOf(app().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        assertTrue(click(feedback.findViewById(R.id.feedback_add_picture)));
        // The add-picture button starts a picker for result. Its intent is taken from the shadow
        // and answered with the URI, as if a picture had been chosen.
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(click(feedback.findViewById(R.id.feedback_submit_tv)));
        idleUntil(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(stored("feedback", "content", "楼道灯不亮", "iphone", "13800000000"));

        FeedbackDetailActivity mine = launch(FeedbackDetailActivity.class, null);
        RecyclerView rv = mine.findViewById(R.id.feedback_detail_recycler_view);
        // The new feedback and at least one seeded row must be listed before layout.
        idleUntil(() -> rv.getAdapter().getItemCount() >= 2);
        View first = laidOut(rv, 3000).getChildAt(0);
        assertEquals("楼道灯不亮", text(first, R.id.item_feedback_detail_content_tv));
        // With no reply yet, the new feedback shows the pending reply text.
        assertEquals("您的反馈正在处理中，请耐心等待。", text(first, R.id.item_feedback_reply_content_tv));
        // A row click opens a confirm dialog, and its positive button deletes the row.
        first.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The same lookup now fails, which shows that the delete reached the backend.
        assertFalse(stored("feedback", "content", "楼道灯不亮", "iphone", "13800000000"));
    }

    @Test
    public void backgroundServiceNotifiesAnUnreadReplyBehindANewerFeedback() {
        // A pending feedback dated now and newer than the seeded one that has a reply. The service
        // is expected to look past it and notify the older reply.
        JsonObject pending = new JsonObject();
        pending.addProperty("feedId", 4999);
        pending.addProperty("ownerId", "10001");
        pending.addProperty("content", "门禁偶尔失灵");
        pending.addProperty("spendTime", now());
        pending.addProperty("feedBackFlag", 1);
        backend.state().getAsJsonArray("feedback").add(pending);
        // The boot broadcast is expected to start AppActivityService. Robolectric only records the
        // start, so the service is built and run by hand with the recorded intent.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleUntil(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(AppActivityService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AppActivityService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is polled because it appears only after the service's request
        // completes.
        idleUntil(() -> shadowOf(nm).getNotification(1) != null);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("已安排维修，感谢反馈", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void backgroundServiceStopsItselfWhenNoReplyWaits() {
        // With an empty feedback array no reply waits, so the service is expected to stop itself.
        backend.state().add("feedback", new JsonArray());
        AppActivityService service = Robolectric.buildService(AppActivityService.class).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }
}
