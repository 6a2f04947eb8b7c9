/*
 * Adapts a stored message and an already built HTML string to HtmlMessage: the body is the given
 * HTML, the id is the message's mId, and external resources are never reported.
 */
package com.android.email.view.kk;

import com.android.emailcommon.provider.EmailContent;

public class KKHtmlMessage implements HtmlMessage {

    private EmailContent.Message mMessage;
    private String mHtml;

    public KKHtmlMessage(EmailContent.Message message, String html) {
        mMessage = message;
        mHtml = html;
    }

    @Override
    public String getBodyAsHtml() {
        return mHtml;
    }

    @Override
    public boolean embedsExternalResources() {
        return false;
    }

    @Override
    public long getId() {
        return mMessage.mId;
    }
}
