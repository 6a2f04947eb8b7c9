package com.velberia.exchange.eas;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.eas.EasOperation;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upsyncs the messages of an Exchange account moved on the device (MS-ASCMD MoveItems): the
 * provider keeps a moved message's former row in its updated-message table; each is sent as a
 * move from its former folder to the folder it is in now (a row of a message that was not moved
 * stays for its mailbox's Sync, which sends its read and star changes). A moved message takes the
 * server id the server answers, and its row that id and the folder it is in now, for that Sync; a
 * move the server can't do (the message or a folder gone) is dropped, one the server failed at for
 * now (status 5 or 7) stays for the next sync.
 */
public class EasMoveItems extends EasOperation {
    private static final int MOVE_ITEMS = 325;
    private static final int MOVE = 326;
    private static final int SRC_MSG_ID = 327;
    private static final int SRC_FLD_ID = 328;
    private static final int DST_FLD_ID = 329;
    private static final int RESPONSE = 330;
    private static final int STATUS = 331;
    private static final int DST_MSG_ID = 332;

    private static final int STATUS_SUCCESS = 3;
    private static final int STATUS_SERVER_ERROR = 5;
    private static final int STATUS_LOCKED = 7;

    private static final String[] MOVED_PROJECTION = {"_id", "syncServerId", "mailboxKey"};

    /** A move to send: the message, its server id and its former and present folders. */
    private static class Move {
        final long mMessageId;
        final String mServerId;
        final String mSrcFolder;
        final String mDstFolder;
        final long mDstMailboxId;

        Move(long messageId, String serverId, String srcFolder, String dstFolder, long dstMailboxId) {
            mMessageId = messageId;
            mServerId = serverId;
            mSrcFolder = srcFolder;
            mDstFolder = dstFolder;
            mDstMailboxId = dstMailboxId;
        }
    }

    private final List<Move> mMoves = new ArrayList<Move>();

    public EasMoveItems(Context context, Account account) {
        super(context, account);
    }

    /**
     * Sends the account's moves: 0 when there are none or they were sent, else the operation's
     * failure (counted in the sync result as an I/O or login failure).
     */
    public int upsyncMovedMessages(SyncResult syncResult) {
        collectMoves();
        if (mMoves.isEmpty()) {
            return 0;
        }
        int result = performOperation();
        if (result == RESULT_AUTHENTICATION_ERROR) {
            syncResult.stats.numAuthExceptions++;
        } else if (isFatal(result)) {
            syncResult.stats.numIoExceptions++;
        }
        return result;
    }

    private void collectMoves() {
        ContentResolver resolver = mContext.getContentResolver();
        HashMap<Long, String> folders = new HashMap<Long, String>();
        try (Cursor updated = resolver.query(EmailContent.Message.UPDATED_CONTENT_URI, MOVED_PROJECTION,
                EmailContent.MessageColumns.ACCOUNT_KEY + "=?", new String[] {Long.toString(getAccountId())},
                null)) {
            while (updated != null && updated.moveToNext()) {
                long messageId = updated.getLong(0);
                String serverId = updated.getString(1);
                EmailContent.Message current = EmailContent.Message.restoreMessageWithId(mContext, messageId);
                if (current == null || serverId == null) {
                    // Gone since, or never on the server: nothing to move.
                    dropUpdate(messageId);
                    continue;
                }
                if (current.mMailboxKey == updated.getLong(2)) {
                    // Not moved, or back where it was: its read and star go with its mailbox's Sync.
                    continue;
                }
                String src = folderServerId(folders, updated.getLong(2));
                String dst = folderServerId(folders, current.mMailboxKey);
                if (src == null || dst == null) {
                    dropUpdate(messageId);
                    continue;
                }
                mMoves.add(new Move(messageId, serverId, src, dst, current.mMailboxKey));
            }
        }
    }

    private String folderServerId(Map<Long, String> folders, long mailboxId) {
        if (!folders.containsKey(mailboxId)) {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
            folders.put(mailboxId, mailbox == null ? null : mailbox.mServerId);
        }
        return folders.get(mailboxId);
    }

    private void dropUpdate(long messageId) {
        mContext.getContentResolver().delete(EmailContent.Message.UPDATED_CONTENT_URI, "_id=?",
                new String[] {Long.toString(messageId)});
    }

    @Override
    protected String getCommand() {
        return "MoveItems";
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        Serializer s = new Serializer();
        s.start(MOVE_ITEMS);
        for (Move move : mMoves) {
            s.start(MOVE).data(SRC_MSG_ID, move.mServerId).data(SRC_FLD_ID, move.mSrcFolder)
                    .data(DST_FLD_ID, move.mDstFolder).end();
        }
        s.end().done();
        return s.toByteArray();
    }

    @Override
    protected int handleResponse(HttpResponse response) throws IOException {
        MoveItemsParser parser;
        try {
            parser = new MoveItemsParser(response.getInputStream());
        } catch (EOFException e) {
            return 0;
        }
        parser.parse();
        return 0;
    }

    /** Reads each Response: the status of a source message's move and its new server id. */
    private class MoveItemsParser extends Parser {
        MoveItemsParser(java.io.InputStream in) throws IOException {
            super(in);
        }

        @Override
        public boolean parse() throws IOException {
            if (nextTag(0) != MOVE_ITEMS) {
                throw new EasParserException("MoveItems answer expected");
            }
            while (nextTag(0) != END_DOCUMENT) {
                if (tag == RESPONSE) {
                    parseResponse();
                } else {
                    skipTag();
                }
            }
            return true;
        }

        private void parseResponse() throws IOException {
            String srcId = null;
            String dstId = null;
            int status = 0;
            while (nextTag(RESPONSE) != END) {
                if (tag == SRC_MSG_ID) {
                    srcId = getValue();
                } else if (tag == DST_MSG_ID) {
                    dstId = getValue();
                } else if (tag == STATUS) {
                    status = getValueInt();
                } else {
                    skipTag();
                }
            }
            for (Move move : mMoves) {
                if (!move.mServerId.equals(srcId)) {
                    continue;
                }
                if (status == STATUS_SUCCESS && dstId != null) {
                    ContentValues values = new ContentValues();
                    values.put(EmailContent.MessageColumns.SERVER_ID, dstId);
                    mContext.getContentResolver().update(
                            ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, move.mMessageId),
                            values, null, null);
                    values.put(EmailContent.MessageColumns.MAILBOX_KEY, move.mDstMailboxId);
                    mContext.getContentResolver().update(EmailContent.Message.UPDATED_CONTENT_URI, values,
                            "_id=?", new String[] {Long.toString(move.mMessageId)});
                } else if (status != STATUS_SERVER_ERROR && status != STATUS_LOCKED) {
                    dropUpdate(move.mMessageId);
                }
            }
        }
    }
}
