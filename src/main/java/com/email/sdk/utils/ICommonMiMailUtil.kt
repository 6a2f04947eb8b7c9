/*
 * Declares per-account operations an implementation provides: status queries, folder listing,
 * value updates, flag checks and removal, plus event callbacks.
 */
package com.email.sdk.utils

interface ICommonMiMailUtil {
    fun isAvailable(): Boolean
    fun queryStatus(id: String, email: String): Int
    fun listFolders(accountId: Long): List<*>?
    fun registerCallback(accountId: Long, callback: Callback)
    fun updateAccountValue(id: Long, miId: String)
    fun setAccountValue(id: Long, miId: String)
    fun hasFlag(flags: Int, accountId: Long): Boolean
    fun removeAccount(accountId: Long)

    /**
     * Receives an account id and an int event type.
     */
    interface Callback {
        fun onEvent(accountId: Long, eventType: Int)
    }
}
