/*
 * Lists draw or lucky-bag messages in a RecyclerView, with title, content, time, a red unread mark
 * and an optional cover image. The adapter holds the list the caller passes in and reads it on
 * every bind. setData replaces that list. Row clicks go to one OnItemListener the caller sets.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.DrawRecordListInfo;

import java.util.List;

public class DrawMsgListAdapter extends RecyclerView.Adapter<DrawMsgListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * This is the caller's own list instance, so changes the caller makes show up after the next
     * notify.
     */
    private List<DrawRecordListInfo.Records> mList;
    private OnItemListener mOnItemListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItemView;
        TextView mNoticeTitleTv;
        TextView mNoticeContentTv;
        TextView mNoticeTimeTv;
        ImageView coverImg;
        ImageView redImg;

        public ViewHolder(View view) {
            super(view);
            redImg = view.findViewById(R.id.red_img);
            coverImg = (ImageView) view.findViewById(R.id.item_notice_img);
            mItemView = (LinearLayout) view.findViewById(R.id.item_notice_detail_view);
            mNoticeTimeTv = (TextView) view.findViewById(R.id.item_notice_detail_time_tv);
            mNoticeTitleTv = (TextView) view.findViewById(R.id.item_notice_detail_title_tv);
            mNoticeContentTv = (TextView) view.findViewById(R.id.item_notice_detail_content_tv);
        }
    }

    /**
     * Returns the live list, not a copy, so callers can look up the record behind a clicked
     * position.
     */
    public List<DrawRecordListInfo.Records> getmList() {
        return mList;
    }

    public interface OnItemListener {
        public void onItemListener(View v, int position);
    }

    public void setOnItemListener(OnItemListener mOnItemListener) {
        this.mOnItemListener = mOnItemListener;
    }

    public DrawMsgListAdapter(Context context, List<DrawRecordListInfo.Records> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setData(List<DrawRecordListInfo.Records> list) {
        // Empties the list held until now, which is the caller's own instance, then adopts the new
        // list as is. The same list given again is kept.
        if (mList != list) {
            mList.clear();
        }
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_draw_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        displayView(viewHolder, position);
    }

    /**
     * Ids are simply positions. They are not tied to records.
     */
    public long getItemId(int position) {
        return position;
    }

    private void displayView(ViewHolder holder, final int position) {
        holder.mNoticeTitleTv.setText(mList.get(position).getTitle());
        holder.mNoticeContentTv.setText(mList.get(position).getContent());
        holder.mNoticeTimeTv.setText(mList.get(position).getCreateTime());
        // The lambda captures the position from bind time. If rows are inserted or removed without
        // a rebind, a click reports that old index. A null listener makes clicks do nothing.
        holder.mItemView.setOnClickListener(view -> {
            if (mOnItemListener != null) {
                mOnItemListener.onItemListener(view, position);
            }
        });
        // Status 0 shows the red mark; any other status hides it.
        if (mList.get(position).getStatus() == 0) {
            holder.redImg.setVisibility(View.VISIBLE);
        } else {
            holder.redImg.setVisibility(View.GONE);
        }
        String url = mList.get(position).getCoverUrl();
        // A cover is loaded only for a non-empty URL beginning with "http", which also matches
        // "https". Other values hide the image so a reused row does not keep an old cover.
        if ((!TextUtils.isEmpty(url))&&url.startsWith("http")){
            Glide.with(mContext).load(mList.get(position).getCoverUrl()).into(holder.coverImg);
            holder.coverImg.setVisibility(View.VISIBLE);
        } else {
            holder.coverImg.setVisibility(View.GONE);
        }
    }

}
