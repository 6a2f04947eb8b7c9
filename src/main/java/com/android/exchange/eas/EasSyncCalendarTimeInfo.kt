/*
 * Pairs an account name with its last sync time as immutable data.
 */
package com.android.exchange.eas

data class EasSyncCalendarTimeInfo(
        val lastSyncTime: Long,
        val account: String)
