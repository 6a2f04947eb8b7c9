package com.android.exchange.eas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.MessageColumns;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Sync command of one mail folder: from the mailbox's sync key on, the server sends what
 * changed in the folder (EmailSyncParser writes it into the mailbox), and the Sync carries the
 * read and star changes made here as Change commands. A mailbox without a key first gets one; the
 * Sync is repeated while the server has more to send.
 */
public class EasSyncBase extends EasOperation {

    // Tags: AirSync (code page 0)
    private static final int SYNC_GET_CHANGES = 19;
    private static final int SYNC_WINDOW_SIZE = 21;
    private static final int SYNC_OPTIONS = 23;
    private static final int SYNC_MIME_SUPPORT = 34;
    // Email (code page 2)
    private static final int EMAIL_FLAG = 186;
    private static final int EMAIL_FLAG_STATUS = 187;
    // AirSyncBase (code page 17)
    private static final int BASE_BODY_PREFERENCE = 1093;
    private static final int BASE_TYPE = 1094;

    /** How many changes the server sends in one answer. */
    private static final int WINDOW_SIZE = 25;
    /** handleResponse: the Sync is to be sent again (a first key, or more changes waiting). */
    private static final int RESULT_MORE = 2;
    private static final int STATUS_INVALID_SYNC_KEY = 3;
    /** The most Syncs of one mailbox sync, against a server that never ends its changes. */
    private static final int MAX_ROUNDS = 20;

    private static final String[] UPDATE_PROJECTION = {MessageColumns.ID, MessageColumns.SERVER_ID,
            MessageColumns.FLAG_READ, MessageColumns.FLAG_FAVORITE};

    private final Mailbox mMailbox;
    /** The messages this sync added. */
    private int mNewMessageCount;
    /** The Message_Updates rows that the request carries, dropped once the Sync went through. */
    private final List<Long> mSentUpdates = new ArrayList<>();

    public EasSyncBase(Context context, Account account, Mailbox mailbox) {
        super(context, account);
        mMailbox = mailbox;
    }

    /** Syncs the mailbox: EmailSyncParser.STATUS_OK, or the failed Sync's result. */
    public int sync() {
        int result = RESULT_MORE;
        for (int round = 0; round < MAX_ROUNDS && result == RESULT_MORE; round++) {
            result = performOperation();
        }
        return result == RESULT_MORE ? EmailSyncParser.STATUS_OK : result;
    }

    /**
     * Syncs the mailbox of the account, as the program's mailbox sync asks: the number of
     * messages added, or a MessagingException (an AuthenticationFailedException for a refused
     * login).
     */
    public static int syncMailbox(Context context, Account account, Mailbox mailbox)
            throws MessagingException {
        EasSyncBase operation = new EasSyncBase(context, account, mailbox);
        int result = operation.sync();
        if (result == RESULT_AUTHENTICATION_ERROR) {
            throw new AuthenticationFailedException("Sync of " + mailbox.mServerId + " refused");
        } else if (result != EmailSyncParser.STATUS_OK) {
            throw new MessagingException(MessagingException.IOERROR,
                    "Sync of " + mailbox.mServerId + " failed: " + result);
        }
        return operation.mNewMessageCount;
    }

    private String syncKey() {
        return mMailbox.mSyncKey == null || mMailbox.mSyncKey.isEmpty() ? "0" : mMailbox.mSyncKey;
    }

    @Override
    protected String getCommand() {
        return "Sync";
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        String syncKey = syncKey();
        Serializer s = new Serializer();
        s.start(EmailSyncParser.SYNC_SYNC).start(EmailSyncParser.SYNC_COLLECTIONS)
                .start(EmailSyncParser.SYNC_COLLECTION)
                .data(EmailSyncParser.SYNC_KEY, syncKey)
                .data(EmailSyncParser.SYNC_COLLECTION_ID, mMailbox.mServerId);
        if (!"0".equals(syncKey)) {
            // The full message as MIME, read as the program reads the other protocols' mail
            s.tag(SYNC_GET_CHANGES).data(SYNC_WINDOW_SIZE, Integer.toString(WINDOW_SIZE))
                    .start(SYNC_OPTIONS).data(SYNC_MIME_SUPPORT, "2")
                    .start(BASE_BODY_PREFERENCE).data(BASE_TYPE, "4").end()
                    .end();
            writeChanges(s);
        }
        s.end().end().end().done();
        return s.toByteArray();
    }

