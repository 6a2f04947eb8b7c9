/*
 * Tells subscribers the message list has loaded and whether it can be used or is disabled for
 * security. The no-argument factory yields an Enabled event.
 */
package com.android.email.events;

public class MessageListLoadedEvent extends PIMEvent {

    public static enum ListState {
        Enabled,
        DisabledForSecurity,
    }

    private ListState mState;

    private MessageListLoadedEvent(final ListState state) {
        mState = state;
    }

    public ListState getListState() {
        return mState;
    }

    public static MessageListLoadedEvent create() {
        return create(ListState.Enabled);
    }

    public static MessageListLoadedEvent create(final ListState state) {
        return new MessageListLoadedEvent(state);
    }

}
