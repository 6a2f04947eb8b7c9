package com.android.exchange.tasks.activity;

import com.android.emailcommon.provider.Task;

public interface TaskOperatorInterface {

    /**
     * Tell the operator manager that it should display task detail information.
     * @param task The task to display
     */
    void taskDetail(final Task task);

    /**
     * Tell the operator manager that it should display task edit completed.
     * @param taskId The taskId of the task to edit
     */
    void taskEditCompleted(final long taskId);

    /**
     * Tell the operator manager that it should update task completed flag.
     * @param completed completed flag
     */
    void taskCompletedChanged(final boolean completed);

    /**
     * Tell the operator manager that it should delete task.
     */
    void taskDelete(final long taskId);
}
