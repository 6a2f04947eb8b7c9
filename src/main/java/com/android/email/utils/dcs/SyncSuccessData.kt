/*
 * Data class holding one successful sync result; its constructor properties implement
 * ISyncResultData and ISuccess, with message and mailbox nullable.
 */
package com.android.email.utils.dcs

import com.android.emailcommon.provider.Mailbox

data class SyncSuccessData(
    override val syncType: String,
    override val dataType: String,
    override val result: Int,
    override val message: String?,
    override val protocol: String,
    override val domain: String,
    override val mailbox: Mailbox?
) : ISyncResultData, ISuccess
