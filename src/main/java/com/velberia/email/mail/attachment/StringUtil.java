package com.velberia.email.mail.attachment;

/**
 * String helpers of the attachment manager's sorting and the WPS contact and compose helpers.
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** The string without leading and trailing white space; null stays null. */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /** The suffix after a file name's last dot, in lower case, or "" when it has none. */
    public static String getFileNameSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1).toLowerCase();
    }
}
