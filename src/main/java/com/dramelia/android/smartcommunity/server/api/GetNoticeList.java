/*
 * Loads community notice messages page by page with a GET whose path holds the community id, the
 * host id and a zero-based page index. Responses are merged into one ServicePageDataMessage: the
 * first becomes the store, and later pages append their content to its list. onRefresh drops the
 * store and starts again at page 0, while loadMore asks for the next page. isLastData,
 * getServerData, hasNew and readNew all read the merged store, which callers read after the
 * callback receives code 1.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApi;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.dramelia.android.smartcommunity.server.models.ServiceMessage;
import com.dramelia.android.smartcommunity.server.models.ServicePageDataMessage;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.GsonTools;
import com.solvirio.server.HttpCallback;

import java.util.Calendar;
import java.util.List;

/**
 * 获取通知信息列表
 */
public class GetNoticeList extends ServerApi {
    public static final int request_code = 10008;

    /**
     * Null until the first response after construction or onRefresh.
     */
    private ServicePageDataMessage dataPage;
    private int pageIndex;

    public GetNoticeList(HttpCallback callback) {
        super(callback, "message/cmuty/{cmutyId}/{userHostId}/{pageIndex}", request_code);
        MinCmuty minCmuty = CommunityManager.getInstance().getCurrentCmuty();
        setUrlParams("cmutyId", minCmuty.getCmutyId());
        setUrlParams("userHostId", minCmuty.getHostId());
        dataPage = null;
        pageIndex = 0;
    }

    @Override
    public void toServer() {
        // The page index is set on every send because it changes between calls, while the
        // community and host ids are set once in the constructor.
        setUrlParams("pageIndex", pageIndex);
        get();
    }

    @Override
    public void onSuccess(String string) {
        if (!checkData(string)) {
            callback.onMessage(2, "数据错误", request_code);
            return;
        }
        ServicePageDataMessage page = GsonTools.getGson().fromJson(string, ServicePageDataMessage.class);
        // The first response is kept whole, including its totalPages. Later responses add only
        // their content.
        if (dataPage == null) {
            dataPage = page;
        } else {
            if (dataPage.getContent() != null) {
                dataPage.getContent().addAll(page.getContent());
            }
        }
        callback.onMessage(1, "", request_code);
    }

    public boolean isLastData() {
        if (dataPage != null) {
            // For example, with totalPages 3 this returns true once pageIndex reaches 2. loadMore
            // advances pageIndex before its response arrives.
            return pageIndex == dataPage.getTotalPages() - 1;
        } else {
            // With nothing loaded, it reports that the end has been reached.
            return true;
        }
    }

    public List<ServiceMessage> getServerData() {
        if (dataPage == null) {
            return null;
        }
        return dataPage.getContent();
    }

    public void onRefresh() {
        dataPage = null;
        pageIndex = 0;
        toServer();
    }

    public void loadMore() {
        pageIndex++;
        toServer();
    }

    public boolean hasNew() {
        if (dataPage == null) {
            return false;
        } else {
            List<ServiceMessage> list = dataPage.getContent();
            if (list == null || list.isEmpty()) {
                return false;
            } else {
                ServiceMessage serviceMessage = list.get(0);
                Calendar calendar = Calendar.getInstance();
                // The cutoff is five days before the current time on the device clock.
                calendar.add(Calendar.DATE, -5);
                // Only the first message is checked, and it counts as new when it is unread and
                // its spend time is after the cutoff. An unread message from two days ago counts,
                // while one from six days ago does not.
                return !serviceMessage.isRead() && serviceMessage.getSpendTime().after(calendar.getTime());
            }
        }
    }

    public void readNew() {
        if (dataPage == null) {
            return;
        }
        List<ServiceMessage> list = dataPage.getContent();
        if (list == null || list.isEmpty()) {
            return;
        }
        ServiceMessage serviceMessage = list.get(0);
        // Only the first message is marked, which is the one hasNew checks, so hasNew then returns
        // false for the same data.
        serviceMessage.setRead(true);
    }
}
