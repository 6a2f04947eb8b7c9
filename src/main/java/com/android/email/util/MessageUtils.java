package com.android.email.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.AttachmentTypes;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Components;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Events;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.MessageOperationMode;
import com.android.email.R;
import com.android.email.activity.EmailActivity;
import com.android.email.service.imap.ImapSyncThread;
import com.android.email.mail.store.Pop3Store;
import com.android.emailcommon.EmailLogging;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.MailboxUtilities;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.Utility;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.email.LegacyConversions;
import com.android.email.provider.Utilities;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MessageUtils {
    private static final String TAG = "MessageUtils";
    private static final int BASE_EMAIL_SIZE = 8192;

    /**
     * Class to store the id and timestamp of a row; this is used to generate
     * a delete operation that will only delete the given row if the timestamp
     * hasn't changed.
     */
    public static class Update {
        /**
         * mRefCount is matched against syncServerTimeStamp by buildDeleteOps.
         */
        public final long mId;
        public final long mRefCount;

        public Update(long _id, long _refCount) {
            mId = _id;
            mRefCount = _refCount;
        }
    }

    /**
     * Builds a series of delete ops given a list of ids and timestamps.
     */
    public static void buildDeleteOps(Uri uri, Collection<MessageUtils.Update> updatedIds,
            ArrayList<ContentProviderOperation> ops) {
        for (MessageUtils.Update update: updatedIds) {
            // The delete matches only if syncServerTimeStamp still equals mRefCount, so a row
            // changed since it was read is kept. Ops are appended, and the list is not cleared
            // first.
            ops.add (ContentProviderOperation.newDelete(uri)
                    // Make sure we have the same object as we're deleting
                    .withSelection("_id=? and syncServerTimeStamp=?",
                            new String[]{Long.toString(update.mId),
                                    Long.toString(update.mRefCount)})
                    .build());
        }
    }

    /**
     * Alternate form of buildDeleteOps that returns a new list of ContentProviderOperations
     */
    public static ArrayList<ContentProviderOperation> buildDeleteOps(Uri uri,
            Collection<MessageUtils.Update> updatedIds) {
        final ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
        buildDeleteOps(uri, updatedIds, ops);
        return ops;
    }

    private static final int BATCH_SIZE = 100;

    // Maps MIME attachment types to the AttachmentTypes enum.
    private volatile static Map<String, AttachmentTypes> sMimeAttachmentTypeMap;
    private static final Object sMimeAttachmentTypeLock = new Object();

    /**
     * Convert a mime type to the corresponding AttachmentTypes enum.
     */
    public static AttachmentTypes getAttachmentType(Context context, String mimeType) {
        AttachmentTypes attType = null;
        if (!TextUtils.isEmpty(mimeType)) {
            if (sMimeAttachmentTypeMap == null) {
                synchronized (sMimeAttachmentTypeLock) {
                    if (sMimeAttachmentTypeMap == null) {
                        final Map<String, AttachmentTypes> map =
                                new HashMap<String, AttachmentTypes>();
                        Resources res = context.getResources();
                        // Cache the mime types for each type.
                        for (String mimeType2 : res.getStringArray(R.array.jpg_mime_types)) {
                            map.put(mimeType2, AttachmentTypes.JPG);
                        }
                        for (String mimeType2 : res.getStringArray(R.array.png_mime_types)) {
                            map.put(mimeType2, AttachmentTypes.PNG);
                        }
                        for (String mimeType2 : res.getStringArray(R.array.mp3_mime_types)) {
                            map.put(mimeType2, AttachmentTypes.MP3);
                        }
                        for (String mimeType2 : res.getStringArray(R.array.pdf_mime_types)) {
                            map.put(mimeType2, AttachmentTypes.PDF);
                        }
                        // Filled in order, so a mime type listed in more than one array keeps the
                        // type of the last array here.
                        for (String mimeType2 : res.getStringArray(R.array.office_mime_types)) {
                            map.put(mimeType2, AttachmentTypes.OFFICE);
                        }
                        sMimeAttachmentTypeMap = map;
                    }
                }
            }
            // A null or empty mime type returns null, and an unknown one returns OTHER.
            attType = sMimeAttachmentTypeMap.get(mimeType);
            if (attType == null) {
                attType = AttachmentTypes.OTHER;
            }
        }
        return attType;
    }

    /**
     * Formats a sync time using the locale's time format.
     */
    public static String formatSyncTime(final Context context, final long syncTime) {
        Date date = new Date(syncTime);
        // This follows the user's 12/24-hour setting; syncTime is in milliseconds since the epoch.
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        return timeFormat.format(date);
    }

    /**
     * Deletes the attachment row with the given id.
     */
    public static void deleteAttachment(Context context, long attachmentId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI, attachmentId);
        resolver.delete(uri, null, null);
    }

    /**
     * Gets the labels for all the messages in the cursor, or null if the account
     * doesn't support labels.
     */
    public static Set<Long> getLabels(Context context, long accountId, Cursor cursor) {
        Set<Long> mailboxes = null;
        if (Account.supportsLabels(context, accountId)) {
            mailboxes = new HashSet<Long>();
            final int oldPosition = cursor.getPosition();
            // Moves to before the first row so the loop sees every row; the caller's position is
            // restored afterwards.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Column 28 holds the labels, column 12 the mailbox key
                final Set<Long> messageLabels = getLabels(context, accountId,
                        cursor.getString(28),
                        cursor.getLong(12));
                mailboxes.addAll(messageLabels);
            }
            cursor.moveToPosition(oldPosition);
        }
        // Null means the account has no labels; an account that supports labels but has no rows
        // gets an empty set.
        return mailboxes;
    }

    /**
     * Gets the label ids for a single message.
     */
    public static Set<Long> getLabels(final Context context, final long accountId,
            final String labels, long mailboxKey) {
        final Set<Long> messageLabels = new HashSet<Long>();
        // Null labels give an empty set, and mailboxKey is not added then. A key of -1 means no
        // current mailbox.
        if (labels != null) {
            if (mailboxKey != -1L) {
                // Add the current mailboxKey as a label unless it is the mailbox of type 10
                long allId = Mailbox.findMailboxOfType(context, accountId, 10);
                if (allId != mailboxKey) {
                    messageLabels.add(mailboxKey);
                }
            }
            // Labels are tab-separated, and empty sections, such as one from a leading tab, are
            // skipped.
            final String[] splitLabels = labels.split("\t");
            for (String label : splitLabels) {
                if (!TextUtils.isEmpty(label)) {
                    long id = -1L;
                    final int type = ImapSyncThread.getMailboxType(label);
                    if (type == Mailbox.TYPE_MAIL) {
                        id = Mailbox.getMailboxIdForPath(context, accountId, label);
                    } else {
                        Mailbox m = Mailbox.restoreMailboxOfType(context, accountId, type);
                        if (m != null) {
                            id = m.mId;
                        }
                    }
                    // A label that resolves to no mailbox adds -1, and several such labels
                    // collapse into one entry.
                    messageLabels.add(id);
                }
            }
        }
        return messageLabels;
    }

    /**
     * This is the reverse of getLabels: mailboxes are joined with tabs, and each is written as its
     * list type or else its server id. Ids with no mailbox are dropped. The order follows the
     * set's iteration.
     */
    public static String getStringLabels(final Context context, final Set<Long> labels) {
        final StringBuilder labelsBuilder = new StringBuilder();
        for (long id: labels) {
            final Mailbox mailbox = Mailbox.restoreMailboxWithId(context, id);
            if (mailbox != null) {
                if (labelsBuilder.length() != 0) {
                    labelsBuilder.append("\t");
                }
                final String list = ImapSyncThread.getListType(mailbox.mType);
                if (list != null) {
                    labelsBuilder.append(list);
                } else {
                    labelsBuilder.append(mailbox.mServerId);
                }
            }
        }
        return labelsBuilder.toString();
    }

    /**
     * Wrapper for {@link ContentResolver#applyBatch(String, ArrayList)} that
     * applies large operation lists in chunks of BATCH_SIZE.
     */
    public static void applyBatch(ContentResolver resolver,
            ArrayList<ContentProviderOperation> ops) {
        // Chunks are applied in separate applyBatch calls. For example, 250 ops go as 100, 100 and
        // 50.
        final int opCount = ops.size();
        if (opCount == 0) return;

        try {
            if (opCount >= BATCH_SIZE) {
                int offset = 0;
                while (offset < opCount) {
                    final int numOps = (opCount - offset >= BATCH_SIZE) ? BATCH_SIZE
                            : (opCount - offset);
                    // subList is copied because applyBatch takes an ArrayList.
                    resolver.applyBatch("com.android.email.provider",
                            new ArrayList<ContentProviderOperation>(ops.subList(offset,
                                    offset + numOps)));
                    offset += numOps;
                }
            } else {
                resolver.applyBatch("com.android.email.provider", ops);
            }
        } catch (RemoteException e) {
            Logging.exception("Email", e, "failed to apply " + opCount + " operations in batch");
        } catch (OperationApplicationException e) {
            Logging.exception("Email", e, "failed to apply " + opCount + " operations in batch");
        }
    }

    public static void clearOutboxErrorFlag(Context accountService, long mailboxId) {
        ContentValues cv = new ContentValues();
        // syncServerId holds the send state (see SEND_OK), so every message in the mailbox is set
        // to 0, including those marked SEND_SEEN.
        cv.put("syncServerId", 0);
        ContentResolver cr = accountService.getContentResolver();
        cr.update(EmailContent.Message.CONTENT_URI, cv, "mailboxKey=?",
                new String[] {Long.toString(mailboxId)});
    }

    /** Moves the messages to the trash, wherever they are (no origin mailbox: -1, no filter). */
    public static void deleteMessages(final Context context, final long[] messageIds) {
        deleteMessages(context, messageIds, Mailbox.NO_MAILBOX);
    }

    public static void deleteMessages(final Context context, final long[] messageIds,
            long originMailboxId) {
        deleteMessages(context, messageIds, originMailboxId, null /*callback*/);
    }

    public static void deleteMessages(final Context context, final long[] messageIds,
            final long originMailboxId, final Runnable callback) {
        // Null or empty ids return before any metrics are counted.
        if (messageIds == null || messageIds.length == 0) return;

        EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_APP,
            Events.MESSAGE_DELETED, MessageOperationMode.BULK_MODE);
        EmailMetricsLoggingHelper.incrementCounter(Components.EMAIL_APP, Events.MESSAGE_DELETED_COUNT,
            messageIds.length);

        // Create a runnable for deleting the emails and doing callback
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Move the messages to the trash (type 6)
                final int destMailboxType = 6;
                deleteMessageSync(context, messageIds, originMailboxId, destMailboxType);
                // Finished. Run the callback on this background thread
                if (callback != null) {
                    // The callback runs on the background thread and only after deleteMessageSync
                    // returns normally.
                    callback.run();
                }
            }
        });
    }

    /**
     * Delete all messages in a mailbox.
     * @param context application Context
     * @param mailboxId the mailbox
     */
    public static void deleteAllMessagesInMailbox(final Context context, final long mailboxId) {
        // Create a runnable for deleting the emails
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // This runs asynchronously with no completion callback. The counter is bumped
                // after the delete, whatever the mailbox type.
                context.getContentResolver().delete(EmailContent.Message.CONTENT_URI,
                        "mailboxKey=?", new String[] {Long.toString(mailboxId)});
                EmailMetricsLoggingHelper.incrementCounters(Components.MAILBOX,
                        EmailMetricsLoggingHelper.Events.MAILBOX_EMPTY_TRASH);

            }
        });
    }

    // NOTE: This method *must* be run on a non UI thread.
    public static void deleteMessageSync(Context context,
            long[] messageIds, long originMailboxId, int destMailboxType) {

        // One id goes to the per-message version, which ignores originMailboxId.
        if (messageIds.length == 1) {
            deleteMessageSync(context, messageIds[0], destMailboxType);
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        // Message table projection; accountKey, mailboxKey, _id
        final String[] projection = {"accountKey", "mailboxKey", "_id"};
        final boolean isOriginMailboxVirtual =
                MailboxUtilities.isVirtualMailbox(originMailboxId);

        // Generate message selection
        final StringBuilder selectionBuilder = new StringBuilder();
        // The ids are longs, so they can be inlined without quoting. For example, {5, 7} gives
        // "(5,7)".
        selectionBuilder.append('(');
        boolean isFirstMessage = true;
        for (long messageId : messageIds) {
            if (!isFirstMessage) {
                selectionBuilder.append(',');
            }
            else {
                isFirstMessage = false;
            }
            selectionBuilder.append(messageId);
        }
        selectionBuilder.append(')');

        Map<Long, Mailbox> mailboxCache = new HashMap<Long, Mailbox>();
        Map<Long, Long> trashMboxIds = new HashMap<Long, Long>();
        Map<Long, Long> messageToAccountMap = new HashMap<Long, Long>();
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>(messageIds.length);

        // Find each message and delete/update appropriately
        Cursor c = resolver.query(EmailContent.Message.CONTENT_URI, projection,
                "_id IN " + selectionBuilder.toString(), null, null);
        // Ids with no row are simply absent from the cursor and produce no op.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    final long messageId = c.getLong(2);
                    final long accountId = c.getLong(0);
                    final long mailboxId = c.getLong(1);

                    Mailbox mailbox = mailboxCache.get(mailboxId);
                    if (mailbox == null) {
                        mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
                        mailboxCache.put(mailboxId, mailbox);
                    }
                    // An originMailboxId of -1 means no origin filter: every message found is
                    // handled.
                    if (originMailboxId != -1
                            // Origin mailbox was virtual and the message's mailbox isn't of type 0
                            && ((isOriginMailboxVirtual && mailbox.mType != Mailbox.TYPE_INBOX)
                            // Original mailbox was regular and not the same as message's mailbox
                            || (!isOriginMailboxVirtual && mailboxId != originMailboxId))) {
                        continue;
                    }
                    // This is recorded after the origin filter, so only messages handled here
                    // are listed.
                    messageToAccountMap.put(messageId, accountId);
                    // This is the destination for moved messages; it is created when the account
                    // lacks one.
                    long trashMboxId = Mailbox.findOrCreateMailboxOfType(context, accountId,
                            destMailboxType);

                    Long trashId = null;
                    // Trash (type 6) ids are cached per account, because messages may come from
                    // several accounts.
                    if (!trashMboxIds.containsKey(accountId)) {
                        trashId = Mailbox.findOrCreateMailboxOfType(context,
                                accountId, Mailbox.TYPE_TRASH);
                        trashMboxIds.put(accountId, trashId);
                    }
                    else {
                        trashId = trashMboxIds.get(accountId);
                    }
                    // Delete if this is the trash folder or it's a draft
                    final boolean destroy = (trashId == mailboxId) ||
                        (mailbox.mType == Mailbox.TYPE_DRAFTS);

                    ContentProviderOperation.Builder b;
                    if (destroy) {
                        b = ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                                EmailContent.Message.SYNCED_CONTENT_URI, messageId));
                    } else {
                        // Move the message to the destination mailbox
                        b = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                                EmailContent.Message.SYNCED_CONTENT_URI, messageId));
                        b.withValue("mailboxKey", trashMboxId);
                    }
                    ops.add(b.build());
                    // Only moved messages are logged. This runs off the UI thread, so the log
                    // reads each row before the batch changes it.
                    if (!destroy) {
                        logMessageAction(context, messageId, "Delete (batch)");
                    }
                }
            } finally {
                c.close();
            }
        }
        applyBatch(context.getContentResolver(), ops);
        // Every mailbox read above is checked, including those of messages skipped by the filter.
        for (Map.Entry<Long, Mailbox> mailboxEntry : mailboxCache.entrySet()) {
            clearErrorOnEmptyOutbox(context, mailboxEntry.getValue());
        }

        // Attachment files are removed only when the destination is the trash type, after the
        // batch has been applied, on another background task.
        if (destMailboxType == Mailbox.TYPE_TRASH) {
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    for (long messageId : messageToAccountMap.keySet()) {
                        AttachmentUtilities.deleteAllAttachmentFiles(context,
                                messageToAccountMap.get(messageId), messageId);
                    }
                }
            });
        }
    }

    /**
     * Given a mailbox test to see if it is an outbox, and if so check to see if it is empty and
     * clear the exception type of its account if so.
     * @param context The caller's context. This is used for content resolvers and to Account.
     * @param mailbox The mailbox for which this check should be made.
     */
    private static void clearErrorOnEmptyOutbox(final Context context, final Mailbox mailbox) {
        if (mailbox == null) {
            return;
        }
        //  This mailbox is worth testing if it is an outbox and it is empty
        if (mailbox.mType == Mailbox.TYPE_OUTBOX) {
            // A missing row reads as the default 0 and also clears the account's exception type.
            final int messageCount = Utility.queryFirstInteger(
                    context,
                    ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailbox.mId),
                    new String[] {"messageCount"},
                    null /* selection */,
                    null /* selection args */,
                    null /* sort order */,
                    0 /* column */,
                    0 /* default value */);
            if (messageCount == 0) {
                EmailActivity.clearExceptionTypeForAccount(context, mailbox.mAccountKey);
            }
        }
    }

    // NOTE: This method *must* be run on a non UI thread.
    public static void deleteMessageSync(Context context, long messageId,
            int deleteFromTrashMailboxType) {
        // No account or no mailbox means nothing is changed. The destination mailbox may still be
        // created before the mailbox check.
        final Account account = Account.getAccountForMessageId(context, messageId);
        if (account == null) {
            return;
        }
        final long trashMboxId = Mailbox.findOrCreateMailboxOfType(context, account.mId,
                deleteFromTrashMailboxType);

        Mailbox mailbox = Mailbox.getMailboxForMessageId(context, messageId);
        if (mailbox == null) {
            return;
        }
        // This method must run off the UI thread, so performTask logs inline here, before the row
        // is deleted or moved.
        logMessageAction(context, messageId, "Delete");
        // Files are removed synchronously, whether the message is moved or destroyed.
        AttachmentUtilities.deleteAllAttachmentFiles(context, account.mId, messageId);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, messageId);
        // Messages in the trash or drafts are deleted, others are moved
        if ((mailbox.mType == Mailbox.TYPE_TRASH) || (mailbox.mType == Mailbox.TYPE_DRAFTS)) {
            resolver.delete(uri, null, null);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("mailboxKey", trashMboxId);
            resolver.update(uri, cv, null, null);
        }
        clearErrorOnEmptyOutbox(context, mailbox);
    }

    /**
     * Convenience method for logging basic details for message operations.
     *
     * @param context the application context
     * @param messageId uid of the message in question.
     * @param operation the name of the current operation being performed
     *        e.g. "Read", "Favorite", "Delete", etc.
     */
    public static void logMessageAction(Context context, long messageId, String operation) {
        logMessageAction(context, messageId, operation, -1L);
    }

    /**
     * Convenience method for logging basic details for message batch operations.
     *
     * @param context the application context
     * @param messageIds uids of the messages in question.
     * @param operation the name of the current operation being performed
     *        e.g. "Read", "Favorite", "Delete", etc.
     */
    public static void logMessageAction(final Context context, final Set<Long> messageIds,
            final String operation) {
        if (Logging.isLogging()) {
            performTask(new Runnable() {
                @Override
                public void run() {
                    for (long messageId : messageIds) {
                        // Ids of 0 or below are skipped.
                        if (messageId > 0) {
                            logMessageActionSync(context, messageId, operation, -1L);
                        }
                    }
                }
            });
        }
    }

    /**
     * Convenience method for logging basic details for message operations.
     *
     * @param context the application context
     * @param messageId uid of the message in question.
     * @param operation the name of the current operation being performed
     *        e.g. "Read", "Favorite", "Delete", etc.
     * @param targetMailboxKey the mailboxKey of the mailbox the message was moved to
     */
    public static void logMessageAction(final Context context, final long messageId,
            final String operation, final long targetMailboxKey) {
        if (Logging.isLogging()) {
            performTask(new Runnable() {
                @Override
                public void run() {
                    logMessageActionSync(context, messageId, operation, targetMailboxKey);
                }
            });
        }
    }

    private static void performTask(Runnable task) {
        // Logging reads the message from the provider. On the main thread that read is pushed to a
        // background task; on any other thread it runs inline.
        if (isMainThread()) {
            EmailAsyncTask.runAsyncParallel(task);
        } else {
            task.run();
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private static void logMessageActionSync(Context context, final long messageId,
            final String operation, final long targetMailboxKey) {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(
                context, messageId);
        // A message already gone leaves nothing to log.
        if (message == null) {
            return;
        }
        Logging.info(TAG, operation + ": uid = " + message.mServerId + " in " +
                EmailLogging.mailboxName(context,
                        message.mMailboxKey, message.mAccountKey));
        if (targetMailboxKey != -1L) {
            Logging.info(TAG, "Target: ", EmailLogging.mailboxName(context, targetMailboxKey,
                    -1L));

        }
    }

    /*
     * Prefix for the attachment message UID
     */
    final static String ATTACHMENT_MESSAGE_UID_PREFIX = "__attachment_message__";
    /**
     * Attempt to load message from a Uri, e.g. "content://xxx/#";
     * @return the message. The attachments of the message are also fetched. Null is returned if
     * the message can't be loaded.
     */
    public static EmailContent.Message loadMessageFromUri(final Context context, final Uri messageUri) {
        Mailbox mailbox = Mailbox.getAttachmentMailbox(context);
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(messageUri);
            Pop3Store.Pop3Message mimeMessage = new Pop3Store.Pop3Message(
                    ATTACHMENT_MESSAGE_UID_PREFIX + System.currentTimeMillis());
            mimeMessage.parse(in);
            EmailContent.Message message = new EmailContent.Message();
            LegacyConversions.updateMessageFields(message, mimeMessage, 0L, mailbox.mId);
            // The message is saved before its parts, since the parts need its id. It is then
            // re-read to pick up the stored attachments.
            message.save(context);
            Utilities.copyMessageContent(context, mimeMessage, message,
                    EmailContent.Message.FLAG_LOADED_COMPLETE, "imap");
            message = EmailContent.Message.restoreMessageWithId(context, message.mId);
            return message;
        } catch (MessagingException e) {
            return null;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static final String SRC_CID_PATTERN_IN_DOUBLE_QUOTE = "src=\"cid:";
    private static final String SRC_CID_PATTERN = "src=cid:";
    private static final String SRC_CID_MAX_WIDTH = " style=\"height:auto;max-width:%spx\"";

    /**
     * Replace the cid with contentid in html message body.
     *
     * @param att attachment.
     * @param htmlTextRaw html raw text
     * @param contentWidth maximum width of the image, or NO_SCALE
     * @return processed html text
     */
    public static String processInlineImages(EmailContent.Attachment att, String htmlTextRaw,
            float contentWidth) {
        if (att.mContentId == null || htmlTextRaw == null) {
            return htmlTextRaw;
        }
        String contentId = att.mContentId;
        // A content id such as "<abc@host>" is compared as "abc@host".
        if (contentId.startsWith("<") && contentId.endsWith(">")) {
            contentId = contentId.substring(1, contentId.length() - 1);
        }
        // No style is added for NO_SCALE (-1). Otherwise %s formats the float, so 320 gives
        // "max-width:320.0px".
        String style = (contentWidth != NO_SCALE) ? String.format(SRC_CID_MAX_WIDTH,
                contentWidth) : "";
        String replaceText = style + " src=\"" + att.mContentUri + "\"";
        String in = SRC_CID_PATTERN_IN_DOUBLE_QUOTE + contentId.toLowerCase();
        String result = replaceCid(att, htmlTextRaw, replaceText, in);
        // Unchanged text means the quoted form was not found, so the unquoted form is tried next.
        if (result.equals(htmlTextRaw)) {
            // Try again without the quote marks
            in = SRC_CID_PATTERN + contentId.toLowerCase();
            result = replaceCid(att, htmlTextRaw, replaceText, in);
        }
        // Both cid forms failed, so the attachment is looked up by id inside an "src=\"?ui=pb"
        // link instead.
        if (result.equals(htmlTextRaw)) {
            // Look for a "realattid=" reference, or an "attid=" reference built from the
            // part number at the end of the attachment location.
            String lcid = contentId.toLowerCase();
            String realattid = "realattid=" + lcid;
            int idx;
            do {
                boolean replaced = false;
                String lcHtml = result.toLowerCase();
                idx = lcHtml.indexOf(realattid);
                if (idx == -1 && att.mLocation != null) {
                    String loc = att.mLocation.toLowerCase();
                    // The part number is whatever follows the last '_' of the location. For
                    // example, "0.1_2" gives "attid=2". A trailing '_' gives nothing to look for.
                    int locIdx = loc.lastIndexOf('_');
                    if (locIdx != -1 && locIdx < loc.length() - 1) {
                        String trueAttId = "attid=" + loc.substring(locIdx + 1);
                        // We want to match on whole string sections
                        idx = lcHtml.indexOf(trueAttId);
                        int nidx = idx + trueAttId.length();
                        // The match must be followed by '&' or end the text, so "attid=2" does not
                        // match inside "attid=23".
                        if ((idx != -1) && nidx < lcHtml.length() && lcHtml.charAt(nidx) != '&') {
                            idx = -1;
                        }
                    }
                }
                if (idx != -1) {
                    // The link is replaced from its src= back before the id up to, but not
                    // including, the next quote after the id.
                    int start = lcHtml.lastIndexOf("src=\"?ui=pb", idx);
                    if (start != -1) {
                        int end = lcHtml.indexOf("\"", idx);
                        if (end != -1 && start <= end) {
                            final StringBuilder newMap = new StringBuilder(result);
                            newMap.replace(start, end, replaceText);
                            result = newMap.toString();
                            att.mInlined = true;
                            replaced = true;
                        }
                    }
                }
                // Stop when a match can't be replaced, otherwise it would be found again
                if (!replaced) {
                    idx = -1;
                }
            } while (idx != -1);
        }
        return result;
    }

    /**
     * Replace the cid pattern with replaceText in html message body.
     *
     * @param att attachment.
     * @param htmlTextRaw html raw text
     * @param replaceText text to replace
     * @param in the pattern of text to look for
     * @return processed html text
     */
    private static String replaceCid(EmailContent.Attachment att, String htmlTextRaw,
            String replaceText, String in) {
        StringBuilder htmlMap = null;
        try {
            htmlMap = new StringBuilder(htmlTextRaw);
            int bodyLength = replaceText.length();
            int inLength = in.length();
            int idx = indexOf(htmlMap, in, 0);
            // mInlined is cleared on every call and set again only when at least one replacement
            // happens.
            att.mInlined = false;
            while (idx != -1) {
                // A match that reaches the end of the buffer has nothing after it, so replacing
                // stops there.
                if (idx + inLength >= htmlMap.length()) {
                    // BAD HTML
                    break;
                }
                htmlMap.replace(idx, idx + inLength, replaceText);
                // Searching resumes after the inserted text, so text from replaceText is never
                // scanned or replaced again.
                idx += bodyLength;
                idx = indexOf(htmlMap, in, idx);
                att.mInlined = true;
            }
        } catch (OutOfMemoryError e) {
            Logging.exception("Email", e, "Not enough memory to create inline images.");
            return htmlTextRaw;
        }
        return htmlMap.toString();
    }

    /**
     * Case-insensitive search of content for target, starting at start. Returns the index where
     * the first match begins, or -1 when there is none or start is past the end. Example: target
     * "cid:" in "src=CID:" gives 4.
     */
    private static int indexOf(StringBuilder content, String target, int start) {
        // Case-insensitive search on a char array
        final char[] targArray = target.toLowerCase().toCharArray();
        final int targLength = targArray.length;
        int idx = -1;
        final int contentSize = content.length();
        int targIdx = 0;
        for (int curIdx = start; curIdx < contentSize; curIdx++) {
            final char curChar = Character.toLowerCase(content.charAt(curIdx));
            if (curChar == targArray[targIdx]) {
                targIdx++;
            } else {
                targIdx = 0;
            }
            if (targIdx == targLength) {
                // curIdx is the last matched char, so step back targLength - 1; for the example
                // above, 7 - 4 + 1 = 4.
                idx = curIdx - targIdx + 1;
                break;
            }
        }
        return idx;
    }

    /**
     * Returns 0 for null or empty string, string.length() otherwise
     */
    private static int size(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        return s.length();
    }

    /**
     * Returns the approximate size of a message in bytes. Only counts the size
     * of the body and attachments.
     */
    public static int getEstimatedMessageSize(Context context, long messageId) {
        // The base size is used only when there is no body, because a body replaces it with the
        // sum of its parts.
        int size = BASE_EMAIL_SIZE;

        EmailContent.Body b = EmailContent.Body.restoreBodyWithMessageId(context, messageId);
        if (b != null) {
            size = size(b.mHtmlContent) + size(b.mTextContent) + size(b.mIntroTextPlain)
                    + size(b.mIntroTextHtml) + size(b.mHtmlReply) + size(b.mTextReply);
            // Assume 8 bits per character. Base64 encoding will make it bigger.
            size = (size * 11) / 8;
        }

        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(EmailContent.Attachment.MESSAGE_ID_URI, messageId),
                null, null, null, null);
        // A null cursor means the provider is unreachable, which is an error here rather than a
        // size of 0.
        if (c == null) {
            throw new ProviderUnavailableException();
        }
        try {
            while (c.moveToNext()) {
                EmailContent.Attachment a = new EmailContent.Attachment();
                a.restore(c);
                size += (a.mSize * 11) / 8;
            }
        } finally {
            c.close();
        }

        return size;
    }

    public static boolean hasPriority(final int priority) {
        // Only values 1 and 2 count as a priority.
        return priority == 1
                || priority == 2;
    }

    public static LinkedHashMap<String, String> generateEmailHeaderForPrint(Context context,
            Account account, EmailContent.Message message) {
        // Insertion order is kept, so headers print as subject, date, from, to, cc, bcc. Absent
        // address fields are left out.
        LinkedHashMap<String, String> messageHeaders = new LinkedHashMap<String, String>();
        final Resources res = context.getResources();
        String subject = message.mSubject;
        if ((subject != null) && (subject.length() > 0)) {
            subject = Html.escapeHtml(subject);
        } else {
            // An empty subject is replaced by the localized placeholder, and every value is
            // HTML-escaped.
            subject = Html.escapeHtml(res.getString(R.string.message_view_no_message_subject));
        }
        messageHeaders.put(res.getString(R.string.message_view_subject_label), subject);
        messageHeaders.put(res.getString(R.string.message_view_date_label),
                new Date(message.mServerTimeStamp).toString());
        if (message.mFrom != null && message.mFrom.length() > 0) {
            String from = Address.toFriendly(Address.unpack(message.mFrom), "; ");
            messageHeaders.put(res.getString(R.string.message_view_from_label),
                    Html.escapeHtml(from));

        }
        if (message.mTo != null && message.mTo.length() > 0) {
            String to = Address.toFriendly(Address.unpack(message.mTo), "; ");
            messageHeaders.put(res.getString(R.string.message_view_to_label),
                    Html.escapeHtml(to));
        }
        if (message.mCc != null && message.mCc.length() > 0) {
            String cc = Address.toFriendly(Address.unpack(message.mCc), "; ");
            messageHeaders.put(res.getString(R.string.message_view_cc_label),
                    Html.escapeHtml(cc));
        }

        if (message.mBcc != null && message.mBcc.length() > 0) {
            String bcc = Address.toFriendly(Address.unpack(message.mBcc), "; ");
            messageHeaders.put(res.getString(R.string.message_view_bcc_label),
                    Html.escapeHtml(bcc));
        }
        return messageHeaders;
    }

    /**
     * These are the send states stored in syncServerId of outgoing messages.
     */
    public static final int SEND_OK   = 0;
    public static final int SEND_FAILED = 1;
    public static final int SEND_SEEN = 2;

    //  Selects the messages in the mailbox given as the query parameter whose send
    //  has not failed.
    public static final String MAILBOX_KEY_AND_NOT_SEND_FAILED =
            "mailboxKey=?"
                    + " and ("
                    + "syncServerId is null"
                    + " or syncServerId!=" + SEND_FAILED
                    + ')'; // and nothing about whether it has been seen

    //  Selects the messages in the mailbox given as the query parameter that have no
    //  send state yet.
    public static final String MAILBOX_KEY_AND_NEW = "mailboxKey"
                    + "=? and "
                    + "syncServerId is null";

    /**
     * processInlineImages compares contentWidth with this value, and MessagesController's
     * getMaxInlineWidth returns a bare -1 for no scaling, so this value must stay -1.
     */
    public static final int NO_SCALE = -1;
}
