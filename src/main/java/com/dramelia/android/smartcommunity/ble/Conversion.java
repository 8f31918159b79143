/*
 * Static helper that converts a hex string into the bytes it spells.
 */
package com.dramelia.android.smartcommunity.ble;

public class Conversion {

    /**
     * 十六进制字符串转字节数组，奇数长度时前补 0，例如 "abc" 得到 {0x0A, 0xBC}
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString.length() % 2 != 0) {
            hexString = "0" + hexString;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The radix-16 parse throws NumberFormatException on any non-hex pair, and the cast
            // wraps values above 127, so "ff" gives 255 and becomes -1.
            bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
