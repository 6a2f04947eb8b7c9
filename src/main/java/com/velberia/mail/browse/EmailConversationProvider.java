/*
 * Gives the conversation content provider its fixed authority string by overriding getAuthority.
 */
package com.velberia.mail.browse;

import com.android.email.browse.ConversationCursor;

public class EmailConversationProvider extends ConversationCursor.ConversationProvider {
    private static final String sAuthority = "com.android.email.conversation.provider";

    @Override
    protected String getAuthority() {
        return sAuthority;
    }

}
