/*
 * Shows one `NoticeInfo` handed over as a Serializable intent extra by `start`. `onCreate` reads
 * the extra, fills the title, time, content and sender text views, and then marks the read object
 * as read. The sender label is chosen from the notice's `getMassageType()` value.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.NoticeInfo;
import com.dramelia.android.smartcommunity.utils.ActivityHeaderBarTools;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_notice_info_detailed)
public class NoticeDetailActivity extends Activity {

    private static final String EXTRA_NOTICE_DETAILS = "notice_details";

    @ViewInject(R.id.text_name)
    TextView textName;
    @ViewInject(R.id.text_time)
    TextView textTime;
    @ViewInject(R.id.text_title)
    TextView textTitle;
    @ViewInject(R.id.text_value)
    TextView textvalue;
    private NoticeInfo mNoticeInfo;

    /**
     * Callers must pass a non-null info, because `onCreate` dereferences the extra without a null
     * check.
     */
    public static void start(Context context, NoticeInfo info) {
        Intent starter = new Intent(context, NoticeDetailActivity.class);
        starter.putExtra(EXTRA_NOTICE_DETAILS, info);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Header shows a back button on the left and hides the right button.
        ActivityHeaderBarTools.setHeaderBar(this, "详情", ActivityHeaderBarTools.HeaderBarButtonType.BACK, ActivityHeaderBarTools.HeaderBarButtonType.HIDE);
        mNoticeInfo = (NoticeInfo) getIntent().getSerializableExtra(EXTRA_NOTICE_DETAILS);
        textvalue.setText(mNoticeInfo.getContent());
        // Type 2 shows one sender label; every other value, including an unexpected one, falls
        // back to the property-management label.
        textName.setText(mNoticeInfo.getMassageType() == 2 ? "够近" : "社区物业");
        textTime.setText(mNoticeInfo.getSpendTime());
        textTitle.setText(mNoticeInfo.getTitle());
        // Sets the read flag only on the object taken from this intent; no server request is made
        // here.
        mNoticeInfo.setRead(true);
    }

}
