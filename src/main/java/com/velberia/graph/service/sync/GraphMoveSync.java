package com.velberia.graph.service.sync;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.Message;

/**
 * Sends an account's local moves of synced messages to Microsoft Graph before a mailbox syncs: each
 * row of the MessageMove table (the provider's "messageMove" path) moves its message on the server
 * to the destination folder's server id; the message keeps the id that the server gives the moved
 * copy, and the row is done. A move that fails stays for the next sync. Written from GraphOneSync,
 * its caller (a negative result is fatal there; this answers 0).
 */
public class GraphMoveSync {
    private static final Uri MOVE_URI = Uri.parse(EmailContent.CONTENT_URI + "/messageMove");
    private static final String[] PROJECTION = {"_id", "messageKey", "messageServerId", "dstFolderServerId"};

    private final Context mContext;
    private final Account mAccount;

    public GraphMoveSync(Context context, Account account) {
        mContext = context;
        mAccount = account;
    }

    public int upsyncMovedMessages(SyncResult syncResult) {
        try (Cursor c = mContext.getContentResolver().query(MOVE_URI, PROJECTION, "accountKey=?",
                new String[] {Long.toString(mAccount.mId)}, "_id")) {
            while (c != null && c.moveToNext()) {
                try {
                    final Message moved = MessageApi.move(mAccount.mEmailAddress, c.getString(2), c.getString(3));
                    if (moved != null && moved.id != null) {
                        final ContentValues values = new ContentValues(1);
                        values.put(EmailContent.MessageColumns.SERVER_ID, moved.id);
                        mContext.getContentResolver().update(ContentUris.withAppendedId(
                                EmailContent.Message.CONTENT_URI, c.getLong(1)), values, null, null);
                    }
                    mContext.getContentResolver().delete(ContentUris.withAppendedId(MOVE_URI, c.getLong(0)),
                            null, null);
                } catch (Exception e) {
                    Ms365LogUtils.e("GraphMoveSync move failed", e);
                    syncResult.stats.numIoExceptions++;
                }
            }
        }
        return 0;
    }
}
