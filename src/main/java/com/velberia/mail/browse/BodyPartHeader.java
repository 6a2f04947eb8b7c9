package com.velberia.mail.browse;

import android.text.SpannableString;

import com.email.sdk.api.Conversation;

import java.util.ArrayList;

/**
 * The state of one conversation row: the conversation and the senders worked out for it (their
 * addresses, names and styled names, joined into the text the row shows).
 */
public class BodyPartHeader {
    public Conversation conversation;
    public ArrayList<String> senderAddresses;
    public ArrayList<String> senderNames;
    public ArrayList<SpannableString> spannables;
    /** The addresses of the senders, separated by spaces. */
    public StringBuffer senderLabel = new StringBuffer();
    public CharSequence displayText;
    public int displayLength;

    public static BodyPartHeader fromConversation(Conversation conversation) {
        BodyPartHeader header = new BodyPartHeader();
        header.conversation = conversation;
        return header;
    }

    public boolean isRead() {
        return conversation.isRead();
    }

    /** Starred: the row shows the star and its star clicks count as the starred kind. */
    public boolean isGroup() {
        return conversation.isStarred();
    }
}
