package com.android.email.utils.dcs

import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.Mailbox

/**
 * DCS injector for Email sync actions
 */
class SyncDcsInjector(private val manual: Boolean, private val account: Account, private val mailbox: Mailbox) {
    /**
     * Invoked when syncing action happens
     *
     * @param command sync command
     * @param result action sync result
     */
    @JvmOverloads
    fun report(command: String, result: Int, success: Boolean = false, errorMessage: String? = null) {
        // Only sync and move commands are reported
        if ("Sync".equals(command, true) || "MoveItems".equals(command, true)) {
            val dataType = SyncDcsUtils.getDataTypeName(mailbox.mType)
            // A caller-supplied error message wins; otherwise one is derived from the result code.
            val message = errorMessage ?: SyncDcsUtils.getSyncErrorMessage(result)
            val data = if (success) {
                // Protocol falls back to its default, the EAS string.
                SuccessData(manual, dataType, account, result, message, mailbox)
            } else {
                // FailedData takes the result code as a string, unlike SuccessData.
                FailedData(manual, dataType, account, result.toString(), message, mailbox)
            }
            SyncDcsUtils.reportSyncResult(data)
        }
    }

    companion object
}
