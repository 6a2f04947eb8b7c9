/*
 * The contract the UI controller uses to report message view events and to ask for the current,
 * next and previous message ids. EmptyUIControllerCallback implements every method as a no-op.
 */
package com.android.email;

import com.android.email.activity.MessageOrderManager;
import com.android.emailcommon.provider.EmailContent;

/**
 * Callback functions for the UI controller, including "helper" methods such as
 * {@link #getNextMessageId()}.
 */
public interface UIControllerCallback {
    public abstract void onMessageNotExists();

    /**
     * Implementations may name the String and int parameters differently; only their order and
     * types must match.
     */
    public abstract void setOutboxMessageBanner(EmailContent.Message message,
            String outboxMessageBannerTitle, int position);

    public abstract void onMessageViewResume();

    public abstract void onMoveToNewer();

    public abstract void onMoveToOlder();

    /**
     * The next and previous ids come back wrapped in a MessageOrderIdHolder, while
     * getCursorMessageId returns a bare long.
     */
    public abstract MessageOrderManager.MessageOrderIdHolder getNextMessageId();

    public abstract MessageOrderManager.MessageOrderIdHolder getPreviousMessageId();

    public abstract long getCursorMessageId();

    public abstract void moveTo(long messageId, String conversationUri);

    public abstract void selectMessageInList(long messageId);

    public abstract boolean expandSpecificMessage();
}
