package com.dramelia.android.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.dramelia.android.smartcommunity.ui.SignActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J27-J31: daily sign-in, draw records and prize delivery, draw messages, coupons, points. */
public class SignDrawTest extends AppTestBase {

    private static MainActivity main() {
        loginAs("13800000000", "123456");
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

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

    private static int points(String phone) {
        for (JsonElement u : backend.state().getAsJsonArray("users")) {
            if (phone.equals(u.getAsJsonObject().get("phone").getAsString())) {
                return u.getAsJsonObject().get("integral").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void signingTodayFromHomeMarksTheDayAndAddsPoints() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        MainActivity main = main();
        main.findViewById(R.id.into_sign_page).performClick();
        Intent next = nextStarted();
        while (next != null && !SignActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertNotNull(next);
        SignActivity sign = launch(SignActivity.class, next);
        View root = sign.findViewById(R.id.signDateView);
        idleUntil(() -> textView(root, "立即签到") != null && sign.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        int before = points("13800000000");
        textView(root, "立即签到").performClick();
        idleUntil(() -> textView(root, "今日已签到") != null);
        boolean signed = false;
        for (JsonElement s : backend.state().getAsJsonArray("signs")) {
            JsonObject o = s.getAsJsonObject();
            signed |= "13800000000".equals(o.get("phone").getAsString()) && o.get("createTime").getAsString().startsWith(today);
        }
        assertTrue(signed);
        idleUntil(() -> points("13800000000") > before);
        TextView total = main.findViewById(R.id.user_integral_txt);
        idleUntil(() -> ("积分：" + points("13800000000")).contentEquals(total.getText()));
    }
}
