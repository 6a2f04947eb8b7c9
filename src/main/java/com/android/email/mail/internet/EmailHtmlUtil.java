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
}
