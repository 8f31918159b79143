/*
 * Shows the sign-in rules and the activity period in a dialog that only its close button can
 * dismiss. init inflates the layout, wires the close button and fills two text views. It clears
 * the passed SignActivityInfo before the check, so the built-in ruleTxt and time strings are what
 * gets displayed.
 */
package com.dramelia.android.smartcommunity.view.sign;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.SignActivityInfo;

/**
 * 签到说明
 */

public class SignRuleDialog extends Dialog {
    private TextView sign_rule_txt;
    private TextView action_time; // 时间
    private SignActivityInfo signActivityInfo = null;

    /**
     * Default rule text, with embedded newlines as line breaks, set as plain text.
     */
    private String ruleTxt = "连续签到满10天，将获得参与领取福袋资格\n点击参与百分百中奖，达到累计签到\n天数后，次日公布抽中的福袋详情\n请及时关注\n"
            + "\"邻里通\"APP推送消息\n或打开\"邻里通\"APP\n在首页-消息-中奖消息页面中\n查看最新消息";
    /**
     * Default period string shown in action_time.
     */
    private String time = "2021年09月03日 — 2021年10月06日";

    public SignRuleDialog(Context context, SignActivityInfo signActivityInfo) {
        super(context, R.style.SignDialogTheme);
        // The back key and outside touches are ignored, leaving close_btn's dismiss as the only
        // exit this class provides.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.signActivityInfo = signActivityInfo;
        init();
    }

    private void init() {
        getWindow().setGravity(Gravity.CENTER);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_sign_rule_page, null);
        setContentView(root);
        sign_rule_txt = (TextView) root.findViewById(R.id.sign_rule_txt);
        action_time = (TextView) root.findViewById(R.id.action_time);
        View close_btn = root.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(v -> {
            dismiss();
        });

        // 始终显示默认说明
        signActivityInfo = null;
        if (signActivityInfo == null) {
            action_time.setText(time);
            sign_rule_txt.setText(ruleTxt);
        } else {
            if (!TextUtils.isEmpty(signActivityInfo.getActivityDescribe())) {
                sign_rule_txt.setText(Html.fromHtml(signActivityInfo.getActivityDescribe()));
            }

            String startTime = signActivityInfo.getStartTime();
            if (!TextUtils.isEmpty(startTime)) {
                startTime = startTime.replace("T", " ");
                if (startTime.contains(" ")) {
                    startTime = startTime.split(" ")[0];
                }
            }

            String endTime = signActivityInfo.getEndTime();
            if (!TextUtils.isEmpty(endTime)) {
                endTime = endTime.replace("T", " ");
                if (endTime.contains(" ")) {
                    endTime = endTime.split(" ")[0];
                }
            }
            action_time.setText(startTime + " - " + endTime);
        }
    }
}
