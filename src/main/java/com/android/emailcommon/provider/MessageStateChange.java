package com.android.emailcommon.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A synced message's read and star change waiting to go to its server: a row of the
 * MessageStateChange table (the provider's "messageChange" path), with its old and new values.
 * Written from the Microsoft 365 upsync (GraphUpSync), which sends the changes and reports which
 * went through and which are to be tried again.
 */
public class MessageStateChange {
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/messageChange");

    /** The tries after which a change that keeps failing is dropped. */
    private static final int MAX_RETRIES = 3;
    private static final String[] PROJECTION = {"messageKey", "messageServerId", "status",
            "oldFlagRead", "newFlagRead", "oldFlagFavorite", "newFlagFavorite"};

    private final long mMessageId;
    private final String mServerId;
    private final int mNewFlagRead;
    private final int mNewFlagFavorite;

    private MessageStateChange(long messageId, String serverId, int newFlagRead, int newFlagFavorite) {
        mMessageId = messageId;
        mServerId = serverId;
        mNewFlagRead = newFlagRead;
        mNewFlagFavorite = newFlagFavorite;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public String getServerId() {
        return mServerId;
    }

    /** The message's new read state (1 read, 0 unread), -1 where it did not change. */
    public int getNewFlagRead() {
        return mNewFlagRead;
    }

    /** The message's new star (1 starred, 0 not), -1 where it did not change or favorites are ignored. */
    public int getNewFlagFavorite() {
        return mNewFlagFavorite;
    }

    /** The account's changes still to send, null where there are none. */
    public static List<MessageStateChange> getChanges(Context context, long accountId, boolean ignoreFavorites) {
        final ArrayList<MessageStateChange> changes = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(CONTENT_URI, PROJECTION, "accountKey=?",
                new String[] {Long.toString(accountId)}, "_id")) {
            while (c != null && c.moveToNext()) {
                final int newRead = c.getInt(3) != c.getInt(4) ? c.getInt(4) : -1;
                final int newFavorite = ignoreFavorites || c.getInt(5) == c.getInt(6) ? -1 : c.getInt(6);
                if (newRead != -1 || newFavorite != -1) {
                    changes.add(new MessageStateChange(c.getLong(0), c.getString(1), newRead, newFavorite));
                }
            }
        }
        return changes.isEmpty() ? null : changes;
    }

    /** The changes of the first count messages went through: they are done. */
    public static void upsyncSuccessful(ContentResolver resolver, long[] messageIds, int count) {
        for (int i = 0; i < count; i++) {
            resolver.delete(CONTENT_URI, "messageKey=?", new String[] {Long.toString(messageIds[i])});
        }
    }

    /** The changes of the first count messages failed: tried again later, dropped after MAX_RETRIES. */
    public static void upsyncRetry(ContentResolver resolver, long[] messageIds, int count) {
        for (int i = 0; i < count; i++) {
            final String[] args = {Long.toString(messageIds[i])};
            int status = 0;
            try (Cursor c = resolver.query(CONTENT_URI, new String[] {"status"}, "messageKey=?", args, null)) {
                if (c != null && c.moveToFirst()) {
                    status = c.getInt(0);
                }
            }
            if (status + 1 >= MAX_RETRIES) {
                resolver.delete(CONTENT_URI, "messageKey=?", args);
            } else {
                final android.content.ContentValues values = new android.content.ContentValues(1);
                values.put("status", status + 1);
                resolver.update(CONTENT_URI, values, "messageKey=?", args);
            }
        }
    }
}
