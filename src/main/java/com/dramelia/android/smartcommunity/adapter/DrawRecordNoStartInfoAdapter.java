/*
 * Lists lucky-bag draw entries that have not started, in a RecyclerView. Each row shows the
 * entry's creation time, its rule days, a start date one day after creation, and a remark chosen
 * from the status and luck id. The Calendar and both formatters are built once, in a fixed GMT+8
 * zone, and reused for every bind. setData swaps the list, and a single OnItemListener receives
 * row clicks.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.DrawRecordNoStartInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DrawRecordNoStartInfoAdapter extends RecyclerView.Adapter<DrawRecordNoStartInfoAdapter.ViewHolder> {

    private Context mContext;
    private List<DrawRecordNoStartInfo.Record> mList;
    /**
     * Shared scratch calendar. Each bind resets it with setTime before adding a day, so nothing
     * carries over between rows.
     */
    private Calendar calendar;
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdf2;
    private DrawRecordNoStartInfoAdapter.OnItemListener mOnItemListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTime;
        TextView startTime;
        TextView dayNum;
        TextView remark;
        LinearLayout itemLayout;

        public ViewHolder(View view) {
            super(view);
            startTime = (TextView) view.findViewById(R.id.start_time);
            titleTime = (TextView) view.findViewById(R.id.item_notice_detail_time_tv);
            dayNum = (TextView) view.findViewById(R.id.day_num);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            remark = (TextView) view.findViewById(R.id.remark);
        }
    }

    public List<DrawRecordNoStartInfo.Record> getList() {
        return mList;
    }

    public interface OnItemListener {
        public void onItemListener(View v, int position);
    }

    public void setOnItemClickListener(DrawRecordNoStartInfoAdapter.OnItemListener mOnItemListener) {
        this.mOnItemListener = mOnItemListener;
    }

    public DrawRecordNoStartInfoAdapter(Context context, List<DrawRecordNoStartInfo.Record> list) {
        this.mContext = context;
        this.mList = list;
        calendar = Calendar.getInstance();
        // The parsing and formatting both use GMT+8, so the extra day is counted in that zone
        // whatever the device time zone is.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    }

    /**
     * clear runs before the reassignment, so the old list is emptied for its owner. Passing the
     * list already held leaves the adapter with an empty list.
     */
    public void setData(List<DrawRecordNoStartInfo.Record> list) {
        mList.clear();
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_draw_record_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        displayView(viewHolder, position);
    }

    public long getItemId(int position) {
        return position;
    }

    private void displayView(ViewHolder holder, final int position) {
        holder.titleTime.setText(mList.get(position).getCreateTime());
        holder.dayNum.setText(mList.get(position).getRuleDays());


        try {

            //日期加一天
            calendar.setTime(sdf.parse(mList.get(position).getCreateTime()));
            // DAY_OF_MONTH rolls across month and year ends. A creation time on the last day of a
            // month gives the first day of the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            //转为格式化日期
            String  date = sdf2.format(calendar.getTime());

            holder.startTime.setText(date);

            // A non-empty status other than "1" counts as finished. An empty luck id then means a
            // points reward; any luck id means a lucky bag was won. Empty, null or "1" shows the
            // not-started text.
            if (!TextUtils.isEmpty(mList.get(position).getStatus()) && !mList.get(position).getStatus().equals("1")) {
                if (TextUtils.isEmpty(mList.get(position).getLuckyId())){
                    holder.remark.setText("您已获得积分奖励，请在 积分商城 - 积分记录 中查看！");
                } else {
                    holder.remark.setText("恭喜您，您已抽中福袋，请在\"已抽中\"列表中查看!");
                }
            } else {
                holder.remark.setText("未开始");
            }
        } catch (ParseException p) {
            p.printStackTrace();
        }

        // The click reports the position captured at bind time.
        holder.itemLayout.setOnClickListener(view -> {
            if (mOnItemListener != null) {
                mOnItemListener.onItemListener(view, position);
            }
        });
    }

    //日期转换（字符串--Date对象）
    private Date stringToDate(String string, String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);

        Date date = null;
        try {
            date = format.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


}
