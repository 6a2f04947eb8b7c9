package com.android.email.mail.internet;

/** Turns the plain text of a message into HTML that shows the same text. */
public class EmailHtmlUtil {

    /**
     * Escapes the characters that HTML reads as markup, keeps runs of spaces, and turns each line
     * break into &lt;br&gt;.
     */
    public static String escapeCharacterToDisplay(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        char previous = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '\r': break;
                case '\n': sb.append("<br>"); break;
                case ' ': sb.append(previous == ' ' ? "&nbsp;" : " "); break;
                default: sb.append(c); break;
            }
            previous = c;
        }
        return sb.toString();
    }

    /** A web address (the platform's pattern). */
    public static final java.util.regex.Pattern URL_PATTERN = android.util.Patterns.WEB_URL;

    /** A web address written out with its scheme, standing alone between blanks. */
    public static final java.util.regex.Pattern PLAIN_URL_PATTERN =
            java.util.regex.Pattern.compile("(?<=^|\\s)(?:https?|ftp|rtsp)://[^\\s<>\"]+");

    /** The plain text as HTML showing the same text. */
    public static String textToHtml(String text) {
        return escapeCharacterToDisplay(text);
    }

    /** An HTML fragment as a whole document. */
    public static String wrapHtml(String html) {
        return "<html><body>" + (html == null ? "" : html) + "</body></html>";
    }
}
