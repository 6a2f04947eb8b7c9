package com.velberia.email.widget.text;

import android.text.Html;
import android.text.Spanned;

/**
 * The mail editor's conversion between HTML and styled text (signatures, the compose body), on the
 * platform's Html parser.
 */
public class SpannedHtmlParser {

    public static Spanned fromHtml(String source) {
        return fromHtml(source, null, null);
    }

    public static Spanned fromHtml(String source, Html.ImageGetter imageGetter,
            Html.TagHandler tagHandler) {
        return Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY, imageGetter,
                tagHandler);
    }

    public static String toHtml(Spanned text) {
        return Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }

    /**
     * The editor's HTML laid out in div blocks: each paragraph the platform writes as a p element
     * becomes a div, and the line breaks between the blocks go.
     */
    public static String normalize(String html) {
        return html.replaceAll("<p(\\s[^>]*)?>", "<div>").replace("</p>", "</div>").replace(">\n<", "><");
    }

    /** Whether the text is HTML laid out in div blocks (an editor's signature) rather than plain text. */
    public static boolean isDivBlock(String text) {
        return text != null && text.trim().regionMatches(true, 0, "<div", 0, 4);
    }
}
