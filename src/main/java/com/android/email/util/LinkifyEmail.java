package com.android.email.util;

import com.android.email.utils.EmailLinkify;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the web and e-mail addresses of a message body (HTML, or plain text already escaped to HTML) into links,
 * written from the body workers of the provider: only the text between tags is linked, and none inside a link.
 */
public final class LinkifyEmail {
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final String LINK = "<a href=\"";

    private LinkifyEmail() {
    }

    /** The linked body and how many links were added. */
    public static final class LinkifyResult {
        public final String mLinkifiedString;
        public final int mLinkCount;

        LinkifyResult(String linkifiedString, int linkCount) {
            mLinkifiedString = linkifiedString;
            mLinkCount = linkCount;
        }
    }

    /** Links the addresses of the content; isHtml only tells where the content came from (both are HTML here). */
    public static LinkifyResult addLinksToContent(String content, boolean isHtml) {
        if (content == null || content.isEmpty()) {
            return new LinkifyResult(content, 0);
        }
        StringBuilder out = new StringBuilder(content.length() + 64);
        Matcher tag = TAG.matcher(content);
        int pos = 0;
        int count = 0;
        boolean inLink = false;
        while (true) {
            boolean found = tag.find();
            String text = content.substring(pos, found ? tag.start() : content.length());
            if (inLink) {
                out.append(text);
            } else {
                String linked = EmailLinkify.linkify(text);
                for (int i = linked.indexOf(LINK); i >= 0; i = linked.indexOf(LINK, i + 1)) {
                    count++;
                }
                out.append(linked);
            }
            if (!found) {
                break;
            }
            String name = tag.group().toLowerCase(java.util.Locale.ROOT);
            if (name.startsWith("<a ") || name.equals("<a>")) {
                inLink = true;
            } else if (name.startsWith("</a")) {
                inLink = false;
            }
            out.append(tag.group());
            pos = tag.end();
        }
        return new LinkifyResult(count == 0 ? content : out.toString(), count);
    }
}
