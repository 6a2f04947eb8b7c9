package com.android.email.ui;

/**
 * Follows the position of the current conversation in the list.
 */
public class ConversationPositionTracker {
    /** Told by the tracker about the list it follows. */
    public interface Callbacks {
    }
}
