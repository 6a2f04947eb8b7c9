package com.email.sdk.sync

/**
 * What a screen hears of a body fetch it asked of [MessageBodySync] (its request's callback): the start,
 * the end with whether the body came, or a failure.
 */
interface MessageBodySyncCallback {
    fun onBodySyncStart()

    fun onBodySyncFinished(loaded: Boolean)

    fun onBodySyncFailed()
}
