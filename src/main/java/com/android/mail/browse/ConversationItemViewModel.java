package com.android.mail.browse;

import com.android.email.providers.Conversation;

/**
 * What a conversation list row shows of its conversation, as the row's hooks read it
 * (HwCustConversationItemView.drawBitmapExtend): the conversation and whether it was replied to,
 * forwarded or is a meeting invitation.
 */
public class ConversationItemViewModel {

    /** The conversation the row shows. */
    public Conversation conversation;

    public boolean hasBeenRepliedTo;

    public boolean hasBeenForwarded;

    public boolean isInvite;
}
