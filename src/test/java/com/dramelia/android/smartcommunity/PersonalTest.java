/*
 * Robolectric tests for the personal center and the screens it opens: profile data, version
 * update, a web page with its JavaScript bridge and downloads, sharing, and help pages. Most tests
 * start from SignDrawTest.main(), click a row, then take the intent the app started and either
 * compare its component or action or launch the target activity from it. Backend JSON is changed
 * only where a case needs it, such as a rejected face or a lower version code, and is set back in
 * a finally block so later tests see the original values. Services that Robolectric does not run
 * by itself are built or bound by hand.
 */
package com.dramelia.android.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dramelia.android.smartcommunity.common.Constants;
import com.dramelia.android.smartcommunity.server.DownloadIntentService;
import com.dramelia.android.smartcommunity.ui.AboutUsActivity;
import com.dramelia.android.smartcommunity.ui.ChangPhoneActivity;
import com.dramelia.android.smartcommunity.ui.ChangePasswordActivity;
import com.dramelia.android.smartcommunity.ui.CouponActivity;
import com.dramelia.android.smartcommunity.ui.FeedbackActivity;
import com.dramelia.android.smartcommunity.ui.IdentityAuthenticationActivity;
import com.dramelia.android.smartcommunity.ui.OpenDoorManagerActivity;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.dramelia.android.smartcommunity.ui.PersonalDataActivity;
import com.dramelia.android.smartcommunity.ui.RecommendDownloadActivity;
import com.dramelia.android.smartcommunity.ui.UseHelpActivity;
import com.dramelia.android.smartcommunity.ui.UseHelpViewPagerActivity;
import com.dramelia.android.smartcommunity.ui.WebPageActivity;
import com.dramelia.android.smartcommunity.view.NoNewVersionApkDialog;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.solvirio.view.dialog.UpdateApkDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

/** J32-J39: personal center, personal data, about and update, web page and download, recommend, help. */
public class PersonalTest extends AppTestBase {

    /**
     * Drains started intents until one with the given action appears, skipping others such as
     * activity starts. It returns null if the queue runs out first. Calling equals on the argument
     * lets skipped intents have a null action.
     */
    private static Intent startedAction(String action) {
        Intent next;
        do {
            next = nextStarted();
        } while (next != null && !action.equals(next.getAction()));
        return next;
    }

    @Test
    public void personalCenterShowsTheUserAndDialsTheProperty() {
        MainActivity main = SignDrawTest.main();
        // The phone is shown masked: digits four to seven of 13800000000 become stars, giving
        // 138****0000.
        assertEquals("138****0000", ((TextView) main.findViewById(R.id.fragment_personal_center_phone_tv)).getText().toString());
        TextView points = main.findViewById(R.id.user_integral_txt);
        // The points text is built from the backend's value for this phone and polled because it
        // loads later.
        idleUntil(() -> ("积分：" + SignDrawTest.points("13800000000")).contentEquals(points.getText()));
        ImageView badge = main.findViewById(R.id.fragment_personal_center_authentication_iv);
        // The verified badge is identified by the resource its drawable was created from.
        idleUntil(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() == R.mipmap.ic_personal_center_authentication);
        idleUntil(() -> main.findViewById(R.id.fragment_personal_center_recommended_game_ll).getVisibility() == View.VISIBLE);

        int[] rows = {R.id.fragment_personal_center_open_door_ll, R.id.fragment_personal_center_coupon_ll, R.id.fragment_personal_center_feedback_ll};
        Class<?>[] screens = {OpenDoorManagerActivity.class, CouponActivity.class, FeedbackActivity.class};
        // rows and screens pair by index, and each click must start exactly that screen as the
        // next started intent.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        main.findViewById(R.id.fragment_personal_center_link_management_ll).performClick();
        // The contact dialog shows the property's number. Confirming starts a dial intent with a
        // tel: URI built from it, and startedAction skips any other intents queued before it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("057188880000", ((TextView) dialog.findViewById(R.id.dialog_link_phone_number_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_link_sure_tv).performClick();
        assertEquals("tel:057188880000", startedAction(Intent.ACTION_DIAL).getData().toString());
    }

