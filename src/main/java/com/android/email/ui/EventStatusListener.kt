/*
 * Callback for reporting a status change as one long value and one int value.
 */
package com.android.email.ui

interface EventStatusListener {
    fun onEventStatusChanged(longValue: Long, intValue: Int)
}
