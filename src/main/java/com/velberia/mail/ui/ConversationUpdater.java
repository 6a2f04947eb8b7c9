package com.velberia.mail.ui;

import com.android.email.providers.Conversation;
import com.android.email.ui.DestructiveAction;

import java.util.Collection;

/**
 * What the WPS list rows ask of the screen's controller to change conversations: a column of them
 * (read, starred) and their deletion. Written from its caller, ConversationItemView (its swipe
 * actions); AbstractActivityController implements it.
 */
public interface ConversationUpdater {
    /** Sets a column of the conversations' messages to a value. */
    void updateConversation(Collection<Conversation> conversations, String column, boolean value);

    /** The action (actionId, e.g. delete) on the conversations, run later through delete. */
    DestructiveAction getDeferredAction(int actionId, Collection<Conversation> target, boolean isBatch);

    /** Runs the action on the conversations. */
    void delete(int actionId, Collection<Conversation> conversations, DestructiveAction action,
            boolean isBatch);
}
