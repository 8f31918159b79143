/*
 * One read-only integer integral value, 0 until filled.
 */
package com.dramelia.android.smartcommunity.server.models;

public class UserIntegralInfo {
    private int integral;

    public int getIntegral() {
        return integral;
    }
}