    /**
     * The read and star changes made here to the mailbox's messages, as Change commands (Read, and
     * Flag with status 2 or empty to clear it): a changed message's row stands in Message_Updates
     * as it was, with its former flags. A message moved since is left to MoveItems.
     */
    private void writeChanges(Serializer s) throws IOException {
        mSentUpdates.clear();
        boolean commands = false;
        try (Cursor kept = mContext.getContentResolver().query(
                EmailContent.Message.UPDATED_CONTENT_URI, UPDATE_PROJECTION,
                MessageColumns.MAILBOX_KEY + "=?", new String[] {Long.toString(mMailbox.mId)},
                null)) {
            while (kept != null && kept.moveToNext()) {
                EmailContent.Message message =
                        EmailContent.Message.restoreMessageWithId(mContext, kept.getLong(0));
                if (message != null && message.mMailboxKey != mMailbox.mId) {
                    continue;
                }
                mSentUpdates.add(kept.getLong(0));
                boolean read = message != null && message.mFlagRead != (kept.getInt(2) == 1);
                boolean star = message != null && message.mFlagFavorite != (kept.getInt(3) == 1);
                if (!read && !star) {
                    continue;
                }
                if (!commands) {
                    s.start(EmailSyncParser.SYNC_COMMANDS);
                    commands = true;
                }
                s.start(EmailSyncParser.SYNC_CHANGE).data(EmailSyncParser.SYNC_SERVER_ID,
                        kept.getString(1)).start(EmailSyncParser.SYNC_APPLICATION_DATA);
                if (read) {
                    s.data(EmailSyncParser.EMAIL_READ, message.mFlagRead ? "1" : "0");
                }
                if (star && message.mFlagFavorite) {
                    s.start(EMAIL_FLAG).data(EMAIL_FLAG_STATUS, "2").end();
                } else if (star) {
                    s.tag(EMAIL_FLAG);
                }
                s.end().end();
            }
        }
        if (commands) {
            s.end();
        }
    }

    @Override
    protected int handleResponse(HttpResponse response)
            throws IOException, CommandStatusException {
        String sentKey = syncKey();
        EmailSyncParser parser = new EmailSyncParser(response.getInputStream(), mContext,
                mAccount, mMailbox);
        parser.parse();
        ContentValues values = new ContentValues(2);
        if (parser.status == STATUS_INVALID_SYNC_KEY) {
            // The server forgot the folder's state: the folder is read again from the start
            mContext.getContentResolver().delete(EmailContent.Message.CONTENT_URI,
                    MessageColumns.MAILBOX_KEY + "=?", new String[] {Long.toString(mMailbox.mId)});
            mMailbox.mSyncKey = "0";
            values.put(Mailbox.SYNC_KEY, "0");
            mMailbox.update(mContext, values);
            return RESULT_MORE;
        }
        if (parser.status != EmailSyncParser.STATUS_OK) {
            throw new CommandStatusException(parser.status);
        }
        mNewMessageCount += parser.newMessageCount;
        for (long id : mSentUpdates) {
            EmailContent.delete(mContext, EmailContent.Message.UPDATED_CONTENT_URI, id);
        }
        mSentUpdates.clear();
        if (parser.syncKey != null) {
            mMailbox.mSyncKey = parser.syncKey;
            values.put(Mailbox.SYNC_KEY, parser.syncKey);
        }
        values.put(Mailbox.SYNC_TIME, System.currentTimeMillis());
        mMailbox.update(mContext, values);
        return "0".equals(sentKey) || parser.moreAvailable ? RESULT_MORE
                : EmailSyncParser.STATUS_OK;
    }

    /**
     * Whether a message's S/MIME kind may be read from its attachments' names (smime.p7s,
     * smime.p7m), as for a server that sends no MIME: this Sync asks for every message as MIME,
     * whose content types tell it, so never.
     */
    public static boolean canSetSecurityByAttName(com.android.emailcommon.provider.Account account) {
        return false;
    }
}
