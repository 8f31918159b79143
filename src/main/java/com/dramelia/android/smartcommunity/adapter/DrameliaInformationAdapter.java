/*
 * Shows a refreshable, pageable list of information posts, whose rows are read straight from a
 * GetDrameliaInformationList that this adapter creates and registers itself on as the HTTP
 * callback. onRefresh and onLoadMore pass the list view's pull actions to that API object. Each
 * reply comes back through onMessage, which stops the loading, attaches the adapter on the first
 * reply and redraws on success. delDrameliaInfoById lets the screen drop one post locally without
 * a new request.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.GetDrameliaInformationList;
import com.dramelia.android.smartcommunity.server.models.InformationListItem;
import com.dramelia.android.smartcommunity.view.InformationNineGridLayout;
import com.solvirio.SolvirioApplication;
import com.solvirio.adapter.LLBaseAdapter;
import com.solvirio.server.HttpCallback;
import com.solvirio.view.xlistview.XListView;

import java.util.List;

/**
 * The list lives in the GetDrameliaInformationList API object. This adapter reads it and removes
 * from it, but never holds its own copy.
 */
public class DrameliaInformationAdapter extends LLBaseAdapter implements HttpCallback{
    private GetDrameliaInformationList getApi;

    /**
     * The API object gets this adapter as its callback, so every reply to its requests arrives in
     * onMessage.
     */
    public DrameliaInformationAdapter(){
        getApi = new GetDrameliaInformationList(this);
    }

    @Override
    public int getCount() {
        // The list is null until the API has one; the adapter then reports no rows and never
        // reaches getView.
        if(getApi.getList() != null){
            return getApi.getList().size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(getApi.getList() != null){
            return getApi.getList().get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(parent.getContext(), R.layout.itme_dramelia_information,null);
        }
        // No null check is needed here, because the list view only asks for rows below getCount,
        // which is zero while the list is null.
        InformationListItem itemData = getApi.getList().get(position);
        ((TextView)convertView.findViewById(R.id.text_name)).setText(itemData.getTitle());
        ((TextView)convertView.findViewById(R.id.text_date)).setText(itemData.getDate());
        ((InformationNineGridLayout)convertView.findViewById(R.id.nine_grid)).setUrlList(itemData.getThumbnailList());
        TextView textType = (TextView)convertView.findViewById(R.id.text_type);
        // There is no default branch, so for a type other than 1 to 4 the label keeps whatever
        // visibility and text the reused row last had.
        switch (itemData.getType()){
            case 1:
                textType.setVisibility(View.GONE);
                break;
            case 2:
                textType.setVisibility(View.VISIBLE);
                textType.setText("问卷调查");
                break;
            case 4:
                textType.setVisibility(View.VISIBLE);
                textType.setText("资讯广告");
                break;
            case 3:
                textType.setVisibility(View.VISIBLE);
                textType.setText("投票");
                break;
        }
        return convertView;
    }

    @Override
    public void onRefresh() {
        // Only the first refresh shows the blocking loading dialog. Later pull-to-refresh calls
        // rely on the list header alone.
        if(isFasrtLoad){
            isFasrtLoad = false;
            SolvirioApplication.getApplication().showLoadingDialog("数据加载中...",null);
        }
        getApi.onRefresh();
    }

    @Override
    public void onLoadMore() {
        getApi.loadMore();
    }

    @Override
    public void onMessage(int status, String message,int requestCode) {
        stopXlistViewLoading();
        // The adapter is attached on the first reply, whatever its status, so an empty list still
        // gets an adapter.
        if(listView.getAdapter() == null){
            setAdapterToListView();
        }
        // Only a success for this list's request refreshes the rows. Any other reply just stops the
        // loading indicator.
        if(requestCode == GetDrameliaInformationList.request_code && status == HTTP_SUCCESS){
            notifyDataSetChanged();
            if(isLoadMore()){
                // When a load-more reply brings the last page, the footer is switched to its end
                // state.
                if(getApi.isLastData()){
                    ((XListView)listView).setFooterOverStatus();
                }
            }
        }
    }

    /**
     * Removes the first post with this id and redraws. An id that is not present changes nothing.
     * The list must be non-null here, unlike in getCount.
     */
    public void delDrameliaInfoById(long id){
        List<InformationListItem> list = getApi.getList();
        for (InformationListItem item : list) {
            if(item.getId() == id){
                getApi.getList().remove(item);
                notifyDataSetChanged();
                // Leaving right after the removal is required: another step of the for-each after
                // remove would throw ConcurrentModificationException.
                break;
            }
        }
    }
}
