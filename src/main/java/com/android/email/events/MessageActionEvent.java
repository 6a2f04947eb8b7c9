/*
 * Base for message action events that carry a Started or Completed state and a set of message ids.
 * The single-id constructor wraps the id in a one-element HashSet, so subscribers always read a
 * Set. Subclasses decide through canRemoveMessageFromMailbox whether a message may leave the
 * mailbox on screen.
 */
package com.android.email.events;

import java.util.HashSet;
import java.util.Set;

public abstract class MessageActionEvent extends PIMEvent {

    public static enum State {
        Started,
        Completed,
    }

    private final Set<Long> mMessageIds;
    private final State mState;

    protected MessageActionEvent(final State state, final Set<Long> messageIds) {
        // The set is kept as given, not copied, so later changes to it show through getMessageIds.
        mMessageIds = messageIds;
        mState = state;
    }

    public State getState() {
        return mState;
    }

    public Set<Long> getMessageIds() {
        return mMessageIds;
    }

    protected MessageActionEvent(final State state, final long messageId) {
        this(state, singleToSet(messageId));
    }

    private static Set<Long> singleToSet(final long messageId) {
        final Set<Long> set = new HashSet<Long>();
        set.add(messageId);
        return set;
    }

    /**
     * Defaults to the normal-mailbox answer; subclasses override it when a virtual mailbox should
     * behave differently.
     */
    public boolean canRemoveMessageFromVirtualMailbox() {
        return canRemoveMessageFromMailbox();
    }

    public abstract boolean canRemoveMessageFromMailbox();
}
