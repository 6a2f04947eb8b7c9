package com.android.email.service.exchange.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.amazon.pim.logging.Logging;
import com.android.email.service.exchange.EasAuthenticationException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.android.email.service.exchange.EasSyncThread;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.ProviderUnavailableException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A helper class that owns the logic for finding move messages and generating the WBXML
 * for syncing those moves to the server.
 */
public class MessageMoveHelper {
    /**
     * Columns read from the updated-message rows; the three index constants below must stay in
     * this order.
     */
    private static final String [] SERVER_ID_MAILBOX_PROJECTION = {
        "_id", "syncServerId", "mailboxKey"};
    private static final int ID_COLUMN = 0;
    private static final int SERVER_ID_COLUMN = 1;
    private static final int MAILBOX_COLUMN = 2;
    // Flag 512 marks a move that has already been handled
    private static final String UNHANDLED_MOVES_IN_MAILBOX =
        "mailboxKey=? AND flags&512=0";
    private static final String WHERE_BODY_SOURCE_MESSAGE_KEY =
        "sourceMessageKey=?";

    private final EasSyncThread mService;
    private final Mailbox mMailbox;
    private final Context mContext;
    /**
     * A one-slot bind array shared by every messageReferenced call, so calls on one helper must
     * not overlap.
     */
    private final String[] mBindArgument = new String[1];

    private static final String TAG = "MessageMoveHelper";

    /**
     * Creates a helper class to deal with move messages in this mailbox
     */
    public MessageMoveHelper(EasSyncThread service) {
        mService = service;
        // The mailbox is fixed at construction. Its id picks which moves are gathered, and its
        // server id is sent as the source folder of every move.
        mMailbox = mService.mMailbox;
        mContext = service.mContext;
    }

    /**
     * Collects the pending moves in this mailbox and, if there are any, sends them to the
     * server in an HTTP request.
     */
    public void handleMoves() throws IOException {
        HashMap<String, MessageMoveRequest> moves = getMessageMoves();
        if (!moves.isEmpty()) {
            executeMessageMoves(moves);
        }
    }

