package com.velberia.emailcommon.utility;

import android.content.Context;

import com.android.emailcommon.mail.Snippet;
import com.velberia.mail.chat.QuoteParser;
import com.velberia.mail.utils.Utils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The WPS sync's message snippets: the list snippet of a fetched body, its reply part before the quote (the short
 * body) and where the quote starts, worked out with the chat's {@link QuoteParser} and the program's {@link Snippet}.
 */
public class SnippetUtility {

    /** The bodies that the quote parser rewrote (re-serialized), with the text they held before. */
    static final Map<StringBuffer, String> REWRITTEN = new WeakHashMap<>();

    /** A body's snippet, its text before the quote, whether that was worked out, and the quote's start. */
    public static class SnippetInfo {
        private final String snippet;
        private final CharSequence noQuoteText;
        private final boolean bodyCalc;
        private final long quoteIdx;

        SnippetInfo(String snippet, CharSequence noQuoteText, boolean bodyCalc, long quoteIdx) {
            this.snippet = snippet;
            this.noQuoteText = noQuoteText;
            this.bodyCalc = bodyCalc;
            this.quoteIdx = quoteIdx;
        }

        public String getSnippet() {
            return snippet;
        }

        public CharSequence getNoQuoteText() {
            return noQuoteText;
        }

        public boolean getBodyCalc() {
            return bodyCalc;
        }

        public long getQuoteIdx() {
            return quoteIdx;
        }
    }

    /**
     * The snippet of an HTML body: the reply part before the quote as plain text (the whole body's text when that is
     * empty). The buffer is left holding the body as the parser re-serialized it; the quote's start is its offset in
     * that HTML (0: no quote).
     */
    public static SnippetInfo makeSnippetFromHtmlText(String from, String subject, StringBuffer html, Context context) {
        String original = html.toString();
        QuoteParser parser = QuoteParser.getInstance(html, context);
        String noQuote = parser.getBodyWithoutQuoteText();
        if (!original.contentEquals(html)) {
            REWRITTEN.put(html, original);
        }
        int quoteNode = parser.getBodyNodesIndex();
        long quoteIdx = 0;
        if (html.length() > 0) {
            com.google.android.mail.common.html.parser.HtmlTree tree = Utils.getHtmlTree(html);
            if (quoteNode < tree.getNumNodes()) {
                quoteIdx = tree.getHtml(0, quoteNode).length();
            }
        }
        String snippet = noQuote.isEmpty() ? Snippet.fromHtmlText(html.toString()) : Snippet.fromPlainText(noQuote);
        return new SnippetInfo(snippet, noQuote, true, quoteIdx);
    }

    /** The snippet of a plain-text body: all of it is the reply part. */
    public static SnippetInfo makeSnippetFromText(StringBuffer text) {
        String body = text.toString();
        return new SnippetInfo(Snippet.fromPlainText(body), body, true, 0);
    }
}
