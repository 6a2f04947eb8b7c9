/*
 * Callback for split-screen events, given as a name and an integer value.
 */
package com.android.email.ui

interface SplitScreenHelpersCallback {
    fun onSplitScreenEvent(event: String, value: Int)
}
