package com.android.email.browse;

import android.database.Cursor;
import android.os.Bundle;

import com.android.email.content.ObjectCursor;
import com.android.email.providers.Conversation;
import com.android.email.providers.UIProvider;

/**
 * The messages of one conversation, each row handed out as a ConversationMessage that knows its
 * conversation through the controller.
 */
public class MessageCursor extends ObjectCursor<ConversationMessage> {
    /** Gives the messages the conversation they belong to. */
    public interface ConversationController {
        Conversation getConversation();
    }

    private final ConversationController controller;

    public MessageCursor(Cursor inner, ConversationController controller) {
        super(inner, ConversationMessage.CREATOR);
        this.controller = controller;
    }

    /** The message of the current row. */
    public ConversationMessage getMessage() {
        final ConversationMessage message = getModel();
        if (message != null) {
            message.setConversationController(controller);
        }
        return message;
    }

    /** Whether the provider has finished loading the rows (its status extra says so). */
    public boolean isLoaded() {
        final Bundle extras = getExtras();
        return extras == null || !extras.containsKey("cursor_status")
                || (extras.getInt("cursor_status")
                        & (UIProvider.CursorStatus.LOADED | UIProvider.CursorStatus.COMPLETE)) != 0;
    }
}
