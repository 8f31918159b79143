/*
 * Walks the user through a two-page tip, usually opened by RegisterActivity for an unregistered
 * number, with that number shown on the page. The first button press hides page1, shows page2 and
 * changes the texts; the second press closes the screen.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sign_up_tip)
public class SignUpTipActivity extends Activity {
    /**
     * The extra key used both by start and by onCreate.
     */
    public static final String EXTRA_PHONE = "phone";

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.page1)
    private View page1;
    @ViewInject(R.id.page2)
    private View page2;
    @ViewInject(R.id.button)
    private Button button;

    /**
     * Tracks which page is showing, so the same button first advances and then finishes.
     */
    private boolean isPage1 = true;

    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, SignUpTipActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        context.startActivity(intent);
    }

    @Event({R.id.button})
    private void onClick(View view) {
        if (isPage1) {
            isPage1 = false;
            page1.setVisibility(View.GONE);
            page2.setVisibility(View.VISIBLE);
            button.setText("确认手机号已输入完成");
            title.setText("请刷IC卡进行授权操作");
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which the TextView shows as empty text.
        phone.setText(getIntent().getStringExtra(EXTRA_PHONE));
    }

}
