package com.android.emailcommon.utility;

import android.net.Uri;

/**
 * The contract of the device's tasks provider that the Huawei build's Exchange task sync writes
 * to (written from its callers: EasSyncTasks, TaskSyncParser, TaskSyncAdapterService): its
 * authority and the uris of its task lists, tasks and task reminders. The rows' columns are the
 * names the sync uses (account_name, account_type, tasklist_id, task_id, dirty, ...).
 */
public final class TasksContract {
    public static final String AUTHORITY = "com.android.providers.calendar.tasks";

    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private TasksContract() {
    }

    /** The task lists, one an account. */
    public static final class TaskLists {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "tasklists");
    }

    /** The tasks. */
    public static final class Tasks {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "tasks");
    }

    /** A task's reminders, each with the task's id in task_id. */
    public static final class Reminders {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "reminders");
    }
}
