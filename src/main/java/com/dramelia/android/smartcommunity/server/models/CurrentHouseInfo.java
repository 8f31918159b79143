/*
 * Serializable bean holding the current community's id and name, plus a used time, phone, strict
 * name and card number as strings, with plain getters and setters. Without a serialVersionUID, the
 * runtime derives one from the class layout, so field changes break reading older serialized
 * copies.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.io.Serializable;

/**
 *当前社区信息
 *
 */

public class CurrentHouseInfo implements Serializable {
    private long cmutyId;//社区id
    private String cmutyName;//社区名称
    private String usedTime;//认证时间
    private String phone;//电话
    private String strict;//区域名称
    /**
     * cardNo is held as plain text, and the class has no toString that would print it.
     */
    private String cardNo;//身份证号

    public long getCmutyId() {
        return cmutyId;
    }

    public void setCmutyId(long cmutyId) {
        this.cmutyId = cmutyId;
    }

    public String getCmutyName() {
        return cmutyName;
    }

    public void setCmutyName(String cmutyName) {
        this.cmutyName = cmutyName;
    }

    public String getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(String usedTime) {
        this.usedTime = usedTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStrict() {
        return strict;
    }

    public void setStrict(String strict) {
        this.strict = strict;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
