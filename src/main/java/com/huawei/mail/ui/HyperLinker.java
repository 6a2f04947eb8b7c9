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
