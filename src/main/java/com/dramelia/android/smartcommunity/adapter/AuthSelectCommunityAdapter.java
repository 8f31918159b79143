/*
 * Shows a fixed list of communities to choose from and reports row taps to one optional listener.
 * The constructor copies the caller's list into the adapter's own list. onCreateViewHolder
 * inflates each row, onBindViewHolder fills it from that copy, and the holder forwards clicks.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.AuthCommunityInfo;

import java.util.ArrayList;
import java.util.List;

public class AuthSelectCommunityAdapter extends
        RecyclerView.Adapter<AuthSelectCommunityAdapter.CommunityHolder> {
    /**
     * This is the adapter's own copy, so later changes to the caller's list are not seen here, and
     * no method replaces it.
     */
    private List<AuthCommunityInfo> communityList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public AuthSelectCommunityAdapter(List<AuthCommunityInfo> communityList) {
        this.communityList.addAll(communityList);
    }

    @Override
    public CommunityHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_auth_community, viewGroup, false);
        return new CommunityHolder(root);
    }

    @Override
    public void onBindViewHolder(CommunityHolder communityHolder, int i) {
        AuthCommunityInfo authCommunityInfo = this.communityList.get(i);
        // City name and community name are joined with no separator, so city "A" and name "B" give
        // "AB".
        communityHolder.community.setText(
                authCommunityInfo.getCityName() + authCommunityInfo.getName());
        communityHolder.building.setText(authCommunityInfo.getStrict());
    }

    @Override
    public int getItemCount() {
        return communityList.size();
    }

    class CommunityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView community;
        TextView building;

        CommunityHolder(View root) {
            super(root);
            this.community = root.findViewById(R.id.community);
            this.building = root.findViewById(R.id.building);
            // The holder itself is the row's click handler, so each row gets one handler for its
            // whole lifetime.
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter's listener is read at tap time, so a listener set after rows exist still
            // receives taps; with none set, taps are dropped.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
