/*
 * Lists houses for the door-password screen, with one card per house showing the community name,
 * card number, number and validity date. Each bind parses the house's validity date and today's
 * date with the same day-only pattern, so both fall at midnight and compare by calendar day. A
 * date before today is replaced by a red 已过期 label. Taps go with the row position to an optional
 * listener, and setData swaps the whole list and redraws it.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.CurrentHouseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 开门密码房屋适配器
 */
public class OpenDoorManagerHouseAdapter extends RecyclerView.Adapter<OpenDoorManagerHouseAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Read directly on every count and bind, so it must not be null.
     */
    private List<CurrentHouseInfo> mList;
    /**
     * Optional; taps do nothing while it is unset.
     */
    private OnItemClickListener mOnItemClickListener;

    public OpenDoorManagerHouseAdapter(Context context, List<CurrentHouseInfo> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Empties the previous list in place, then adopts the new reference without copying. The same
     * list given again is kept.
     */
    public void setData(List<CurrentHouseInfo> mList) {
        if (this.mList != mList) {
            this.mList.clear();
        }
        this.mList = mList;
        this.notifyDataSetChanged();
    }

    //创建子项的个数
    @Override
    public int getItemCount() {
        return mList.size();
    }

    //创建View对象
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_current_house, parent, false);
        return new ViewHolder(view);
    }

    //用于View的绑定
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        displayView(holder, position);
    }

    //处理View的关联和交互
    private void displayView(ViewHolder holder, final int position) {
        //房屋名称
        holder.houseName.setText(mList.get(position).getCmutyName());
        //房卡编号
        holder.cardNumber.setText(mList.get(position).getCardNo());
        //编号
        holder.houseNumber.setText(mList.get(position).getStrict());
        //有效期
        Date validDate = stringToDate(mList.get(position).getUsedTime(), "yyyy-MM-dd");
        // Today is formatted and then parsed back to drop the time of day. Compared with the
        // current time instead, a validity date of today would parse to midnight, fall earlier,
        // and show as expired.
        Date today = stringToDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "yyyy-MM-dd");
        // Only a date before today counts as expired. A validity date equal to today still shows
        // the date itself, in the normal color, as does a date that does not parse.
        if (validDate != null && validDate.getTime() < today.getTime()) {
            holder.termValidity.setText("已过期");
            holder.termValidity.setTextColor(mContext.getResources().getColor(R.color.color_ffeb5b58));
        } else {
            holder.termValidity.setText(mList.get(position).getUsedTime());
            // Every bind sets both text and color, so a recycled card never keeps the red expired
            // look.
            holder.termValidity.setTextColor(mContext.getResources().getColor(R.color.color_ff2e365a));

        }
        // The listener reports the position captured at this bind and is replaced on each bind.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //获取数据Id
    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when rows shift.
        return position;
    }

    //每个子项的类，继承自RecyclerView.ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView houseName;
        TextView houseNumber, cardNumber, termValidity;

        public ViewHolder(View itemView) {
            super(itemView);

            houseName = itemView.findViewById(R.id.item_current_house_name_tv);
            houseNumber = itemView.findViewById(R.id.item_current_house_number_tv);
            cardNumber = itemView.findViewById(R.id.item_current_card_number_tv);
            termValidity = itemView.findViewById(R.id.item_current_term_validity_tv);
        }
    }

    /**
     * Text that does not match the pattern prints a stack trace and returns null. A new formatter
     * is made per call because SimpleDateFormat is not thread-safe, so none is shared.
     */
    private Date stringToDate(String strTime, String formatType) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
