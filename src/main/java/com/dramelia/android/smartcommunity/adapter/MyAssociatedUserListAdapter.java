/*
 * Shows the accounts linked to one house and lets the user delete any of them except their own. A
 * GetHouseUserList request, built from the house id, holds the list, and every count, item and row
 * read goes through it. Refreshing sends that request. Tapping a row's delete button asks for
 * confirmation before a DeleteMyAssociatedUser request is sent. Both requests report back through
 * onMessage, which redraws the list, and after a successful delete first removes the entry held in
 * deleteFamily from the request's list.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.DeleteMyAssociatedUser;
import com.dramelia.android.smartcommunity.server.api.GetHouseUserList;
import com.dramelia.android.smartcommunity.server.models.FamilyInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.SolvirioApplication;
import com.solvirio.adapter.LLBaseAdapter;
import com.solvirio.server.HttpCallback;

import java.util.List;

/**
 * 我的关联账户列表适配器
 */
public class MyAssociatedUserListAdapter extends LLBaseAdapter implements
        HttpCallback, View.OnClickListener {
    /**
     * Fetches and holds the house's user list; the adapter keeps no copy of its own.
     */
    private GetHouseUserList getApi;
    /**
     * 待删除的关联用户
     */
    private FamilyInfo deleteFamily;

    /**
     * Only builds the request; nothing is fetched until onRefresh calls toServer.
     */
    public MyAssociatedUserListAdapter(long houseId) {
        getApi = new GetHouseUserList(this, houseId);
    }

    public List<FamilyInfo> getList() {
        return getApi.getList();
    }

    @Override
    public int getCount() {
        // A list that has not arrived yet counts as empty, so no rows are drawn before the first
        // response.
        if (getApi.getList() != null) {
            return getApi.getList().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (getApi.getList() != null) {
            return getApi.getList().get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.item_my_associated_user, null);
        }

        // No null check is needed here because rows are only asked for while getCount is above
        // zero, and that needs a loaded list.
        FamilyInfo info = getApi.getList().get(position);

        TextView text_user_name = convertView.findViewById(R.id.text_user_name);
        text_user_name.setText(info.getName());

        TextView text_user_phone = convertView.findViewById(R.id.text_user_phone);
        text_user_phone.setText(info.getPhone());

        // The user's own row is found by comparing the logged-in phone with the row's phone;
        // INVISIBLE, not GONE, keeps the button's space in the row layout.
        Button btn_delete = convertView.findViewById(R.id.btn_delete);
        //隐藏自己的删除按钮
        btn_delete.setVisibility(LoginManager.getInstance().getPhone().equals(info.getPhone())?View.INVISIBLE:View.VISIBLE);
        btn_delete.setOnClickListener(this);
        // onClick finds the row's entry through this tag, and it is set again on every bind, so a
        // recycled view always carries its current row.
        btn_delete.setTag(info);

        // The marker is shown only when utype is 2 and is removed from the layout otherwise.
        convertView.findViewById(R.id.is_renter).setVisibility(info.getUtype() == 2 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }

    @Override
    public void onRefresh() {

        // The loading dialog appears only on the first refresh; later refreshes reload without it.
        if (isFasrtLoad) {
            isFasrtLoad = false;
            SolvirioApplication.getApplication().showLoadingDialog(
                    "数据加载中...", null);
        }
        getApi.toServer();
    }

    /**
     * Left empty, so no further data is requested when the list reaches its end.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onMessage(int status, String message, int requestCode) {
        stopXlistViewLoading();

        // The list view gets this adapter on the first response of any kind, whether it succeeded
        // or failed.
        if (listView.getAdapter() == null) {
            setAdapterToListView();
        }
        if (requestCode == GetHouseUserList.request_code && status == HTTP_SUCCESS) {
            notifyDataSetChanged();
        }
        // Only a successful delete removes the entry locally. On failure the row stays and
        // deleteFamily keeps its value.
        if (requestCode == DeleteMyAssociatedUser.request_code && status == HTTP_SUCCESS) {
            getApi.deleteUser(deleteFamily);
            deleteFamily = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(final View v) {
        // The row's FamilyInfo arrives through the button tag set in getView. It becomes the
        // pending entry once confirmed, and stays so until a 10015 response succeeds.
        final FamilyInfo family = (FamilyInfo) v.getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setMessage("删除子账号将使该账户无法登录系统！");
        builder.setTitle("温馨提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteFamily = family;
                // The delete request is keyed by the entry's house id and owner id.
                new DeleteMyAssociatedUser(MyAssociatedUserListAdapter.this, deleteFamily.getHouseId(), deleteFamily.getOwnerId()).toServer();
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }
}
