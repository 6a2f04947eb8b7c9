package com.android.email.utils.dcs

/**
 * Data class for sync action data
 */
data class SyncActionData(
    override val syncType: String,
    override val protocol: String,
    override val domain: String,
) : IActionData
