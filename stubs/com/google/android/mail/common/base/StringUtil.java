/*
 * Stand-in for StringUtil of the unbundled mail common library (com.google.android.mail.common.base), which no
 * registry serves. Only the members the program calls; entity decoding is handed on to jsoup.
 */
package com.google.android.mail.common.base;

import org.jsoup.parser.Parser;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Decodes the HTML character references in {@code s}. With {@code emulateBrowsers}, references without their
     * closing ';' are decoded too, as browsers do. {@code inAttribute} decodes as in an attribute value.
     */
    public static String unescapeHTML(String s, boolean emulateBrowsers, boolean inAttribute) {
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        return Parser.unescapeEntities(s, inAttribute && !emulateBrowsers);
    }
}
