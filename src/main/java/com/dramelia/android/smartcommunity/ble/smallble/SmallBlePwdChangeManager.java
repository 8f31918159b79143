/*
 * Converts a numeric card string into the decimal form the BLE device expects. The first three
 * digits are a panel number and the rest a card number; both become hex and the little-endian
 * bytes become a zero-padded decimal string. Input that is not all digits, or has nothing after
 * the panel, is returned unchanged. strTo16 does the decimal-to-hex step.
 */
package com.dramelia.android.smartcommunity.ble.smallble;

/**
 * 蓝牙密码转换
 */
public class SmallBlePwdChangeManager {
    public static String changeCard(String cardNum) {
        String panel = cardNum.substring(0, 3);
        String cardnumber = cardNum.substring(3, cardNum.length());

        //检测是否是数字字符
        boolean isNum = true;
        // Every character, panel included, must be a digit. Input shorter than three characters
        // already threw at the substring calls above.
        for (int i = 0; i < cardNum.length(); i++) {
            isNum = isNum && Character.isDigit(cardNum.charAt(i));
        }
        //不是数字，把原字符返回，是数字继续转换
        if (!isNum || cardnumber.isEmpty()) {
            return cardNum;
        } else {
            //1、把10进制字符转化为16进制
            //2、在前面不够两位的，补0
            String panelHex = strTo16((Integer.parseInt(panel)));
            while (panelHex.length() <= 1) {
                panelHex = "0" + panelHex;
            }

            //1、把10进制字符转化为16进制
            //2、在前面不够四位的，补0
            String cardHex = strTo16(Integer.parseInt(cardnumber));
            while (cardHex.length() <= 3) {
                cardHex = "0" + cardHex;
            }


            String tmp = panelHex + cardHex;
            // The slices assume panelHex is two hex digits and cardHex four. Example "12345678":
            // panel 123 gives 7B, card 45678 gives B26E, k is 6EB27B00, and l is 1857190656.
            String a = tmp.substring(0, 2);
            String b = tmp.substring(2, 4);
            String c = tmp.substring(4, 6);
            String k = c + b + a + "00";
            String l = String.valueOf(Long.parseLong(k, 16));

            while (l.length() < 10) {
                l = "0" + l;
            }

            return l;
        }
    }

    /*
     * 把10进制转换成16进制字符
     */
    public static String strTo16(int s) {
        String str = "";
        int n = 0;
        char[] code = new char[]{'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E',
                'F'};
        if (s == 0) { //判断是否为0，为0直接返回00
            str = "00";
        } else {
            StringBuffer sb = new StringBuffer();
            while (s != 0) {
                n = s % 16;
                sb.append(code[n]);
                s = s / 16;
            }
            str = sb.reverse().toString();
        }
        return str;
    }
}
