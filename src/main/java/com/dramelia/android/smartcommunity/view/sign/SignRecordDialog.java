/*
 * Shows a full-screen monthly sign-in calendar, lets the user sign in for today and shows the
 * current sign-in streak. Construction builds the view and fills it with an unsigned placeholder
 * month. It then asks the server for the current month's records and for the streak info. After
 * that, SignDateView callbacks drive the work: a month change reloads records, and a sign tap
 * posts the sign-in, whose success re-runs both queries. queryTime, nowYMD and isSign are state
 * shared between each request and its response handler.
 */
package com.dramelia.android.smartcommunity.view.sign;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.callback.OnSignCallBack;
import com.dramelia.android.smartcommunity.common.App;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.IntegralTaskUtils;
import com.dramelia.android.smartcommunity.server.api.GetSignDayInfoApi;
import com.dramelia.android.smartcommunity.server.api.GetSignRecordListApi;
import com.dramelia.android.smartcommunity.server.api.ToSignApi;
import com.dramelia.android.smartcommunity.server.models.SignDayInfo;
import com.dramelia.android.smartcommunity.server.models.SignRecordInfo;
import com.dramelia.android.smartcommunity.server.models.SignRecordStatusInfo;
import com.dramelia.android.smartcommunity.server.models.SignResultInfo;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.dramelia.android.smartcommunity.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到查看
 */

public class SignRecordDialog extends Dialog {
    private FrameLayout loading_layout;
    private SignDateView signDateView;
    /**
     * Month in DateUtil.getYearMonth form; the response handler appends "-dd" to it to build day
     * keys comparable with nowYMD.
     */
    private String queryTime; // 查询时间
    /**
     * True only while queryTime is the current month; recomputed at the start of every record
     * request and passed to SignDateView.
     */
    private boolean isNowYm = false;
    /**
     * Set when a fetched record falls on nowYMD; nothing in this class sets it back to false.
     */
    private boolean isSign = false; // 今天是否签到了
    private Gson mGson = new Gson();
    private String nowYMD = ""; // 今天的日期
    /**
     * Reused across loads: cleared and rebuilt on each response that has records, then handed to
     * SignDateView.
     */
    private List<SignRecordStatusInfo> statusInfoList = new ArrayList<>();

    public SignRecordDialog(Context context) {
        // Full-screen theme; the back key and touches outside both dismiss the dialog.
        super(context, R.style.SignDialogFullScreenTheme);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        init();
    }

    private void init() {
        // Both are read once at construction, so nowYMD keeps the same day for as long as this
        // dialog lives.
        queryTime = DateUtil.getYearMonth();
        nowYMD = DateUtil.getYearMonthDay();
        // This centring is replaced by BOTTOM gravity each time show() runs.
        getWindow().setGravity(Gravity.CENTER);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sign_record, null);
        setContentView(root);
        loading_layout = (FrameLayout) root.findViewById(R.id.loading_layout);

        // 签到日期的拓展view
        signDateView = (SignDateView) root.findViewById(R.id.signDateView);
        signDateView.setOnSignCallBack(new OnSignCallBack() {
            @Override
            public void toSign() {
                goToSign();
            }

            @Override
            public void onChangeDate(String queryDate) {
                queryTime = queryDate;
                getNowSignRecord();
            }
        });
        View close_sign_layout = signDateView.findViewById(R.id.close_sign_layout);
        close_sign_layout.setOnClickListener(v -> dismiss());

        // A placeholder calendar goes in first so the view has day cells while the first request
        // is still pending.
        initDefaultList();
        getNowSignRecord();

