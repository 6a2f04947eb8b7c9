package com.android.email.view.kk;

/**
 * An abstract representation of a message to be processed for rendering
 * in the Conversation View.
 */
public interface HtmlMessage {
    String getBodyAsHtml();

    boolean embedsExternalResources();

    /**
     * Identifier of the message being rendered.
     */
    long getId();
}
