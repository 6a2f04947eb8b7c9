package com.android.emailcommon.utility;

import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.email.utils.ResourcesUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers for queries, file names, snippets and short messages.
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

    /** Shows [text] for a short time over any screen of the program; the caller may cancel it. */
    public static Toast showToast(String text) {
        Toast toast = Toast.makeText(ResourcesUtils.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /** A snippet on one line: each run of blanks and line breaks becomes one space. */
    public static String formatSnippet(String snippet) {
        if (snippet == null) {
            return "";
        }
        return snippet.replaceAll("\\s+", " ").trim();
    }

    /**
     * The snippet without the markers its text gives the inline pictures, such as "[image: a.png]"
     * or "[cid:a.png@01D2]". [inlinePics] names the pictures (names or content ids), separated by
     * commas or semicolons; a bracketed marker that holds one of them goes.
     */
    public static String removeInlinePics(String snippet, String inlinePics) {
        if (TextUtils.isEmpty(snippet) || TextUtils.isEmpty(inlinePics)) {
            return snippet;
        }
        String result = snippet;
        for (String pic : inlinePics.split("[,;]")) {
            pic = pic.trim();
            if (pic.isEmpty()) {
                continue;
            }
            result = result.replaceAll("\\[[^\\[\\]]*" + Pattern.quote(pic) + "[^\\[\\]]*\\]", "");
        }
        return formatSnippet(result);
    }

    /** The tags whose content is no text of the message: it is skipped with the tag. */
    public static final String[] STRIP_TAGS = {"style", "script", "title"};

    /**
     * Where the end tag of [tag] ("</tag", in any case) starts at or after [pos], or -1 if the text
     * has none.
     */
    public static int findTagEnd(String text, String tag, int pos) {
        return text.toLowerCase(Locale.ROOT).indexOf("</" + tag.toLowerCase(Locale.ROOT), pos);
    }

    /**
     * The character that the HTML entity starting with the '&' at [pos] stands for (named or
     * numeric, ended by ';'); [skipCount][0] is set to the entity's length less one. Text that is
     * no entity gives the '&' itself, with nothing to skip.
     */
    public static char stripHtmlEntity(String text, int pos, int[] skipCount) {
        skipCount[0] = 0;
        int end = text.indexOf(';', pos);
        if (end > pos + 1 && end - pos <= 10) {
            String decoded = Html.fromHtml(text.substring(pos, end + 1), Html.FROM_HTML_MODE_LEGACY).toString();
            if (decoded.length() == 1) {
                skipCount[0] = end - pos;
                return decoded.charAt(0);
            }
        }
        return '&';
    }

    /** The background of highlighted search terms in a message body (CSS colour). */
    private static String sHighlightColor = "#ffff00";

    public static void setHighlightColor(String color) {
        sHighlightColor = color;
    }

    /**
     * The html with each word of the query, in any case, set on the highlight colour wherever it
     * stands in the text; tags and their attributes are left as they are.
     */
    public static String highlightTermsInHtml(String html, String query) {
        if (TextUtils.isEmpty(html) || query == null || query.trim().isEmpty()) {
            return html;
        }
        StringBuilder terms = new StringBuilder();
        for (String term : query.trim().split("\\s+")) {
            if (terms.length() > 0) {
                terms.append('|');
            }
            terms.append(Pattern.quote(term));
        }
        Pattern pattern = Pattern.compile(terms.toString(), Pattern.CASE_INSENSITIVE);
        StringBuilder out = new StringBuilder(html.length() + 64);
        int pos = 0;
        while (pos < html.length()) {
            int tag = html.indexOf('<', pos);
            int textEnd = tag < 0 ? html.length() : tag;
            java.util.regex.Matcher m = pattern.matcher(html).region(pos, textEnd);
            int last = pos;
            while (m.find()) {
                out.append(html, last, m.start())
                        .append("<span style=\"background-color: ").append(sHighlightColor).append("\">")
                        .append(m.group()).append("</span>");
                last = m.end();
            }
            out.append(html, last, textEnd);
            if (tag < 0) {
                break;
            }
            int tagEnd = html.indexOf('>', tag);
            pos = tagEnd < 0 ? html.length() : tagEnd + 1;
            out.append(html, tag, pos);
        }
        return out.toString();
    }
}
