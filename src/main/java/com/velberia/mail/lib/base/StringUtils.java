package com.velberia.mail.lib.base;

public final class StringUtils {
    private StringUtils() {
    }

    /** The text without leading and trailing white space; null gives "". */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }
}
