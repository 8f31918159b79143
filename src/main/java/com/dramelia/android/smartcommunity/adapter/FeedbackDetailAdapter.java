/*
 * Shows a complaint's feedback entries in a RecyclerView: content, time, and the reply or a
 * waiting notice. It binds rows from the caller's list, which setData can replace, and passes row
 * clicks to one listener.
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
import com.dramelia.android.smartcommunity.server.models.ComplintFeedback;

import java.util.List;

/**
 * 投诉反馈详情
 **/
public class FeedbackDetailAdapter extends RecyclerView.Adapter<FeedbackDetailAdapter.ViewHolder> {

    private Context mContext;
    /**
     * This is the caller's list instance. Later changes the caller makes show after a notify.
     */
    private List<ComplintFeedback> mList;
    private OnItemListener mOnItemListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItemView;
        TextView mfeedbackTimeTv;
        TextView mfeedbackContentTv;
        TextView mReplyContentTv;

        public ViewHolder(View view) {
            super(view);
            mItemView = (LinearLayout) view.findViewById(R.id.item_feedback_detail_view);
            mfeedbackTimeTv = (TextView) view.findViewById(R.id.item_feedback_detail_time_tv);
            mfeedbackContentTv = (TextView) view.findViewById(R.id.item_feedback_detail_content_tv);
            mReplyContentTv = (TextView) view.findViewById(R.id.item_feedback_reply_content_tv);
        }
    }

    public interface OnItemListener {
        public void onItemListener(View v, int position);
    }

    public void setOnItemListener(OnItemListener mOnItemListener) {
        this.mOnItemListener = mOnItemListener;
    }

    public FeedbackDetailAdapter(Context context, List<ComplintFeedback> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Clears the list held until now, which belongs to the caller, before adopting the new one.
     * The same list given again is kept.
     */
    public void setData(List<ComplintFeedback> list) {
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_detail, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        displayView(viewHolder, position);
    }

    /**
     * Ids are positions, not record keys.
     */
    public long getItemId(int position) {
        return position;
    }

    private void displayView(ViewHolder holder, final int position) {
        holder.mfeedbackContentTv.setText(mList.get(position).getContent());
        holder.mfeedbackTimeTv.setText(mList.get(position).getSpendTime());
        // An empty or null result means no reply yet, so a fixed processing-in-progress message is
        // shown instead.
        if (TextUtils.isEmpty(mList.get(position).getFeedBackResult())) {
            holder.mReplyContentTv.setText("您的反馈正在处理中，请耐心等待。");
        } else {
            holder.mReplyContentTv.setText(mList.get(position).getFeedBackResult());
        }
        // The anonymous listener captures the position at bind time. Nothing happens when no
        // listener is set.
        holder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemListener != null) {
                    mOnItemListener.onItemListener(view, position);
                }
            }
        });
    }

}