    /**
     * True when any body row names this message as its source message. A referenced message's move
     * is skipped, and its update row is left in place for a later pass.
     */
    private boolean messageReferenced(ContentResolver cr, long id) {
        mBindArgument[0] = Long.toString(id);
        Cursor c = cr.query(EmailContent.Body.CONTENT_URI, EmailContent.Body.ID_PROJECTION,
                WHERE_BODY_SOURCE_MESSAGE_KEY, mBindArgument, null);
        try {
            if (c.moveToFirst()) {
                return true;
            }
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * Gathers up all the moved messages the need to be synced and returns them as a hashmap. The
     * hashmap is all the necessary move info indexed by the message's old (original) server id.
     */
    private HashMap<String, MessageMoveRequest> getMessageMoves() {
        HashMap<String, MessageMoveRequest> moves = new HashMap<String, MessageMoveRequest>();
        ContentResolver cr = mContext.getContentResolver();

        // The updated table keeps the message as it was before the local change, so its mailboxKey
        // is the source mailbox. The live message row queried below gives the destination. Only
        // rows with the 512 flag clear are returned.
        final Cursor updates = cr.query(EmailContent.Message.UPDATED_CONTENT_URI,
                SERVER_ID_MAILBOX_PROJECTION, UNHANDLED_MOVES_IN_MAILBOX,
                new String[]{Long.toString(mMailbox.mId)}, null);

        // A null cursor means the provider is unavailable. This is raised as an exception rather
        // than read as "no moves".
        if (updates == null) {
            throw new ProviderUnavailableException();
        }

        try {
            while (updates.moveToNext()) {
                final long id = updates.getLong(ID_COLUMN);
                final long srcMailboxId = updates.getLong(MAILBOX_COLUMN);
                final Cursor current = cr.query(
                        ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, id),
                        EmailContent.Message.ID_MAILBOX_PROJECTION, null, null, null);
                if (current == null) {
                    throw new ProviderUnavailableException();
                }
                try {
                    // If there is not a current message, the move is irrelevant
                    if (!current.moveToNext()) continue;
                    final String serverId = updates.getString(SERVER_ID_COLUMN);
                    // Column 1 of ID_MAILBOX_PROJECTION is read as the message's current mailbox
                    // key.
                    final long dstMailboxId = current.getLong(1);
                    // For example, updated row mailboxKey 5 and live row mailboxKey 5 is not a
                    // move. It is skipped, and its update row stays.
                    final boolean move = srcMailboxId != dstMailboxId;
                    if (!move) {
                        // A "move" to the same mailbox.
                        Logging.warn(TAG, "Non-move ignored for serverId", serverId);
                        continue;
                    }

                    if (messageReferenced(cr, updates.getLong(ID_COLUMN))) {
                        Logging.log(TAG, "Postponing deletion of referenced message: ", serverId);
                        continue;
                    }

                    final Mailbox dstMailbox = Mailbox.restoreMailboxWithId(mContext,
                            dstMailboxId);
                    // Rows with no server id, or whose destination mailbox no longer exists, are
                    // left out and keep their update rows. Keys are old server ids, so a later row
                    // with the same server id replaces the earlier request.
                    if (serverId != null && dstMailbox != null) {
                        moves.put(serverId, new MessageMoveRequest(id, serverId,
                                dstMailbox.mServerId));
                    }
                } finally {
                    current.close();
                }
            }
        } finally {
            updates.close();
        }
        return moves;
    }

    /**
     * Execute the HTTP call to move the messages and handle the response
     * @throws IOException
     * @throws EasAuthenticationException
     */
    private void executeMessageMoves(HashMap<String, MessageMoveRequest> moves)
        throws IOException, EasAuthenticationException {
        final ContentResolver cr = mContext.getContentResolver();
        // One Move element per request under a single MoveItems root. All moves from this mailbox
        // go in one HTTP post.
        Serializer s = new Serializer();
        s.start(325); // MoveItems
        for (MessageMoveRequest move: moves.values()) {
            s.start(326); // Move
            s.data(327, move.mMsgServerId); // source message id
            s.data(328, mMailbox.mServerId); // source folder id
            s.data(329, move.mDstMailboxServerId); // destination folder id
            s.end(); // MOVE
        }
        s.end().done();
        EasResponse resp = mService.sendHttpClientPost("MoveItems", s.toByteArray());
        try {
            int code = resp.getStatus();
            // Only a 200 is processed. An empty 200 body leaves every update row in place, so the
            // same moves are collected again next time.
            if (code == 200) {
                if (!resp.isEmpty()) {
                    InputStream is = resp.getInputStream();
                    // Returns a list of results that we can use to update the
                    // status for these operations.  The way that this
                    // actually works is:
                    // 1. Collect up all the outgoing requests,
                    // saving them in a hash based on the message's old
                    // "server id".
                    // 2. When the results come back, we first check for
                    // an "old server id".
                    // 3. If an "old server id" is present, we add it to
                    // the update operation to change the status as appropriate.
                    MoveItemsParser mip = new MoveItemsParser(is, mService);
                    mip.parse();
                    ArrayList<MessageMoveResponse> responses = mip.getResponses();
                    // Results are matched to requests by the old server id echoed back. A result
                    // without one is ignored.
                    for (MessageMoveResponse mr : responses) {
                        if (mr.mOldServerId != null) {
                            MessageMoveRequest move = moves.get(mr.mOldServerId);
                            final int statusCode = mr.mStatusCode;
                            final long messageId = move.mMessageId;
                            ContentValues cv = new ContentValues();
                            // Writing this mailbox's id back into the live message returns it to
                            // its source mailbox.
                            if (statusCode == MoveItemsParser.STATUS_CODE_REVERT) {
                                // The move wasn't executed - we'll revert it
                                cv.put("mailboxKey", mMailbox.mId);
                                cr.update(ContentUris.withAppendedId(
                                        EmailContent.Message.CONTENT_URI, messageId), cv, null, null);
                            } else if (statusCode == MoveItemsParser.STATUS_CODE_SUCCESS) {
                                // This means the move succeeded AND the message
                                // has been renamed.  We have to handle this update immediately.
                                // Update the server ID immediately here so that it's right for any
                                // subsequent move.  Otherwise, the next update from the server
                                // could refer to its old name, which is no longer valid.
                                if (mr.mNewServerId != null) {
                                    cv.put("syncServerId", mr.mNewServerId);
                                }
                                // The stored flags are re-read so that the 512 bit is ORed in
                                // without clearing the others.
                                EmailContent.Message oldMessage =
                                    EmailContent.Message.restoreMessageWithId(mContext, messageId);
                                // Mark this move as handled
                                cv.put("flags", oldMessage.mFlags | 0x200);
                                cr.update(ContentUris.withAppendedId(
                                        EmailContent.Message.CONTENT_URI, messageId), cv, null, null);
                            } else if (statusCode == MoveItemsParser.STATUS_CODE_IGNORE) {
                                // The server doesn't know the source item; delete the local
                                // message
                                cr.delete(ContentUris.withAppendedId(
                                        EmailContent.Message.CONTENT_URI, messageId), null, null);
                            }
                            // Remove the update record for this message
                            if ((statusCode == MoveItemsParser.STATUS_CODE_SUCCESS) ||
                                    (statusCode == MoveItemsParser.STATUS_CODE_REVERT) ||
                                    (statusCode == MoveItemsParser.STATUS_CODE_IGNORE)) {
                                // Reached only for success, revert and ignore. A retry status (or
                                // code 0) keeps the update row, so the move is sent again on the
                                // next pass.
                                cr.delete(ContentUris.withAppendedId(
                                        EmailContent.Message.UPDATED_CONTENT_URI, messageId), null, null);
                            }
                        }
                    }
                }
            } else if (EasResponse.isAuthError(code)) {
                // Auth failures get their own exception type. Every other non-200 code becomes a
                // plain IOException.
                throw new EasAuthenticationException();
            } else {
                Logging.log(mService.TAG,
                        "Move items request failed, code: ", code);
                throw new IOException();
            }
        } finally {
            // Closed on every path, including the throws above.
            resp.close();
        }
    }

    /**
     * Reads a MoveItems response into one MessageMoveResponse per Response element, mapping server
     * status values onto the client STATUS_CODE_* values. The two sets share numbers but are
     * separate. Only the client codes leave the parser.
     */
    private class MoveItemsParser extends Parser {
        // Status codes returned by the server
        /**
         * The source folder or item is invalid.
         */
        private final static int STATUS_NO_SOURCE_FOLDER = 1;
        /**
         * The destination folder is invalid.
         */
        private final static int STATUS_NO_DESTINATION_FOLDER = 2;
        /**
         * The move succeeded.
         */
        private static final int STATUS_SUCCESS = 3;
        /**
         * Source and destination collection IDs are the same.
         */
        private final static int STATUS_SOURCE_DESTINATION_SAME = 4;
        /**
         * The item already exists in the destination collection.
         */
        private final static int STATUS_ALREADY_EXISTS = 6;
        /**
         * The source or destination item is locked.
         */
        private static final int STATUS_LOCKED = 7;
        /**
         * The server hit an internal error.
         */
        private static final int STATUS_INTERNAL_ERROR = 5;

        // Client-defined status codes (used to communicate results back to the helper)
        /**
         * Indicates that the move succeeded
         */
        public static final int STATUS_CODE_SUCCESS = 1;
        /**
         * Indicates that the move should be reverted
         */
        public static final int STATUS_CODE_REVERT = 2;
        /**
         * Indicates that the move should be tried again
         */
        public static final int STATUS_CODE_RETRY = 3;
        /**
         * Indicates that the server doesn't know the source item
         */
        public static final int STATUS_CODE_IGNORE = 4;

        /**
         * Created by parse(); null until parse() runs.
         */
        private ArrayList<MessageMoveResponse> mResponses;

        public ArrayList<MessageMoveResponse> getResponses() {
            return mResponses;
        }

        public MoveItemsParser(InputStream in, EasSyncThread svc) throws IOException {
            super(in);
        }

        /**
         * Values start fresh for each Response. A Response with no Status yields code 0, which the
         * helper acts on in no branch. A Response with no source id gives a null old id, which the
         * helper ignores.
         */
        public void parseResponse() throws IOException {
            int status;
            String oldServerId = null;
            String newServerId = null;
            int statusCode = 0;

            // 330 = Response, 3 = end of tag
            while (nextTag(330) != 3) {
                if (tag == 331) { // Status
                    status = getValueInt();
                    // The only status universally treated as success is "3"
                    switch(status) {
                        // Already-exists and same-folder count as success along with 3. The helper
                        // then stores the new server id, if the Response had one.
                        case STATUS_ALREADY_EXISTS:
                        case STATUS_SOURCE_DESTINATION_SAME:
                        case STATUS_SUCCESS:
                            // This tells the helper to handle updates immediately
                            statusCode = STATUS_CODE_SUCCESS;
                            break;
                        case STATUS_LOCKED:
                            // If the message is locked, try again later
                            statusCode = STATUS_CODE_RETRY;
                            break;
                        // An invalid source maps to ignore, which makes the helper delete the
                        // local message.
                        case STATUS_NO_SOURCE_FOLDER:
                            statusCode = STATUS_CODE_IGNORE;
                            break;
                        // Covers 2, 5 and any value not listed.
                        default:
                            // For all other errors, return the statusCode REVERT
                            statusCode = STATUS_CODE_REVERT;
                            break;
                    }
                    // Logged for every status other than 3, including those mapped to success.
                    if (status != STATUS_SUCCESS) {
                        Logging.log(mService.TAG,
                                "Error in MoveItems: ", status);
                    }
                } else if (tag == 332) { // destination message id
                    newServerId = getValue();
                    Logging.log(mService.TAG,
                            "Moved message id is now: ", newServerId);
                } else if (tag == 327) { // source message id
                    oldServerId = getValue();
                    Logging.log(mService.TAG,
                            "Moved message id was: ", oldServerId);
                } else {
                    skipTag();
                }
            }
            // Added once the Response element ends, so the list follows the response order.
            mResponses.add(new MessageMoveResponse(statusCode, oldServerId, newServerId));
        }

        @Override
        public boolean parse() throws IOException {
            mResponses = new ArrayList<MessageMoveResponse>();
            boolean res = false;
            // The first tag must be the MoveItems root; anything else fails with an IOException.
            if (nextTag(0) != 325) { // MoveItems
                throw new IOException();
            }
            while (nextTag(0) != 3) {
                if (tag == 330) { // Response
                    parseResponse();
                } else {
                    skipTag();
                }
            }
            // Always false. The helper reads getResponses() and does not use this value.
            return res;
        }
    }

    /*
     * This class represents all the information necessary for a move request to the server
     */
    private static class MessageMoveRequest {
        public final long mMessageId;
        public final String mMsgServerId;
        public final String mDstMailboxServerId;

        /**
         * Holds the local row id to update, the message's server id before the move, and the
         * destination folder's server id.
         */
        public MessageMoveRequest(long messageId, String serverId, String dstMailboxServerId) {
            mMessageId = messageId;
            mMsgServerId = serverId;
            mDstMailboxServerId = dstMailboxServerId;
        }
    }

    /*
     * This class represents the information we get when retrieving messageMove responses
     */
    private static class MessageMoveResponse {
        public int mStatusCode = 0;
        public String mOldServerId;
        public String mNewServerId;

        MessageMoveResponse(int statusCode, String oldServerId, String newServerId) {
            mStatusCode = statusCode;
            mOldServerId = oldServerId;
            mNewServerId = newServerId;
        }
    }
}
