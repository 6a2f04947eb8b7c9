package com.android.email.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.email.R;
import com.android.email.util.Comparo;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.email.util.LinkifyEmail;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for finding the quoted text starting index.
 * It kicks off a background task that picks up fully loaded messages whose
 * quoted text index is unknown, compares each body with the earlier messages
 * of the same conversation to identify the quoted text start index, and
 * stores the information in the db.
 * While doing so it also marks duplicated messages and adds links to the
 * message bodies.
 * A match found by the comparison is moved back over any known reply header
 * (from the quoted_text_ext_headers resource) directly before it.
 */
public class QuotedTextWorker {

    private final static String TAG = QuotedTextWorker.class.getSimpleName();
    private final static boolean DEBUG_QUOTED_TEXT_WORKER = false;
    /**
     * The header map is filled once, inside the synchronized startWork. Keys are the last
     * character of each lowercased header.
     */
    private static boolean sHeaderInitialized = false;
    private static final Map<Character, List<Header>> sHeaderMap =
            new HashMap<Character, List<Header>>();

    // Things we squeeze out of the loop.
    private final static String[] MESSAGE_PROJECTION = new String[] {
        "_id",
        "conversationHash",
        "mailboxKey",
        "accountKey",
        "flags",
        "signature",
        "senderEmail"
    };
    private final static String LOAD_COMPLETE = "flagLoaded=1";
    /**
     * Only loaded messages whose quotedTextIndex is still -2 are picked. A message that gets an
     * index (-1 or a match) is not picked again. A message skipped because its hash or body is
     * null stays at -2 and is selected again on the next pass.
     */
    private final static String QUOTED_TEXT_SELECTION = "quotedTextIndex=-2 AND flagLoaded=1";
    private final static String DUPLICATE_MESSAGE_SELECTION = "conversationHash= ?  AND senderEmail = ? ";
    private final static String EXCLUDE_SENT_DRAFTS_SELECTION =
            "mailboxKey IN (SELECT _id FROM Mailbox WHERE type in (0,10))";
    private final static String DUPLICATE_MESSAGE_SENT_SELECTION =
            "conversationHash= ?  AND senderEmail = ? AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type in (0,10))";
    private final static int CONTENT_ID_COLUMN = 0;
    private final static int CONTENT_CONVERSATION_HASH_COLUMN = 1;
    private final static int CONTENT_MAILBOX_KEY_COLUMN = 2;
    private final static int CONTENT_ACCOUNT_KEY_COLUMN = 3;
    private final static int CONTENT_FLAGS_COLUMN = 4;
    private final static int CONTENT_MESSAGE_SIGNATURE_COLUMN = 5;
    private final static int CONTENT_MESSAGE_SENDER_EMAIL = 6;
    /**
     * This value limits both the body cache size and the number of comparisons per message. The
     * give-up test is count > 10, so up to 11 earlier bodies are compared. Skipped duplicates and
     * unloadable bodies do not count.
     */
    private static final int MATCH_THRESHOLD = 10;
    /**
     * Batch operation threshold.
     */
    private static final int OPERATION_THRESHOLD = 50;
    /**
     * content body cache
     */
    private final LruCache<Long, String> mBodyCache = new LruCache<Long, String>(MATCH_THRESHOLD);
    /**
     * Set when another round of work is requested.
     */
    private boolean mKickOff = false;
    /**
     * The work flag shows if there is a background thread running already.
     */
    private boolean mRunning = false;

    private Context mContext;

    /**
     * Static instance
     */
    private static final QuotedTextWorker sInstance = new QuotedTextWorker();

    private QuotedTextWorker() {
    }

