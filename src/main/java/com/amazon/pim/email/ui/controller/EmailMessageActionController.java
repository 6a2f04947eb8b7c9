/*
 * Carries out message actions by writing to the email content provider, mostly on background
 * tasks, and reports them on the shared event bus. Archive, delete, move and meeting-response
 * calls first hide the affected ids through HideMessageManager. Many actions then post a "started"
 * event from the calling thread, do their database work on a worker, and post a "completed" event
 * when it finishes. Writes go to the synced message URI, either as one update per message or as
 * one batch of ContentProviderOperations. Label changes read the stored label string into a set of
 * mailbox ids and write it back through MessageUtils.
 */
package com.amazon.pim.email.ui.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.platform.utils.ArrayUtils;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.events.InviteResponseEvent;
import com.android.email.events.MessageArchivedEvent;
import com.android.email.events.MessageDeletedEvent;
import com.android.email.events.MessageMovedEvent;
import com.android.email.events.MessageStatusEvent;
import com.android.email.events.QueuedEventBus;
import com.android.email.service.ServiceController;
import com.android.email.util.HideMessageManager;
import com.android.email.util.MessageUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.Set;

/**
 * Performs message actions (archive, delete, move, read/flag, labels) and posts the
 * matching start and completion events.
 */
public class EmailMessageActionController implements MessageActionController {

    private static final String TAG = "EmailMessageActionController";
    /**
     * Application context from createController; the background runnables use it after the calling
     * screen may be gone.
     */
    private Context mContext;

    /**
     * The shared bus from Email.getEventBus(); start events and completion events both go through
     * it.
     */
    private QueuedEventBus mEventBus;

    /**
     * The only way to build the controller, since the constructor is private; it always stores the
     * application context.
     */
    public static EmailMessageActionController createController(final Context context) {
        return new EmailMessageActionController(context.getApplicationContext());
    }

    private EmailMessageActionController(final Context context) {
        mContext = context;
        mEventBus = Email.getEventBus();
    }

