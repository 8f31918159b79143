/*
 * Fetches the information list ten items per page with a GET request and gathers the pages on the
 * client. The constructor fixes the size, uid and cmutyId query parameters, and toServer adds the
 * current page number. onData appends each response's items and records the server's total.
 * onRefresh clears the list and requests page 0, loadMore requests the next page, and isLastData
 * compares the gathered count with the total.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.InformationList;
import com.dramelia.android.smartcommunity.server.models.InformationListItem;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class GetDrameliaInformationList extends ServerApiV2<BaseEntityV2<InformationList>> {
    public static final int request_code = 10009;

    /**
     * Zero-based page number, sent as the page query parameter on each toServer call.
     */
    private int pageIndex = 0;
    private int total = 0;
    private List<InformationListItem> list = new ArrayList<>();

    public GetDrameliaInformationList(HttpCallback callback) {
        super(callback, "drameliaInfo/pageInfo", request_code);
        //每页10条
        params.addQueryStringParameter("size", "10");
        params.addQueryStringParameter("uid", LoginManager.getInstance().getUid());
        params.addQueryStringParameter("cmutyId", CommunityManager.getInstance().getCurrentCmuty().getCmutyId() + "");
        pageIndex = 0;
    }

    @Override
    public void toServer() {
        // The previous page value is removed before the new one is added, so repeated calls keep a
        // single page parameter.
        params.removeParameter("page");
        params.addQueryStringParameter("page", pageIndex + "");
        get();
    }

    @Override
    public void onData(BaseEntityV2<InformationList> baseEntity) {
        total = baseEntity.getData().getTotal();
        list.addAll(baseEntity.getData().getData());
    }

    public boolean isLastData() {
        // Returns true once the gathered items equal the server total. For example, a total of 23
        // is reached after pages 0, 1 and 2 deliver 10, 10 and 3 items. Before any response both
        // values are 0, so it also returns true then.
        return total == list.size();
    }

    public List<InformationListItem> getList() {
        return list;
    }

    public void onRefresh() {
        // The list is cleared before page 0 is requested, so the refreshed first page is not
        // appended after the old items.
        list.clear();
        pageIndex = 0;
        toServer();
    }

    public void loadMore() {
        pageIndex++;
        toServer();
    }
}
