package com.android.exchange.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

import java.io.IOException;
import java.io.InputStream;

/**
 * The base of the Huawei build's Exchange sync parsers of one collection (written from its
 * subclass, the task sync's TaskSyncParser): it reads a Sync response (the tags of
 * EmailSyncParser), keeps the collection's new sync key in its mailbox, hands the server's
 * commands and the answers to the client's changes to the subclass, and lets it commit them.
 * A status of 3 (invalid sync key) wipes the collection's local data, which then syncs again
 * from the start.
 */
public abstract class AbstractSyncParser extends Parser {
    private static final int STATUS_INVALID_SYNC_KEY = 3;

    protected final Context mContext;
    protected final ContentResolver mContentResolver;
    protected final Mailbox mMailbox;
    protected final Account mAccount;

    public AbstractSyncParser(Context context, ContentResolver resolver, InputStream in,
            Mailbox mailbox, Account account) throws IOException {
        super(in);
        mContext = context;
        mContentResolver = resolver;
        mMailbox = mailbox;
        mAccount = account;
    }

    /** Reads the server's Add, Change and Delete commands (the Commands tag is current). */
    public abstract void commandsParser() throws IOException;

    /** Reads the server's answers to the client's changes (the Responses tag is current). */
    public abstract void responsesParser() throws IOException;

    /** Writes what was read to the local store. */
    public abstract void commit() throws IOException;

    /** Deletes the collection's local data. */
    protected abstract void wipe();

    /** Parses the response; true when the server has more to send. */
    @Override
    public boolean parse() throws IOException {
        boolean moreAvailable = false;
        if (nextTag(0) != EmailSyncParser.SYNC_SYNC) {
            throw new IOException("not a Sync response");
        }
        while (nextTag(0) != END_DOCUMENT) {
            if (tag == EmailSyncParser.SYNC_COLLECTIONS || tag == EmailSyncParser.SYNC_COLLECTION) {
                // Their content is read tag by tag in this loop.
            } else if (tag == EmailSyncParser.SYNC_STATUS) {
                if (getValueInt() == STATUS_INVALID_SYNC_KEY) {
                    wipe();
                    setSyncKey("0");
                }
            } else if (tag == EmailSyncParser.SYNC_KEY) {
                setSyncKey(getValue());
            } else if (tag == EmailSyncParser.SYNC_MORE_AVAILABLE) {
                moreAvailable = true;
            } else if (tag == EmailSyncParser.SYNC_COMMANDS) {
                commandsParser();
            } else if (tag == 6) {
                // Responses
                responsesParser();
            } else {
                skipTag();
            }
        }
        commit();
        return moreAvailable;
    }

    private void setSyncKey(String syncKey) {
        mMailbox.mSyncKey = syncKey;
        if (mMailbox.isSaved()) {
            ContentValues values = new ContentValues(1);
            values.put(Mailbox.SYNC_KEY, syncKey);
            mMailbox.update(mContext, values);
        }
    }
}
