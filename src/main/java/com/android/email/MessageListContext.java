package com.android.email;

/** The mailbox a message list shows (ConversationHelper asks whether it groups by subject). */
public class MessageListContext {
    private final long mMailboxId;

    public MessageListContext(long mailboxId) {
        mMailboxId = mailboxId;
    }

    public long getMailboxId() {
        return mMailboxId;
    }
}
