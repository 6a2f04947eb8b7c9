package com.email.sdk.exchange.service

import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent.Attachment2
import com.email.sdk.service.IEmailServiceCallback
import com.email.sdk.utils.JobSchedulerUtils

/**
 * The SDK Exchange engine's loader of one account's attachments from its Exchange server, reporting
 * each load's status and progress to the caller's service callback (status, then progress).
 */
abstract class EasAttachmentLoader(account: Account2, val callback: IEmailServiceCallback?) :
    EasServerConnection(account) {

    /** Loads the attachment; the status reported for it. */
    abstract suspend fun load(att: Attachment2): Int

    /** Reports an attachment's status and progress to the caller, if there is one. */
    protected fun doStatusCallback(callback: IEmailServiceCallback?, messageKey: Long, attachmentId: Long,
                                   status: Int, progress: Int) {
        callback?.onMailEvent(messageKey, attachmentId, status, progress.toLong(), null)
    }

    /** The download's progress callback of one attachment. */
    class AttachmentCallback(val callback: IEmailServiceCallback?, private val attachment: Attachment2) {
        fun getServiceCallback(): IEmailServiceCallback? = callback

        fun reportProgress(status: Int, progress: Int) {
            callback?.onMailEvent(attachment.messageKey, attachment.id, status, progress.toLong(), null)
        }
    }

    companion object {
        const val TAG = "EasAttachmentLoader"

        /** Reports an attachment's status and progress to the running attachment downloads. */
        fun reportStatus(accountKey: Long, messageKey: Long, attachmentId: Long, status: Int, progress: Int) {
            for (service in listOfNotNull(JobSchedulerUtils.primaryDownloadService, JobSchedulerUtils.secondaryDownloadService)) {
                service.updateAttachmentStatus(messageKey, attachmentId, status, progress.toLong(), null)
            }
        }
    }
}
