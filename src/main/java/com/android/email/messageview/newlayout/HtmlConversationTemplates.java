package com.android.email.messageview.newlayout;

/**
 * The HTML that the message view's page asks for (MessageWebView's script bridge): a message's
 * body in the block the page shows it in.
 */
public class HtmlConversationTemplates {

    /** The body in a block that breaks its long words, as the message view's page lays out text. */
    public static String wrapMessageBody(String body) {
        return "<div style='word-break:keep-all; word-wrap:break-word;'>"
                + (body != null ? body : "") + "</div>";
    }
}
