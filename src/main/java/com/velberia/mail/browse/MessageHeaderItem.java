package com.velberia.mail.browse;

import com.google.common.base.Objects;
import com.android.email.FormattedDateBuilder;
import com.android.email.browse.ConversationMessage;

/**
 * Item for presenting a message header in the conversation view.
 */
public class MessageHeaderItem {

    /**
     * Stateful flag that tracks the detailed header's expanded/contracted state
     * via user interaction.
     */
    public boolean detailsExpanded;

    private final boolean mClickable;
    public CharSequence recipientSummaryText;

    private ConversationMessage mMessage;
    private CharSequence mTimestampShort;
    private CharSequence mTimestampLong;
    private long mTimestampMs;
    private final FormattedDateBuilder mDateBuilder;
    private boolean mExpanded;

    public MessageHeaderItem(FormattedDateBuilder builder, ConversationMessage message,
            boolean initExpanded, boolean clickable) {
        mDateBuilder = builder;
        mMessage = message;
        mExpanded = initExpanded;
        mClickable = clickable;
        detailsExpanded = false;
    }

    /** The message as the SDK's message (what the WPS header and footer views read), when made from one. */
    private com.email.sdk.mail.providers.Message mSdkMessage;

    public MessageHeaderItem(FormattedDateBuilder builder, com.email.sdk.mail.providers.Message message,
            boolean initExpanded, boolean clickable) {
        this(builder, (ConversationMessage) null, initExpanded, clickable);
        mSdkMessage = message;
        mTimestampMs = message != null ? message.getDateMillis() : 0;
    }

    public com.email.sdk.mail.providers.Message getSdkMessage() {
        return mSdkMessage;
    }

    public ConversationMessage getMessage() {
        return mMessage;
    }

    /**
     * A header counts as contiguous only while it is collapsed.
     */
    public boolean isContiguous() {
        return !isExpanded();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        if (mExpanded != expanded) {
            mExpanded = expanded;
        }
    }

    /**
     * Only expanded headers may act as the snap header.
     */
    public boolean canBecomeSnapHeader() {
        return isExpanded();
    }

    public boolean belongsToMessage(ConversationMessage otherMsg) {
        // Compares with Objects.equal, so two null messages match and otherwise
        // ConversationMessage.equals decides.
        return Objects.equal(mMessage, otherMsg);
    }

    public void setMessage(ConversationMessage msg) {
        mMessage = msg;
    }

    public CharSequence getTimestampShort() {
        ensureTimestamps();
        return mTimestampShort;
    }

    public CharSequence getTimestampLong() {
        ensureTimestamps();
        return mTimestampLong;
    }

    public boolean clickable() {
        return mClickable;
    }

    /**
     * The time follows the message's date (dateMillis); with a null message the last known time is kept,
     * which is 0 if none was ever set. Both strings are formatted again on every call.
     */
    private void ensureTimestamps() {
        // Lazy date formatting.
        if (mMessage != null && mMessage.dateMillis != mTimestampMs) {
            mTimestampMs = mMessage.dateMillis;
        }

        mTimestampShort = mDateBuilder.formatShortSmart(mTimestampMs);
        mTimestampLong = mDateBuilder.formatFullDate(mTimestampMs);
    }

}