    /**
     * Returns true only when the messages are moved, which is the case that gets an undo archive
     * event. For example, srcMailboxId equal to allMailId takes the label-only path and returns
     * false.
     */
    @Override
    public boolean archiveMessages(final long[] messageIds, final long accountId,
            final long srcMailboxId) {
        // Archiving from the all-mail mailbox only removes the Inbox label; archiving from
        // any other mailbox moves the messages to the all-mail mailbox.
        final long allMailId = Mailbox.findMailboxOfType(mContext, accountId, 10);
        boolean postUndoArchiveEvent = true;
        if (allMailId == srcMailboxId) {
            // Nothing is moved here, so no undo archive event.
            postUndoArchiveEvent = false;
            // We are in all-mail box: remove Inbox label
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker because removeInboxLabel loads every message and its labels
                    // synchronously.
                    removeInboxLabel(accountId, messageIds);
                }
            });
        } else {
            // Hidden before the move is scheduled, so the list drops the rows at once, before the
            // background delete finishes.
            hideMessages(messageIds);
            // We are not in the All mail mailbox, so we can move the message to the all mailbox
            archiveMessages(messageIds, srcMailboxId);
        }
        return postUndoArchiveEvent;
    }

    /**
     * Moves the specified messages to the all-mail mailbox.
     * @param messageIds the ids of the messages to archive.
     * @param srcMailboxId the id of the mailbox the messages are moved from.
     */
    private void archiveMessages(final long[] messageIds, final long srcMailboxId) {
        // Null or empty input returns before any event is posted, so no start event is left
        // without a completion.
        if (messageIds == null || messageIds.length == 0) {
            return;
        }
        // Posted on the calling thread before the worker is scheduled, so subscribers see the
        // start before the completion.
        postStartEvent(MessageArchivedEvent.createArchiveStartedEvent(messageIds));
        // Do this on a separate thread to make the UI more responsive...
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Runs synchronously on the worker; the completion event below is posted only
                // after it returns.
                MessageUtils.deleteMessageSync(mContext, messageIds, srcMailboxId,
                        10);
                postCompleteEvent(MessageArchivedEvent.createArchiveCompletedEvent(messageIds));
            }
        });
    }

    /**
     * Unlike deleteMessage, the completion event is posted from the callback handed to
     * MessageUtils.deleteMessages, not from a runnable here.
     */
    @Override
    public void deleteMessages(final long[] messageIds, final long mailboxId) {
        hideMessages(messageIds);
        postStartEvent(MessageDeletedEvent.createMessageDeleteStartedEvent(messageIds));
        MessageUtils.deleteMessages(mContext, messageIds, mailboxId, new Runnable() {
            @Override
            public void run() {
                postCompleteEvent(MessageDeletedEvent.createMessageDeleteCompletedEvent(messageIds));
            }
        });
    }

    /**
     * Wraps the single id in a one-element array so it takes the same path as bulk hiding.
     */
    private static void hideMessage(long messageId) {
        hideMessages(new long[]{messageId});
    }

    /**
     * Converting to a set collapses duplicate ids before they are handed to
     * HideMessageManager.archive.
     */
    private static void hideMessages(long[] messageIds) {
        Set<Long> hiddenSet = ArrayUtils.convertArrayToSet(messageIds);
        HideMessageManager.getInstance().archive(hiddenSet);
    }

    /**
     * Removes the Inbox label from messageIds.
     */
    private void removeInboxLabel(long accountId, long[] messageIds) {
        // Counts only messages that actually had the Inbox label; it drives the toast below.
        int messageInboxRemoved = 0;
        hideMessages(messageIds);

        final Mailbox inbox = Mailbox.restoreMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX);

        for (long id : messageIds) {
            // Ids whose message no longer exists are skipped without error.
            EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext, id);
            if (msg == null) {
                continue;
            }
            Set<Long> msgLabels = MessageUtils.getLabels(mContext, accountId, msg.mLabels,
                    -1L);
            // Only messages carrying the Inbox label are rewritten. For example, with three ids of
            // which two are in the Inbox, two writes are scheduled and the count is 2.
            if (msgLabels.contains(inbox.mId)) {
                messageInboxRemoved++;
                msgLabels.remove(inbox.mId);
                String labels = MessageUtils.getStringLabels(mContext, msgLabels);
                // Each write goes to its own parallel task, so writes can still be running when
                // the toast is shown.
                setMessageLabels(msg.mId, labels);
            }
        }
        // No toast when none of the messages had the Inbox label.
        if (messageInboxRemoved > 0) {
            Utility.showToast(mContext, mContext.getResources().getQuantityString(
                    R.plurals.message_archived_toast, messageInboxRemoved, messageInboxRemoved));
        }
    }

    /**
     * Writes the encoded label string for one message on a parallel task. It returns before the
     * write is done.
     */
    void setMessageLabels(final long messageId, final String labels)  {
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("labels", labels);
                updateMessageSync(messageId, cv);
            }
        });
    }

    /**
     * Posts no start or completion events. The flag is ORed into the flags read from the database,
     * so bits already set stay set.
     */
    @Override
    public void setMessageAnsweredOrForwarded(final long messageId, final int flag) {
        // do this in a worker thread
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EmailContent.Message msg =
                        EmailContent.Message.restoreMessageWithId(mContext, messageId);
                if (msg == null) {
                    Logging.warn("Email", "Unable to find source message for a reply/forward");
                } else {
                    final ContentValues cv = new ContentValues();
                    // Bitwise OR keeps existing bits. For example, flags 0b01 with flag 0b10
                    // stores 0b11.
                    cv.put("flags", msg.mFlags | flag);
                    MessageUtils.logMessageAction(mContext, messageId, "Answered/Forwarded");
                    updateMessageSync(messageId, cv);
                }
            }
        });
    }

    /**
     * Posts the start event, then writes flagFavorite and posts the completion event on a worker.
     */
    @Override
    public void setMessageFlagged(final long messageId, final boolean isFlag) {
        postStartEvent(MessageStatusEvent.createFlaggedUpdateStartedEvent(messageId, isFlag));
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                MessageUtils.logMessageAction(mContext, messageId, "Flagged");
                setMessageBooleanSync(messageId, "flagFavorite", isFlag);
                postCompleteEvent(MessageStatusEvent.createFlaggedUpdateCompletedEvent(messageId, isFlag));
            }
        });
    }

    /**
     * Same sequence as setMessageFlagged, but for the flagRead column.
     */
    @Override
    public void setMessageRead(final long messageId, final boolean isRead) {
        postStartEvent(MessageStatusEvent.createReadUpdateStartedEvent(messageId, isRead));
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                MessageUtils.logMessageAction(mContext, messageId, "Read");
                setMessageBooleanSync(messageId, "flagRead", isRead);
                postCompleteEvent(MessageStatusEvent.createReadUpdateCompletedEvent(messageId, isRead));
            }
        });
    }

    /**
     * Blocking update of one row at the synced message URI with the id appended. Callers run it on
     * worker threads.
     */
    private void updateMessageSync(final long messageId, final ContentValues cv) {
        Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, messageId);
        mContext.getContentResolver().update(uri, cv, null, null);
    }

    /**
     * Puts the single boolean column into fresh ContentValues and writes it through
     * updateMessageSync.
     */
    private void setMessageBooleanSync(final long messageId, final String columnName,
            final boolean columnValue) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, columnValue);
        updateMessageSync(messageId, cv);
    }

    /**
     * Move messages to given mailbox.
     */
    @Override
    public void moveMessages(final long[] messageIds, final long mailboxId) {
        // Unlike archiveMessages, which returns quietly, null or empty input throws here before
        // anything is hidden or posted.
        if (messageIds == null || messageIds.length == 0) {
            throw new IllegalArgumentException();
        }
        // Adds the number of moved messages to the metric, not one per call.
        EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_APP, EmailMetricsLoggingHelper.Events.MESSAGE_MOVED_COUNT, messageIds.length);
        hideMessages(messageIds);
        postStartEvent(MessageMovedEvent.createMessageMoveStartedEvent(messageIds, mailboxId));
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                // All messages are assumed to belong to the account of the first one.
                Account associatedMessageAccount = Account.getAccountForMessageId(mContext, messageIds[0]);

                // If no account is found for the first message, nothing is written and no
                // completion event is posted.
                if (associatedMessageAccount != null) {

                    // Update the mailboxKey in the database.
                    ContentValues cv = new ContentValues();
                    // The same ContentValues object is reused for every message in the loop below.
                    cv.put("mailboxKey", mailboxId);

                    // Server id can't be valid anymore, make sure it is removed.
                    cv.put("syncServerId", 0);
                    ContentResolver contentResolver = mContext.getContentResolver();
                    // Each message is updated with its own provider call; no batch is used here.
                    for (long messageId : messageIds) {
                        MessageUtils.logMessageAction(mContext, messageId, "Move", mailboxId);

                        // Move the message in the database
                        Uri uri = ContentUris
                                .withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, messageId);
                        contentResolver.update(uri, cv, null, null);
                    }

                    // Posted once, after every row has been updated.
                    postCompleteEvent(MessageMovedEvent.createMessageMoveCompletedEvent(
                            messageIds, mailboxId));
                }
            }
        });
    }

    /**
     * Deletes a single message asynchronously.
     */
    @Override
    public void deleteMessage(final long messageId) {
        // Counts as a non-bulk delete and adds one to the deleted-message count.
        EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_APP, EmailMetricsLoggingHelper.Events.MESSAGE_DELETED, EmailMetricsLoggingHelper.MessageOperationMode.NON_BULK_MODE);
        EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_APP, EmailMetricsLoggingHelper.Events.MESSAGE_DELETED_COUNT);
        // Hidden before the start event, so the list drops the row before subscribers react.
        hideMessage(messageId);
        postStartEvent(MessageDeletedEvent.createMessageDeleteStartedEvent(messageId));
        // Do this on a separate thread to make the UI more responsive...
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Blocking delete on the worker; the completion event follows only after it
                // returns.
                MessageUtils.deleteMessageSync(mContext, messageId, 6);
                postCompleteEvent(MessageDeletedEvent.createMessageDeleteCompletedEvent(messageId));
            }
        });
    }

    /**
     * Uses postEventImmediatelyFromUIThread, so callers invoke it from the UI thread before
     * scheduling background work.
     */
    private void postStartEvent(Object event) {
        mEventBus.postEventImmediatelyFromUIThread(event);
    }

    /**
     * Uses the queued post, which the worker runnables and callbacks call once their work is done.
     */
    private void postCompleteEvent(Object event) {
        mEventBus.post(event);
    }

    /**
     * Logs the action for the whole set. The completion event is posted from batchUpdateAsync's
     * onPostExecute after the batch is applied.
     */
    @Override
    public void setMessagesRead(final Set<Long> messageIds, final boolean isRead) {
        MessageUtils.logMessageAction(mContext, messageIds, "Read");
        postStartEvent(MessageStatusEvent.createReadUpdateStartedEvent(messageIds, isRead));
        batchUpdateAsync(messageIds, "flagRead", isRead, new Runnable() {
            @Override
            public void run() {
                postCompleteEvent(MessageStatusEvent.createReadUpdateCompletedEvent(messageIds, isRead));
            }
        });
    }

    /**
     * Same sequence as setMessagesRead, but for the flagFavorite column.
     */
    @Override
    public void setMessagesFlagged(final Set<Long> messageIds, final boolean addFlag) {
        MessageUtils.logMessageAction(mContext, messageIds, "Favorite");
        postStartEvent(MessageStatusEvent.createFlaggedUpdateStartedEvent(messageIds, addFlag));
        batchUpdateAsync(messageIds, "flagFavorite", addFlag, new Runnable() {
            @Override
            public void run() {
                postCompleteEvent(MessageStatusEvent.createFlaggedUpdateCompletedEvent(messageIds, addFlag));
            }
        });
    }

    /**
     * Builds one update per id and applies them together in doInBackground. postTask then runs
     * from onPostExecute after the batch, and a null postTask is allowed.
     */
    private void batchUpdateAsync(
            final Set<Long> messageIds, final String column, final boolean value, final Runnable postTask) {
        // do this in a separate thread so the UI is more responsive
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                for (long messageId : messageIds) {
                    // Ids of zero or below get no operation. For example, {5, 0, -2} yields a
                    // single update, for id 5.
                    if (messageId > 0) {
                        Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, messageId);
                        ContentValues values = new ContentValues();
                        values.put(column, value);

                        ops.add(ContentProviderOperation.newUpdate(uri).withValues(values).build());
                    }
                }
                // The whole list goes in one applyBatch call, even when every id was skipped and
                // the list is empty.
                MessageUtils.applyBatch(mContext.getContentResolver(), ops);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (postTask != null) {
                    postTask.run();
                }
            }

        }.execute();
    }

    /**
     * Replaces the labels of the given messages with newLabels in a single batch, skipping
     * messages whose labels already match.
     */
    private void setMessageLabelsInBatchSync(long accountId, long[] messageIds, Set<Long> newLabels) {
        // Encoded once and shared by every operation in the batch.
        String newStringLabels = MessageUtils.getStringLabels(mContext, newLabels);

        // Sized for the worst case, in which every message needs an update.
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(
                messageIds.length);

        for (long id : messageIds) {
            EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext, id);
            if (msg == null) {
                continue;
            }
            Set<Long> msgLabels = MessageUtils.getLabels(
                    mContext, accountId, msg.mLabels, -1L);
            // Set equality ignores order. For example, current {1, 2} and new {2, 1} count as no
            // change, so no operation is added.
            boolean noChange = msgLabels.equals(newLabels);
            // Recorded for every loaded message, changed or not, with bulk mode and the old and
            // new label counts.
            EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_APP, EmailMetricsLoggingHelper.Events.MESSAGE_LABELED, EmailMetricsLoggingHelper.MessageLabelCounter.getMessageLabelCounter(EmailMetricsLoggingHelper.MessageOperationMode.BULK_MODE, noChange, msgLabels.size(), newLabels.size()));
            if (!noChange) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                        ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, msg.mId));
                builder.withValue("labels", newStringLabels);
                batch.add(builder.build());
            }
        }
        // Applied synchronously on the calling thread, as a single batch.
        MessageUtils.applyBatch(mContext.getContentResolver(), batch);
    }

    /**
     * Blocks the calling thread for every message load and for the batch write.
     */
    @Override
    public void setMessageLabelsSync(
            final long accountId, final long[] messageIds, Set<Long> newLabels) {
        setMessageLabelsInBatchSync(accountId, messageIds, newLabels);
    }

    /**
     * Hides the invite message, posts the start event, then sends the response and posts the
     * completion event on a worker.
     */
    @Override
    public void respondToMeeting(final long messageId, final int response) {
        hideMessage(messageId);
        postStartEvent(InviteResponseEvent.createInviteResponseStartedEvent(messageId, response));
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ServiceController.sendMeetingResponse(mContext, messageId, response);
                postCompleteEvent(InviteResponseEvent.createInviteResponseCompletedEvent(
                        messageId, response));
            }
        });
    }

    /**
     * Builds an inline RECORD_ID IN (...) selection from the non-negative ids. For example, {3,
     * -1, 7} gives IN (3,7), and an empty or all-negative set gives IN ().
     */
    @Override
    public Cursor getMessages(Set<Long> ids, String[] projection) {
        StringBuilder selection = new StringBuilder();
        selection.append(EmailContent.RECORD_ID).append(" IN (");
        // Tracks whether an id has been written yet, so commas go only between ids.
        boolean more = false;
        for (long id : ids) {
            if (id >= 0) {
                if (more) {
                    selection.append(",").append(id);
                } else {
                    selection.append(id);
                    more = true;
                }
            }
        }
        selection.append(")");
        // The ids are inlined as numbers, so no selection arguments are passed. This queries
        // CONTENT_URI, not the synced URI used for writes.
        return mContext.getContentResolver().query(EmailContent.Message.CONTENT_URI, projection,
                selection.toString(), null, null);
    }

    /**
     * Returns null when the query gives no cursor; otherwise the cursor is read by
     * MessageUtils.getLabels.
     */
    @Override
    public Set<Long> getMessageLabelsSync(long accountId, Set<Long> messageIds) {
        Cursor c = getMessages(messageIds, EmailContent.Message.CONTENT_PROJECTION);
        Set<Long> labels = null;
        if (c != null) {
            try {
                labels = MessageUtils.getLabels(mContext, accountId, c);
            } finally {
                // Closed in finally, so it is released even if reading labels throws.
                c.close();
            }
        }
        return labels;
    }
}
