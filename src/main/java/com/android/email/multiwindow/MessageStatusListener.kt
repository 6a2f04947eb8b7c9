package com.android.email.multiwindow

/**
 * Message Status Listener.
 */
interface MessageStatusListener {

    /**
     * Called synchronously on the thread that calls removeMessageId, once per listener.
     */
    fun onMessageIdChanged(messageId: Long)
}
