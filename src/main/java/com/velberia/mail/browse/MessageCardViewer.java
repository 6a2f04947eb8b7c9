package com.velberia.mail.browse;

import com.android.email.browse.ConversationMessage;

/**
 * Shows the cards of one kind that the card analyzer found in a message (written from
 * MessageCardInfoController and its viewers).
 */
public interface MessageCardViewer {
    void bindCard(ConversationMessage message);
}
