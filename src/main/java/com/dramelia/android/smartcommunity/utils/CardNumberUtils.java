/*
 * Turns a card number, given as 10 hex characters or as raw bytes, into an 8-digit decimal code:
 * byte 2 as 3 digits, followed by bytes 1 and 0 read as a 16-bit value in 5 digits.
 */
package com.dramelia.android.smartcommunity.utils;

import java.util.Locale;

public class CardNumberUtils {

    /**
     *
     * @param cardNumber 未处理过的十六进制卡号
     * @return 处理结果
     */
    public static String getCodeRule2H3D_4H5D(String cardNumber) {

        cardNumber = cardNumber.trim();

        // Any trimmed length other than 10 returns the zero string before parsing.
        if (cardNumber.length() != 10) {
            return "000000000";
        }

        int d_2 = Integer.parseInt(getCardDataByIndex(cardNumber, 2), 16);
        // Byte 1 is the high half and byte 0 the low half, so "37" and "79" give 0x3779 = 14201.
        int d_4d_5 = Integer.parseInt(getCardDataByIndex(cardNumber, 1) + getCardDataByIndex(cardNumber, 0), 16);

        StringBuilder builder = new StringBuilder();
        builder.append(d_2);
        // Byte 2 is at most 255, so left-padding to 3 digits suffices; 0x16 gives "022".
        for (int i = builder.length(); i < 3; i++) {
            builder.insert(0, 0);
        }

        builder.append(d_4d_5);
        // Zeros are inserted at index 3, between the two parts: "022" plus 42 becomes "02200042".
        for (int i = builder.length(); i < 8; i++) {
            builder.insert(3, 0);
        }

        return builder.toString();
    }

    public static String getCodeRule2H3D_4H5D(byte[] card) {
        if (card.length < 3) {
            return "00000000";
        }
        String d2 = String.format(Locale.CHINA, "%03d", card[2] & 0xff);
        // This is the same split as the string version, without the hex round trip; fewer than 3
        // bytes returns zeros.
        int d4d5 = ((card[1] & 0xff) << 8) + (card[0] & 0xff);
        String d4d5FixedLength = String.format(Locale.CHINA, "%05d", d4d5);
        return d2 + d4d5FixedLength;
    }

    private static String getCardDataByIndex(String cardNumber, int index) {
        // Index 2 takes characters 6–7, index 1 takes 4–5 and index 0 takes 2–3 of a 10-character
        // string, so the first and last two characters are ignored.
        int endIndex = cardNumber.length() - (3 - index) * 2;
        int startIndex = endIndex - 2;
        return cardNumber.substring(startIndex, endIndex);
    }


    public static void main(String[] args) {
        byte[] card = {0x79, 0x37, 0x16, 0x0E};
        // For "047937160E", both versions print "02214201": 0x16 = 22 and 0x3779 = 14201.
        System.out.println(getCodeRule2H3D_4H5D("04" + ByteUtil.bytesToHex(card)));

        System.out.println(getCodeRule2H3D_4H5D(card));
    }
}
