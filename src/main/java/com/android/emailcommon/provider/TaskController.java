package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Reads and writes the tasks of the Task table for the task screens. A change made here marks the
 * task with the operation the next sync sends: 0 added, 1 changed, 2 deleted.
 */
public final class TaskController {
    public static final int OPERATION_ADD = 0;
    public static final int OPERATION_UPDATE = 1;
    public static final int OPERATION_DELETE = 2;

    private TaskController() {
    }

    /** The task with this id, or null when there is none. */
    public static Task getTask(Context context, long taskId) {
        return EmailContent.restoreContentWithId(context, Task.class, Task.CONTENT_URI,
                Task.CONTENT_PROJECTION, taskId);
    }

    /** Inserts a new task and keeps its new id. */
    public static void saveTask(Context context, Task task) {
        task.save(context);
    }

    /** Writes every field of a saved task. */
    public static void updateTask(Context context, Task task) {
        task.update(context, task.toContentValues());
    }

    public static void setTaskOperation(Context context, long taskId, int operation) {
        ContentValues values = new ContentValues();
        values.put(Task.OPERATION, operation);
        update(context, taskId, values);
    }

    /** Marks the task done (completed now) or not done; a synced task is marked as changed. */
    public static void setTaskCompleted(Context context, long taskId, boolean completed) {
        Task task = getTask(context, taskId);
        if (task == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Task.IS_COMPLETE, completed ? 1 : 0);
        if (completed) {
            values.put(Task.COMPLETED_DATE, System.currentTimeMillis());
        } else {
            values.putNull(Task.COMPLETED_DATE);
        }
        if (task.mOperation != OPERATION_ADD) {
            values.put(Task.OPERATION, OPERATION_UPDATE);
        }
        update(context, taskId, values);
    }

    /** Whether the task is done; false when there is no such task. */
    public static boolean getTaskCompleteStatus(Context context, long taskId) {
        Task task = getTask(context, taskId);
        return task != null && task.mIsComplete;
    }

    /** How many tasks of the account are not deleted. */
    public static int getCurrentAccountTaskCount(Context context, long accountId) {
        return EmailContent.count(context, Task.CONTENT_URI,
                Task.ACCOUNT_ID + "=? and " + Task.OPERATION + "<>?",
                new String[] {Long.toString(accountId), Integer.toString(OPERATION_DELETE)});
    }

    private static final String[] REMINDER_PROJECTION = {EmailContent.RECORD_ID, Task.ACCOUNT_ID,
            Task.FOLDER_ID, Task.SUBJECT, Task.REMINDER_AT};

    /**
     * The next reminders to come, at most maxNumber of them: tasks not done nor deleted whose
     * reminder is on and later than now. The latest comes first, the next one due last.
     */
    public static ArrayList<TaskReminderInfo> getReminderTasks(Context context, int maxNumber) {
        ArrayList<TaskReminderInfo> list = new ArrayList<>();
        Cursor c = context.getContentResolver().query(Task.CONTENT_URI, REMINDER_PROJECTION,
                Task.REMINDER_STATUS + "=1 and " + Task.IS_COMPLETE + "=0 and "
                        + Task.OPERATION + "<>? and " + Task.REMINDER_AT + ">?",
                new String[] {Integer.toString(OPERATION_DELETE),
                        Long.toString(System.currentTimeMillis())},
                Task.REMINDER_AT + " ASC");
        if (c == null) {
            return list;
        }
        try {
            while (list.size() < maxNumber && c.moveToNext()) {
                TaskReminderInfo info = new TaskReminderInfo();
                info.mId = c.getLong(0);
                info.mAccountId = c.getLong(1);
                info.mFolderID = c.getLong(2);
                info.mSubject = c.getString(3);
                info.mReminderAt = new Date(c.getLong(4));
                list.add(info);
            }
        } finally {
            c.close();
        }
        Collections.reverse(list);
        return list;
    }

    private static int update(Context context, long taskId, ContentValues values) {
        return context.getContentResolver().update(
                ContentUris.withAppendedId(Task.CONTENT_URI, taskId), values, null, null);
    }
}
