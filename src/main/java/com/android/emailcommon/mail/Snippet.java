package com.android.emailcommon.mail;

import android.text.TextUtils;

import org.jsoup.Jsoup;

/** The short preview of a message that the list shows: its text with white space collapsed. */
public class Snippet {

    private static final int MAX_SNIPPET_LENGTH = 200;

    public static String fromPlainText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String snippet = text.replaceAll("\\s+", " ").trim();
        return snippet.length() > MAX_SNIPPET_LENGTH
                ? snippet.substring(0, MAX_SNIPPET_LENGTH) : snippet;
    }

    public static String fromHtmlText(String html) {
        return TextUtils.isEmpty(html) ? "" : fromPlainText(Jsoup.parse(html).text());
    }

    /** The whole text of an HTML body, with its markup and style left out. */
    public static String fromHtmlTextForContent(String html) {
        return TextUtils.isEmpty(html) ? "" : Jsoup.parse(html).text();
    }
}
