/*
 * Loads a mailbox's row id, display name and type from the mailbox content provider, given its row
 * id. loadById queries with a fixed projection and a selection on that id, copies the first row
 * into a new instance, and closes the cursor on every path. It returns null when the query yields
 * no cursor or no rows.
 */
package com.android.email.data;

import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.BaseEmailContent;
import com.android.emailcommon.provider.Mailbox;

public class MailboxTitleData implements BaseEmailContent.MailboxColumns {
    public long id;
    public String displayName;
    public int type;
    /**
     * Only "_id" is read by its position (index 0), so it must stay first; the other columns are
     * looked up by name.
     */
    private final static String[] projection = {"_id", "displayName", "accountKey", "type", "unreadCount", "messageCount"};

    public static MailboxTitleData loadById(Context ctx, long mailboxId) {
        Cursor c = ctx.getContentResolver().query(Mailbox.CONTENT_URI, projection, "_id=" + mailboxId, null,
                null);
        if (c != null) {
            try {
                // The selection matches one id, so only the first row is read.
                if (c.moveToFirst()) {
                    MailboxTitleData data = new MailboxTitleData();
                    data.id = c.getLong(0);
                    data.displayName = c.getString(c.getColumnIndex("displayName"));
                    c.getLong(c.getColumnIndex("accountKey"));
                    data.type = c.getInt(c.getColumnIndex("type"));
                    c.getInt(c.getColumnIndex("unreadCount"));
                    c.getInt(c.getColumnIndex("messageCount"));
                    return data;
                }
            } finally {
                c.close();
            }
        }

        return null;
    }
}
