package com.amazon.pim.email.ui.controller;

import android.database.Cursor;

import java.util.Set;

/**
 * Actions that can be performed on messages.
 */
public interface MessageActionController {

    /**
     * Archive the given messages of the account.
     * Runs asynchronously; returns whether an undo archive event applies.
     */
    public boolean archiveMessages(final long[] messageIds, final long accountId,
            final long srcMailboxId);

    /**
     * The implementation hides the message at once and deletes it asynchronously.
     */
    public void deleteMessage(long messageId);

    /**
     * The implementation hides the messages first and posts completion from the delete callback.
     */
    public void deleteMessages(final long[] messageIds, final long mailboxId);

    /**
     * The implementation throws IllegalArgumentException for null or empty ids and treats all
     * messages as belonging to the first one's account.
     */
    public void moveMessages(final long[] messageIds, final long mailboxId);

    /**
     * @param messageId The id of the message.
     * @param isRead A boolean indicating whether or not the message should be marked as read
     */
    public void setMessageRead(final long messageId, final boolean isRead);

    /**
     * The implementation skips ids of zero or less and writes isRead to the rest in one batch.
     */
    public void setMessagesRead(final Set<Long> messagesIds, final boolean isRead);

    /**
     * Action the favorite/flag status of the message.
     *
     * @param isFlag A boolean indicating whether the message should be flagged (true) or
     *            unflagged (false)
     */
    public void setMessageFlagged(final long messageId, final boolean isFlag);

    /**
     * The implementation skips ids of zero or less and writes isFlag to the rest in one batch.
     */
    public void setMessagesFlagged(final Set<Long> messageIds, final boolean isFlag);

    /**
     * Update the appropriate flag (answered or forwarded) in the message.
     */
    public void setMessageAnsweredOrForwarded(final long messageId, final int flag);

    /**
     * Sets the supplied labels to the messages that correspond to <code>messageIds</code>. New
     * labels replace existing ones.
     *
     * @param accountId The ID of the account the message belongs to.
     * @param messageIds The messages for which to set the labels.
     * @param newLabels The set of labels to set.
     */
    void setMessageLabelsSync(final long accountId, final long[] messageIds,
            final Set<Long> newLabels);

    /**
     * Responds to a meeting
     */
    public void respondToMeeting(long messageId, int response);

    /**
     * Returns a cursor with the selected columns for the messages in id.
     */
    public Cursor getMessages(Set<Long> ids, String[] projection);

    /**
     * Returns labels associated with multiple messages, or null if they could not be queried.
     * @param messageIds The messages for which labels are needed.
     */
    Set<Long> getMessageLabelsSync(long accountId, Set<Long> messageIds);
}
