package com.huawei.mail.ui;

import com.android.emailcommon.utility.Utility;
import com.huawei.mail.utils.SearchHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The Huawei reading view's linker of a message body (written from its caller, HyperlinkAsyncTask,
 * which hands it the body's text between tags one piece at a time): web addresses, then e-mail
 * addresses and phone numbers outside them become links, as the program's note and task views make
 * them (Utility.reloadUiFromBody*); the terms of a running search are set on the highlight colour.
 */
public final class HyperLinker {
    /** The text between two tags of an html body. */
    public static final Pattern HTML_CONTENT_PATTERN = Pattern.compile("(?<=>)[^<>]+(?=<)");

    /** A date written in digits (2026-12-17, 17/12/2026, 17.12.26): such text is no phone number. */
    public static final Pattern DATE_PATTERN = Pattern.compile("\\d{1,4}[-/.]\\d{1,2}[-/.]\\d{2,4}");

    /** A web address (the platform's pattern). */
    public static final Pattern WEB_URL = android.util.Patterns.WEB_URL;

    /** A phone number as a web page writes it (the platform's phone pattern). */
    public static final Pattern WEB_PHONE = android.util.Patterns.PHONE;

    private HyperLinker() {
    }

    /** The text with its web addresses, e-mail addresses and phone numbers as links. */
    public static String link(String text) {
        StringBuffer html = new StringBuffer();
        ArrayList<Integer> links = new ArrayList<>();
        ArrayList<Comparable> units = new ArrayList<>();
        Utility.reloadUiFromBodyProcessUrl(text, html, links);
        String linked = html.toString();
        Utility.reloadUiFromBodyProcessEmail(linked, links, units);
        Utility.reloadUiFromBodyProcessPhoneNumber(linked, links, units);
        return Utility.rebuildBodyText(linked, units);
    }

    /** The body with the terms of the search it was opened from highlighted, when there is one. */
    public static String highlightBody(String body) {
        return SearchHelper.isHighlightBody() ? SearchHelper.highlightHtml(body) : body;
    }
}
