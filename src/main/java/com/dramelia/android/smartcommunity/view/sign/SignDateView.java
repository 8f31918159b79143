/*
 * Sign-in calendar built entirely in code, with these parts from top to bottom: a header with
 * previous, title, next and close texts; a notice line; weekday labels; a grid of days backed by
 * SignDateAdapter; a result line; and a sign button. month holds the first day of the shown month.
 * Prev and next taps move it, clear the grid and ask the callback to load that month. The owner
 * then supplies data through setSingRecords and the notice methods. The sign button calls toSign,
 * and the next arrow is hidden while the current month is shown.
 */
package com.dramelia.android.smartcommunity.view.sign;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.adapter.SignDateAdapter;
import com.dramelia.android.smartcommunity.callback.OnSignCallBack;
import com.dramelia.android.smartcommunity.server.models.SignRecordStatusInfo;
import com.solvirio.SolvirioApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 签到日历：月份切换、当月签到情况、连续签到提示和签到按钮。
 */
public class SignDateView extends LinearLayout implements View.OnClickListener {

    private static final int THEME_COLOR = 0xFFFF7E32;

    /**
     * Kept on day 1, so DAY_OF_WEEK gives the weekday the month starts on and adding months never
     * rolls over from a long month.
     */
    private final Calendar month = Calendar.getInstance();
    private final SignDateAdapter adapter;
    private final TextView titleTv, prevTv, nextTv, noticeTv, resultTv, signBtn;
    private OnSignCallBack onSignCallBack;

    public SignDateView(Context context) {
        this(context, null);
    }

    public SignDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = SolvirioApplication.getDpiPx(16);
        setPadding(pad, pad, pad, pad);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        prevTv = addText(header, "〈", 18, 0);
        titleTv = addText(header, "", 18, 1);
        nextTv = addText(header, "〉", 18, 0);
        TextView closeTv = addText(header, "✕", 18, 0);
        // The close text gets no click listener here; its resource id lets other code find it.
        closeTv.setId(R.id.close_sign_layout);
        addView(header);

        noticeTv = addText(this, "", 14, 0);

        LinearLayout week = new LinearLayout(context);
        for (String day : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            addText(week, day, 14, 1);
        }
        addView(week);

        // Measure-spec sizes must fit beside the mode bits, so the maximum int is shifted right by
        // 2 before being used as the AT_MOST height.
        GridView grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // 展开全部行，不在内部滚动
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(7);
        adapter = new SignDateAdapter(context);
        grid.setAdapter(adapter);
        addView(grid);

        resultTv = addText(this, "", 14, 0);
        resultTv.setTextColor(THEME_COLOR);
        resultTv.setVisibility(GONE);
        signBtn = addText(this, "立即签到", 16, 0);
        signBtn.setTextColor(Color.WHITE);
        signBtn.setBackgroundColor(THEME_COLOR);

        for (View v : new View[]{prevTv, nextTv, signBtn}) {
            v.setOnClickListener(this);
        }
        showMonth();
    }

    /**
     * Children of this vertical layout fill its width. In a horizontal row, weight 0 wraps the
     * content, while a positive weight gets width 0 so the weights share out the row, as with the
     * title and the seven weekday labels.
     */
    private TextView addText(LinearLayout parent, String text, int sp, int weight) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        int pad = SolvirioApplication.getDpiPx(8);
        tv.setPadding(pad, pad, pad, pad);
        int width = parent == this ? LayoutParams.MATCH_PARENT : (weight == 0 ? LayoutParams.WRAP_CONTENT : 0);
        parent.addView(tv, new LayoutParams(width, LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    public void setOnSignCallBack(OnSignCallBack onSignCallBack) {
        this.onSignCallBack = onSignCallBack;
    }

    /**
     * @param records 当月每天的签到状态，days为0的项忽略
     * @param isSign  今天是否已签到
     * @param isNowYm 显示的是否是当前月
     */
    public void setSingRecords(List<SignRecordStatusInfo> records, boolean isSign, boolean isNowYm) {
        // Adds leading empty cells, then only records with days above 0, so each date lands in its
        // weekday column.
        List<SignRecordStatusInfo> cells = new ArrayList<>();
        // 月初之前的空白格，星期日在第一列
        for (int i = 1; i < month.get(Calendar.DAY_OF_WEEK); i++) {
            cells.add(new SignRecordStatusInfo());
        }
        for (SignRecordStatusInfo info : records) {
            if (info.days > 0) {
                cells.add(info);
            }
        }
        adapter.setNewDatas(cells);
        // The sign button appears only for the current month and is disabled once today has been
        // signed.
        signBtn.setVisibility(isNowYm ? VISIBLE : GONE);
        signBtn.setEnabled(!isSign);
        signBtn.setText(isSign ? "今日已签到" : "立即签到");
    }

    /**
     * This method and showGetIntegralNotice share the result line, which stays visible until the
     * month changes.
     */
    public void showDrawJoinNotice(int days) {
        resultTv.setText("签到成功！您已连续签到" + days + "天，成功参与抽奖");
        resultTv.setVisibility(VISIBLE);
    }

    public void showGetIntegralNotice() {
        resultTv.setText("签到成功，积分已发放到您的账户");
        resultTv.setVisibility(VISIBLE);
    }

    /**
     * The count needed for the draw is shown only while the activity is running; otherwise only
     * the streak is shown.
     */
    public void setSignNotice(int days, int next, boolean inActivityTime) {
        if (inActivityTime) {
            noticeTv.setText("已连续签到" + days + "天，连续签到" + next + "天可参与抽奖");
        } else {
            noticeTv.setText("已连续签到" + days + "天");
        }
    }

    private void showMonth() {
        // Calendar months are zero-based, hence the +1.
        titleTv.setText(String.format(Locale.CHINA, "%d年%02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        Calendar now = Calendar.getInstance();
        boolean isNow = month.get(Calendar.YEAR) == now.get(Calendar.YEAR) && month.get(Calendar.MONTH) == now.get(Calendar.MONTH);
        // INVISIBLE rather than GONE keeps the header from shifting when the arrow hides.
        nextTv.setVisibility(isNow ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == signBtn) {
            onSignCallBack.toSign();
            return;
        }
        // Any click other than the sign button must be prev or next, since only those three views
        // have this listener.
        month.add(Calendar.MONTH, v == prevTv ? -1 : 1);
        showMonth();
        resultTv.setVisibility(GONE);
        adapter.setNewDatas(new ArrayList<SignRecordStatusInfo>());
        // Requests the new month as year, dash, two-digit month; the grid stays empty until
        // setSingRecords brings its data.
        onSignCallBack.onChangeDate(String.format(Locale.CHINA, "%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
    }
}
