package com.email.sdk.service

import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.provider.IDataProvider

/**
 * Reports a mailbox's sync status to the callback its sync bundle names ("callback_method", the provider's
 * "sync_status"), through the provider's call.
 */
object SyncStatusNotifier {
    @JvmStatic
    fun update(
        provider: IDataProvider,
        syncExtras: Bundle2?,
        mailboxId: Long,
        statusCode: Int,
        progress: Int,
        syncResult: Int
    ) {
        val method = syncExtras?.getString("callback_method") ?: return
        val status = Bundle2(4)
        status.putLong("id", mailboxId)
        status.putInt("status_code", statusCode)
        status.putInt("progress", progress)
        status.putInt("result", syncResult)
        provider.findMailbox(method, mailboxId.toString(), status)
    }
}
