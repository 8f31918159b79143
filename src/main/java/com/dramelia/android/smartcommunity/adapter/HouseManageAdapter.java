/*
 * Lists the current user's houses in the current community. Each row has a person count, the house
 * name, the days of door access left, and a button that opens AddAssociatedUserActivity for that
 * house. The rows live in the list kept by HouseUserManager, so the adapter and that manager share
 * one list. onRefresh clears that list and refills it from GetCmuttyOwnerHouseList, and the
 * adapter itself is the click handler for every row's add button.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.GetCmuttyOwnerHouseList;
import com.dramelia.android.smartcommunity.server.models.OwnerHouse;
import com.dramelia.android.smartcommunity.ui.AddAssociatedUserActivity;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.HouseUserManager;
import com.solvirio.adapter.LLBaseAdapter;
import com.solvirio.server.HttpCallbackV2;
import com.solvirio.tools.ToolsDate;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HouseManageAdapter extends LLBaseAdapter implements View.OnClickListener {


    /**
     * Same instance as HouseUserManager.getHouseList(). Clearing or filling it here changes what
     * the manager returns.
     */
    private   List<OwnerHouse> houseList;

    public HouseManageAdapter() {
        houseList = HouseUserManager.getHouseList();
        // Creating the adapter empties the shared list, so rows only appear after onRefresh gets a
        // reply.
        houseList.clear();
        expireDate = Calendar.getInstance();
        today=Calendar.getInstance();
        // Today is fixed when the adapter is built, so the days left are counted from that day for
        // the adapter's whole life.
        today.setTime(new Date());

    }

    @Override
    public int getCount() {
        return houseList.size();
    }

    @Override
    public Object getItem(int position) {
        return houseList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_house, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OwnerHouse model = houseList.get(position);

        holder.peopleNum.setText(String.format("%d人", model.getAccount()));
        holder.houseName.setText(model.getHouseName());

        // A house with no used time hides the days line, because there is no expiry to count down.
        if (TextUtils.isEmpty(model.getUsedTime())){
            holder.permissionDays.setVisibility(View.GONE);
        } else {
            holder.permissionDays.setVisibility(View.VISIBLE);
            holder.permissionDays.setText(expireDayTips(model.getUsedTime()));
        }

        // One listener serves every row; the house travels as the button's tag, set again on each
        // bind so a reused row points at its current house.
        holder.addBtn.setOnClickListener(this);
        holder.addBtn.setTag(model);
        return convertView;
    }

    @Override
    public void onRefresh() {
        // Rows are emptied before the request, so the list stays empty until a successful reply
        // arrives; any reply redraws it and stops the loading.
        houseList.clear();
        notifyDataSetChanged();
        // The community id is read when the refresh starts. The success data is cast to a list of
        // OwnerHouse without a check.
        GetCmuttyOwnerHouseList model = new GetCmuttyOwnerHouseList(new HttpCallbackV2() {
            @Override
            public void onMessage(int status, String message, Object datas, int reqCode) {
                if (status == HTTP_SUCCESS) {
                    houseList.addAll((List<OwnerHouse>) datas);
                }
                setAdapterToListView();
                stopXlistViewLoading();
            }
        }, CommunityManager.getInstance().getCurrentCmuty().getCmutyId());
        model.toServer();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        OwnerHouse ownerHouse = (OwnerHouse) v.getTag();
        AddAssociatedUserActivity.start(v.getContext(),ownerHouse);
    }

    Calendar expireDate;
    Calendar today;
    /**
     * Parses the expiry with ToolsDate into the shared calendar and counts the days from today.
     * The +1 counts the expiry day itself, so a result of 2 from getDaysBetween shows 3 days left.
     */
    private String expireDayTips(String time){

        long days = 0;
        expireDate.setTime(ToolsDate.parseDate(time));

        days = ToolsDate.getDaysBetween(today, expireDate)+1;

        return String.format("开门权限剩%d天",days);
    }

    class ViewHolder {
        TextView peopleNum;
        TextView houseName;
        TextView permissionDays;
        Button addBtn;

        ViewHolder(View rootView) {
            peopleNum = (TextView) rootView.findViewById(R.id.people_num);
            houseName = (TextView) rootView.findViewById(R.id.house_name);
            permissionDays = (TextView) rootView.findViewById(R.id.permission_days);
            addBtn = (Button) rootView.findViewById(R.id.add_btn);
        }
    }
}
