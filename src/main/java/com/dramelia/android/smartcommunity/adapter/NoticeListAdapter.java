/*
 * Shows a paged list of service notices, each with its title, a shortened content preview and a
 * read or unread label. A GetNoticeList request holds the data. Pull-to-refresh calls its
 * onRefresh, reaching the end calls its loadMore, and every count and row read goes through its
 * server data. Responses arrive in onMessage, which stops the list's loading indicator and redraws
 * on success. After a load-more response it also marks the footer as finished once the request
 * reports the last data.
 */
package com.dramelia.android.smartcommunity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.GetNoticeList;
import com.dramelia.android.smartcommunity.server.models.ServiceMessage;
import com.solvirio.SolvirioApplication;
import com.solvirio.adapter.LLBaseAdapter;
import com.solvirio.server.HttpCallback;
import com.solvirio.view.xlistview.XListView;

/**
 * 公告列表适配器
 */
public class NoticeListAdapter extends LLBaseAdapter implements HttpCallback {
    private GetNoticeList getApi;

    public NoticeListAdapter() {
        getApi = new GetNoticeList(this);
    }

    @Override
    public int getCount() {
        // Counts as empty until data has arrived.
        if (getApi.getServerData() != null) {
            return getApi.getServerData().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (getApi.getServerData() != null) {
            return getApi.getServerData().get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_notice_bulletin_info, null);
        }
        ServiceMessage serviceMessage = getApi.getServerData().get(position);

        TextView text_title = convertView.findViewById(R.id.text_title);
        text_title.setText(serviceMessage.getTitle());

        String content = serviceMessage.getContent();
        //限制展示50个字
        content = content.length() > 50 ? content.substring(0, 49) : content;

        // Text longer than 50 characters is cut to its first 49: a 60-character text shows
        // characters 0 to 48, while a text of exactly 50 shows in full.
        TextView text_content = convertView.findViewById(R.id.text_content);
        text_content.setText(content);

        // Both branches set the label text and its color, so a recycled row never keeps the other
        // state's look.
        if (serviceMessage.isRead()) {
            TextView text_status = convertView.findViewById(R.id.text_status);
            text_status.setText("已读");
            text_status.setTextColor(SolvirioApplication.getApplication().getResources().getColor(R.color.text_color_gray));
        } else {
            TextView text_status = convertView.findViewById(R.id.text_status);
            text_status.setText("未读");
            text_status.setTextColor(SolvirioApplication.getApplication().getResources().getColor(R.color.text_color_red));
        }

        return convertView;
    }

    @Override
    public void onRefresh() {
        // The loading dialog shows only on the first refresh.
        if (isFasrtLoad) {
            isFasrtLoad = false;
            SolvirioApplication.getApplication().showLoadingDialog(
                    "数据加载中...", null);
        }
        getApi.onRefresh();
    }

    @Override
    public void onLoadMore() {
        getApi.loadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only passes the tap to the base class; this adapter adds nothing of its own.
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public void onMessage(int status, String message, int requestCode) {
        stopXlistViewLoading();

        if (listView.getAdapter() == null) {
            setAdapterToListView();
        }
        if (requestCode == GetNoticeList.request_code
                && status == HTTP_SUCCESS) {
            notifyDataSetChanged();
            // The footer is marked finished only after a load-more response, not after a refresh,
            // and only when the request reports the last data.
            if (isLoadMore() && getApi.isLastData()) {
                ((XListView) listView).setFooterOverStatus();
            }

        }
    }
}
