/*
 * Serializable holder for an int type, several password strings, strict-related strings and
 * end-date strings. Each field has a plain getter and setter that stores or returns the value
 * unchanged, with no validation or parsing.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.io.Serializable;

public class TimeSecretPassword implements Serializable {
    /**
     * Left unset, type reads as 0.
     */
    private int type;

    private String strictId;
    private String strict;
    private String pwd;
    private String hpwd;
    private String dpwd;
    /**
     * End dates are kept as strings, so their format is whatever the caller stored. Nothing here
     * compares or parses them.
     */
    private String endDate;

    private String endHourDate;
    private String endDayDate;
    private String pwd15Min;

    public String getStrictId() {
        return strictId;
    }

    public void setStrictId(String strictId) {
        this.strictId = strictId;
    }

    public String getStrict() {
        return strict;
    }

    public void setStrict(String strict) {
        this.strict = strict;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getHpwd() {
        return hpwd;
    }

    public void setHpwd(String hpwd) {
        this.hpwd = hpwd;
    }

    public String getDpwd() {
        return dpwd;
    }

    public void setDpwd(String dpwd) {
        this.dpwd = dpwd;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndHourDate() {
        return endHourDate;
    }

    public void setEndHourDate(String endHourDate) {
        this.endHourDate = endHourDate;
    }

    public String getEndDayDate() {
        return endDayDate;
    }

    public void setEndDayDate(String endDayDate) {
        this.endDayDate = endDayDate;
    }

    public String getPwd15Min() {
        return pwd15Min;
    }

    public void setPwd15Min(String pwd15Min) {
        this.pwd15Min = pwd15Min;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
