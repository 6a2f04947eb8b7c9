/*
 * Syncs an Exchange account's tasks between the device task provider and the server. The
 * constructor finds this account's task list, or creates one. It keeps the list id in two forms: a
 * long for the response parser, and a one-element selection argument for upsync queries. On a
 * non-initial sync, setSyncOptions writes the windowed options and then a Commands block built
 * from dirty rows. While building it, the rows sent as adds or changes and the rows sent as
 * deletes go into two lists. cleanup runs afterwards: it clears the dirty flag on sent rows,
 * deletes the removed ones locally, and empties both lists for the next round.
 */
package com.android.exchange.eas;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.format.Time;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.AccountServiceProxy;
import com.android.emailcommon.utility.TasksContract;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.TaskSyncParser;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.exchange.utility.TasksEntity;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;

public class EasSyncTasks extends EasSyncCollectionTypeBase {
    private static final String TAG = "Exchange->EasSyncTasks";
    private static final String EXCHANGE_ACCOUNT_MANAGER_TYPE = "com.android.email.exchange";

    /**
     * Platform account matching the Exchange login; it is used only to ask whether task sync is
     * switched on for this account.
     */
    private final Account mAccountManagerAccount;
    private final String mEmailAddress;
    /**
     * One-element selection argument holding the task list id; it is null when the task list query
     * returned no cursor.
     */
    private final String[] mTaskListsIdArgument;
    /**
     * Assigned as a side effect of createEasAccountTaskListArguments during construction; it is -1
     * when a new list could not be inserted.
     */
    private long mTaskListsId;
    /**
     * Local row ids sent as Add or Change in the current round; cleanup resets their dirty flag.
     */
    private final ArrayList<Long> mUpdatedIdList = new ArrayList<>();
    /**
     * Local row ids sent as Delete in the current round; cleanup removes these rows from the
     * provider.
     */
    private final ArrayList<Long> mDeletedIdList = new ArrayList<>();

    public EasSyncTasks(Context context, com.android.emailcommon.provider.Account oldAccount,
            Mailbox oldMailbox) {
        mAccountManagerAccount =
                new Account(oldAccount.mEmailAddress, EXCHANGE_ACCOUNT_MANAGER_TYPE);
        mEmailAddress = oldAccount.mEmailAddress;
        // Besides building the argument array, this call also sets mTaskListsId, which getParser
        // later passes on.
        mTaskListsIdArgument = createEasAccountTaskListArguments(context, oldAccount, oldMailbox);
    }

