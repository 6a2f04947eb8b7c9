package com.android.email.messageview.newlayout;

/**
 * Implements an object which can provide Html bodies.
 */
public interface HtmlMessage {
    long getId();
    String getBodyAsHtml();
    boolean embedsExternalResources();
}
