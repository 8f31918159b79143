/*
 * Holder pairing an int total with a list of InformationListItem entries.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.List;

public class InformationList {

    /**
     * Kept apart from data, so it need not equal data.size().
     */
    private int total;
    private List<InformationListItem> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<InformationListItem> getData() {
        return data;
    }

    public void setData(List<InformationListItem> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // A null data list prints as 'null'.
        return "InformationList{" +
                "total=" + total +
                ", data=" + data +
                '}';
    }
}
