package com.android.email.activity;

import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.MessageColumns;

/**
 * The order of a mailbox's messages, newest first, around the message being read: the reading screen
 * moves from it to the newer or the older one.
 */
public class MessageOrderManager {
    /** A message found next to the current one: its id (-1 none) and its conversation hash. */
    public static class MessageOrderIdHolder {
        public long mMessageId = -1;
        public String mConversationHash;
    }

    private final long[] mMessageIds;
    private int mPosition;

    /** The mailbox's messages, newest first, positioned at the given message (or the newest). */
    public MessageOrderManager(Context context, long mailboxId, long messageId) {
        long[] ids = new long[0];
        Cursor c = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.ID_PROJECTION, MessageColumns.MAILBOX_KEY + "=?",
                new String[] {String.valueOf(mailboxId)}, MessageColumns.TIMESTAMP + " DESC");
        if (c != null) {
            try {
                ids = new long[c.getCount()];
                for (int i = 0; c.moveToNext(); i++) {
                    ids[i] = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        mMessageIds = ids;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == messageId) {
                mPosition = i;
            }
        }
    }

    /** The message the order stands at, or -1 in an empty mailbox. */
    public long getCurrentMessageId() {
        return mMessageIds.length == 0 ? -1 : mMessageIds[mPosition];
    }

    public boolean canMoveToNewer() {
        return mPosition > 0;
    }

    public boolean canMoveToOlder() {
        return mPosition < mMessageIds.length - 1;
    }

    /** Moves to the newer message; false when the current one is the newest. */
    public boolean moveToNewer() {
        if (!canMoveToNewer()) {
            return false;
        }
        mPosition--;
        return true;
    }

    /** Moves to the older message; false when the current one is the oldest. */
    public boolean moveToOlder() {
        if (!canMoveToOlder()) {
            return false;
        }
        mPosition++;
        return true;
    }
}
