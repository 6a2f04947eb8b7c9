/*
 * Read and flagged status-change events. Two abstract middle classes fix the State, and their Read
 * and Flagged subclasses fix the Type and carry the new boolean, exposed through
 * ReadStatusEvent.isRead or FlaggedStatusEvent.isFlagged. Every factory takes either one message
 * id or a set of ids. Status changes keep messages in a normal mailbox, while read events override
 * the virtual-mailbox check so messages may leave a virtual one.
 */
package com.android.email.events;

import java.util.Set;

public abstract class MessageStatusEvent extends MessageActionEvent {

    /**
     * Which status changed; Read events implement ReadStatusEvent and Flagged events implement
     * FlaggedStatusEvent.
     */
    public static enum Type {
        Read,
        Flagged,
    }

    private final Type mType;

    /**
     * Single-id form; MessageActionEvent wraps the id in a one-element set.
     */
    protected MessageStatusEvent(final State state, final Type type, final long messageId) {
        super(state, messageId);
        mType = type;
    }

    protected MessageStatusEvent(final State state, final Type type, final Set<Long> messageIds) {
        super(state, messageIds);
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Factories return the base type, so subscribers check for ReadStatusEvent to get the value:
     * createReadUpdateStartedEvent(7, true) gives state Started, type Read, ids {7} and isRead()
     * true.
     */
    public static MessageStatusEvent createReadUpdateStartedEvent(final long messageId,
            final boolean isRead) {
        return new ReadUpdateStarted(messageId, isRead);
    }

    public static MessageStatusEvent createReadUpdateStartedEvent(final Set<Long> messageIds,
            final boolean isRead) {
        return new ReadUpdateStarted(messageIds, isRead);
    }

    public static MessageStatusEvent createReadUpdateCompletedEvent(final long messageId,
            final boolean isRead) {
        return new ReadUpdateCompleted(messageId, isRead);
    }

    public static MessageStatusEvent createReadUpdateCompletedEvent(final Set<Long> messageIds,
            final boolean isRead) {
        return new ReadUpdateCompleted(messageIds, isRead);
    }

    /**
     * Flagged Events
     */
    public static class FlaggedUpdateStarted extends MessageStatusUpdateStartedEvent implements FlaggedStatusEvent {
        private final boolean mIsFlagged;
        private FlaggedUpdateStarted(final long messageId, final boolean isFlagged) {
            super(Type.Flagged, messageId);
            mIsFlagged = isFlagged;
        }
        /**
         * Unlike its siblings this constructor is public, so a flagged-started event for a set of
         * ids can also be built directly.
         */
        public FlaggedUpdateStarted(final Set<Long> messageIds, final boolean isFlagged) {
            super(Type.Flagged, messageIds);
            mIsFlagged = isFlagged;
        }

        @Override
        public boolean isFlagged() {
            return mIsFlagged;
        }
    }

    /**
     * Completed counterpart of FlaggedUpdateStarted: State comes from
     * MessageStatusUpdateCompletedEvent and Type is fixed to Flagged.
     */
    public static class FlaggedUpdateCompleted extends MessageStatusUpdateCompletedEvent implements FlaggedStatusEvent {
        private final boolean mIsFlagged;
        private FlaggedUpdateCompleted(final long messageId, final boolean isFlagged) {
            super(Type.Flagged, messageId);
            mIsFlagged = isFlagged;
        }
        private FlaggedUpdateCompleted(final Set<Long> messageId, final boolean isFlagged) {
            super(Type.Flagged, messageId);
            mIsFlagged = isFlagged;
        }
        @Override
        public boolean isFlagged() {
            return mIsFlagged;
        }
    }

    /**
     * Flag factories mirror the read ones, taking one id or a set; the boolean is what isFlagged
     * later returns.
     */
    public static MessageStatusEvent createFlaggedUpdateStartedEvent(final long messageId,
            final boolean isFlagged) {
        return new FlaggedUpdateStarted(messageId, isFlagged);
    }

    public static MessageStatusEvent createFlaggedUpdateStartedEvent(final Set<Long> messageIds,
            final boolean isFlagged) {
        return new FlaggedUpdateStarted(messageIds, isFlagged);
    }

    public static MessageStatusEvent createFlaggedUpdateCompletedEvent(final long messageId,
            final boolean isFlagged) {
        return new FlaggedUpdateCompleted(messageId, isFlagged);
    }

    public static MessageStatusEvent createFlaggedUpdateCompletedEvent(final Set<Long> messageIds,
            final boolean isFlagged) {
        return new FlaggedUpdateCompleted(messageIds, isFlagged);
    }

    /**
     * Read Events
     */
    public static class ReadUpdateStarted extends MessageStatusUpdateStartedEvent implements ReadStatusEvent {
        private boolean mIsRead;
        private ReadUpdateStarted(final long messageId, final boolean isRead) {
            super(Type.Read, messageId);
            mIsRead = isRead;
        }
        private ReadUpdateStarted(final Set<Long> messageIds, final boolean isRead) {
            super(Type.Read, messageIds);
            mIsRead = isRead;
        }

        @Override
        public boolean isRead() {
            return mIsRead;
        }
        /**
         * Overrides the inherited false, so a read change may drop a message from a virtual
         * mailbox even though it stays in its real mailbox.
         */
        @Override
        public boolean canRemoveMessageFromVirtualMailbox() {
            return true;
        }
    }

    public static class ReadUpdateCompleted extends MessageStatusUpdateCompletedEvent implements ReadStatusEvent {
        private boolean mIsRead;
        private ReadUpdateCompleted(final long messageId, final boolean isRead) {
            super(Type.Read, messageId);
            mIsRead = isRead;
        }
        private ReadUpdateCompleted(final Set<Long> messageIds, final boolean isRead) {
            super(Type.Read, messageIds);
            mIsRead = isRead;
        }
        @Override
        public boolean isRead() {
            return mIsRead;
        }
        /**
         * Same as the started event: completed read changes may also leave a virtual mailbox.
         */
        @Override
        public boolean canRemoveMessageFromVirtualMailbox() {
            return true;
        }
    }

    /**
     * Lets subscribers read the flag value without knowing whether the event is the started or the
     * completed class.
     */
    public interface FlaggedStatusEvent {
        public boolean isFlagged();
    }

    public interface ReadStatusEvent {
        public boolean isRead();
    }

    /**
     * Its constructors are private, so only classes nested in MessageStatusEvent can extend it; it
     * fixes State to Started.
     */
    public static abstract class MessageStatusUpdateStartedEvent extends MessageStatusEvent {

        private MessageStatusUpdateStartedEvent(Type type, long messageId) {
            super(State.Started, type, messageId);
        }
        private MessageStatusUpdateStartedEvent(Type type, Set<Long> messageIds) {
            super(State.Started, type, messageIds);
        }
    }

    /**
     * Completed counterpart of the class above, with the same private-constructor restriction.
     */
    public static abstract class MessageStatusUpdateCompletedEvent extends MessageStatusEvent {

        private MessageStatusUpdateCompletedEvent(Type type, long messageId) {
            super(State.Completed, type, messageId);
        }
        private MessageStatusUpdateCompletedEvent(Type type, Set<Long> messageIds) {
            super(State.Completed, type, messageIds);
        }
    }

    /**
     * False for every status change, since marking read or flagged keeps the message in a normal
     * mailbox; only the read events override the virtual-mailbox answer.
     */
    @Override
    public boolean canRemoveMessageFromMailbox() {
        return false;
    }
}
