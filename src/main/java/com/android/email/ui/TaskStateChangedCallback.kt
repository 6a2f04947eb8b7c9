package com.android.email.ui

/**
 * Signal only: no task id or new state is passed to the listener.
 */
interface TaskStateChangedCallback {
    /**
     * Called when a task state changes.
     */
    fun onTaskStateChanged()
}
