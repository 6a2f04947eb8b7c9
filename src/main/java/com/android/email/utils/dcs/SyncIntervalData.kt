/*
 * Holds a sync timing record, and reportEvent writes its configured and measured intervals under
 * the interval columns.
 */
package com.android.email.utils.dcs

data class SyncIntervalData(
    override val syncType: String,
    override val dataType: String,
    override val syncInterval: Int,
    override val currentInterval: Long,
    override val protocol: String,
    override val domain: String,
) : ISyncData, IInterval
