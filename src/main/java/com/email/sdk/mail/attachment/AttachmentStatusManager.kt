package com.email.sdk.mail.attachment

import com.email.sdk.provider.EmailContent.Attachment2
import com.email.sdk.utils.Logger2

/**
 * The download services' view of the pooled downloads ([DownloadDataPool]): which task a service takes
 * next (the service of the downloads the user asked for, 20481, or of the automatic ones, 20482), and a
 * failed download's task taken out of the pool, so that it is not tried again until it is asked for anew.
 */
class AttachmentStatusManager {

    /** The next pooled task of the service of [type] that is not running or deleted; null when none waits. */
    fun nextTask(type: Int): AttachmentTask? {
        val pool = DownloadDataPool.instance
        val iterator = pool.keyIterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            if (task.isAutoDownload == (type == AUTO_DOWNLOAD_TYPE) && !pool.isActiveRequest(task)
                && !pool.isDeleted(task.attachmentId)) {
                return task
            }
        }
        return null
    }

    fun onDownloadFailed(att: Attachment2, errorCode: Int) {
        Logger2.debug(TAG, "download of attachment ${att.id} failed: $errorCode")
        DownloadDataPool.instance.removeById(att.id)
    }

    private companion object {
        const val TAG = "AttachmentStatusManager"

        /** The job of the automatic downloads; 20481 is the job of the downloads asked for. */
        const val AUTO_DOWNLOAD_TYPE = 20482
    }
}
