/*
 * Turns bytes into uppercase hex, two characters per byte, with the high nibble first.
 */
package com.dramelia.android.smartcommunity.ble;

public class ByteUtil {
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking makes signed bytes unsigned: -1 becomes 255, which gives "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
