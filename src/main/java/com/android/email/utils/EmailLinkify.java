package com.android.email.utils;

import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Turns the web addresses and e-mail addresses of a body text into links, for the HTML of a
 * message. The text is taken as it is (callers escape it first where they need to).
 */
public final class EmailLinkify {
    private EmailLinkify() {
    }

    public static String linkify(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder html = new StringBuilder(text.length() + 32);
        Matcher email = Patterns.EMAIL_ADDRESS.matcher(text);
        Matcher web = Patterns.WEB_URL.matcher(text);
        int pos = 0;
        while (pos < text.length()) {
            boolean hasEmail = email.find(pos);
            boolean hasWeb = web.find(pos);
            if (!hasEmail && !hasWeb) {
                break;
            }
            // The earlier match wins; at the same start, the e-mail address (its domain would
            // also match as a web address).
            boolean useEmail = hasEmail && (!hasWeb || email.start() <= web.start());
            Matcher match = useEmail ? email : web;
            String link = match.group();
            html.append(text, pos, match.start());
            String href = useEmail ? "mailto:" + link
                    : link.contains("://") ? link : "http://" + link;
            html.append("<a href=\"").append(href).append("\">").append(link).append("</a>");
            pos = match.end();
        }
        html.append(text, pos, text.length());
        return html.toString();
    }
}
