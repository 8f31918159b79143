/*
 * Holds one process-wide, mutable list of OwnerHouse objects, handed out as the same instance to
 * every caller.
 */
package com.dramelia.android.smartcommunity.utils;

import com.dramelia.android.smartcommunity.server.models.OwnerHouse;

import java.util.ArrayList;
import java.util.List;

public class HouseUserManager {

    private static List<OwnerHouse> houseList = new ArrayList<OwnerHouse>();

    public static List<OwnerHouse> getHouseList() {
        return houseList;
    }
}
