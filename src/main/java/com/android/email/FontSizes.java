package com.android.email;

/**
 * The text sizes, in dip, of the Pantech reading screen's message header (view/kk's ConversationMessageHeaderView):
 * its subject, date and sender lines.
 */
public class FontSizes {
    public float getMessageViewSubject() {
        return 18f;
    }

    public float getMessageViewDate() {
        return 13f;
    }

    public float getMessageViewSender() {
        return 15f;
    }
}
