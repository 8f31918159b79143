/*
 * Lists call records as rows showing the creation time, the community name plus the getStrict
 * text, the call outcome and a shortened send time. The adapter holds the caller's list by
 * reference until setData swaps it. onBindViewHolder hands each row to displayView, which reads
 * the record at that position.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.CallOutListInfo;

import java.util.List;

public class CallRecordAdapter extends RecyclerView.Adapter<CallRecordAdapter.ViewHolder> {
    private Context mContext;
    private List<CallOutListInfo> mList;

    public CallRecordAdapter(Context mContext, List<CallOutListInfo> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Clears the old list before replacing the reference, so the list passed to the constructor
     * ends up empty. The same list given again is kept.
     */
    public void setData(List<CallOutListInfo> list) {
        if (mList != list) {
            mList.clear();
        }
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it changes whenever rows shift.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's, and uses the parent
        // only for layout params without attaching to it.
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_call_record, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        displayView(holder, position);
    }

    private void displayView(ViewHolder holder, final int position) {
        holder.mRecordTime.setText(mList.get(position).getCreateTime());
        // Community name and the getStrict value are joined with no separator.
        holder.mOpenDoorContentTv.setText(mList.get(position).getCmutyName() + mList.get(position).getStrict());
        String content;
        // Status 0 shows call timed out, 1 shows door opened and 2 shows rejected; any other
        // value, including negatives, falls through to ignored.
        if (mList.get(position).getStatus() == 0) {
            content = "呼叫超时";
        } else if (mList.get(position).getStatus() == 1) {
            content = "开门成功";
        } else if (mList.get(position).getStatus() == 2) {
            content = "已拒绝";
        } else {
            content = "已忽略";
        }
        holder.mOpenDoorType.setText(content);
        String time = mList.get(position).getSendTime();
        if (!TextUtils.isEmpty(time)) {
            // Drops the first five characters, so a 12-character string keeps its last 7; null and
            // empty both become an empty label.
            time = time.substring(5, time.length());
        } else {
            time = "";
        }
        holder.mOpenDoorTime.setText(time);
    }

    /**
     * Caches the four text views once per inflated row, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mRecordTime;
        TextView mOpenDoorContentTv;
        TextView mOpenDoorTime;
        TextView mOpenDoorType;

        public ViewHolder(View root) {
            super(root);
            mRecordTime = (TextView) root.findViewById(R.id.item_call_record_time_tv);
            mOpenDoorContentTv = (TextView) root.findViewById(R.id.item_call_record_content_tv);
            mOpenDoorTime = (TextView) root.findViewById(R.id.item_call_record_open_door_time_tv);
            mOpenDoorType = (TextView) root.findViewById(R.id.item_call_record_open_door_type_tv);
        }
    }
}
