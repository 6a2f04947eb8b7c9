package com.huawei.emailcommon.utility;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QuotedTextOperations {
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\\r?\\n");

    private static final String HWMAGIC_DIRTYFIELD = "\u0002";

    public static String addDirtyFlag(String body) {
        return hasDirtyFlag(body) ? body : HWMAGIC_DIRTYFIELD + body;
    }

    public static boolean hasDirtyFlag(String body) {
        return body == null ? false : body.startsWith(HWMAGIC_DIRTYFIELD);
    }

    public static String removeDirtyFlag(String body) {
        return hasDirtyFlag(body) ? body.substring(HWMAGIC_DIRTYFIELD.length()) : body;
    }

    /**
     * getQuotedTextBegin.
     *
     * @param htmlText htmlText
     * @return quotedTextBegin
     */

    public static int getQuotedTextBegin(final String htmlText) {
        if (TextUtils.isEmpty(htmlText)) {
            return -1;
        }

        final int index = htmlText.indexOf("<div style=\"line-height:1.5\">");
        return index < 0 ? -1 : index + "<div style=\"line-height:1.5\">".length();
    }

    public static int getQuotedTextEnd(final String htmlText) {
        if (TextUtils.isEmpty(htmlText)) {
            return -1;
        }

        return htmlText.indexOf("<blockquote style=\"margin:0 0 0 0.8ex;border-left:1px"
                + " #ccc solid;padding-left:1ex\">");
    }

    public static String toHtml(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        final Matcher newlineMatcher = NEWLINE_PATTERN.matcher(text);
        return newlineMatcher.replaceAll("<br>");
    }
}
