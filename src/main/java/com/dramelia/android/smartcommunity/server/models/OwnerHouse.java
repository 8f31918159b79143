/*
 * Serializable house record with id, name, occupant count and certification time; only the count
 * can change after the object is filled.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.io.Serializable;

/**
 * 业主房屋
 */
public class OwnerHouse implements Serializable {
    private long houseId;
    private String houseName;
    private int account;//房屋人数
    private String usedTime;//认证时间

    public long getHouseId() {
        return houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public int getAccount() {
        return account;
    }

    /**
     * Lets a caller update the count locally, e.g. adding one person turns 2 into 3 without
     * reloading.
     */
    public void setAccount(int account) {
        this.account = account;
    }

    public String getUsedTime() {
        return usedTime;
    }
}
