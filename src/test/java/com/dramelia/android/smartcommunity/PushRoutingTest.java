/*
 * Exercises push and MQTT handling end to end against the backend held in AppTestBase. The Huawei
 * and vivo receivers are fed intents directly, and the tests check what reaches LoginManager, the
 * backend's stored lists and the activities the app starts. The MQTT tests publish on the user's
 * topic and watch started intents for GlobalDialogActivity, then launch that dialog themselves to
 * inspect its views. The routing test drives ARouter to check where navigation ends up while
 * logged out and for an unregistered path.
 */
package com.dramelia.android.smartcommunity;

import static com.dramelia.android.smartcommunity.AccountsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dramelia.android.smartcommunity.ui.GlobalDialogActivity;
import com.dramelia.android.smartcommunity.ui.SplashActivity;
import com.dramelia.android.smartcommunity.ui.WebPageActivity;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.huawei.android.hms.agent.EmuiReceiver;
import com.renmebex.pushlib.PushType;
import com.renmebex.pushlib.vivo.VIVOPushMessageReceiverImpl;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J41 push, J42 MQTT messages, J44 routing guard. */
public class PushRoutingTest extends AppTestBase {

    @Test
    public void pushTokenIsUploadedAfterLogin() {
        // The receiver gets only a "token" extra, and the test then polls until LoginManager holds
        // it, because the token is not stored synchronously.
        new EmuiReceiver().onReceive(app(), new Intent().putExtra("token", "hw-token-1"));
        idleUntil(() -> "hw-token-1".equals(LoginManager.getInstance().getPushToken()));
        // The same receiver call also sets the push type, here the Huawei device type.
        assertEquals(PushType.HUAEWEI.getDeviceType(), LoginManager.getInstance().getPushType());
        // Logging in through the login screen is what uploads the already stored token, so two
        // entries are awaited: the pushTokens entry keyed by phone and the phoneSys entry keyed by
        // device token.
        AccountsTest.loginScreen("13800000000", "123456", false);
        idleUntil(() -> stored("pushTokens", "phone", "13800000000") != null);
        assertEquals("hw-token-1", stored("pushTokens", "phone", "13800000000").get("pushToken").getAsString());
        idleUntil(() -> stored("phoneSys", "deviceToken", "hw-token-1") != null);
    }

    @Test
    public void clickedPushOpensItsTarget() {
        // A NOTIFICATION_OPENED event carries pushMsg as a JSON array, and the first element's
        // targetUrl becomes the url extra of the WebPageActivity that starts.
        new EmuiReceiver().onReceive(app(), new Intent().putExtra("event", "NOTIFICATION_OPENED")
                .putExtra("pushMsg", "[{\"targetUrl\":\"http://mp.community.example/a\"}]"));
        assertEquals("http://mp.community.example/a", awaitStarted(WebPageActivity.class).getStringExtra("url"));
        // The vivo receiver reads targetUrl straight from the intent extras, with no event or
        // array wrapper.
        new VIVOPushMessageReceiverImpl().onReceive(app(), new Intent().putExtra("targetUrl", "http://mp.community.example/b"));
        assertEquals("http://mp.community.example/b", awaitStarted(WebPageActivity.class).getStringExtra("url"));
    }

    /** Publishes to the user's topic (again each second, until the connection is up) until a dialog with the tip opens. */
    private static Intent publishUntilDialog(String payload, String tip, List<String> tips) {
        // One-element arrays let the lambda passed to idleUntil write both the matched intent and
        // the next publish time.
        Intent[] hit = new Intent[1];
        long[] next = {0};
        idleUntil(() -> {
            // A publish can be lost if it arrives before the app has subscribed, so the message is
            // sent again at most once a second. next starts at 0, so the first pass publishes at
            // once.
            if (System.currentTimeMillis() > next[0]) {
                backend.publishMqtt("user/13800000000", payload);
                next[0] = System.currentTimeMillis() + 1000;
            }
            // Each pass drains every started intent and records each dialog's winningTip in tips,
            // so callers can later assert that some message never opened a dialog.
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if (i.getComponent().getClassName().equals(GlobalDialogActivity.class.getName())) {
                    tips.add(i.getStringExtra("winningTip"));
                    if (tip.equals(i.getStringExtra("winningTip"))) hit[0] = i;
                }
            }
            // Returning true ends idleUntil, and the matched intent is handed back for the caller
            // to launch.
            return hit[0] != null;
        });
        return hit[0];
    }

    @Test
    public void mqttWinningMessageOpensTheGlobalDialog() {
        loginAs("13800000000", "123456");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG, Base64-encoded without line wraps, fills the image field so the dialog has
        // a decodable image to show.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        List<String> tips = new ArrayList<>();
        Intent intent = publishUntilDialog("{\"type\":1,\"text\":\"恭喜中奖\",\"image\":\"" + image + "\"}", "恭喜中奖", tips);
        // Besides the dialog, the app must have subscribed to the user's topic and published
        // device info that includes the phone number.
        idleUntil(() -> stored("mqttSubscriptions", "topic", "user/13800000000") != null
                && stored("mqttMessages", "topic", "device/info") != null);
        assertTrue(stored("mqttMessages", "topic", "device/info").get("payload").getAsString().contains("13800000000"));

        // A started intent is only recorded, so the dialog is launched here from the captured
        // intent.
        GlobalDialogActivity dialog = launch(GlobalDialogActivity.class, intent);
        assertEquals("恭喜中奖", ((TextView) dialog.findViewById(R.id.global_dialog_winning_tip)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.global_dialog_winning_image)).getDrawable());
        click(dialog, R.id.global_dialog_cancel_btn);
        assertTrue(dialog.isFinishing());

        // only type 1 opens the dialog
        backend.publishMqtt("user/13800000000", "{\"type\":2,\"text\":\"其他消息\",\"image\":\"\"}");
        // The type 2 message went out first, and publishUntilDialog records every dialog it sees,
        // so a dialog for the type 2 text would have landed in tips.
        publishUntilDialog("{\"type\":1,\"text\":\"第二条\",\"image\":\"\"}", "第二条", tips);
        assertFalse(tips.contains("其他消息"));
    }

    @Test
    public void routesWhileLoggedOutOrUnknownGoToSplash() {
        // more turned-away routes than ARouter has threads: none may keep its thread
        for (int i = 0; i < 5; i++) {
            // While logged out, the dialog route is turned away and SplashActivity starts instead.
            // Awaiting the splash each round keeps the five navigations one after another.
            ARouter.getInstance().build("/ui/globaldialogActivty").withString("winningTip", "x").navigation();
            awaitStarted(SplashActivity.class);
        }
        loginAs("13800000000", "123456");
        // After login, an unregistered path still ends at SplashActivity, while the dialog route
        // passes its winningTip extra through.
        ARouter.getInstance().build("/ui/nothing").navigation();
        awaitStarted(SplashActivity.class);
        ARouter.getInstance().build("/ui/globaldialogActivty").withString("winningTip", "x").navigation();
        assertEquals("x", awaitStarted(GlobalDialogActivity.class).getStringExtra("winningTip"));
    }
}
