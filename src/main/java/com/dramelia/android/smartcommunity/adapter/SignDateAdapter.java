/*
 * Fills a calendar grid of sign-in days, with one cell per SignRecordStatusInfo. Each cell shows
 * the day number over a signed background, a today background or neither. setNewDatas replaces the
 * whole list and redraws the grid.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.callback.OnSignCallBack;
import com.dramelia.android.smartcommunity.server.models.SignRecordStatusInfo;

import java.util.ArrayList;
import java.util.List;

public class SignDateAdapter extends BaseAdapter {

    /**
     * Starts empty, so the grid draws no cells before setNewDatas is called.
     */
    private List<SignRecordStatusInfo> datas = new ArrayList<SignRecordStatusInfo>();
    private Context context;

    /**
     * Takes the given list by reference, without copying it, and redraws at once.
     */
    public void setNewDatas(List<SignRecordStatusInfo> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public SignDateAdapter(Context context) {

        this.context = context;
    }

    @Override

    public int getCount() {
        return datas.size();
    }


    @Override

    public Object getItem(int position) {

        return datas.get(position);

    }


    @Override

    public long getItemId(int position) {

        return position;

    }


    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The holder is made once per inflated cell and kept in its tag, yet the views below are
        // still looked up on every bind.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_sign_date, null);

            holder = new ViewHolder();
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        holder.tv = (TextView) convertView.findViewById(R.id.tvWeek);
        holder.rlItem = (FrameLayout) convertView.findViewById(R.id.rlItem);


        holder.ivStatus = convertView.findViewById(R.id.signed_bg);
        holder.ivIsToday = convertView.findViewById(R.id.is_today_bg);

        // A day of 0 draws an empty cell with both backgrounds hidden. Only the text is cleared,
        // so the text color stays as the recycled cell last had it.
        if (datas.get(position).days == 0) {
            holder.tv.setText("");
            holder.ivStatus.setVisibility(View.GONE);
            holder.ivIsToday.setVisibility(View.GONE);

        } else {
            holder.tv.setText(datas.get(position).days + "");

            // Signed comes first: a day that is both signed and today shows only the signed
            // background, in white text.
            if (datas.get(position).isSign) {
                holder.tv.setTextColor(Color.parseColor("#ffffff"));
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivIsToday.setVisibility(View.GONE);
            } else {
                holder.tv.setTextColor(Color.parseColor("#000000"));
                holder.ivStatus.setVisibility(View.GONE);
                // An unsigned day shows the today marker only when isToday is set, and black text
                // either way.
                if (datas.get(position).isToday) {
                    holder.ivIsToday.setVisibility(View.VISIBLE);
                } else {
                    holder.ivIsToday.setVisibility(View.GONE);
                }
            }
        }


        return convertView;

    }

    class ViewHolder {

        TextView tv;

        View ivIsToday, ivStatus;

        FrameLayout rlItem;
    }


    private OnSignCallBack onSignCallBack;

    public void setOnSignCallBack(OnSignCallBack onSignCallBack) {
        this.onSignCallBack = onSignCallBack;
    }

}
