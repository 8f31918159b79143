/*
 * Feeds a list-style view with community names and highlights the one matching the current
 * community held by CommunityManager. Rows are recycled through a ViewHolder stored as the convert
 * view's tag. The list changes only through the live reference that getList returns.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.dramelia.android.smartcommunity.utils.CommunityManager;

import java.util.ArrayList;
import java.util.List;

public class CommunityAdapter extends BaseAdapter {

    private List<MinCmuty> list = new ArrayList<>();

    /**
     * Returns the backing list itself; changes made through it appear after notifyDataSetChanged.
     */
    public List<MinCmuty> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_community, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag that was set when the row was
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        MinCmuty item = list.get(position);
        // The current community is looked up on every bind, so after it changes, a
        // notifyDataSetChanged moves the highlight.
        long currentCmutyId = CommunityManager.getInstance().getCurrentCmuty().getCmutyId();
        holder.text.setText(item.getName());
        // Both branches set the text color, the selected state and the icon, so a recycled row
        // never keeps the previous row's highlight.
        if (currentCmutyId == item.getCmutyId()) {
            holder.text.setTextColor(parent.getResources().getColor(R.color.main_community_text_selected));
            holder.container.setSelected(true);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.text.setTextColor(parent.getResources().getColor(R.color.main_community_text_normal));
            holder.container.setSelected(false);
            holder.selectedIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's container, label and check icon, so getView avoids repeated findViewById
     * calls.
     */
    private class ViewHolder {
        private View container;
        private TextView text;
        private View selectedIcon;

        public ViewHolder(View convertView) {
            this.container = convertView.findViewById(R.id.container);
            this.text = (TextView) convertView.findViewById(R.id.text);
            this.selectedIcon = convertView.findViewById(R.id.selected_icon);
        }
    }

}
