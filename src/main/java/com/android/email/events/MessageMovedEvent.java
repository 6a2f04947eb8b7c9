/*
 * Move-started and move-completed events for a batch of message ids plus the id of the destination
 * mailbox. The factories convert the long array to a Set with ArrayUtils.convertArrayToSet, and
 * the private subclass constructors keep creation inside those factories.
 */
package com.android.email.events;

import com.amazon.pim.platform.utils.ArrayUtils;

import java.util.Set;

public abstract class MessageMovedEvent extends MessageActionEvent {

    private final long mTargetMailboxId;

    protected MessageMovedEvent(final State state, final Set<Long> messageIds,
            final long newMailboxId) {
        super(state, messageIds);
        // Kept next to the inherited ids; getTargetMailboxId returns it unchanged for both states.
        mTargetMailboxId = newMailboxId;
    }

    public long getTargetMailboxId() {
        return mTargetMailboxId;
    }

    public static class MessageMoveStartedEvent extends MessageMovedEvent {
        private MessageMoveStartedEvent(final Set<Long> messageIds, final long newMailboxId) {
            super(State.Started, messageIds, newMailboxId);
        }
    }

    public static class MessageMoveCompletedEvent extends MessageMovedEvent {
        private MessageMoveCompletedEvent(final Set<Long> messageIds, final long newMailboxId) {
            super(State.Completed, messageIds, newMailboxId);
        }
    }

    /**
     * For ids {3, 4} and mailbox 9, the event has state Started, both ids and target 9; the
     * completed factory differs only in state.
     */
    public static MessageMovedEvent createMessageMoveStartedEvent(final long[] messageIds,
            final long newMailboxId) {
        return new MessageMovedEvent.MessageMoveStartedEvent(
                ArrayUtils.convertArrayToSet(messageIds), newMailboxId);
    }

    public static MessageMovedEvent createMessageMoveCompletedEvent(final long[] messageIds,
            final long newMailboxId) {
        return new MessageMovedEvent.MessageMoveCompletedEvent(
                ArrayUtils.convertArrayToSet(messageIds), newMailboxId);
    }

    /**
     * True in both states, so moved messages may be dropped from the mailbox being shown.
     */
    @Override
    public boolean canRemoveMessageFromMailbox() {
        return true;
    }
}