    /**
     * Start the worker. If the worker is already running, just kick off another
     * round of work, so that no uncontrolled number of work threads is created.
     * @param context the caller's context.
     */
    private synchronized void startWork(Context context) {
        // Load headers
        if (!sHeaderInitialized) {
            String[] headers = context.getResources().getStringArray(R.array.quoted_text_ext_headers);
            for (String h : headers) {
                Header header = new Header(h.toLowerCase());
                List<Header> list = sHeaderMap.get(header.lastChar);
                if (list == null) {
                    list = new ArrayList<Header>();
                    sHeaderMap.put(header.lastChar, list);
                }
                list.add(header);
            }
            sHeaderInitialized = true;
        }

        // Every call sets mKickOff. A request that arrives during a running pass makes the loop
        // run one more pass, and several such requests still cause only one extra pass. Only the
        // first caller's context is kept for the run.
        mKickOff = true;
        if (!mRunning) {
            mRunning = true;
            mContext = context;
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        synchronized (QuotedTextWorker.this) {
                            if (!mKickOff) {
                                mRunning = false;
                                break;
                            }
                            mKickOff = false;
                        }
                        try {
                            // Keep the worker going on unexpected errors.
                            updateQuotedTextIndex(mContext);
                        } catch (RuntimeException ex) {
                            Logging.exception(TAG, ex, "update quoted text index error");
                        }
                    }
                }
            });
        }
    }

    private int mMatchCount;
    private long mMatchTime;
    private int mLinkifyMessagesProcessed;
    private int mLinksFound;
    private long mTotalLinkingTime;

    /**
     * The actual worker.
     * This code searches the entire DB for all fully loaded messages that do not
     * have a quoted text index. It then loads every message looking for a match.
     * If it finds the match it builds a database update operation without actually
     * updating the database. Once more than 50 operations have piled up it updates
     * the database with the accumulated operations.
     * @param context the caller's context.
     */
    private void updateQuotedTextIndex(Context context) {
        mMatchCount = 0;
        mMatchTime = 0;
        mLinkifyMessagesProcessed = 0;
        mLinksFound = 0;
        mTotalLinkingTime = 0;
        ContentResolver cr = context.getContentResolver();

        // Form a list of all the messages to process. We do not know how many
        // we will have so we need a list.
        final List<MessageHolder> list = new ArrayList<MessageHolder>();

        // Oldest first, so earlier messages in a conversation normally get their index before
        // later ones.
        Cursor c = cr.query(EmailContent.Message.CONTENT_SIGNATURE_URI, MESSAGE_PROJECTION,
                QUOTED_TEXT_SELECTION, null, "syncServerTimeStamp");

        if (c != null) {
            try {
                while (c.moveToNext()) {
                    MessageHolder m = new MessageHolder(c);
                    list.add(m);
                }
            } finally {
                c.close();
            }
        }

        String bodyContent;

        // Optimization for duplication removal. Removed duplicated messages
        // are added here. So we don't search it again on others' messages.
        final Set<Long> processedDups = new HashSet<Long>();

        // The list of messages that have been processed.
        final Set<Long> processed = new HashSet<Long>(list.size());

        // A cache of Sent mailboxes per account.
        final Map<Long, Mailbox> sentBoxes = new HashMap<Long, Mailbox>();

        String[] hash = new String[1];
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Clean up cache before using it.
        mBodyCache.evictAll();

        // All the messages to match.
        for (MessageHolder m : list) {
            if (!processed.contains(m.id)) {
                // Skip the messages already processed.
                if (m.hash != null) {
                    bodyContent = loadAndLinkifyBody(context, m.id, ops);
                    if (bodyContent != null) {
                        // find conversation messages that have the same hash.
                        hash[0] = m.hash;
                        c = ConversationHelper.getConversationMessages(EmailContent.Message.CONTENT_SIGNATURE_URI,
                                mContext, MESSAGE_PROJECTION, m.hash, m.mailboxKey,
                                "syncServerTimeStamp");

                        if (c != null) {
                            try {
                                // Prioritize the match, message in inbox should
                                // match message in sent first. Messages will be
                                // duplicated in case a user replies itself or
                                // when a user forwards messages in inbox. Note
                                // that duplications means we will have two
                                // messages which have exactly the same content.
                                Mailbox sentBox = sentBoxes.get(m.accountKey);
                                if (sentBox == null) {
                                    // 5 is the Sent mailbox type.
                                    sentBox = Mailbox.restoreMailboxOfType(context, m.accountKey, Mailbox.TYPE_SENT);
                                    sentBoxes.put(m.accountKey, sentBox);
                                }
                                if (sentBox != null) {
                                    final long sentBoxId = sentBox.mId;
                                    // Case 1 means m is outside Sent: look for a Sent copy with
                                    // the same signature. Case 2 means m is in Sent: look for an
                                    // inbox-type copy. In both cases the Sent copy is the one
                                    // flagged as duplicate.
                                    if (m.mailboxKey != sentBoxId) {
                                        // Case 1: Process this message. Look for
                                        // a message in sent box that has the
                                        // exact same content. If we found it,
                                        // we are done.
                                        while (c.moveToNext()) {
                                            if (sentBoxId == c.getLong(CONTENT_MAILBOX_KEY_COLUMN)) {
                                                // The message in Sent box.
                                                long msgId = c.getLong(CONTENT_ID_COLUMN);
                                                int flags = c.getInt(CONTENT_FLAGS_COLUMN);
                                                if (isNotExcluded(flags, msgId, processedDups)) {
                                                    // Only this line compare
                                                    // the message content.
                                                    if (checkIfDuplicated(m, c, msgId, flags, ops,
                                                            processedDups)) {
                                                        // We found a perfect
                                                        // duplication. Good
                                                        // then.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } else if (isNotExcluded(m.flags, m.id, processedDups)) {
                                        // Case 2: Look for duplications in the
                                        // inbox. This query needs to match
                                        // Sender Email as well because a user
                                        // may insert itself into the thread, if
                                        // they reply to all.
                                        Cursor includeInboxCursor = cr.query(
                                                EmailContent.Message.CONTENT_SIGNATURE_URI,
                                                MESSAGE_PROJECTION,
                                                DUPLICATE_MESSAGE_SENT_SELECTION, new String[] {
                                                        m.hash, m.senderEmail
                                                }, "syncServerTimeStamp");

                                        if (includeInboxCursor != null) {
                                            try {
                                                while (includeInboxCursor.moveToNext()) {
                                                    if (checkIfDuplicated(m, includeInboxCursor,
                                                            m.id, m.flags, ops, processedDups)) {
                                                        break;
                                                    }
                                                }
                                            } finally {
                                                includeInboxCursor.close();
                                            }
                                        }
                                    }
                                }

                                // Match with previous messages.
                                c.moveToPosition(-1);
                                int index = -1;
                                long msgId = -1;
                                // msgId ends as the message just before m. If m is not in the
                                // cursor, the loop runs off the end and msgId is the last message.
                                while (c.moveToNext()) {
                                    long currMsgId = c.getLong(CONTENT_ID_COLUMN);
                                    // There may be other messages with later
                                    // timestamp. We do not want to get their
                                    // body. It costs time to get data.
                                    if (m.id == currMsgId) {
                                        break;
                                    }
                                    msgId = currMsgId;
                                }

                                // -1 means m is the first message of the cursor, or the cursor is
                                // empty.
                                if (msgId == -1) {
                                    // No earlier message to compare with, so
                                    // there is no quoted text.
                                    addUpdateOperation(ops, processed, m.id, index);
                                } else {
                                    int pos = c.getPosition();
                                    int count = 0;
                                    // Walking backward compares the nearest earlier message first.
                                    // Without m in the cursor, the first step lands on the last
                                    // row.
                                    while (c.moveToPrevious()) {
                                        msgId = c.getLong(CONTENT_ID_COLUMN);
                                        if (processedDups.contains(msgId)) {
                                            // The message is duplicated -
                                            // Skip it.
                                            continue;
                                        }

                                        // Load previous body.
                                        String previous = loadBody(context, msgId);
                                        if (previous == null) {
                                            // We continue even if we can not
                                            // load the body.
                                            continue;
                                        }

                                        index = findMatch(previous, bodyContent);
                                        if (index != -1) {
                                            break;
                                        }
                                        count++;
                                        if (count > MATCH_THRESHOLD) {
                                            // Give up after too many comparisons.
                                            index = -1;
                                            break;
                                        }
                                    }
                                    addUpdateOperation(ops, processed, m.id, index);
                                    c.moveToPosition(pos);
                                }
                            } finally {
                                c.close();
                            }
                        }
                        // Operations are built per message and applied in batches, not one by one.
                        if (ops.size() > OPERATION_THRESHOLD) {
                            applyBatch(cr, ops);
                        }
                    }
                }
            }
        }

        // The last batch.
        if (!ops.isEmpty()) {
            applyBatch(cr, ops);
        }
    }

    private boolean checkIfDuplicated(MessageHolder m, Cursor c, long msgId, int flags,
            ArrayList<ContentProviderOperation> ops, Set<Long> processedDups) {
        // Exact match of content.
        boolean ret = false;
        // Only an exact signature match counts as a duplicate. In case 2 msgId is m itself.
        if (m.signature.equals(c.getString(CONTENT_MESSAGE_SIGNATURE_COLUMN))) {
            updateDuplicateOperation(ops, msgId, flags);
            processedDups.add(msgId);
            ret = true;
        }

        return ret;
    }

    private void updateDuplicateOperation(ArrayList<ContentProviderOperation> ops, long msgId,
            int flags) {
        // 0x800000 marks a duplicated message.
        ContentProviderOperation op = ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, msgId))
                .withValue("flags", flags | 0x800000)
                .build();
        ops.add(op);
    }

    private String loadAndLinkifyBody(final Context context, final long messageId,
            final ArrayList<ContentProviderOperation> ops) {
        String bodyContent = mBodyCache.get(messageId);
        if (bodyContent == null) {
            EmailContent.Body.BodyContent bodyContentWrap = EmailContent.Body.restoreBodyContentWithMessageId(
                    context, messageId);
            // An empty body is neither linkified nor cached, and it is returned as is.
            if (TextUtils.isEmpty(bodyContentWrap.mContent)) {
                // Don't add empty message to cache.
                bodyContent = bodyContentWrap.mContent;
            } else {
                mLinkifyMessagesProcessed++;
                String linkifiedStringInput = bodyContentWrap.mContent;
                // Plain text is escaped for display before links are added. The linkified result
                // is written to htmlContent.
                if (!bodyContentWrap.mIsHtml) {
                    linkifiedStringInput = EmailHtmlUtil
                            .escapeCharacterToDisplay(bodyContentWrap.mContent);
                }
                long time = System.currentTimeMillis();
                LinkifyEmail.LinkifyResult lr = LinkifyEmail.addLinksToContent(linkifiedStringInput,
                        bodyContentWrap.mIsHtml);
                mTotalLinkingTime += (System.currentTimeMillis() - time);
                // Without links, no write happens and the original text is cached. With links, the
                // linkified text is cached, so later comparisons see it. A body already cached by
                // loadBody is returned without linkifying.
                if (lr.mLinkCount == 0) {
                    if (bodyContentWrap.mContent != null) {
                        mBodyCache.put(messageId, bodyContentWrap.mContent);
                    }
                    bodyContent = bodyContentWrap.mContent;
                } else {
                    mLinksFound += lr.mLinkCount;
                    addBodyHTMLUpdateOperation(ops, messageId, lr.mLinkifiedString);
                    if (lr.mLinkifiedString != null) {
                        mBodyCache.put(messageId, lr.mLinkifiedString);
                    }
                    bodyContent = lr.mLinkifiedString;
                }
            }
        }
        return bodyContent;
    }

    /**
     * Apply batch and clear the operation list.
     * @param cr The content resolver.
     * @param ops The operations to apply.
     */
    private void applyBatch(ContentResolver cr, ArrayList<ContentProviderOperation> ops) {
        try {
            cr.applyBatch("com.android.email.provider", ops);
        } catch (RemoteException e) {
            Logging.exception("Email", e, "cannot update quote text index");
        } catch (OperationApplicationException e) {
            Logging.exception("Email", e, "cannot update quote text index");
        }
        // The list is cleared even when the batch fails. Those messages are already in processed,
        // so this pass does not retry them.
        ops.clear();
    }

    private int findMatch(String old, String curr) {
        long time = System.currentTimeMillis();
        mMatchCount++;
        int idx = new Comparo(curr).findMatch(new Comparo(old));
        long duration = System.currentTimeMillis() - time;
        mMatchTime += duration;

        // The comparison doesn't recognize extra reply headers; step back over them.
        if (idx > 0) {
            idx = parseExtraHeader(curr, idx);
        }

        return idx;
    }

    private int parseExtraHeader(String text, int idx) {
        if (idx == -1) {
            return -1;
        }

        // Headers are stored lowercased, so the prefix is lowercased too. The scan covers the
        // whole prefix and the nearest header ending anywhere before idx wins. Index 0 is never a
        // candidate end.
        String curr = text.substring(0, idx).toLowerCase();
        for (int i = curr.length() - 1; i > 0; i--) {
            char c = curr.charAt(i);
            if (sHeaderMap.containsKey(c)) {
                List<Header> list = sHeaderMap.get(c);
                for (Header h : list) {
                    if (h.match(curr, i)) {
                        // For example, a 6-character header ending at 20 starts at 15, and 15 is
                        // returned. A header starting at 0 yields 0.
                        return i - h.len + 1;
                    }
                }
            }
        }

        return idx;
    }

    private String loadBody(Context context, long msgId) {
        // Load previous body.
        String previous = mBodyCache.get(msgId);
        if (previous == null) {
            // Raw stored content is cached here, not linkified.
            previous = EmailContent.Body.restoreBodyContentWithMessageId(context, msgId).mContent;
            if (previous != null) {
                mBodyCache.put(msgId, previous);
            }
        }

        return previous;
    }

    private void addUpdateOperation(ArrayList<ContentProviderOperation> ops, Set<Long> processed,
            long msgId, int index) {
        ContentProviderOperation op = ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI,
                msgId)).withValue("quotedTextIndex", index).build();
        ops.add(op);
        // The message counts as processed as soon as its operation is queued, before the batch is
        // applied.
        processed.add(msgId);
    }

    private void addBodyHTMLUpdateOperation(ArrayList<ContentProviderOperation> ops, long msgId,
            String body) {
        ContentProviderOperation op =
                ContentProviderOperation.newUpdate(EmailContent.Body.CONTENT_URI)
                        .withSelection("messageKey=?",
                                new String[] {
                                    Long.toString(msgId)
                                })
                        .withValue("htmlContent", body).build();
        ops.add(op);
    }

    /**
     * Kick off the background thread to search for messages
     * without quoted text index.
     * @param context The caller's context.
     */
    public static final void kickOff(Context context) {
        // Safe to call repeatedly. At most one background run exists at a time.
        sInstance.startWork(context);
    }

    private static class MessageHolder {

        final long id;
        final String hash;
        final long mailboxKey;
        final long accountKey;
        final int flags;
        final String signature;
        final String senderEmail;

        public MessageHolder(Cursor c) {
            this.id = c.getLong(CONTENT_ID_COLUMN);
            this.hash = c.getString(CONTENT_CONVERSATION_HASH_COLUMN);
            this.mailboxKey = c.getLong(CONTENT_MAILBOX_KEY_COLUMN);
            this.accountKey = c.getLong(CONTENT_ACCOUNT_KEY_COLUMN);
            this.flags = c.getInt(CONTENT_FLAGS_COLUMN);
            this.signature = c.getString(CONTENT_MESSAGE_SIGNATURE_COLUMN);
            this.senderEmail = c.getString(CONTENT_MESSAGE_SENDER_EMAIL);
        }

    }

    /**
     * A flagged or already-known duplicate is recorded in processedDups as a side effect. The
     * backward comparison then skips it.
     */
    private boolean isNotExcluded(int flags, long msgId, Set<Long> processedDups) {
        // 0x800000 marks a duplicated message.
        boolean ret = ((0x800000 & flags) == 0)
                && !processedDups.contains(msgId);
        if (!ret) {
            processedDups.add(msgId);
        }

        return ret;
    }

    private static class Header {

        String text;
        int len;
        int mid;
        char lastChar;

        public Header(String text) {
            this.text = text;
            this.len = text.length();
            // For example, a length of 6 gives mid 3.
            this.mid = len >> 1;
            // An empty header would fail here, since charAt(-1) throws.
            this.lastChar = text.charAt(len - 1);
        }

        public boolean match(String body, int endIndex) {
            int start = endIndex - len + 1;
            if (start < 0) {
                return false;
            }
            // The last character is not compared because the map key already guaranteed it. The
            // first and middle characters are tried first as cheap rejects.
            if (body.charAt(start) != text.charAt(0)) {
                return false;
            }
            if (body.charAt(start + mid) != text.charAt(mid)) {
                return false;
            }
            // These two loops skip index 0, mid and len - 1, which are already checked.
            for (int i = mid - 1; i > 0; i--) {
                if (body.charAt(start + i) != text.charAt(i)) {
                    return false;
                }
            }
            for (int i = mid + 1; i < len - 1; i++) {
                if (body.charAt(start + i) != text.charAt(i)) {
                    return false;
                }
            }
            return true;
        }

    }

}
