/*
 * Login response with a string result code, message, user name and id, token and a list of
 * MinCmuty. The code compares as a string, so "01" and "1" differ.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.List;

/**
 * 登录返回数据
 */
public class LoginObject {
    private String code;//01、03、04 登录成功，02 验证失败
    private String msg;
    private String uname;
    private String uid;
    private String token;
    private List<MinCmuty> cmutys;

    public String getCode() {
        return code;
    }

    /**
     * The only setter, so code is the one field a caller can override locally.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUname() {
        return uname;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public List<MinCmuty> getCmutys() {
        return cmutys;
    }
}
