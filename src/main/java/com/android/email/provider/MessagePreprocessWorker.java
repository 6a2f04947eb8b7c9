package com.android.email.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import androidx.collection.LongSparseArray;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.email.util.LinkifyEmail;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class fetches all messages that have not gone through the Linkify and
 * Quoted Text detection process, linkifies them in the background, and updates
 * the Body table.
 */
public class MessagePreprocessWorker {
    private static final String TAG = MessagePreprocessWorker.class.getSimpleName();
    private static final boolean DEBUG_LINKIFY_WORKER = false;

    // offset defines
    private static final int CONTENT_ID_COLUMN = 0;

    private static final int CONTENT_CONVERSATION_HASH_COLUMN = 1;

    private static final int CONTENT_MAILBOX_KEY_COLUMN = 2;

    private static final int CONTENT_ACCOUNT_KEY_COLUMN = 3;

    private static final int CONTENT_FLAGS_COLUMN = 4;

    private static final int CONTENT_MESSAGE_SIGNATURE_COLUMN = 5;

    private static final int CONTENT_MESSAGE_SENDER_EMAIL = 6;

    private static final String LOAD_COMPLETE = "flagLoaded=1";

    /**
     * Selects loaded messages still at quotedTextIndex -2. Each processed message is set to -1,
     * which keeps it out of later passes.
     */
    private static final String QUOTED_TEXT_SELECTION = "quotedTextIndex=-2"
            + " AND " + LOAD_COMPLETE;

    /**
     * Column order must match the CONTENT_*_COLUMN indexes above.
     */
    private static final String[] MESSAGE_PROJECTION = new String[] {
            "_id", "conversationHash",
            "mailboxKey", "accountKey", "flags",
            "signature", "senderEmail"
    };

    /**
     * Limits matches to mailboxes of type 0 or 10.
     */
    private static final String EXCLUDE_SENT_DRAFTS_SELECTION = "mailboxKey"
            + " IN (SELECT _id FROM Mailbox WHERE type in (0,10))";

    // Selection for messages in mailboxes of type 0 or 10 with the same conversation hash and
    // sender.
    private static final String DUPLICATE_MESSAGE_SENT_SELECTION = "conversationHash"
            + "= ? "
            + " AND "
            + "senderEmail"
            + " = ? "
            + " AND "
            + EXCLUDE_SENT_DRAFTS_SELECTION;

    private static final String DUPLICATE_MESSAGE_SELECTION = "conversationHash"
            + "= ? "
            + " AND "
            + "senderEmail"
            + " = ? ";

    /**
     * The list is flushed once it holds more than 50 operations. Each message adds at most three:
     * the quoted-text update, a body update, and one duplicate flag. A batch therefore never
     * exceeds 53.
     */
    private static final int OPERATION_THRESHOLD = 50;

    /**
     * A single instance, so the kick-off and running flags are shared by every caller.
     */
    private static final MessagePreprocessWorker sInstance = new MessagePreprocessWorker();

    private boolean mKickOff = false;

    private boolean mRunning = false;

    private MessagePreprocessWorker() {
    }

    /**
     * Kicks off the background work for the Linkify service.
     */
    public static final void kickOff(final Context context) {
        sInstance.startWork(context);
    }

    /**
     * Static holder for different message data.
     */
    private static class MessageHolder {
        final long id;
        final String hash;
        final long mailboxKey;
        final long accountKey;
        final int flags;
        final String signature;
        final String senderEmail;

        /**
         * Reads by the fixed column indexes, so the cursor must come from a query using
         * MESSAGE_PROJECTION.
         */
        public MessageHolder(Cursor c) {
            id = c.getLong(CONTENT_ID_COLUMN);
            hash = c.getString(CONTENT_CONVERSATION_HASH_COLUMN);
            mailboxKey = c.getLong(CONTENT_MAILBOX_KEY_COLUMN);
            accountKey = c.getLong(CONTENT_ACCOUNT_KEY_COLUMN);
            flags = c.getInt(CONTENT_FLAGS_COLUMN);
            signature = c.getString(CONTENT_MESSAGE_SIGNATURE_COLUMN);
            senderEmail = c.getString(CONTENT_MESSAGE_SENDER_EMAIL);
        }
    }

