/*
 * Holds one list of string codes, which is null until it is filled.
 */
package com.dramelia.android.smartcommunity.ble.smallble.model;

import java.util.List;

/**
 * 设备的全部卡号
 */
public class SmallBleServerData {
    private List<String> codes;

    public List<String> getCodes() {
        return codes;
    }
}
