/*
 * Shows door devices in a RecyclerView. A device id of 0 marks a blank slot, and other rows show a
 * name, a door-type icon and a Bluetooth marker. Callers fill the list through getDoorList. Each
 * bind reattaches a click listener that reports the holder's current adapter position to the
 * optional listener.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.models.GJDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DoorAdapter extends RecyclerView.Adapter<DoorAdapter.DoorHolder> {
    private List<GJDeviceInfo> doorList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * Returns the live backing list; callers change it directly and have to notify the adapter
     * themselves.
     */
    public List<GJDeviceInfo> getDoorList() {
        return doorList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public DoorHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_door, viewGroup, false);
        return new DoorHolder(root);
    }

    @Override
    public void onBindViewHolder(final DoorHolder doorHolder, int i) {
        GJDeviceInfo item = doorList.get(i);
        // INVISIBLE keeps the row's space, so a zero-id entry holds its place in the layout; the
        // method returns before the click listener or the texts are set.
        if(item.getDeviceId() == 0) {
            doorHolder.root.setVisibility(View.INVISIBLE);
            return;
        }
        doorHolder.root.setVisibility(View.VISIBLE);
        doorHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is read at tap time rather than captured from i, so it stays
                    // correct after rows move; it can be NO_POSITION while the row is being
                    // removed.
                    onItemClickListener.onItemClick(view, doorHolder.getAdapterPosition());
                }
            }
        });
        // Big type 3 shows the Bluetooth tip and image; every other type hides the tip and uses
        // the plain door icon.
        if (item.getBigType() == 3) {// 是否是蓝牙设备
            doorHolder.bluetoothTip.setVisibility(View.VISIBLE);
            doorHolder.bluetoothImage.setImageResource(R.mipmap.item_bluetooth_image);
        } else {
            doorHolder.bluetoothTip.setVisibility(View.GONE);
            doorHolder.bluetoothImage.setImageResource(R.mipmap.item_door_icon);
        }
        // Dtype "1" picks the unit door icon; any other value picks the community door icon.
        doorHolder.type.setImageResource(item.getDtype().equals("1") ?
                R.mipmap.item_door_unit : R.mipmap.item_door_community);
        doorHolder.name.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return doorList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class DoorHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView type;
        TextView name;
        TextView bluetoothTip;
        ImageView bluetoothImage;

        DoorHolder(View root) {
            super(root);
            this.root = root;
            this.type = root.findViewById(R.id.door_type);
            this.name = root.findViewById(R.id.door_name);
            this.bluetoothTip = root.findViewById(R.id.item_door_bluetooth_tip);
            this.bluetoothImage = root.findViewById(R.id.item_door_bluetooth_image);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
