/*
 * Holds the state of one attachment transfer and stops it according to its protocol. The type
 * field picks which handle to act on: folder for POP3 and IMAP, operation for EAS. The caller sets
 * type and the matching handle before calling cancel, because cancel reads nothing else.
 */
package com.android.email.ui.attachment

import com.android.email.mail.store.ImapFolder
import com.android.email.mail.store.Pop3Store
import com.android.email.utils.LogUtils
import com.android.emailcommon.mail.Folder
import com.android.exchange.eas.EasOperation

class AttachmentDownloadTask {
    /**
     * The default 0 matches none of the companion constants, so calling cancel on a task whose
     * type was never set only logs.
     */
    var type: Int = 0
    var progress: Int = 0
    var folder: Folder? = null
    var operation: EasOperation? = null

    /**
     * Stops the transfer for the current type and clears its reference, so a second cancel finds
     * nothing to stop. An unknown type only logs.
     */
    fun cancel() {
        when (type) {
            POP3 -> {
                // A folder of another class is not closed here, but it is still cleared below.
                if (folder is Pop3Store.Pop3Folder) {
                    LogUtils.debug(TAG, "cancelTask pop3 attachment download task.")
                    (folder as Pop3Store.Pop3Folder).close(true)
                }
                folder = null
            }

            IMAP -> {
                if (folder is ImapFolder) {
                    LogUtils.debug(TAG, "cancelTask imap attachment download task.")
                    (folder as ImapFolder).cancelDownload(1)
                }
                folder = null
            }

            EAS -> {
                operation?.let {
                    LogUtils.debug(TAG, "cancel eas attachment download task.")
                    it.cancel()
                }
                operation = null
            }

            else -> {
                LogUtils.debug(TAG, "unknown mode during cancel attachment download task.")
            }
        }
    }

    companion object {
        private const val TAG = "AttachmentDownloadManager"
        const val POP3 = 3
        const val EAS = 2
        const val IMAP = 1
    }
}
