/*
 * Carries only a long owner id, which stays 0 until filled.
 */
package com.dramelia.android.smartcommunity.server.models;

public class AddHouseUserAuthData {
    private long ownerId;

    public long getOwnerId() {
        return ownerId;
    }
}
