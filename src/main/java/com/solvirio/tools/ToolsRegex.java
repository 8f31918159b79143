/*
 * Checks phone numbers against an anchored pattern. Null returns false instead of throwing.
 */
package com.solvirio.tools;

import java.util.regex.Pattern;

public class ToolsRegex {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 11 位手机号码，1 开头，第二位 3-9
     */
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