    @Test
    public void personalDataShowsVerifiedAndAskToRedoARejectedFace() throws Exception {
        MainActivity main = SignDrawTest.main();
        main.findViewById(R.id.fragment_personal_center_info_ll).performClick();
        // This intent is kept so the same screen can be launched again after the face record
        // changes.
        Intent open = awaitStarted(PersonalDataActivity.class);
        PersonalDataActivity data = launch(PersonalDataActivity.class, open);
        assertEquals("阳光花园", ((TextView) data.findViewById(R.id.activity_personal_data_community_name_tv)).getText().toString());
        TextView verified = data.findViewById(R.id.activity_personal_data_authentication_view);
        idleUntil(() -> "已认证".contentEquals(verified.getText()));
        int[] rows = {R.id.activity_personal_data_change_phone_tv, R.id.activity_personal_data_authentication_tv,
                R.id.activity_personal_data_open_door_tv, R.id.activity_personal_data_change_password_tv};
        Class<?>[] screens = {ChangPhoneActivity.class, IdentityAuthenticationActivity.class, OpenDoorManagerActivity.class, ChangePasswordActivity.class};
        Intent row = null;
        for (int i = 0; i < rows.length; i++) {
            click(data, rows[i]);
            row = nextStarted();
            assertEquals(screens[i].getName(), row.getComponent().getClassName());
        }
        // After the loop, row holds the last intent, the one for ChangePasswordActivity, which
        // carries type 2.
        assertEquals(2, row.getIntExtra("type", 0));

        JsonObject face = backend.state().getAsJsonArray("faces").get(0).getAsJsonObject();
        // Marking the first face record rejected makes a fresh data screen show not verified and a
        // reject dialog. The flag is removed in finally because later tests read the same backend
        // state.
        face.addProperty("rejected", true);
        try {
            PersonalDataActivity again = launch(PersonalDataActivity.class, open);
            TextView state = again.findViewById(R.id.activity_personal_data_authentication_view);
            idleUntil(() -> "未认证".contentEquals(state.getText()));
            assertEquals("人脸认证失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_face_reject_title_tv)).getText().toString());
        } finally {
            face.remove("rejected");
        }
    }

    private static Dialog updateDialogOf(Activity owner) {
        // Finds a shown UpdateApkDialog whose context wraps the given activity. This tells the
        // dialog MainActivity opens on start apart from the one the about screen opens. Returns
        // null if there is none.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateApkDialog && ((ContextWrapper) d.getContext()).getBaseContext() == owner).findFirst().orElse(null);
    }

    @Test
    public void homeAndAboutOfferTheNewerVersionAndHandTheDownloadedApkToTheInstaller() throws Exception {
        MainActivity main = SignDrawTest.main();
        // The home screen offers the update by itself, before any click.
        idleUntil(() -> updateDialogOf(main) != null);
        main.findViewById(R.id.fragment_personal_center_about_us_ll).performClick();
        AboutUsActivity about = launch(AboutUsActivity.class, awaitStarted(AboutUsActivity.class));
        click(about, R.id.activity_about_us_version_update_view);
        idleUntil(() -> updateDialogOf(about) != null);
        Dialog update = updateDialogOf(about);
        assertEquals("5.4.0", ((TextView) update.findViewById(com.solvirio.R.id.dialog_edition_tv)).getText().toString());
        // The dialog must span at least half the activity's width; for a 1080 px activity, a 540
        // px dialog passes because 540 * 2 >= 1080.
        assertTrue(update.getWindow().getDecorView().getWidth() * 2 >= about.getWindow().getDecorView().getWidth());
        // Confirming closes the dialog and saves the APK in the app's external Downloads directory
        // as the version followed by .apk. It then starts an ACTION_VIEW install intent typed as
        // an APK, whose URI uses the authority made of the package name and ".provider".
        update.findViewById(com.solvirio.R.id.update_upload).performClick();
        idleUntil(() -> !update.isShowing());
        Intent install = startedAction(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app().getPackageName() + ".provider", install.getData().getAuthority());
        assertTrue(new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "5.4.0.apk").exists());
    }

