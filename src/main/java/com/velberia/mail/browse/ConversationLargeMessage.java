package com.velberia.mail.browse;

import android.database.Cursor;

import com.android.email.providers.Message;

/**
 * A message built from a cursor row.
 */
public class ConversationLargeMessage extends Message {

    /**
     * Builds the message from the cursor row (the program's Message reads the whole row, bodies included).
     */
    public ConversationLargeMessage(Cursor messageCursor) {
        super(messageCursor);
    }
}
