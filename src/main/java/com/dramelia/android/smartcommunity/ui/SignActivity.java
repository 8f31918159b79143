/*
 * Shows a monthly check-in calendar in SignDateView and handles check-in. init first fills the
 * calendar with blank days, then requests the records for queryTime and the streak info at the
 * same time. Switching months through the view's callback updates queryTime and reloads the
 * records. A successful check-in reloads the records and streak, refreshes the user's points on
 * MainActivity, completes integral task 3, and shows one of two notices. queryTime, nowYMD, isSign
 * and statusInfoList are shared between init and the network callbacks, which update the view.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.callback.OnSignCallBack;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.IntegralTaskUtils;
import com.dramelia.android.smartcommunity.server.api.GetSignDayInfoApi;
import com.dramelia.android.smartcommunity.server.api.GetSignRecordListApi;
import com.dramelia.android.smartcommunity.server.api.ToSignApi;
import com.dramelia.android.smartcommunity.server.models.SignDayInfo;
import com.dramelia.android.smartcommunity.server.models.SignRecordInfo;
import com.dramelia.android.smartcommunity.server.models.SignRecordStatusInfo;
import com.dramelia.android.smartcommunity.server.models.SignResultInfo;
import com.dramelia.android.smartcommunity.utils.DateUtil;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.dramelia.android.smartcommunity.view.sign.SignDateView;

import java.util.ArrayList;
import java.util.List;

public class SignActivity extends Activity {

    private SignDateView signDateView;
    private FrameLayout loading_layout;

    /**
     * A month string from DateUtil.getYearMonth; day keys are built by appending "-dd" to it.
     */
    private String queryTime; // 需要查询的时间
    /**
     * Set at each records request; tells the view whether the month shown is the current one.
     */
    private boolean isNowYm = false;
    /**
     * Set to true when any record's date equals today. Nothing here sets it back to false, so it
     * stays true for the rest of the screen's life.
     */
    private boolean isSign = false;

    private Gson mGson = new Gson();
    private String nowYMD = "";
    /**
     * Reused across fetches; it is cleared and rebuilt, one entry per day, on each successful
     * response.
     */
    private List<SignRecordStatusInfo> statusInfoList = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, SignActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        setContentView(R.layout.dialog_sign_record);

        init();
    }

    private void init() {
        // The screen starts on the current month, and nowYMD marks today for isToday and isSign.
        queryTime = DateUtil.getYearMonth();
        nowYMD = DateUtil.getYearMonthDay();
        getWindow().setGravity(Gravity.CENTER);
        //初始化布局
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sign_record, null);
        setContentView(view);

        // Looked up in the freshly inflated view, which is the one now set as content.
        loading_layout = view.findViewById(R.id.loading_layout);

        //初始化签到view
        signDateView = view.findViewById(R.id.signDateView);
        signDateView.setOnSignCallBack(new OnSignCallBack() {
            @Override
            public void toSign() {
                goToSign();
            }

            @Override
            public void onChangeDate(String time) {
                // queryTime is updated before the fetch, so the request and the day count both use
                // the new month.
                queryTime = time;
                getNowSignRecord();
            }
        });

        //关闭
        signDateView.findViewById(R.id.close_sign_layout).setOnClickListener(view1 -> finish());

        //初始化默认数据
        initDefaultList();

        //获取当前月签到记录
        getNowSignRecord();
        // Runs alongside the records request; the two responses update separate parts of the view.
        getSignDayInfo();
    }

    /**
     * 初始化默认数据
     */
    private void initDefaultList() {
        // Builds one unsigned entry per day, so a 30-day month gives days 1 to 30 with empty
        // times. Passing false and true shows it as not checked in, current month.
        List<SignRecordStatusInfo> list = new ArrayList<>();
        int dayNum = DateUtil.getMonthAllDayNum(queryTime);
        for (int i = 1; i < dayNum + 1; i++) {
            SignRecordStatusInfo signRecordStatusInfo = new SignRecordStatusInfo();
            signRecordStatusInfo.days = i;
            signRecordStatusInfo.isSign = false;
            signRecordStatusInfo.time = "";
            list.add(signRecordStatusInfo);
        }
        signDateView.setSingRecords(list, false, true);
    }

    /**
     * 获取查询月份的签到记录
     */
    private void getNowSignRecord() {
        //显示进度条
        isShowLoading(true);

        // Compared at request time, so the value belongs to the month that was requested.
        isNowYm = queryTime.equals(DateUtil.getYearMonth());
        AppUtils.log("ccc", "获取签到记录： " + queryTime);
        new GetSignRecordListApi(queryTime,
                (code, msg, object, type) -> { //返回数据
                    //结束进度条
                    isShowLoading(false);
                    AppUtils.log("ccc", "获取到签到记录数据： " + code + "_" + msg + "\n" + mGson.toJson(object));

                    // A null result leaves the calendar as it was.
                    if (object == null) {
                        return;
                    }
                    if (object instanceof SignRecordInfo) {
                        SignRecordInfo bean = (SignRecordInfo) object;
                        //处理记录
                        if (bean.getRecords() != null) {
                            statusInfoList.clear();
                            List<SignRecordInfo.Record> records = bean.getRecords();
                            int dayNum = DateUtil.getMonthAllDayNum(queryTime);
                            //记录所有天数的状态
                            for (int i = 1; i < dayNum + 1; i++) {
                                SignRecordStatusInfo signRecordStatusInfo = new SignRecordStatusInfo();
                                signRecordStatusInfo.days = i;
                                signRecordStatusInfo.isSign = false;
                                signRecordStatusInfo.isToday = false;
                                // Zero-pads the day, so day 5 becomes queryTime + "-05", in the
                                // same form as nowYMD and the date part of each record.
                                String nowDateSign = queryTime + "-" + (i < 10 ? ("0" + i) : i);
                                if (nowYMD.equals(nowDateSign)) { //当前日期
                                    signRecordStatusInfo.isToday = true;
                                }
                                for (int j = 0; j < records.size(); j++) {
                                    // Only timestamps containing a space are used, and the date is
                                    // the text before the first space.
                                    if (records.get(j).getCreateTime().contains(" ")) {
                                        String recordYMD = records.get(j).getCreateTime().split(" ")[0];
                                        // This checks against today rather than day i, so it can
                                        // set isSign while the loop is on any day.
                                        if (recordYMD.equals(nowYMD)) { //记录当前日期有没有签到
                                            isSign = true;
                                        }
                                        // On a match the cell takes that record's full timestamp,
                                        // and break stops the search for this day at the first
                                        // match.
                                        if (recordYMD.startsWith(nowDateSign)) {
                                            signRecordStatusInfo.isSign = true;
                                            signRecordStatusInfo.time = records.get(j).getCreateTime();
                                            break;
                                        }
                                    }
                                }
                                statusInfoList.add(signRecordStatusInfo);
                            }
                            //刷新UI
                            signDateView.setSingRecords(statusInfoList, isSign, isNowYm);
                        } else {
                            // Missing records keep the previous calendar and show a toast.
                            AppUtils.toast("未获取到记录");
                            return;
                        }
                    }
                }).toServer();
    }

    /**
     * 加载中状态
     */
    private void isShowLoading(boolean isShow) {
        if (isShow) {
            loading_layout.setVisibility(View.VISIBLE);
        } else {
            loading_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 签到
     */
    private void goToSign() {
        //显示进度条
        isShowLoading(true);
        AppUtils.log("ccc", "去签到");
        // The server message is shown whatever the outcome, but the refreshes below run only when
        // code is 1.
        new ToSignApi((code, msg, object, type) -> { //返回数据
            String str = mGson.toJson(object);
            AppUtils.log("ccc", "签到结果： " + code + "_" + msg + "\n" + str);
            //结束进度条
            isShowLoading(false);
            AppUtils.toastLong(msg);

            if (code == 1) {
                //刷新记录
                getNowSignRecord();
                //刷新当前日期连续签到天数
                getSignDayInfo();
                //刷新用户积分
                MainActivity.instance.getPersonalCenterFragment().getUserIntegral();
                //完成签到任务
                IntegralTaskUtils.toCompleteTask(3);

                //签到权益通知
                if (str.contains("isCom")) {
                    //解析
                    SignResultInfo signResultInfo = mGson.fromJson(str, SignResultInfo.class);
                    if (!signResultInfo.isCom()) {
                        signDateView.showDrawJoinNotice(signResultInfo.getDays());
                        return;
                    }
                }
                signDateView.showGetIntegralNotice();
            }

        }).toServer();

    }

    /**
     * 获取连续签到信息
     */
    private void getSignDayInfo() {
        AppUtils.log("ccc", "获取连续签到天数");
        // Only code 1 with a SignDayInfo updates the streak text (days, next, whether inside the
        // activity period); anything else leaves it unchanged.
        new GetSignDayInfoApi((code, msg, object, type) -> { //返回数据
            AppUtils.log("ccc", "获取连续签到天数结果： " + code + "_" + msg + "\n" + mGson.toJson(object));
            if (code == 1) {
                if (object instanceof SignDayInfo) {
                    SignDayInfo signDayInfo = (SignDayInfo) object;
                    signDateView.setSignNotice(signDayInfo.getDays(), signDayInfo.getNext(), signDayInfo.isInActivityTime());
                }
            }
        }).toServer();
    }

}
