/*
 * Shows coupon records as cards with a title, an expiry line, a status button, an optional product
 * image and a source type, and passes taps to one listener. displayView builds each card from the
 * record at its position in this order: text, then a status label chosen from the used flag and
 * the status, then a left margin and image taken from the linked product, then click handlers that
 * route to the listener. setData replaces the list. The listener is expected to be set before any
 * card is tapped.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.CouponsListInfo;
import com.dramelia.android.smartcommunity.utils.DeviceUtil;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
    private Context mContext;
    private List<CouponsListInfo.Records> mList;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public CouponAdapter(Context mContext, List<CouponsListInfo.Records> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Clears the old list before swapping in the new one, so the list given to the constructor is
     * emptied. The same list given again is kept.
     */
    public void setData(List<CouponsListInfo.Records> mList) {
        if (this.mList != mList) {
            this.mList.clear();
        }
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_view, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        displayView(holder, position);
    }

    private void displayView(ViewHolder holder, final int position) {
        final CouponsListInfo.Records info = mList.get(position);
        // The title is first set from aname; a linked product's name overrides it further down.
        holder.content.setText(info.getAname());
        String time = info.getValidEndTime();
        // A null or empty expiry becomes an empty string, and every "T" is replaced by a space, so
        // "xTy" becomes "x y"; an empty result reads as valid long-term.
        if (TextUtils.isEmpty(time)) {
            time = "";
        }
        if (time.contains("T")) {
            time = time.replace("T", " ");
        }
        String timeStr = TextUtils.isEmpty(time) ? "长期有效" : time;
        holder.timeTv.setText(String.format("有效期至：%s", timeStr));
        // The used flag takes priority over status, so a used coupon shows used with the
        // expired-style background whatever its status. Otherwise status "1" shows expired, and
        // anything else, including null, shows the redemption-code label.
        if (info.getUsed()) {
            holder.couponSeeTv.setText("已使用");
            holder.couponSeeTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_yellow_over_time_coupon));
        } else {
            if (!TextUtils.isEmpty(info.getStatus()) && info.getStatus().equals("1")) {
                holder.couponSeeTv.setText("已失效");
                holder.couponSeeTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_yellow_over_time_coupon));
            } else {
                holder.couponSeeTv.setText("核销码");
                holder.couponSeeTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_yellow_coupon));
            }
        }
        // The info block's left margin follows the image: 20dp when a product picture is shown,
        // and 40dp when there is no product or no picture URL.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.info_layout.getLayoutParams();
        if (info.getPeopleProduct() != null) {
            holder.content.setText(info.getPeopleProduct().getName());
            if (!TextUtils.isEmpty(info.getPeopleProduct().getPicUrl())) {
                params.leftMargin = DeviceUtil.dp2px(20);
                Glide.with(mContext).load(info.getPeopleProduct().getPicUrl()).into(holder.couponIv);
                holder.couponIv.setVisibility(View.VISIBLE);
            } else {
                params.leftMargin = DeviceUtil.dp2px(40);
                holder.couponIv.setVisibility(View.GONE);
            }
        } else {
            params.leftMargin = DeviceUtil.dp2px(40);
            holder.couponIv.setVisibility(View.GONE);
        }
        holder.info_layout.setLayoutParams(params);
        // Type "1" means claimed lucky bag, "2" means points exchange and "0" means door-opening
        // activity; an empty or any other value keeps "--".
        String type = "--";
        if(!TextUtils.isEmpty(info.getType())) {
            switch (info.getType()) {
                case "1":
                    type = "领取福袋";
                    break;
                case "2":
                    type = "积分兑换";
                    break;
                case "0":
                    type = "开门活动";
                    break;

            }
        }
        holder.c_type.setText(type);
        // Handlers are reattached on every bind and capture this bind's position and record.
        holder.couponView.setOnClickListener(view -> {
            mOnItemClickListener.onItemClick(view, position);
        });
        // Only an unused, non-expired coupon reaches the listener from this button; used and
        // expired coupons just show a toast with the matching label.
        holder.couponSeeTv.setOnClickListener(view -> {
            if (info.getUsed()) {
                Toast.makeText(mContext, "已使用", Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(info.getStatus()) && info.getStatus().equals("1")) {
                    Toast.makeText(mContext, "已失效", Toast.LENGTH_SHORT).show();
                } else {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        });

    }

    /**
     * Caches the card's views. info_layout is the LinearLayout whose margin displayView adjusts;
     * its layout params are cast to RelativeLayout.LayoutParams, so its parent in the layout must
     * be a RelativeLayout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView timeTv, c_type;
        CardView couponView;
        TextView couponSeeTv;
        ImageView couponIv;
        LinearLayout info_layout;

        public ViewHolder(View root) {
            super(root);
            content = (TextView) root.findViewById(R.id.item_coupon_content_tv);
            couponView = (CardView) root.findViewById(R.id.item_coupon_view);
            couponSeeTv = (TextView) root.findViewById(R.id.item_coupon_see_tv);
            couponIv = (ImageView) root.findViewById(R.id.item_coupon_iv);
            timeTv = (TextView) root.findViewById(R.id.item_coupon_time_tv);
            info_layout = (LinearLayout) root.findViewById(R.id.info_layout);
            c_type = (TextView) root.findViewById(R.id.c_type);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
