package com.android.email.events;

import com.amazon.pim.platform.utils.ArrayUtils;

import java.util.Set;

/**
 * Archive-started and archive-completed events for a batch of message ids. The factories turn the
 * long array into a Set with ArrayUtils.convertArrayToSet, and the private subclass constructors
 * force callers to go through those factories.
 */
public abstract class MessageArchivedEvent extends MessageActionEvent {
    protected MessageArchivedEvent(final State state, final Set<Long> messageIds) {
        super(state, messageIds);
    }

    public static class MessageArchiveStartedEvent extends MessageArchivedEvent {
        private MessageArchiveStartedEvent(final Set<Long> messageIds) {
            super(State.Started, messageIds);
        }
    }

    public static class MessageArchiveCompletedEvent extends MessageArchivedEvent {
        private MessageArchiveCompletedEvent(final Set<Long> messageIds) {
            super(State.Completed, messageIds);
        }
    }

    public static MessageArchivedEvent createArchiveStartedEvent(final long[] messageIds) {
        return new MessageArchivedEvent.MessageArchiveStartedEvent(ArrayUtils.convertArrayToSet(messageIds));
    }

    public static MessageArchivedEvent createArchiveCompletedEvent(final long[] messageIds) {
        return new MessageArchivedEvent.MessageArchiveCompletedEvent(ArrayUtils.convertArrayToSet(messageIds));
    }


    /**
     * True for both states, so archived messages may be dropped from the current mailbox and,
     * through the inherited delegation, from virtual mailboxes too.
     */
    @Override
    public boolean canRemoveMessageFromMailbox() {
        return true;
    }
}