        getSignDayInfo();
    }

    // 初始化日期显示
    private void initDefaultList() {
        List<SignRecordStatusInfo> list = new ArrayList<>();
        // Adding one lets the loop cover days 1 through the month length: a 30-day month gives
        // days = 31 and cells 1 to 30, all unsigned, with today not signed and the month treated
        // as current.
        int days = DateUtil.getMonthAllDayNum(queryTime) + 1;
        for (int i = 1; i < days; i++) {
            SignRecordStatusInfo info = new SignRecordStatusInfo();
            info.days = i;
            info.isSign = false;
            info.time = "";
            list.add(info);
        }

        signDateView.setSingRecords(list, false, true);
    }

    // 获取每月对应的签到记录
    private void getNowSignRecord() {
        // The loading layer is hidden at the start of the callback, whatever the response holds.
        isShowLoading(true);
        isNowYm = queryTime.equals(DateUtil.getYearMonth());

        AppUtils.log("ccc", "获取签到记录： " + queryTime);
        GetSignRecordListApi getSignRecordListApi = new GetSignRecordListApi(queryTime, (code, msg, data, exData) -> {
            isShowLoading(false);
            AppUtils.log("ccc", "获取到签到记录数据： " + code + "_" + msg + "\n" + mGson.toJson(data));
            if (data != null) {
                if (data instanceof SignRecordInfo) {
                    SignRecordInfo info = (SignRecordInfo) data;
                    // Null records show a toast and leave the previous calendar in place; null
                    // data or data of another type is ignored without any message.
                    if (info.getRecords() != null) {
                        statusInfoList.clear();
                        final List<SignRecordInfo.Record> recordList = info.getRecords();
                        int days = DateUtil.getMonthAllDayNum(queryTime) + 1;
                        // Unlike the placeholder this loop starts at 0, so a 30-day month yields
                        // 31 entries, for days 0 through 30.
                        for (int i = 0; i < days; i++) {
                            SignRecordStatusInfo dayInfo = new SignRecordStatusInfo();
                            dayInfo.days = i;
                            dayInfo.isSign = false;
                            dayInfo.isToday = false;
                            // Single digits are zero-padded so the key matches nowYMD's form: i =
                            // 5 gives "-05", while i = 12 gives "-12".
                            String checkDate = queryTime + "-" + (i < 10 ? "0" + i : i);
                            if (nowYMD.equals(checkDate)) {
                                dayInfo.isToday = true;
                            }
                            for (int j = 0; j < recordList.size(); j++) {
                                // Only createTime values containing a space are used; the text
                                // before the first space is the date compared below.
                                if (recordList.get(j).getCreateTime().contains(" ")) {
                                    String[] strArr = recordList.get(j).getCreateTime().split(" ");

                                    // 今天是否已经签到了
                                    if (strArr[0].equals(nowYMD)) {
                                        isSign = true;
                                    }

                                    // The break stops at the first matching record, so time holds
                                    // that record's full createTime.
                                    if (strArr[0].startsWith(checkDate)) {
                                        dayInfo.isSign = true;
                                        dayInfo.time = recordList.get(j).getCreateTime();
                                        break;
                                    }
                                }
                            }
                            statusInfoList.add(dayInfo);
                        }
                        signDateView.setSingRecords(statusInfoList, isSign, isNowYm);
                    } else {
                        AppUtils.toast("未获取到记录");
                    }
                }
            }
        });
        getSignRecordListApi.toServer();
    }

    private void isShowLoading(boolean show) {
        if (show) {
            loading_layout.setVisibility(View.VISIBLE);
        } else {
            loading_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 去签到
     */
    private void goToSign() {
        // The loading layer stays visible until the server answers.
        isShowLoading(true);
        AppUtils.log("ccc", "去签到");
        ToSignApi toSignApi = new ToSignApi((code, msg, data, exData) -> {
            AppUtils.log("ccc", "签到结果： " + code + "_" + msg + "\n" + mGson.toJson(data));
            isShowLoading(false);
            AppUtils.toastLong(msg);
            // Code 1 means success; any other code only shows the server message in the toast
            // above.
            if (code == 1) {
                // 签到成功刷新数据
                getNowSignRecord();
                getSignDayInfo();

                // 更新一下积分数量
                MainActivity.instance.getPersonalCenterFragment().getUserIntegral();

                // 完成签到任务
                IntegralTaskUtils.toCompleteTask(3);

                // 签到成功获取的积分数
                if (data != null && data instanceof SignResultInfo) {
                    SignResultInfo signResultInfo = (SignResultInfo) data;
                    // The early return keeps it to one notice; null data or another type falls
                    // through to the points notice.
                    if (!signResultInfo.isCom()) {// 未完成任务
                        signDateView.showDrawJoinNotice(signResultInfo.getDays());
                        return;
                    }
                }
                signDateView.showGetIntegralNotice();
            }
        });
        toSignApi.toServer();
    }

    // 获取连续签到天数
    private void getSignDayInfo() {
        AppUtils.log("ccc", "获取连续签到天数");
        // No loading layer is shown here; only code 1 with SignDayInfo data updates the notice,
        // and other results are ignored.
        GetSignDayInfoApi getSignDayInfoApi = new GetSignDayInfoApi((code, msg, data, exData) -> {
            AppUtils.log("ccc", "获取连续签到天数结果： " + code + "_" + msg + "\n" + mGson.toJson(data));
            if (code == 1 && data != null) {
                if (data instanceof SignDayInfo) {
                    SignDayInfo signDayInfo = (SignDayInfo) data;
                    signDateView.setSignNotice(signDayInfo.getDays(), signDayInfo.getNext(), signDayInfo.isInActivityTime());
                }
            }
        });
        getSignDayInfoApi.toServer();
    }

    @Override
    public void show() {
        // The attributes are applied after super.show() on every show, so full width, full display
        // height, bottom gravity and zero decor padding override the centring from init.
        super.show();

        // 设置宽高
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = App.getApplication().getResources().getDisplayMetrics().heightPixels;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }
}