    /**
     * Looks up a task list owned by this account name and Exchange type, creating one when none
     * matches, and returns its id as a one-element argument array. A null cursor leaves
     * mTaskListsId at its default and the result null.
     */
    private String[] createEasAccountTaskListArguments(Context context,
            com.android.emailcommon.provider.Account oldAccount, Mailbox oldMailbox) {
        String[] selectionArgs = null;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(TasksContract.TaskLists.CONTENT_URI,
                    new String[] {"_id"},
                    "(account_name=? AND account_type =? )",
                    new String[] {oldAccount.mEmailAddress, EXCHANGE_ACCOUNT_MANAGER_TYPE},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // When several lists match, only the first row's id is used.
                    mTaskListsId = cursor.getLong(0);
                } else {
                    // The id may be -1 if the insert in createTaskList returned no uri.
                    mTaskListsId = createTaskList(context, oldAccount, oldMailbox);
                }
                String argument = Long.toString(mTaskListsId);
                selectionArgs = new String[] {argument};
            } else {
                LogUtils.e(TAG, "Task db currentlly not available.");
            }
        } finally {
            // Done in finally so the cursor is released even if createTaskList throws.
            if (cursor != null) cursor.close();
        }
        return selectionArgs;
    }

    @Override
    public int getTrafficFlag() {
        return 786432;
    }

    @Override
    public AbstractSyncParser getParser(Context context, com.android.emailcommon.provider.Account account,
            Mailbox mailbox, final InputStream is) throws IOException {
        // The parser gets the same task list id that upsync reads from, so downloaded tasks land
        // in the list whose changes are sent.
        return new TaskSyncParser(context, context.getContentResolver(), is, mailbox, account,
                mTaskListsId);
    }

    /**
     * Scales the requested window size by ten and caps it at 512. Example: 40 becomes 400 and is
     * sent as is; 52 becomes 520, which passes the first check and is sent as 512; 53 becomes 530
     * and throws, ending the sync.
     */
    protected void setNonInitialSyncOptions(Serializer s, int windowSize, double protocolVersion)
            throws IOException {
        // Change windowsize.
        windowSize = windowSize * 10;
        if (windowSize > 522) {
            throw new IOException("Max window size reached and still no data");
        }
        if (windowSize < 512) {
            setPimSyncOptions(s, null, protocolVersion, windowSize);
        } else {
            setPimSyncOptions(s, null, protocolVersion, 512);
        }
    }

    /**
     * Streams every dirty task in this account's list into one Commands block. Rows without a
     * server id become Add with a client id, rows flagged deleted become Delete, and the rest
     * become Change with a bumped version. Commands is opened lazily on the first row, so nothing
     * is written when there are no changes.
     */
    protected void setUpsyncCommands(Context context, Serializer s) throws IOException {
        EntityIterator entityIterator = null;
        boolean first = true;
        try {
            ContentResolver cr = context.getContentResolver();
            // Find all change tasks in current tasks list.
            Cursor c = cr.query(
                    asSyncAdapter(TasksContract.Tasks.CONTENT_URI, mEmailAddress,
                            EXCHANGE_ACCOUNT_MANAGER_TYPE), null,
                    "dirty=1 AND tasklist_id=?",
                    mTaskListsIdArgument, null);

            ContentValues cv = new ContentValues();
            if (c != null) {
                // The iterator pairs each task row with its sub-values, such as reminder rows,
                // which sendTask reads.
                entityIterator = TasksEntity.newEntityIterator(c, cr);
            }
            while ((entityIterator != null) && entityIterator.hasNext()) {
                Entity entity = entityIterator.next();
                ContentValues entityValues = entity.getEntityValues();
                // A client id already stored in sync_data2 is reused, so a retried Add after a
                // failed round sends the same id again.
                String clientId = entityValues.getAsString("sync_data2");
                if (clientId == null) {
                    clientId = UUID.randomUUID().toString();
                }
                if (first) {
                    // 22 Commands
                    s.start(22);
                    LogUtils.d(TAG, "Sending Tasks changes to the server");
                    first = false;
                }
                long javaId = entityValues.getAsLong("_id");
                String serverId = entityValues.getAsString("_sync_id");

                // No server id means the server has not yet assigned one to this task, so it is
                // sent as a new item.
                if (serverId == null) {
                    LogUtils.d(TAG, "Creating new task with clientId: %s" + clientId);
                    // 7 Add
                    s.start(7);

                    s.data(12, clientId);

                    // Stores the client id and a starting version of 0 on the row, so later
                    // changes count up from 0.
                    cv.clear();
                    cv.put("sync_data2", clientId);
                    // This value should always from 0.
                    cv.put("sync_data4", "0");
                    cr.update(asSyncAdapter(ContentUris.withAppendedId(
                            TasksContract.Tasks.CONTENT_URI, javaId), mEmailAddress,
                                    EXCHANGE_ACCOUNT_MANAGER_TYPE),
                            cv, null, null);

                } else {
                    // Deleted rows send only their server id; continue skips the ApplicationData
                    // block and mUpdatedIdList.
                    if (entityValues.getAsInteger("deleted") == 1) {
                        LogUtils.d(TAG, "Deleting task with serverId: ", serverId);
                        // Delete the task on the server
                        s.start(9).
                        data(13, serverId)
                        .end();
                        // The local row is removed later in cleanup, not while the request is
                        // being built.
                        mDeletedIdList.add(javaId);
                        continue;
                    } else {
                        LogUtils.d(TAG, "Upsync change to tasks with serverId: " + serverId);
                        // The version string goes up by one per change, so "3" becomes "4". A
                        // missing value starts at "0", and an unparsable one is reset to "0".
                        String versionStr = entityValues.getAsString("sync_data4");
                        if (versionStr == null) {
                            versionStr = "0";
                        } else {
                            try {
                                int version = Integer.parseInt(versionStr);
                                version = version + 1;
                                versionStr = Integer.toString(version);
                            } catch (NumberFormatException e) {
                                versionStr = "0";
                                LogUtils.e(TAG,
                                        "NumberFormatException while reading version number");
                            }
                        }

                        cv.clear();
                        cv.put("sync_data4", versionStr);
                        // Kept in step with the value just written to the row, so the in-memory
                        // values match the stored ones.
                        entityValues.put("sync_data4", versionStr);
                        cr.update(asSyncAdapter(ContentUris.withAppendedId(
                                TasksContract.Tasks.CONTENT_URI, javaId), mEmailAddress,
                                        EXCHANGE_ACCOUNT_MANAGER_TYPE), cv, null, null);

                        // 8 Change
                        s.start(8).
                        data(13, serverId);

                    }
                }
                // 29 ApplicationData
                s.start(29);
                // Add and Change share the same field serialisation inside ApplicationData.
                sendTask(entity, clientId, s);
                s.end().end(); // ApplicationData, Add | Change

                // Both added and changed rows have their dirty flag cleared in cleanup.
                mUpdatedIdList.add(javaId);
            }
        } finally {
            // Released in finally even when serialising a row throws midway.
            if (entityIterator != null) {
                entityIterator.close();
            }
        }

        // Closes Commands only if the first row opened it; with no dirty rows, no Commands element
        // is written at all.
        if (!first) {
            s.end(); // Commands
        }
    }

    /**
     * Writes the task's fields into ApplicationData. Optional fields are sent only when their
     * columns are present in the row values. A null body column is sent as an empty note.
     */
    private void sendTask(Entity entity, String clientId, Serializer s) throws IOException {
        ContentValues entityValues = entity.getEntityValues();
        LogUtils.d(TAG,"entityValues = " + entityValues);

        // A null body is still sent, as an empty note, so the note element is always present.
        String noteStr = entityValues.getAsString("body");
        if (noteStr == null) {
            noteStr = "";
        }
        // Line breaks are converted to CRLF, so "a\nb" is sent as "a\r\nb".
        noteStr = noteStr.replaceAll("\n", "\r\n");
        //Body note.
        s.start(1098)
            .data(1094, "1")
            .data(1099, noteStr)
            .end();

        //Subject
        s.data(608, entityValues.getAsString("subject"));

        /* Importance. */
        if (entityValues.containsKey("importance")) {
            s.data(590,
                    Integer.toString(entityValues.getAsInteger("importance")));
        }

        /* Category. */
        if (entityValues.containsKey("categories")) {
            // Categories are stored as one string separated by backslashes, so "Work\Home" yields
            // two category entries. StringTokenizer skips empty tokens, so "Work\\Home" also
            // yields two.
            StringTokenizer st = new StringTokenizer(
                    entityValues.getAsString("categories"), "\\");

            //Categories contain at least one Category.
            if (st.countTokens() > 0) {
                s.start(584);
                while(st.hasMoreTokens()) {
                    String category = st.nextToken();
                    s.data(585, category);
                }
                s.end();
            }
        }

        /* Completed flag and Date_Completed.
         * Both are mandatory or not displayed */
        if (entityValues.containsKey("complete")) {
            // Completion is sent only when complete is 1 and a completion date exists; otherwise
            // neither element is written.
            int complete = entityValues.getAsInteger("complete");
            Long calendarDateCompleted = entityValues.getAsLong("date_completed");
            if (complete == 1 & calendarDateCompleted != null) {
                s.data(586, Integer.toString(complete));
                String easStartDateCompleted =
                        formatEasDate(entityValues.getAsLong("date_completed"));
                s.data(587, easStartDateCompleted);
            }
        }

        /* DueDate. */
        if (entityValues.containsKey("due_date") &&
                entityValues.containsKey("utc_due_date")) {
            // Both the local and the UTC value go through formatEasDate, which renders them in
            // GMT.
            String easDueDate = formatEasDate(entityValues.getAsLong("due_date"));
            String easUtcDueDate = formatEasDate(entityValues.getAsLong("utc_due_date"));
            s.data(588, easDueDate);
            s.data(589, easUtcDueDate);
        }

        /* ReminderSet flag and ReminderTime. */
        if (entityValues.containsKey("has_reminder") &&
                entityValues.getAsInteger("has_reminder") == 1) {
            // The reminder flag is written first. Each reminder sub-row that has a UTC time then
            // adds its own time element.
            s.data(603,
                    Integer.toString(entityValues.getAsInteger("has_reminder")));

            for (Entity.NamedContentValues ncv : entity.getSubValues()) {
                Uri ncvUri = ncv.uri;
                // Sub-values of any other uri are ignored.
                if (ncvUri.equals(TasksContract.Reminders.CONTENT_URI)) {
                    ContentValues rcv = ncv.values;
                    Long reminderTime = rcv.getAsLong("utc_reminder_time");
                    if (reminderTime != null) {
                        s.data(604, formatEasDate(reminderTime));
                    }
                }
            }
        }

        /* Sensitivity. */
        if (entityValues.containsKey("sensitivity")) {
            s.data(605,
                    Integer.toString(entityValues.getAsInteger("sensitivity")));
        }

        /* StartDate. */
        if (entityValues.containsKey("start_date") &&
                entityValues.containsKey("utc_start_date")) {
            // The start dates follow the same pattern as the due dates: both columns must be
            // present, and both are formatted in GMT.
            String easStartDate = formatEasDate(entityValues.getAsLong("start_date"));
            String easUtcStartDate = formatEasDate(entityValues.getAsLong("utc_start_date"));
            s.data(606, easStartDate);
            s.data(607, easUtcStartDate);
        }
    }

    /**
     * Formats epoch milliseconds as a GMT timestamp with a fixed .000Z suffix; for example, 0
     * becomes 1970-01-01T00:00:00.000Z.
     */
    private String formatEasDate(Long easDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd" + "'T'" + "HH:mm:ss" + ".'000Z'",
                Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(easDate));
    }

    /**
     * Inserts a new task list for the account through the sync adapter uri. It returns the id
     * parsed from the second path segment of the returned uri, or -1 when the insert returns null.
     * The id string is also stored in mailbox.mSyncStatus.
     */
    private long createTaskList(Context context, com.android.emailcommon.provider.Account account,
            Mailbox mailbox) {
        ContentValues cv = new ContentValues();

        cv.put("tasklist_displayName", account.mDisplayName);
        cv.put("account_name", account.mEmailAddress);
        cv.put("account_type", EXCHANGE_ACCOUNT_MANAGER_TYPE);
        cv.put("sync_tasks", 1);
        cv.put("visible", 1);
        cv.put("canOrganizerRespond", 0);
        cv.put("canModifyTimeZone", 0);
        cv.put("maxReminders", 1);
        cv.put("allowedReminders",
                android.provider.CalendarContract.Reminders.METHOD_DEFAULT + ","
                        + android.provider.CalendarContract.Reminders.METHOD_ALERT);

        AccountServiceProxy proxy = new AccountServiceProxy(context);
        // The list takes the colour that the account service reports for this account id.
        cv.put("tasklist_color", proxy.getAccountColor(account.mId));

        cv.put("tasklist_timezone", Time.getCurrentTimezone());
        cv.put("ownerAccount", account.mEmailAddress);

        ContentResolver cr = context.getContentResolver();
        Uri uri = cr.insert(asSyncAdapter(TasksContract.TaskLists.CONTENT_URI,
                account.mEmailAddress, EXCHANGE_ACCOUNT_MANAGER_TYPE), cv);

        if (uri != null) {
            String stringId = uri.getPathSegments().get(1);
            mailbox.mSyncStatus = stringId;
            long id = Long.parseLong(stringId);
            return id;
        } else {
            return -1L;
        }
    }

    /**
     * Applies the local side of what setUpsyncCommands put into the request, using the ids it
     * recorded.
     */
    @Override
    public void cleanup(Context context, com.android.emailcommon.provider.Account account) {
        ContentValues cv;
        ContentResolver cr = context.getContentResolver();

        if (!mUpdatedIdList.isEmpty()) {
            cv = new ContentValues();
            cv.put("dirty", 0);
            int size = mUpdatedIdList.size();
            for (int i = 0; i < size; i++) {
                long id = mUpdatedIdList.get(i);
                cr.update(asSyncAdapter(ContentUris.withAppendedId(
                        TasksContract.Tasks.CONTENT_URI, id), mEmailAddress,
                                EXCHANGE_ACCOUNT_MANAGER_TYPE), cv, null, null);
            }
        }

        if (!mDeletedIdList.isEmpty()) {
            int size = mDeletedIdList.size();
            for (int i = 0; i < size; i++) {
                long id = mDeletedIdList.get(i);
                cr.delete(asSyncAdapter(ContentUris.withAppendedId(
                        TasksContract.Tasks.CONTENT_URI, id), mEmailAddress,
                                EXCHANGE_ACCOUNT_MANAGER_TYPE), null, null);
            }
        }
        // Both lists are cleared even when they were empty, so ids are never applied twice.
        mDeletedIdList.clear();
        mUpdatedIdList.clear();
    }

    /**
     * Appends the sync adapter caller flag and the account name and type to the given uri.
     */
    public static Uri asSyncAdapter(Uri uri, String account, String accountType) {
        return uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter("account_name", account)
                .appendQueryParameter("account_type", accountType).build();
    }

    /**
     * Deletes every task list of this account name and Exchange type through the sync adapter uri.
     * Both values are escaped with sqlEscapeString, so quotes in the name cannot break the
     * selection.
     */
    public static void wipeAccountFromContentProvider(Context context, String accountName) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(asSyncAdapter(TasksContract.TaskLists.CONTENT_URI,
                accountName, EXCHANGE_ACCOUNT_MANAGER_TYPE),
                "account_name=" + DatabaseUtils.sqlEscapeString(accountName)
                        + " AND account_type="
                        + DatabaseUtils.sqlEscapeString(EXCHANGE_ACCOUNT_MANAGER_TYPE), null);
        LogUtils.d(TAG, "Eas Tasks deleted");
    }

    @Override
    public void setSyncOptions(Context context, Serializer s, double protocolVersion,
            com.android.emailcommon.provider.Account oldAccount, Mailbox oldMailbox,
            boolean initialSync, int windowSize)
                    throws IOException {
        // An initial sync writes neither options nor upsync commands; only later rounds push local
        // changes.
        if (!initialSync) {
            setNonInitialSyncOptions(s, windowSize, protocolVersion);
            setUpsyncCommands(context, s);
        }
    }

    @Override
    protected boolean isSyncEnable() {
        // Checks the platform account's sync setting for the tasks authority.
        return HwUtils.isSyncEnable(mAccountManagerAccount,
                "com.android.providers.calendar.tasks");
    }
}
