package com.android.emailcommon.utility;

/**
 * Text helpers for queries and file names.
 */
public final class TextUtilities {
    private TextUtilities() {
    }

    /**
     * The text for a LIKE pattern whose ESCAPE is '\': backslash, '%' and '_' match themselves.
     * Null stays null.
     */
    public static String escapeForLike(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '%' || c == '_') {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    /**
     * A file name that file systems take: the characters \ / : * ? " < > | and control characters
     * become '_', and blanks around it go. Null gives "".
     */
    public static String normalizeFileName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder normalized = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            normalized.append("\\/:*?\"<>|".indexOf(c) >= 0 || Character.isISOControl(c) ? '_' : c);
        }
        return normalized.toString().trim();
    }

    /** The text with a backslash before each character that a regular expression gives a meaning. */
    public static String escapeRegexChars(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }
}
