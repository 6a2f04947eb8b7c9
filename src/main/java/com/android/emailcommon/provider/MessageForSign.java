/*
 * Loads a light view of messages (id, loaded flag, flags and size), so callers can inspect up to
 * 100 of the newest messages in one mailbox without restoring whole Message rows.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent.MessageColumns;

import java.util.ArrayList;

public class MessageForSign extends EmailContent implements MessageColumns {

    /**
     * restore reads these columns by index 0 to 3, and toContentValues writes the same column
     * names, so both must change together.
     */
    public static final String[] projection = { "_id", "flagLoaded", "flags", "messgeSize" };

    public int flags = 0;
    public int flagLoaded = 0;
    public long messageSize;

    public MessageForSign() {
    }

    @Override
    public void restore(Cursor cursor) {
        // Unlike the other entities, no base URI is set here or in the constructor.
        mId = cursor.getLong(0);
        flagLoaded = cursor.getInt(1);
        flags = cursor.getInt(2);
        messageSize = cursor.getLong(3);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("flagLoaded", flagLoaded);
        values.put("flags", flags);
        values.put("messgeSize", messageSize);
        return values;
    }

    /**
     * Get MessageForSign messages from the mailbox whose id is "mailboxId".
     */
    public static ArrayList<MessageForSign> findByMailbox(final Context context, final long mailboxId) {

        // The limit of 100 on the message URI caps the result, and the timeStamp DESC sort below
        // makes those rows the most recent ones.
        final Uri localUri = EmailContent.uriWithLimit(Message.CONTENT_URI, 100);
        Cursor localCursor = null;
        ArrayList<MessageForSign> returnList = new ArrayList<MessageForSign>();
        try {
            String clause = "mailboxKey=" + mailboxId;
            localCursor = context.getContentResolver().query(localUri, projection, clause, null, "timeStamp DESC");
            if (localCursor == null) {
                throw new ProviderUnavailableException();
            } else {
                // Rewinds before the loop so that moveToNext starts at the first row.
                localCursor.moveToPosition(-1);
                while (localCursor.moveToNext()) {
                    returnList.add(getContent(localCursor, MessageForSign.class));
                }
            }
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return returnList;
    }
}
