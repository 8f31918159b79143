/*
 * Serializable bean holding one community entry: city and community names, three numeric ids, a
 * strict name and a phone number. No serialVersionUID is declared, so the runtime derives one from
 * the class structure, and a field change breaks reading earlier serialized copies.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.io.Serializable;

/**
 * 认证的社区信息
 *
 */

public class AuthCommunityInfo implements Serializable{
    private String cityName;//城市名称
    private String name;//社区名称
    /**
     * These long ids default to 0 until set, so 0 cannot be told apart from unset.
     */
    private long cmutyId;
    private long houseId;
    private long strictId;
    private String strict;//区域名称
    private String phone;//手机号

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCmutyId() {
        return cmutyId;
    }

    public void setCmutyId(long cmutyId) {
        this.cmutyId = cmutyId;
    }

    public long getHouseId() {
        return houseId;
    }

    public void setHouseId(long houseId) {
        this.houseId = houseId;
    }

    public long getStrictId() {
        return strictId;
    }

    public void setStrictId(long strictId) {
        this.strictId = strictId;
    }

    public String getStrict() {
        return strict;
    }

    public void setStrict(String strict) {
        this.strict = strict;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        // Prints every field, phone included, in declaration order.
        return "AuthCommunityInfo{" +
                "cityName='" + cityName + '\'' +
                ", name='" + name + '\'' +
                ", cmutyId=" + cmutyId +
                ", houseId=" + houseId +
                ", strictId=" + strictId +
                ", strict='" + strict + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
