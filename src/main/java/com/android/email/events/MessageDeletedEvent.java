/*
 * Delete-started and delete-completed events, built only through static factories that take either
 * an array of ids or a single id. The array form is converted to a Set with
 * ArrayUtils.convertArrayToSet; the single-id form goes through MessageActionEvent, which wraps
 * the id in a one-element set. Both states report that the message can leave its mailbox.
 */
package com.android.email.events;

import com.amazon.pim.platform.utils.ArrayUtils;

import java.util.Set;

public abstract class MessageDeletedEvent extends MessageActionEvent {
    protected MessageDeletedEvent(final State state, final Set<Long> messageIds) {
        super(state, messageIds);
    }

    protected MessageDeletedEvent(final State state, final long messageId) {
        super(state, messageId);
    }

    public static class MessageDeleteStartedEvent extends MessageDeletedEvent {
        private MessageDeleteStartedEvent(final Set<Long> messageIds) {
            super(State.Started, messageIds);
        }

        private MessageDeleteStartedEvent(final long messageId) {
            super(State.Started, messageId);
        }
    }

    public static class MessageDeleteCompletedEvent extends MessageDeletedEvent {
        private MessageDeleteCompletedEvent(final Set<Long> messageIds) {
            super(State.Completed, messageIds);
        }

        private MessageDeleteCompletedEvent(final long messageId) {
            super(State.Completed, messageId);
        }
    }

    public static MessageDeletedEvent createMessageDeleteStartedEvent(final long[] messageIds) {
        return new MessageDeletedEvent.MessageDeleteStartedEvent(ArrayUtils.convertArrayToSet(messageIds));
    }

    /**
     * Single-id overload: for id 42 the event has state Started and getMessageIds() returns a set
     * holding only 42.
     */
    public static MessageDeletedEvent createMessageDeleteStartedEvent(final long messageId) {
        return new MessageDeletedEvent.MessageDeleteStartedEvent(messageId);
    }

    public static MessageDeletedEvent createMessageDeleteCompletedEvent(final long[] messageIds) {
        return new MessageDeletedEvent.MessageDeleteCompletedEvent(ArrayUtils.convertArrayToSet(messageIds));
    }

    /**
     * Same wrapping as the started overload, but the state is Completed.
     */
    public static MessageDeletedEvent createMessageDeleteCompletedEvent(final long messageId) {
        return new MessageDeletedEvent.MessageDeleteCompletedEvent(messageId);
    }

    /**
     * True in both states, so deleted messages may be removed from normal and, by delegation,
     * virtual mailboxes.
     */
    @Override
    public boolean canRemoveMessageFromMailbox() {
        return true;
    }
}