    @Test
    public void aboutWithTheSameVersionSaysThereIsNoNewOne() throws Exception {
        JsonObject info = backend.state().getAsJsonObject("appUpdate");
        // Lowering versionCode to 531 makes the offered version no newer than the app's. Then 540
        // is written back in finally for later tests.
        info.addProperty("versionCode", 531);
        try {
            loginAs("13800000000", "123456");
            AboutUsActivity about = launch(AboutUsActivity.class, new Intent(app(), AboutUsActivity.class));
            click(about, R.id.activity_about_us_version_update_view);
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoNewVersionApkDialog);
        } finally {
            info.addProperty("versionCode", 540);
        }
    }

    @Test
    public void gamePageLoadsItsUrlAndItsBridgeAndDownloadsReachTheApp() throws Exception {
        MainActivity main = SignDrawTest.main();
        View game = main.findViewById(R.id.fragment_personal_center_recommended_game_ll);
        idleUntil(() -> game.getVisibility() == View.VISIBLE);
        game.performClick();
        WebPageActivity page = launch(WebPageActivity.class, awaitStarted(WebPageActivity.class));
        WebView web = page.findViewById(R.id.webview);
        // The game row loads a fixed URL into the WebView.
        assertEquals("http://mp.app-host.example/appGame/GamePopularize/index.html", shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("android_client");
        // The bridge registered as android_client is called by reflection, the way page script
        // would call it. setAccessible lets the call through even when the class or method is not
        // public; "coupon" must start CouponActivity.
        Method toPage = bridge.getClass().getDeclaredMethod("toIntentPage", String.class);
        toPage.setAccessible(true);
        toPage.invoke(bridge, "coupon");
        awaitStarted(CouponActivity.class);

        String apk = backend.origin() + "/files/game.apk";
        // An APK download from the page asks for confirmation. After the positive button and a
        // looper pass, a download service is started whose extras carry the URL and a file name
        // that matches the URL's last path segment.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 12);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(apk, download.getStringExtra("url"));
        assertEquals("game.apk", download.getStringExtra("filename"));
    }

    @Test
    public void downloadServiceFetchesTheFileWithAProgressNotice() {
        SignDrawTest.main();
        // Robolectric binds no service by itself: hand FileDownloader its download service.
        Intent bind = new Intent(app(), FileDownloadService.SeparateProcessService.class);
        // The binder from a hand-built FileDownloadService is registered for that component, so
        // FileDownloader's bind receives it.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(app()).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        DownloadIntentService service = Robolectric.buildService(DownloadIntentService.class).create().get();
        // downloadFile saves under Constants.CACHE_DIR_PATH with the given name, and polling on
        // exists waits for the download to finish.
        service.downloadFile(backend.origin() + "/files/game.apk", "game.apk");
        File file = new File(Constants.CACHE_DIR_PATH, "game.apk");
        idleUntil(file::exists);
        // The saved file must hold exactly as many bytes as that text has characters, 12.
        assertEquals("stand-in apk".length(), file.length());
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is present after the download.
        assertEquals(1, shadowOf(notices).size());
    }

    @Test
    public void recommendSharesTheAppLinkBySmsAndSaysWhenWeChatIsMissing() throws Exception {
        MainActivity main = SignDrawTest.main();
        main.findViewById(R.id.fragment_personal_center_recommended_download_ll).performClick();
        RecommendDownloadActivity share = launch(RecommendDownloadActivity.class, awaitStarted(RecommendDownloadActivity.class));
        // The QQ click has no assertion. With WeChat not installed on the test device, its button
        // shows the toast, and SMS then starts an ACTION_VIEW whose sms_body holds the share link.
        click(share, R.id.activity_recommend_download_share_qq_view);
        click(share, R.id.activity_recommend_download_share_weichat_view);
        assertEquals("您的微信未安装或是版本过低，无法分享！", ShadowToast.getTextOfLatestToast());
        click(share, R.id.activity_recommend_download_share_sms_view);
        assertTrue(startedAction(Intent.ACTION_VIEW).getStringExtra("sms_body").contains("http://www.app-share.example/app.html"));
    }

    @Test
    public void helpTopicOpensItsPagesWithTheirCounter() throws Exception {
        MainActivity main = SignDrawTest.main();
        main.findViewById(R.id.fragment_personal_center_help_ll).performClick();
        UseHelpActivity help = launch(UseHelpActivity.class, awaitStarted(UseHelpActivity.class));
        click(help, R.id.activity_use_help_how_call_view);
        UseHelpViewPagerActivity pages = launch(UseHelpViewPagerActivity.class, awaitStarted(UseHelpViewPagerActivity.class));
        assertEquals("如何在门禁机上呼叫住户", ((TextView) pages.findViewById(R.id.activity_use_help_title_view)).getText().toString());
        TextView index = pages.findViewById(R.id.activity_view_pager_index_view);
        // The how-to-call topic opens a three-page pager with a counter that starts at 1, so
        // setCurrentItem(2) shows 3/3.
        assertEquals("1/3", index.getText().toString());
        ((ViewPager) pages.findViewById(R.id.activity_view_pager_view)).setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
    }
}
