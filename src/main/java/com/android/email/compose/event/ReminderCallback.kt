/*
 * Passes the chosen reminder index unchanged to callback, which must be assigned before the first
 * invoke.
 */
package com.android.email.compose.event

class ReminderCallback : (Int) -> Unit {
    override fun invoke(reminderIndex: Int) {
        handleReminder(reminderIndex)
    }

    internal lateinit var callback: (Int) -> Unit

    fun handleReminder(reminderIndex: Int) {
        callback(reminderIndex)
    }
}
