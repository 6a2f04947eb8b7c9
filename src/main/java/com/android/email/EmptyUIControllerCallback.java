/*
 * A UIControllerCallback that does nothing: each event method is empty and each query returns a
 * fixed default value. Callers can hold the shared instance instead of null.
 */
package com.android.email;

import com.android.email.activity.MessageOrderManager;
import com.android.emailcommon.provider.EmailContent;

/**
 * An empty implementation of {@link UIControllerCallback}.
 */
public class EmptyUIControllerCallback implements UIControllerCallback {
    /**
     * The class has no instance fields, so this one object can serve every caller.
     */
    public static final UIControllerCallback INSTANCE = new EmptyUIControllerCallback();

    @Override
    public void onMessageNotExists() {
    }

    @Override
    public void setOutboxMessageBanner(EmailContent.Message message, String errorMessage,
            int errorMessageForWarningSendingSuffix) {
    }

    @Override
    public void onMessageViewResume() {
    }

    @Override
    public void onMoveToNewer() {
    }

    @Override
    public void onMoveToOlder() {
    }

    @Override
    public MessageOrderManager.MessageOrderIdHolder getNextMessageId() {
        // A new holder is built on each call, so callers never share one result object.
        return new MessageOrderManager.MessageOrderIdHolder();
    }

    @Override
    public MessageOrderManager.MessageOrderIdHolder getPreviousMessageId() {
        return new MessageOrderManager.MessageOrderIdHolder();
    }

    @Override
    public long getCursorMessageId() {
        // Returns -1 rather than any id from a cursor.
        return -1L;
    }

    @Override
    public void moveTo(long messageId, String conversationUri) {
    }

    @Override
    public void selectMessageInList(long messageId) {
    }

    @Override
    public boolean expandSpecificMessage() {
        // Always false, since this callback expands nothing.
        return false;
    }
}