    /**
     * Does the work when a kick off is sent to the worker.
     *
     * @param context The context of the application components.
     */
    private synchronized void startWork(final Context context) {
        // Setting the flag before checking mRunning turns a call made during a running pass into
        // one more pass instead of dropping it. Several such calls collapse into a single extra
        // pass.
        mKickOff = true;
        if (!mRunning) {
            mRunning = true;
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    // Cleared before update runs, so a kick-off arriving during the update
                    // causes another iteration.
                    while (takeKickOff()) {
                        try {
                            update(context);
                        } catch (RuntimeException e) {
                            // A runtime failure ends only the current pass. The loop still checks
                            // for pending requests and then resets mRunning.
                            Logging.exception(TAG, e, "update preprocess message error");
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears a pending kick-off and returns true, or resets mRunning and returns false when none
     * is pending. Both happen under the same lock as startWork.
     */
    private synchronized boolean takeKickOff() {
        if (!mKickOff) {
            mRunning = false;
            return false;
        }
        mKickOff = false;
        return true;
    }

    private int mLinkifyMessagesProcessed;
    private int mLinksFound;
    private long mTotalLinkingTime;

    /**
     * Adds a duplicate update operation.
     *
     * @param ops The batch update operations.
     * @param msgId The id of the message to update.
     * @param flags The current flag of the message.
     */
    private void updateDuplicateOperation(ArrayList<ContentProviderOperation> ops,
            final long msgId, int flags) {
        // ORs 0x800000 into the flags read at scan time, keeping the other bits.
        ContentProviderOperation op = ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, msgId))
                .withValue("flags",
                        (flags | 0x800000))
                .build();
        ops.add(op);
    }

    /**
     * Scans all messages marked as unlinkified, and those that are duplicates
     * of sent or marked messages.
     *
     * @param context The parent context for the
     *            {@link android.content.ContentResolver}
     */
    private void update(final Context context) {
        // Counters are reset for each pass, so they describe only the latest pass.
        mLinkifyMessagesProcessed = 0;
        mLinksFound = 0;
        mTotalLinkingTime = 0;

        final ContentResolver cr = context.getContentResolver();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Per-pass cache of each account's type-5 mailbox. A stored null reads back as missing, so
        // an account without one is looked up again for every message.
        LongSparseArray<Mailbox> sentBoxs = new LongSparseArray<Mailbox>();

        // Oldest messages first, by syncServerTimeStamp.
        Cursor c = cr.query(EmailContent.Message.CONTENT_SIGNATURE_URI, MESSAGE_PROJECTION,
                QUOTED_TEXT_SELECTION, null, "syncServerTimeStamp");
        if (c != null) {
            // Kept for the whole pass, so an id recorded here is not flagged again even before its
            // batch is applied.
            Set<Long> processedDups = new HashSet<Long>();

            try {
                while (c.moveToNext()) {

                    MessageHolder m = new MessageHolder(c);

                    long id = m.id;
                    Mailbox sentBox = sentBoxs.get(m.accountKey);
                    if (sentBox == null) {
                        sentBox = Mailbox.restoreMailboxOfType(context, m.accountKey, Mailbox.TYPE_SENT);
                        sentBoxs.put(m.accountKey, sentBox);
                    }
                    if (sentBox != null) {
                        long sentBoxId = sentBox.mId;
                        // For a message in the account's type-5 mailbox, search type 0 or 10
                        // mailboxes for the same hash and sender.
                        if (m.mailboxKey == sentBoxId) {
                            if (isNotExcluded(m.flags, m.id, processedDups)) {
                                Cursor includeInboxCursor = cr.query(EmailContent.Message.CONTENT_SIGNATURE_URI,
                                        MESSAGE_PROJECTION, DUPLICATE_MESSAGE_SENT_SELECTION,
                                        new String[] {
                                                m.hash, m.senderEmail
                                        }, "syncServerTimeStamp");
                                if (includeInboxCursor != null) {
                                    try {
                                        // The empty loop stops at the first row with the same
                                        // signature. The current message itself (m.id) is then
                                        // flagged, and the matching row is left unchanged.
                                        while (includeInboxCursor.moveToNext()
                                                && !checkIfDuplicated(m, includeInboxCursor, m.id,
                                                m.flags, ops, processedDups)) {
                                        }
                                    } finally {
                                        includeInboxCursor.close();
                                    }
                                }
                            }
                        } else {
                            // Otherwise, scan the conversation for rows in the type-5 mailbox.
                            // Here the matching row is flagged, not the current message.
                            Cursor hashCursor = ConversationHelper.getConversationMessages(
                                    EmailContent.Message.CONTENT_SIGNATURE_URI, context, MESSAGE_PROJECTION,
                                    m.hash, m.mailboxKey, "syncServerTimeStamp");

                            if (hashCursor != null) {
                                try {
                                    while (hashCursor.moveToNext()) {
                                        if (sentBoxId == hashCursor.getLong(CONTENT_MAILBOX_KEY_COLUMN)) {
                                            long msgId = hashCursor.getLong(CONTENT_ID_COLUMN);
                                            int flags = hashCursor.getInt(CONTENT_FLAGS_COLUMN);
                                            // isNotExcluded runs first, so rows already flagged or
                                            // already recorded are skipped. Skipped rows are also
                                            // added to processedDups.
                                            if (isNotExcluded(flags, msgId, processedDups)
                                                    && checkIfDuplicated(m, hashCursor, msgId,
                                                    flags, ops, processedDups)) {
                                                // it was a duplicate stop
                                                // processing this message.
                                                break;
                                            }
                                        }
                                    }
                                } finally {
                                    hashCursor.close();
                                }
                            }
                        }
                    }
                    // Linkify runs for every selected message, whether or not it was flagged as a
                    // duplicate.
                    loadAndLinkifyBody(context, id, ops);

                    // Only queued here; until a batch is applied the database still holds -2 for
                    // this message.
                    ContentProviderOperation updateQuotedTextOp = ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, id))
                            .withValue("quotedTextIndex", -1).build();
                    ops.add(updateQuotedTextOp);

                    // Flushing mid-scan keeps each batch within the bound given at
                    // OPERATION_THRESHOLD.
                    if (ops.size() > OPERATION_THRESHOLD) {
                        applyBatch(cr, ops);
                    }
                }
            } finally {
                c.close();
            }
        }

        // Applies whatever remains after the last flush.
        if (!ops.isEmpty()) {
            applyBatch(cr, ops);
        }
    }

