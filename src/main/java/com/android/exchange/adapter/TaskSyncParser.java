/*
 * Turns the task part of a sync response into a batch of tasks-provider operations, collected in
 * the shared mOps list, and writes the batch in commit. commandsParser routes add, delete and
 * change elements. Adds and changes go through addTask, which reserves a placeholder insert for
 * the task and appends any reminder inserts that back-reference that slot. addTask then ends the
 * group with a separator. Once the task's values are known, the placeholder is replaced by the
 * real insert, or the whole group is removed. responsesParser queues updates that copy server ids
 * onto locally created tasks. commit must follow parsing. It calls safeExecute, which splits an
 * oversized batch at the separators and shifts back references so each smaller batch still points
 * at the right rows.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.TasksContract;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.eas.EasSyncTasks;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

public class TaskSyncParser extends AbstractSyncParser {


    private static final String TAG = "TaskSyncParser";
    private static final String TASK_PROVIDER_AUTHORITY = "com.android.providers.calendar.tasks";
    private static final String SUBJECT = "subject";
    private static final String COMPLETE = "complete";
    private static final String IMPORTANCE = "importance";
    private static final String DUE_DATE = "due_date";
    private static final String DATE_COMPLETED = "date_completed";
    private static final String UTC_DUE_DATE = "utc_due_date";
    private static final String CATEGORIES = "categories";
    private static final String BODY = "body";
    private static final String BODY_TYPE = "body_type";
    private static final String START_DATE = "start_date";
    private static final String UTC_START_DATE = "utc_start_date";
    private static final String REMINDER_TIME = "reminder_time";
    private static final String UTC_REMINDER_TIME = "utc_reminder_time";
    private static final String HAS_REMINDER = "has_reminder";
    private static final String METHOD = "method";

    /**
     * One shared insert on Uri.EMPTY that holds a task's index in mOps while its children are
     * read. addTask then either replaces it with the real insert or removes it, so it never stays
     * in mOps.
     */
    private static final AbstractSyncAdapter.Operation PLACEHOLDER_OPERATION =
                            new AbstractSyncAdapter.Operation(ContentProviderOperation.newInsert(Uri.EMPTY));

    private static final String[] ID_PROJECTION = new String[] {"_id"};

    /**
     * A single array reused by the client id query; slot 0 is overwritten before each call.
     */
    private final String[] mBindArgument = new String[1];

    /**
     * The plain tasks URI, used only for the id lookup queries. The two URIs below are used for
     * every write.
     */
    private final Uri mAccountUri;
    private final Uri mAsSyncAdapterTaskUri;
    private final Uri mAsSyncAdapterReminderUri;
    /**
     * The single batch that the command and response parsers append to and commit sends to the
     * provider.
     */
    private final TaskOperationList mOps;
    /**
     * Written into each inserted task and used with the server id to find existing rows.
     */
    private final long mTaskListsId;

    public TaskSyncParser(final Context context, final ContentResolver resolver,
            final InputStream in, final Mailbox mailbox, final Account account, final long id)
            throws IOException {
        super(context, resolver, in, mailbox, account);

        mTaskListsId = id;

        mAccountUri = TasksContract.Tasks.CONTENT_URI;
        mAsSyncAdapterTaskUri =
                EasSyncTasks.asSyncAdapter(TasksContract.Tasks.CONTENT_URI, account.mEmailAddress,
                        "com.android.email.exchange");
        mAsSyncAdapterReminderUri =
                EasSyncTasks.asSyncAdapter(TasksContract.Reminders.CONTENT_URI,
                        account.mEmailAddress, "com.android.email.exchange");
        mOps = new TaskOperationList();
    }

    /*
     * Return id from   task Provider
     */
    private long getFirstTaskId(final String emailFromSync) {
        Cursor c = null;
        long firstTaskId = -1;
        try {
            c = getServerIdCursor(emailFromSync);
            if (c != null && c.moveToFirst()) {
                firstTaskId = c.getLong(0);
            }
        } catch (final Exception e) {
            LogUtils.d(TAG, "Exception caught while reading account db", emailFromSync);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return firstTaskId;
    }

    /**
     * Appends one task group to ops. The group holds an optional delete of the old row, a
     * placeholder, any reminder inserts and always a final separator. Example: with ops holding 5
     * entries and an existing row for the update, the delete goes to 5, the placeholder to 6, a
     * reminder referencing 6 to 7 and the separator to 8.
     */
    void addTask(final String serverId, final TaskOperationList ops, final boolean update)
            throws IOException {
        boolean firstTag = true;
        int firstOperationOffset = -1;
        int oldOneOffset = -1;

        LogUtils.i(TAG, "addTask : mTaskListsId = " + mTaskListsId + "; serverId = " + serverId);
        ContentValues cv = new ContentValues();
        cv.put("tasklist_id", mTaskListsId);
        cv.put("_sync_id", serverId);
        // Server-sent tasks get sync_data2 "0". addResponsesParser matches client ids against this
        // column.
        cv.put("sync_data2", "0");
        while (nextTag(29) != 3) {
            // if it is change ,and we should remove the old one
            // always reserve one operation to insert the task first
            if (update && firstTag) {
                long oldId = getFirstTaskId(serverId);
                if (oldId > 0) {
                    LogUtils.d(TAG, "Changing (delete/add) task ", serverId);
                    oldOneOffset = ops.newDelete(oldId, mAsSyncAdapterTaskUri);
                }
            }
            // After the update case Handling, we do as normal
            if (firstTag) {
                // newTask also records this index as mTasksStart. That is how newReminder below
                // knows which slot to back-reference.
                firstOperationOffset = ops.newTask(PLACEHOLDER_OPERATION);
                firstTag = false;
            }

            switch (tag) {
                case 608:
                    cv.put(SUBJECT, getValue());
                    break;
                case 603:
                    cv.put(HAS_REMINDER, getValueInt());
                    break;
                case 586:
                    cv.put(COMPLETE, getValueInt());
                    break;
                case 588:
                    try {
                        cv.put(DUE_DATE, Utility.parseEmailDateTimeToMillis(getValue()));
                    } catch (final ParseException e) {
                        LogUtils.w(TAG, "Parse error for TASK_DUE_DATE field.", e);
                    }
                    break;
                case 606:
                    try {
                        cv.put(START_DATE, Utility.parseEmailDateTimeToMillis(getValue()));
                    } catch (final ParseException e) {
                        LogUtils.w(TAG, "Parse error for TASK_START_DATE field.", e);
                    }
                    break;
                case 589:
                    try {
                        cv.put(UTC_DUE_DATE, Utility.parseEmailDateTimeToMillis(getValue()));
                    } catch (final ParseException e) {
                        LogUtils.w(TAG, "Parse error for TASK_UTC_DUE_DATE field.", e);
                    }
                    break;
                case 607:
                    try {
                        cv.put(UTC_START_DATE, Utility.parseEmailDateTimeToMillis(getValue()));
                    } catch (final ParseException e) {
                        LogUtils.w(TAG, "Parse error for TASK_UTC_START_DATE field.", e);
                    }
                    break;
                case 587:
                    try {
                        cv.put(DATE_COMPLETED, Utility.parseEmailDateTimeToMillis(getValue()));
                    } catch (final ParseException e) {
                        LogUtils.w(TAG, "Parse error for TASK_DATE_COMPLETED field.", e);
                    }
                    break;
                case 590:
                    cv.put(IMPORTANCE, getValueInt());
                    break;
                case 1098:
                    bodyParser(cv);
                    break;
                case 604:
                    try {
                        final long time = Utility.parseEmailDateTimeToMillis(getValue());
                        // The same parsed time is used for both the local and the UTC reminder
                        // column.
                        ops.newReminder(time, time, mAsSyncAdapterReminderUri);
                    } catch (final ParseException e) {
                        LogUtils.w(TAG, "Parse error for TASK_REMINDER_TIME field.", e);
                    }
                    break;
                case 584:
                    categoriesParser(cv);
                    break;
                default:
                    skipTag();
            }
        }
        // Stays -1 only for an element with no children. Then nothing is queued except the
        // separator.
        if (firstOperationOffset >= 0) {
            // Because the subject is filled in first, the only check in isValidTaskValues that can
            // fail here is a completed task with no completion date.
            fixSubjectValue(cv);
            // If values is valid, we can just insert that
            if (isValidTaskValues(cv)) {
                AbstractSyncAdapter.Operation operation =
                        new AbstractSyncAdapter.Operation(ContentProviderOperation.newInsert(mAsSyncAdapterTaskUri)
                                .withValues(cv));
                ops.set(firstOperationOffset, operation);
            } else {
                // Invalid value, we should remove the operations that had been installed.
                int numberofOpsToRemove = ops.size() - firstOperationOffset;
                LogUtils.d(TAG, "Removing " + numberofOpsToRemove + " inserts from ops list");
                int currentOffset = firstOperationOffset;
                for (int i = 0; i < numberofOpsToRemove; i++) {
                    ops.remove(currentOffset);
                }
                if (oldOneOffset >= 0) {
                    ops.remove(oldOneOffset);
                    LogUtils.d(TAG, "Removing deletion ops from ops list");
                }
            }
        }
        // The separator is added even when the task was dropped, so the group boundary for
        // safeExecute is always present.
        addSeparatorOperation(ops, TasksContract.Tasks.CONTENT_URI);
    }

    /**
     * Only the column names go into the log, not their values.
     */
    private void logTaskColumns(final ContentValues cv, final String reason) {
        StringBuilder sb = new StringBuilder("Task invalid, ");
        sb.append(reason);
        sb.append(", skipping: Columns = ");
        for (Map.Entry<String, Object> entry : cv.valueSet()) {
            sb.append(entry.getKey());
            sb.append('/');
        }
        LogUtils.d(TAG, sb.toString());
    }

    private void fixSubjectValue(final ContentValues cv) {
        String subject = cv.getAsString(SUBJECT);
        if (subject == null) {
            cv.put(SUBJECT, "");
        }
    }

    boolean isValidTaskValues(final ContentValues cv) {
        boolean isValid = true;
        String values = cv.getAsString(SUBJECT);
        if (values == null) {
            logTaskColumns(cv, "SUBJECT is none");
            isValid = false;
        }
        // A task marked complete (1) is rejected unless a completion date was parsed. A date that
        // failed to parse counts as missing.
        if (cv.containsKey(COMPLETE) && cv.getAsInteger(COMPLETE) == 1) {
            if (!cv.containsKey(DATE_COMPLETED)) {
                logTaskColumns(cv, "Exception missing COMPLETED DATE");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * A missing body is stored as "". Each \r\n becomes \n, so "a\r\nb" is stored as "a\nb". The
     * 1094 body type is stored as the raw string.
     */
    private void bodyParser(final ContentValues cv) throws IOException {
        String body = null;
        while (nextTag(1098) != 3) {
            switch (tag) {
                case 1099:
                    body = getValue();
                    break;
                case 1094:
                    cv.put(BODY_TYPE, getValue());
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        if (body == null) {
            body = "";
        }
        String modifiedString = body.replace("\r\n", "\n");
        cv.put(BODY, modifiedString);
    }

    private void categoriesParser(final ContentValues cv) throws IOException {
        StringBuilder localStringBuilder = new StringBuilder();
        while (nextTag(584) != 3) {
            switch (tag) {
            case 585:
                // Each category gets a trailing backslash, so "Work" and "Home" become
                // "Work\Home\". An empty 1098-style wrapper with no 585 tags stores "".
                localStringBuilder.append(getValue()).append("\\");
                break;
            default:
                skipTag();
                break;
            }
        }
        cv.put(CATEGORIES, localStringBuilder.toString());
    }

    public void addParser(final TaskOperationList ops) throws IOException {
        // The 13 tag must come before 29 in the element. Otherwise addTask gets a null server id.
        String serverId = null;
        while (nextTag(7) != 3) {
            switch (tag) {
                case 13:
                    try {
                        serverId = getValue();
                    } catch (BFException e) {
                        LogUtils.e(TAG, "The task node not sync because of IOException");
                    }
                    break;
                case 29:
                    final int opsBefore = ops.size();
                    try {
                        addTask(serverId, ops, false);
                    } catch (BFException e) {
                        LogUtils.e(TAG, "The task node not sync because of IOException");
                        // Removes whatever addTask had already appended for this task, including
                        // its placeholder, so no unreplaced placeholder is left in mOps.
                        ops.subList(opsBefore, ops.size()).clear();
                    }
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    private Cursor getServerIdCursor(final String serverId) {
        // Matches both the server id and this task list, so the same server id in another list is
        // not touched.
        return mContentResolver.query(mAccountUri, ID_PROJECTION, "_sync_id=? AND tasklist_id=?",
                new String[] {serverId, Long.toString(mTaskListsId)}, null);
    }

    private Cursor getClientIdCursor(final String clientId) {
        // The shared array is overwritten on each call before the query uses it.
        mBindArgument[0] = clientId;
        return mContentResolver.query(mAccountUri, ID_PROJECTION,
                "sync_data2=?", mBindArgument, null);
    }

    public void deleteParser(final TaskOperationList ops) throws IOException {
        while (nextTag(9) != 3) {
            switch (tag) {
                case 13:
                    String serverId = getValue();
                    Cursor c = null;
                    try {
                        c = getServerIdCursor(serverId);
                        // A server id with no matching row queues nothing. Query failures are
                        // logged and that id is skipped.
                        if (c.moveToFirst()) {
                            LogUtils.d(TAG, "Deleting ", serverId);
                            ops.delete(c.getLong(0), mAsSyncAdapterTaskUri);
                        }
                    } catch (final Exception e) {
                        LogUtils.d(TAG, "Exception caught while reading account db " + serverId);
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    public void changeParser(final TaskOperationList ops) throws IOException {
        String serverId = null;

        while (nextTag(8) != 3) {
            switch (tag) {
                case 13:
                    serverId = getValue();
                    break;
                case 29:
                    LogUtils.d(TAG, "changing task " + serverId);
                    // A change is handled as delete-then-insert through addTask with update set,
                    // not as an update of the existing row.
                    addTask(serverId, ops, true);
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    @Override
    public void commandsParser() throws IOException {
        while (nextTag(22) != 3) {
            if (tag == 7) {
                addParser(mOps);
            } else if (tag == 9) {
                deleteParser(mOps);
            } else if (tag == 8) {
                changeParser(mOps);
            } else {
                skipTag();
            }
        }
    }

    @Override
    public void commit() throws IOException {
        try {
            // Runs all queued operations, including separators, in one call to the tasks
            // authority.
            safeExecute(mContentResolver, TASK_PROVIDER_AUTHORITY, mOps);
        } catch (RemoteException e) {
            // Converted to IOException so the caller treats a remote failure as an I/O error.
            // Illegal-argument failures are only logged.
            throw new IOException("Remote exception caught; will retry");
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, e, "Failed saving ops to tasks provider for %s",
                    mAccount.mEmailAddress);
        }
    }

    @Override
    protected void wipe() {
        LogUtils.w(TAG, "Wiping task for account %d", mAccount.mId);
        // Deletes the account's data by email address rather than by this task list id.
        EasSyncTasks.wipeAccountFromContentProvider(mContext, mAccount.mEmailAddress);
    }

    public void addResponsesParser() throws IOException {
        String serverId = null;
        String clientId = null;
        while (nextTag(7) != 3) {
            switch (tag) {
                case 13:
                    serverId = getValue();
                    break;
                case 12:
                    clientId = getValue();
                    break;
                case 14:
                    // The status is read but not acted on
                    getValue();
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        // Nothing is queued unless both ids were read and a row with that client id exists.
        if (clientId != null && serverId != null) {
            Cursor c = getClientIdCursor(clientId);
            try {
                if (c.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    cv.put("_sync_id", serverId);
                    cv.put("sync_data2", clientId);
                    long id = c.getLong(0);
                    // Writes the server id onto the row and keeps the client id in sync_data2. No
                    // separator follows this update.
                    mOps.add(new AbstractSyncAdapter.Operation(ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(mAsSyncAdapterTaskUri, id)).withValues(cv)));
                    LogUtils.d(TAG, "New Task " + clientId + " was given serverId: " + serverId);
                }
            } finally {
                c.close();
            }
            return;
        }
    }

    public void changeResponsesParser() throws IOException {
        String serverId = null;
        String status = null;
        while (nextTag(8) != 3) {
            switch (tag) {
                case 13:
                    serverId = getValue();
                    break;
                case 14:
                    status = getValue();
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        // Only logs the failure; no operation is queued.
        if (serverId != null && status != null) {
            LogUtils.d(TAG, "Changed task " + serverId + " failed with status: " + status);
        }
    }

    @Override
    public void responsesParser() throws IOException {
        while (nextTag(6) != 3) {
            if (tag == 7) {
                addResponsesParser();
            } else if (tag == 8) {
                changeResponsesParser();
            } else {
                skipTag();
            }
        }
    }

    /**
     * Adds an operation marked as a "separator" to the array. When a batch is too large to be executed at once,
     * safeExecute splits it at the separators, so each group of operations that relies on back references must be
     * followed by a separator.
     *
     * @param ops the list of operations we're adding to
     * @param uri the uri the separator operation is built on
     */
    protected static void addSeparatorOperation(final ArrayList<AbstractSyncAdapter.Operation> ops, final Uri uri) {
        AbstractSyncAdapter.Operation op =
                new AbstractSyncAdapter.Operation(ContentProviderOperation.newDelete(ContentUris.withAppendedId(uri, Long.MAX_VALUE)));
        op.mSeparator = true;
        ops.add(op);
    }

    /**
     * Executes the operations in the array. If the transaction is too large, it is broken into smaller sets of
     * operations at the separators.
     *
     * @return the results of the executed operations
     */
    protected static ContentProviderResult[] safeExecute(final ContentResolver contentResolver,
            final String authority, final ArrayList<AbstractSyncAdapter.Operation> ops)
            throws RemoteException {
        ContentProviderResult[] result = null;
        try {
            // The first attempt sends the whole list with no back-reference shift.
            result = applyBatch(contentResolver, authority, ops, 0);
        } catch (TransactionTooLargeException e) {
            LogUtils.w(TAG, "safeExecute->Transaction too large; spliting!");

            // We can't execute this transaction; it's too large. Break it into
            // smaller batches of operations that can be executed. We also have to replace back-references
            // with the actual resulting ids
            ArrayList<AbstractSyncAdapter.Operation> mini = new ArrayList<AbstractSyncAdapter.Operation>();
            // The result array matches ops index for index. Separator slots and groups that fail
            // stay null.
            result = new ContentProviderResult[ops.size()];
            int backRef = 0;
            int numResults = 0;
            int size = ops.size();
            for (int i = 0; i < size; i++) {
                AbstractSyncAdapter.Operation op = ops.get(i);
                if (op.mSeparator) {
                    applyAndCopyResults(contentResolver, authority, mini, result, backRef);
                    mini.clear();
                    // Points at the index just after this separator, where the next group's
                    // results start. Example: with A0, R1 (ref 0), S2, B3, R4 (ref 3), S5, the
                    // first group runs with shift 0. The second runs with shift 3, so R4's offset
                    // becomes 0, meaning B within its own batch, and its results are copied to 3
                    // and 4.
                    backRef = numResults + 1;
                } else {
                    mini.add(op);
                }
                numResults++;
            }
            int remain = mini.size();
            // Runs the operations left after the last separator. mini never holds separators, so
            // this checks only that it is not empty.
            if (remain > 0 && !((remain == 1) && mini.get(0).mSeparator)) {
                // Copy back results
                applyAndCopyResults(contentResolver, authority, mini, result, backRef);
            }
        // We'll rethrow RemoteExceptions, which are serious problems
        } catch (RemoteException e) {
            LogUtils.e(TAG, "RemoteException->e:", e);
            throw e;
        // OperationApplicationExceptions are logged and swallowed
        } catch (OperationApplicationException e) {
            // result is still null here if the first unsplit attempt failed this way.
            LogUtils.e(TAG, "OperationApplicationException->e:", e);
        }
        return result;
    }

    /**
     * Apply a set of operations and copy the result to a smaller result array.
     *
     * @param contentResolver the content resolver
     * @param authority the content provider authority
     * @param mini the operations to apply
     * @param result the result array
     * @param backRef the offset from 0 for copying to result array
     */
    private static void applyAndCopyResults(final ContentResolver contentResolver, final String authority,
            final ArrayList<AbstractSyncAdapter.Operation> mini, final ContentProviderResult[] result, final int backRef)
            throws RemoteException {
        // If mini is empty, it's likely that the batch was full of separators
        // No harm, no foul...
        if (mini.isEmpty()) {
            LogUtils.w(TAG, "applyAndCopyResults->mini is empty");
            return;
        }
        try {
            // If a group fails, only that group is skipped. The caught exception leaves its result
            // slots null, and the other groups still run.
            ContentProviderResult[] miniResult = applyBatch(contentResolver, authority, mini, backRef);
            System.arraycopy(miniResult, 0, result, backRef, miniResult.length);
        } catch (OperationApplicationException e) {
            // Skip this batch and keep going
        }
    }

    private static ContentProviderResult[] applyBatch(final ContentResolver contentResolver, final String authority,
            final ArrayList<AbstractSyncAdapter.Operation> ops, final int backRef) throws RemoteException,
            OperationApplicationException {
        // If ops is empty, it's likely that the batch was full of separators
        // No harm, no foul...
        ContentProviderResult[] results = null;
        if (ops.isEmpty()) {
            LogUtils.w(TAG, "applyBatch->ops is empty ");
            return new ContentProviderResult[0];
        }
        final ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
        int size = ops.size();
        for (int i = 0; i < size; i++) {
            AbstractSyncAdapter.Operation op = ops.get(i);
            // Every operation is converted with the same shift, so back references must point
            // inside this group.
            cpos.add(operationToContentProviderOperation(op, backRef));
        }
        LogUtils.d(TAG, "applyBatch");
        results = execute(contentResolver, authority, cpos);
        return results;
    }

    /**
     * Convert our Operation (which may or may not have a back reference) into a ContentProviderOperation. If the
     * Operation holds a prebuilt ContentProviderOperation, that is returned. Otherwise its builder is used; if there's
     * a back reference, it is adjusted by subtracting backRef before building.
     *
     * @param operation the Operation to be converted
     * @param backRef the offset from 0 for our back reference
     * @return a ContentProviderOperation that is ready to execute
     */
    @VisibleForTesting
    static ContentProviderOperation operationToContentProviderOperation(final AbstractSyncAdapter.Operation operation,
            final int backRef) {
        // If we have a prebuilt ContentProviderOperation, use it
        ContentProviderOperation cpo;
        // Prebuilt operations ignore backRef. These are the placeholder, separators and response
        // updates. Only builder-based deletes and reminders get the shift applied.
        if (operation.mOp != null) {
            cpo = operation.mOp;
            LogUtils.i(TAG, "operationToContentProviderOperation return op.mOp");
            return cpo;
        } else {
            // Otherwise, get the builder
            ContentProviderOperation.Builder b = operation.mBuilder;
            if (b == null) {
                throw new IllegalArgumentException("Operation must have CPO.Builder");
            }
            // One reference only; this is where we adjust the back reference by the number of ops that have executed
            if (operation.mColumnName != null) {
                // Turns an absolute index in the full list into one relative to this group.
                // Example: offset 6 with backRef 6 becomes 0.
                b.withValueBackReference(operation.mColumnName, operation.mOffset - backRef);
            }
            cpo = b.build();
        }
        return cpo;
    }

    private static ContentProviderResult[] execute(final ContentResolver contentResolver, final String authority,
            final ArrayList<ContentProviderOperation> ops)  throws RemoteException,
            OperationApplicationException {
        // Don't try to save an empty list of operations
        if (!ops.isEmpty()) {
            try {
                ContentProviderResult[] result =  contentResolver.applyBatch(authority, ops);
                return result;
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "Error executing operation; provider is disabled.", e);
            }
        }
        return new ContentProviderResult[0];
    }
    // The following are helper classes to save & apply batches of transactions

    /**
     * Class for managing a downsync batch of operations. It keeps track of the index of the current task's insert
     * operation so that reminders can refer back to it.
     */
    protected static class TaskOperationList extends ArrayList<AbstractSyncAdapter.Operation> {
        private static final long serialVersionUID = 1L;

        // The index of the first operation related to the current item.
        private int mTasksStart = 0;

        public int newTask(final AbstractSyncAdapter.Operation operation) {
            mTasksStart = size();
            add(operation);
            return mTasksStart;
        }

        /**
         * Returns the index of the queued delete, so addTask can remove it if the task is
         * rejected.
         */
        public int newDelete(final long id, final Uri asSyncAdapterTaskUri) {
            final int offset = size();
            delete(id, asSyncAdapterTaskUri);
            return offset;
        }

        public void delete(final long id, final Uri asSyncAdapterTaskUri) {
            Uri URI = ContentUris.withAppendedId(asSyncAdapterTaskUri, id);
            ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(URI);
            add(new AbstractSyncAdapter.Operation(b));
        }

        public void newReminder(final long reminderTime, final long utcReminderTime, final int startingAt,
                final Uri asSyncAdapterReminderUri) {
            ContentProviderOperation.Builder b =
                    ContentProviderOperation.newInsert(asSyncAdapterReminderUri)
                            .withValue(REMINDER_TIME, reminderTime)
                            .withValue(UTC_REMINDER_TIME, utcReminderTime)
                            .withValue(METHOD, 1);

            // Back reference to the Task in the first operation
            add(new AbstractSyncAdapter.Operation(b, "task_id", startingAt));
        }

        public void newReminder(final long reminderTime, final long utcReminderTime,
                final Uri asSyncAdapterReminderUri) {
            newReminder(reminderTime, utcReminderTime, mTasksStart, asSyncAdapterReminderUri);
        }
    }
}
