/*
 * Lists lucky-bag draws that were won, in a RecyclerView, one row per record of the list the
 * caller passes in. Each row shows the record's creation time as given, the prize and rule names,
 * and fixed texts for the status, remark and count. setData replaces the list. A single
 * OnItemListener receives row clicks with the bound position. The formatters built in the
 * constructor use a fixed GMT+8 zone.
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
import com.dramelia.android.smartcommunity.server.models.DrawOverInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DrawRecordOverInfoAdapter extends RecyclerView.Adapter<DrawRecordOverInfoAdapter.ViewHolder> {

    private Context mContext;
    /**
     * This is the caller's list instance, returned live by getList.
     */
    private List<DrawOverInfo.Record> mList;
    private Calendar calendar;
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdf2;
    private DrawRecordOverInfoAdapter.OnItemListener mOnItemListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        LinearLayout draw_info_layout;
        TextView startTime;
        TextView draw_status;
        TextView remark;
        TextView draw_level;
        TextView draw_name;
        TextView draw_num;

        public ViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            draw_info_layout = (LinearLayout) view.findViewById(R.id.draw_info_layout);
            startTime = (TextView) view.findViewById(R.id.start_time);
            draw_status = (TextView) view.findViewById(R.id.draw_status);
            remark = (TextView) view.findViewById(R.id.remark);
            draw_level = (TextView) view.findViewById(R.id.draw_level);
            draw_name = (TextView) view.findViewById(R.id.draw_name);
            draw_num = (TextView) view.findViewById(R.id.draw_num);
        }
    }

    public List<DrawOverInfo.Record> getList() {
        return mList;
    }

    public interface OnItemListener {
        public void onItemListener(View v, int position);
    }

    public void setOnItemClickListener(DrawRecordOverInfoAdapter.OnItemListener mOnItemListener) {
        this.mOnItemListener = mOnItemListener;
    }

    public DrawRecordOverInfoAdapter(Context context, List<DrawOverInfo.Record> list) {
        this.mContext = context;
        this.mList = list;
        calendar = Calendar.getInstance();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    }

    /**
     * The old list is cleared before the new one is adopted. Passing the list already held
     * therefore leaves the adapter empty.
     */
    public void setData(List<DrawOverInfo.Record> list) {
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_draw_over_record_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        displayView(viewHolder, position);
    }

    /**
     * Ids equal positions, so they change when rows move.
     */
    public long getItemId(int position) {
        return position;
    }

    private void displayView(ViewHolder holder, final int position) {

        DrawOverInfo.Record model = mList.get(position);
        // The creation time is shown exactly as the server string. No parsing or shift is done
        // here, unlike in the not-started list.
        holder.startTime.setText(model.getCreateTime());

        // A null or empty prize name becomes "", so setText always gets a string and a reused row
        // does not keep an old name.
        String name = TextUtils.isEmpty(model.getLuckRuleProductName()) ? "" : model.getLuckRuleProductName();
        holder.draw_name.setText(name);

        name = TextUtils.isEmpty(model.getLuckRuleName()) ? "" : model.getLuckRuleName();
        holder.draw_level.setText(name);

        // Every row shown here counts as won, so the status, remark and count of one are fixed,
        // whatever the record holds.
        holder.remark.setText("恭喜您，您已抽中福袋！点击查看详情并提交收件信息！");

        holder.draw_status.setText("已抽中福袋");

        holder.draw_num.setText("1");

        // The lambda captures the bind-time position. A null listener makes clicks do nothing.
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
