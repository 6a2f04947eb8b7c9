/*
 * Trims a string and returns null in place of an empty result, so null and "  " both give null.
 */
package com.android.email.util;

public class StringUtils {
    public static String trimToNull(String string) {
        if (string != null) {
            string = string.trim();
            if (string.length() > 0) {
                return string;
            }
        }
        return null;
    }
}