    /**
     * Loads and linkifies the body of the given message id.
     *
     * @param context App context.
     * @param messageId The id of the message to linkify.
     * @param ops The operations of add the update to.
     * @return The linkified body of the message.
     */
    private String loadAndLinkifyBody(Context context, long messageId,
            ArrayList<ContentProviderOperation> ops) {
        EmailContent.Body.BodyContent bodyContent =
                EmailContent.Body.restoreBodyContentWithMessageId(context, messageId);

        // An empty body is neither counted nor rewritten.
        if (TextUtils.isEmpty(bodyContent.mContent)) {
            return bodyContent.mContent;
        }

        mLinkifyMessagesProcessed++;

        String bodyText = bodyContent.mContent;
        // Plain text is escaped first so the linkifier receives HTML. The result is written to
        // htmlContent.
        if (!bodyContent.mIsHtml) {
            // Plain Text, lets prepare it for linkification
            bodyText = EmailHtmlUtil.escapeCharacterToDisplay(bodyContent.mContent);
        }
        final long start = System.currentTimeMillis();
        LinkifyEmail.LinkifyResult lr = LinkifyEmail.addLinksToContent(bodyText, bodyContent.mIsHtml);
        // Wall-clock time, only accumulated into mTotalLinkingTime.
        mTotalLinkingTime += System.currentTimeMillis() - start;

        // Without links no body update is queued.
        if (lr.mLinkCount == 0) {
            return bodyContent.mContent;

        } else {
            // We detected some links and emails, lets update the body
            mLinksFound += lr.mLinkCount;

            addBodyHTMLUpdateOperation(ops, messageId, lr.mLinkifiedString);

            return lr.mLinkifiedString;
        }
    }

    /**
     * Helper applyBatch method to make code more readable
     *
     * @param cr app content resolver to perform the operations on.
     * @param ops The operations to perform.
     */
    private void applyBatch(final ContentResolver cr, ArrayList<ContentProviderOperation> ops) {
        try {
            // A failed batch is only logged. Messages whose -1 update was lost stay at -2 and are
            // selected again on the next pass.
            cr.applyBatch("com.android.email.provider", ops);
        } catch (RemoteException e) {
            Logging.exception("Email", e, "cannot update quote text index");
        } catch (OperationApplicationException e) {
            Logging.exception("Email", e, "cannot update quote text index");
        }
        // Cleared in every case so the caller keeps filling the same list.
        ops.clear();
    }

    /**
     * Helper method to add the BodyHtml update statement.
     *
     * @param ops The operation to add the update to.
     * @param msgId The id of hte message to update.
     * @param body The body to update.
     */
    private void addBodyHTMLUpdateOperation(ArrayList<ContentProviderOperation> ops, long msgId,
            String body) {
        // Targets the body row by messageKey rather than by body id.
        ContentProviderOperation updateMessageOp = ContentProviderOperation
                .newUpdate(EmailContent.Body.CONTENT_URI)
                .withSelection("messageKey" + "=?", new String[] {
                    Long.toString(msgId)
                }).withValue("htmlContent", body).build();
        ops.add(updateMessageOp);
    }

    /**
     * Adds the checks if the message is mared as duplicated or not.
     *
     * @param m Current processing message
     * @param c Cursor
     * @param msgId Message Id of the duplicate
     * @param flags Flags of the current message
     * @param ops Operation for batching the change
     * @param processedDups Set of id that are duplicate to the current batch
     * @return true if the signatures match and the message was marked as duplicate.
     */
    private boolean checkIfDuplicated(final MessageHolder m, Cursor c, final long msgId, int flags,
            ArrayList<ContentProviderOperation> ops,
            Set<Long> processedDups) {
        String otherSign = c.getString(CONTENT_MESSAGE_SIGNATURE_COLUMN);
        // m.signature must be non-null. A null signature on the other row counts as no match.
        if (m.signature.equals(otherSign)) {
            updateDuplicateOperation(ops, msgId, flags);
            processedDups.add(msgId);
            return true;
        }
        return false;
    }

    /**
     * Helper to check if the new dup message should be included in the counter check
     * @param flags The current flags of the message.
     * @param msgId The id of the message
     * @param processedDups The current batch of duplicates.
     * @return true if it matches the criteria or not.
     */
    private boolean isNotExcluded(int flags, final long msgId, Set<Long> processedDups) {
        // Excluded when the flag is already set or the id was already recorded. Recording it here
        // as well skips the flag test on later checks.
        if (((flags & 0x800000) == 0) && !processedDups.contains(msgId)) {
            return true;
        }
        processedDups.add(msgId);
        return false;
    }

}
