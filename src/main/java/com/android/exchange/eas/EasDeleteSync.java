/*
 * Sends the account's locally deleted messages to the Exchange server as delete commands in a Sync
 * request. upsyncDeletedMessages is the entry point. It loads the deleted rows, keeps only those
 * in the mailbox of the first row, and reads that mailbox's server id and sync key. It then calls
 * the inherited performOperation, which depends on the overrides below for the command name, the
 * WBXML body and the reply parsing. The fields filled in by upsyncDeletedMessages must be set
 * before getRequestBody runs, because writeDeletes reads them.
 */
package com.android.exchange.eas;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.email.utils.LogUtils;
import com.android.email.utils.dcs.SuccessData;
import com.android.email.utils.dcs.SyncDcsUtils;
import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EasDeleteSync extends EasOperation {

    /**
     * Written into the body as the decimal text "512" by String.valueOf.
     */
    private static final int EAS_INLINE_STRING_MAX_KIB = 512;

    /**
     * Written as text data right after the collection's server id in every request.
     */
    private static final String SCOPEFLAG_DELETEDONLY = "0";

    private String syncKey;
    private String serverId;
    /**
     * -1 means no mailbox has been chosen yet; the first non-null deleted message sets it.
     */
    private long mailboxId = -1;

    /**
     * Server ids of the chosen mailbox's deleted messages, in cursor order.
     */
    List<String> deleteServerIds = new ArrayList<String>();

    public EasDeleteSync(final Context context, final Account account) {
        super(context, account);
    }

    /**
     * Writes one tag-15 element: the sync key, the collection server id, the scope flag, an empty
     * tag 19, the limit, and a tag-22 element holding one tag-9 element per queued server id; the
     * final two end calls close tags 22 and 15, so the caller must already have opened the outer
     * elements.
     */
    private void writeDeletes(final Serializer s) throws IOException {
        s.start(15).data(11, syncKey).data(18, serverId).data(30, SCOPEFLAG_DELETEDONLY);
        s.tag(19).data(21, String.valueOf(EAS_INLINE_STRING_MAX_KIB)).start(22);

        for (final String serverId : deleteServerIds) {
            s.start(9).data(13, serverId).end();
        }
        s.end().end();
    }

    /**
     * Returns 0 when there is nothing to send, the key is unusable, or the server fails; otherwise
     * it returns the non-negative result of performOperation. The report receives the negation of
     * isAutoSync.
     */
    public int upsyncDeletedMessages(final boolean isAutoSync) {
        Cursor messageCursor = mContext.getContentResolver().query(
                EmailContent.Message.DELETED_CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION,
                "accountKey=?",
                new String[] { Long.toString(getAccountId()) }, null);
        while (messageCursor.moveToNext()) {
            final EmailContent.Message deletedMessage =
                    EmailContent.getContent(messageCursor, EmailContent.Message.class);
            if (deletedMessage != null) {
                // One Sync for the first loaded message's mailbox's collection: the deletes of
                // that mailbox go in it, those of another wait for the next sync.
                if (mailboxId < 0) {
                    mailboxId = deletedMessage.mMailboxKey;
                }
                if (deletedMessage.mMailboxKey == mailboxId) {
                    deleteServerIds.add(deletedMessage.mServerId);
                }
            }
        }
        messageCursor.close();

        // Example: deleted rows in mailboxes 7, 7 and 9 give mailboxId 7 and two server ids, and
        // the row in mailbox 9 stays for a later call.
        if (deleteServerIds.isEmpty()) {
            LogUtils.debug("EasOperation", "upsyncDeletedMessages mDeleteServerIds is empty");
            return 0;
        }

        // The account filter together with the id means that a mailbox of another account yields
        // no row and falls through to the final report.
        Cursor deletedSyncKeyCursor = mContext.getContentResolver().query(
                ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId),
                new String[] {Mailbox.SERVER_ID, Mailbox.SYNC_KEY},
                "accountKey=?",
                new String[] {Long.toString(getAccountId())},
                null);
        if (deletedSyncKeyCursor != null) {
            try {
                if (deletedSyncKeyCursor.moveToFirst()) {
                    syncKey = deletedSyncKeyCursor.getString(1);
                    serverId = deletedSyncKeyCursor.getString(0);
                    // An empty key or "0" skips the request; the deleted rows are kept, and
                    // control reaches the final report and returns 0.
                    if (TextUtils.isEmpty(syncKey) || syncKey.equals("0")) {
                        LogUtils.debug("EasOperation",
                                "Tried to sync mailbox %d with invalid mailbox sync key", mailboxId);
                    } else {
                        int result = performOperation();
                        // A negative result leaves the local deleted rows in place, so a later
                        // call sends the same deletes again.
                        if (result < 0) {
                            final String errorMessage = String.format(
                                    "server error, just skip delete trash, result is: %s", result);
                            LogUtils.debug("EasOperation", errorMessage);
                            // Here mean delete trash failed
                            SyncDcsUtils.reportSyncResult(new SuccessData(!isAutoSync,
                                    "email", mAccount, result, errorMessage));
                            return 0;
                        } else {
                            // Here mean delete trash successed, then clear local trash table data
                            mContext.getContentResolver().delete(EmailContent.Message.DELETED_CONTENT_URI,
                                    "accountKey=? AND mailboxKey=?", new String[] {
                                            Long.toString(getAccountId()), Long.toString(mailboxId)});
                            SyncDcsUtils.reportSyncResult(new SuccessData(!isAutoSync,
                                    "email", mAccount, result,
                                    "upsyncDeletedMessages delete trash success"));
                            return result;
                        }
                    }
                }
            } finally {
                deletedSyncKeyCursor.close();
            }
        }
        // Means get serverId and syncKey failed
        SyncDcsUtils.reportSyncResult(new SuccessData(!isAutoSync, "email", mAccount, 0,
                "upsyncDeletedMessages trash box is empty"));
        return 0;
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        // Wraps writeDeletes in tags 5 and 28, which are closed in reverse order before done
        // finishes the document.
        final Serializer s = new Serializer();
        s.start(5).start(28);
        writeDeletes(s);
        s.end().end().done();
        return s.toByteArray();
    }
    @Override
    protected String getCommand() {
        return "Sync";
    }

    @Override
    protected int handleResponse(final HttpResponse response) throws IOException {
        // The answer, with the collection's changes and its new sync key, belongs to the mailbox
        // of the deletes (Deleted Items, for the final delete of what a delete moved there). With
        // that mailbox gone this returns 0, which the caller treats as success and so clears its
        // local deleted rows.
        final Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        if (mailbox == null) {
            return 0;
        }
        final EmailSyncParser parser;
        try {
            // The parser reads the WBXML header first: an empty stream ends there
            parser = new EmailSyncParser(response.getInputStream(), mContext, mAccount, mailbox);
        } catch (final EOFException e) {
            // an empty response is not an error
            return 1;
        }
        // Any parse exception becomes -1, which upsyncDeletedMessages treats as failure, so the
        // deleted rows stay.
        try {
            parser.parse();
        } catch (final Exception e) {
            LogUtils.debug("EasOperation", "Sync response exception: " + e.getMessage());
            return -1;
        }
        // 1 is non-negative, so the caller clears the mailbox's deleted rows and reports success.
        return 1;
    }
}
