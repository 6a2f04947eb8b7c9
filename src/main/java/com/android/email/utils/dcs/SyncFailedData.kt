/*
 * Holds a flattened sync failure record, which reportEvent turns into the action, mailbox and
 * error fields of a sync_res_fail event.
 */
package com.android.email.utils.dcs

import com.android.emailcommon.provider.Mailbox

data class SyncFailedData(
    override val syncType: String,
    override val dataType: String,
    override val errorType: String?,
    override val errorMessage: String?,
    override val protocol: String,
    override val domain: String,
    override val mailbox: Mailbox?,
) : ISyncResultData, IError
