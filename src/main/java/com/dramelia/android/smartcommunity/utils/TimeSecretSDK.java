/*
 * Builds a six-character code from a key, a seed and the current minute, so two sides sharing the
 * key, the seed and the same clock minute get the same code. The seed is hashed with the minute,
 * and a walking index picks characters from that hash. The key is then hashed with the minute and
 * that index, and three more characters are picked from the result.
 */
package com.dramelia.android.smartcommunity.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TimeSecretSDK {

    /**
     * Maps each 4-bit nibble to a character, and all sixteen entries are digits, so every SHA-1
     * string here is 40 digit characters.
     */
    private static final char [] hexDigits =
            {'0','1', '2', '3', '4', '5', '6', '7', '8', '9', '0','2','4','8','9','3'};

    private static final long timeMinute = 60000;

    /**
     * Returns the first character from '2' to '9', or '2' when there is none; it is also the
     * code's first character.
     */
    public static char getStartCode(String in) {
        for(int i = 0; i < in.length(); i++) {
            char l = in.charAt(i);
            if(l <= '9' && l >= '2') {
                return l;
            }
        }
        return '2';
    }

    /**
     * @param key 密钥
     * @param seed 种子
     */
    public static String getCode(String key, String seed) {

        long curTime = System.currentTimeMillis();
        // Integer division yields whole minutes since the epoch, so the code changes once a
        // minute.
        long time = curTime / timeMinute;

        String seedS = getSha1(seed + time);
        char count = getStartCode(seedS);

        // count is a char used as a moving index. If the start code is '5' (value 53), 53 % 40 =
        // 13 picks seedS[13], whose value is then added for the next pick; char addition wraps at
        // 65536.
        char h1 = seedS.charAt(count % seedS.length());
        count += h1;

        char h2 = seedS.charAt(count % seedS.length());
        count += h2;



        String keyS = getSha1(key + time + count);

        char h3 = keyS.charAt(count % keyS.length());
        count += h3;

        char h4 = keyS.charAt(count % keyS.length());
        count += h4;

        char h5 = keyS.charAt(count % keyS.length());

        return "" + getStartCode(seedS) + h1 + h2 + h3 + h4 + h5;
    }


    private static String getSha1(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(s.getBytes("UTF-8"));

            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
