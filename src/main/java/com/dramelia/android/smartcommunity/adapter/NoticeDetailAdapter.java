/*
 * Binds a list of notices to a RecyclerView, with one card per notice showing its title, content
 * and time, and passes row taps to an optional listener. The list comes in through the constructor
 * and can be swapped with setData, which redraws every row.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.NoticeInfo;

import java.util.List;

/**
 * 通知消息详情适配器
 */
public class NoticeDetailAdapter extends RecyclerView.Adapter<NoticeDetailAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Read directly on every count and bind, so it must not be null.
     */
    private List<NoticeInfo> mList;
    /**
     * Optional; taps do nothing while it is unset.
     */
    private OnItemListener mOnItemListener;

    public NoticeDetailAdapter(Context context, List<NoticeInfo> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        mOnItemListener = onItemListener;
    }

    /**
     * Empties the old list in place before adopting the new one, so anyone else holding the old
     * list sees it cleared. The same list given again is kept.
     */
    public void setData(List<NoticeInfo> mList) {
        if (this.mList != mList) {
            this.mList.clear();
        }
        this.mList = mList;
        this.notifyDataSetChanged();
    }

    // 创建子项的个数
    @Override
    public int getItemCount() {
        return mList.size();
    }

    // 创建View对象
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the item layout's own
        // layout params and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_notice_detail, parent, false);
        return new ViewHolder(view);
    }

    // 用于View的绑定
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        displayView(holder, position);
    }

    // 处理View的关联和交互
    private void displayView(ViewHolder holder, final int position) {
        // 标题
        holder.mNoticeTitleTv.setText(mList.get(position).getTitle());
        // 内容
        holder.mNoticeContentTv.setText(mList.get(position).getContent());
        // 时间
        holder.mNoticeTimeTv.setText(mList.get(position).getSpendTime());

        // A new listener replaces the old one on each bind, and it reports the position captured
        // when that bind happened.
        holder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemListener != null)
                    mOnItemListener.onItemListener(view, position);
            }
        });
    }

    /**
     * Receives the tapped row view and its position in the list.
     */
    public interface OnItemListener {
        void onItemListener(View view, int position);
    }

    // 获取数据Id
    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when rows shift.
        return position;
    }

    // 每个子项的类，继承自RecyclerView.ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItemView;
        TextView mNoticeTitleTv;
        TextView mNoticeTimeTv, mNoticeContentTv;

        /**
         * Looks up each view once per holder, so binding only has to set text.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView.findViewById(R.id.item_notice_detail_view);
            mNoticeTimeTv = itemView.findViewById(R.id.item_notice_detail_time_tv);
            mNoticeTitleTv = itemView.findViewById(R.id.item_notice_detail_title_tv);
            mNoticeContentTv = itemView.findViewById(R.id.item_notice_detail_content_tv);
        }
    }
}
