package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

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

    private static int update(Context context, long taskId, ContentValues values) {
        return context.getContentResolver().update(
                ContentUris.withAppendedId(Task.CONTENT_URI, taskId), values, null, null);
    }
}
