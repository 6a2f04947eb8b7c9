/*
 * Started and completed events for a response to a calendar invite, each about a single message
 * id. The nested constructors are private, so instances come only from the two static factories.
 * Both kinds report that the message may leave its mailbox.
 */
package com.android.email.events;

public abstract class InviteResponseEvent extends MessageActionEvent {
    protected InviteResponseEvent(final State state, final long messageId) {
        super(state, messageId);
    }

    /**
     * Event representing the starting process of a response to a calendar invite.
     */
    public static class InviteResponseStartedEvent extends InviteResponseEvent {
        private InviteResponseStartedEvent(final long messageId) {
            super(State.Started, messageId);
        }
    }

    /**
     * Event representing the completion of a calendar invite response.
     */
    public static class InviteResponseCompletedEvent extends InviteResponseEvent {
        private InviteResponseCompletedEvent(final long messageId) {
            super(State.Completed, messageId);
        }
    }


    public static InviteResponseEvent createInviteResponseStartedEvent(final long messageId, final int response) {
        return new InviteResponseStartedEvent(messageId);
    }

    public static InviteResponseEvent createInviteResponseCompletedEvent(final long messageId, final int response) {
        return new InviteResponseCompletedEvent(messageId);
    }

    /**
     * True for both states, and the inherited virtual-mailbox check delegates here, so it is true
     * there as well.
     */
    @Override
    public boolean canRemoveMessageFromMailbox() {
        return true;
    }
}
