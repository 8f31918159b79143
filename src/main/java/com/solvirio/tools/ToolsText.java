/*
 * Null-safe emptiness check; whitespace-only text counts as non-empty.
 */
package com.solvirio.tools;

public class ToolsText {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
