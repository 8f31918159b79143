/*
 * Mutable, Serializable link between a person and a house: name, phone, user type, house id and
 * owner id, each with a getter and setter. It can be filled locally and put into an Intent or
 * Bundle.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.io.Serializable;

/**
 * 房屋关联人员
 */
public class FamilyInfo implements Serializable {
    private String name;
    private String phone;
    private int utype;//2 租客
    /**
     * The ids are longs and default to 0 when never set.
     */
    private long houseId;
    private long ownerId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getUtype() {
        return utype;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public long getHouseId() {
        return houseId;
    }

    public void setHouseId(long houseId) {
        this.houseId = houseId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
