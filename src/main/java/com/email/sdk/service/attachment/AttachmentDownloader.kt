/*
 * Drives attachment downloads for the mail service. tryStartDownload checks a queued
 * AttachmentTask against its account, the stored attachment, the sync permission and the account's
 * service proxy, then startDownload marks it active in the shared DownloadDataPool and asks the
 * proxy to load it. When the service reports back, endDownload removes the task from the pool and
 * rewrites the attachment's flags and UI columns for the given status. It then notifies the
 * AttachmentDownloadCallback, asks it to schedule the next job and hands the status to
 * reportDownloadFailure for statistics. The pool is the only state shared with other code; every
 * start, cancel and end path changes it.
 */
package com.email.sdk.service.attachment

import com.email.sdk.core.CoreConfig
import com.email.sdk.core.MailActionHandler
import com.email.sdk.customUtil.jdk.RemoteException
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.mail.attachment.AttachmentTask
import com.email.sdk.mail.attachment.DownloadDataPool
import com.email.sdk.mail.preferences.AccountPreferences
import com.email.sdk.mail.statistics.EventId
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailContent.Attachment2
import com.email.sdk.provider.EmailContent.EmailMessage
import com.email.sdk.service.EmailServiceProxy
import com.email.sdk.service.IEmailServiceCallback
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.mail.statistics.event.MailStatusEvent
import com.email.sdk.utils.AccountSyncTypes
import com.email.sdk.utils.AttachmentFileNames
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.Utility
import com.email.sdk.utils.getCurrentTimeMillis
import com.email.sdk.utils.hasPermission
import analytics.StatisticsReporter

/**
 * Starts attachment downloads and handles their results.
 */
class AttachmentDownloader {
    /**
     * Pool of queued, active and deleted task records, supplied by the creator and changed in
     * place by every path below.
     */
    private var dataPool: DownloadDataPool
    /**
     * Passed to loadAttachment and used to report a missing permission; it stays null with the
     * single-argument constructor.
     */
    private var serviceCallback: IEmailServiceCallback? = null
    /**
     * Receives success, failure and cancel results plus stopAllDownload and scheduleJob; when
     * null, endDownload only updates the stored attachment.
     */
    private var downloadCallback: AttachmentDownloadCallback? = null

    /**
     * Leaves both callbacks null, so permission failures are not reported and endDownload notifies
     * no one.
     */
    constructor (dataPool: DownloadDataPool) {
        this.dataPool = dataPool
    }

    constructor(b1: IEmailServiceCallback?, c1: AttachmentDownloadCallback?, dataPool: DownloadDataPool) {
        this.serviceCallback = b1
        this.downloadCallback = c1
        this.dataPool = dataPool
    }

    /**
     * Undoes startDownload's bookkeeping by clearing the downloading flag and removing the task
     * from the active, request and deleted sets; a null task is ignored.
     */
    private fun cancelDownload(task: AttachmentTask?) {
        if (task == null) return
        Logger2.instance.info("AttachmentDownloader", "cancelDownload #" + task.attachmentId)
        task.downloading = false
        dataPool.removeActiveId(task.attachmentId)
        dataPool.removeRequest(task)
        dataPool.clearDeleted(task)
    }

    /**
     * Records the start time and marks the task active before calling the proxy, so endDownload
     * can compute the elapsed time and a failure can be rolled back with cancelDownload.
     */
    private suspend fun startDownload(proxy: EmailServiceProxy, task: AttachmentTask) {
        Logger2.instance.info("AttachmentDownloader", "download the attachment id: ${task.attachmentId}")
        task.startTime = getCurrentTimeMillis()
        task.downloading = true
        dataPool.markActive(task)
        try {
            // The third argument is the negation of isAutoDownload, so a manual request passes
            // true.
            proxy.loadAttachment(serviceCallback,
                task.attachmentId,
                !task.isAutoDownload)
        } catch (e: Exception) {
            // Any exception from the proxy is printed and the task is dropped from the pool, but
            // no status reaches the callbacks or statistics.
            e.printStackTrace()
            cancelDownload(task)
        }
    }

    /**
     * Maps a status code to an error label and a failure category and tracks a MailStatusEvent.
     * For example, status 3 gives category "dfail" and detail "io_error:" followed by errorInfo,
     * while status 32 has an empty label, so its detail starts with the colon. Status 0 and a null
     * attachment report nothing.
     */
    private fun reportDownloadFailure(attachment: Attachment2?, status: Int, errorInfo: String?, isContentUri: Boolean) {
        if (attachment == null || status == 0) return
        var failReason: String? = null
        var errInfo: String? = null
        when (status) {
            17 -> {
                errInfo = "attachment_not_found"
                failReason = "sfail"
            }

            38 -> {
                errInfo = "attachment_not_found_server"
                failReason = "dfail"
            }

            3 -> {
                errInfo = "io_error"
                failReason = "dfail"
            }

            32 -> {
                errInfo = ""
                failReason = "dfail"
            }

            39 -> {
                errInfo = "attachment_saving_io_error"
                failReason = "sfail"
            }

            40 -> {
                errInfo = "attachment_saving_content_uri_error"
                failReason = "sfail"
            }

            37 -> {
                errInfo = "external_storage_permission_denied"
                failReason = "sfail"
            }

            16 -> {
                errInfo = "message_not_found"
                failReason = "other"
            }

            21 -> {
                errInfo = "remote_exception"
                failReason = "other"
            }

            35 -> {
                errInfo = "request_file_too_large"
                failReason = "dfail"
            }

            36 -> {
                errInfo = "network_slow_client_cancel"
                failReason = "dfail"
            }

            4 -> {
                errInfo = "decoded_error"
                failReason = "dcfail"
            }

            42 -> {
                errInfo = "smime_certificate_error"
                failReason = "dfail"
            }

            43 -> {
                errInfo = "smime_io_error"
                failReason = "dfail"
            }

            else -> {
                // Unlisted statuses, such as 34 or 2, get a null category and are dropped by the
                // check below.
                errInfo = ""
                failReason = null
            }
        }
        if (StringUtils.instance.isEmpty(failReason)) return
        // The event is only sent while the owning account can still be restored.
        val account = Account2.restoreAccountWithId(attachment.accountKey)
        if (account != null) {
            val source =
                if (isContentUri) "manually" else "auto"
            val eventRecord = MailStatusEvent(
                EventId.empty,
                failReason,
                "attachment",
                "$errInfo:$errorInfo",
                account.getDomain(),
                account.getProtocol(),
                source,
                status.toString(),
                account.id.toString())
            StatisticsReporter.track(eventRecord)
        }
    }

    /**
     * Completes a download for any status. The pool entry is removed first, through cancelDownload
     * when the task is found or by id otherwise. The attachment is then reloaded, and if it no
     * longer exists most branches do nothing, though logging, scheduleJob and the report still
     * run.
     */
    fun endDownload(attachmentId: Long, status: Int, errorInfo: String) {
        val task = dataPool.findById(attachmentId)
        Logger2.instance.debug("AttachmentDownloader", "endDownload the attachment is : $attachmentId  attachment status is : $status")
        if (task != null) {
            cancelDownload(task)
        } else {
            dataPool.removeActiveId(attachmentId)
            dataPool.removeDeletedId(attachmentId)
        }
        val attachment = Attachment2.restoreWithId(attachmentId)
        val values = ContentValues2()
        var isContentUri = false
        if (attachment != null) {
            // Read before any branch clears bits 6, so the failure report sees the flags as they
            // were when the download ended.
            isContentUri = (attachment.flags and 6) != 0
        }
        when (status) {
            // Success
            0 -> {
                if (attachment != null) {
                    // Only when flag bit 4 is set and a task was found, the owning message is
                    // reloaded and sent through its account's service if it has not been sent yet.
                    if ((attachment.flags and 4) != 0 && task != null) {
                        Logger2.instance.info("AttachmentDownloader", "== Downloads finished for outgoing msg #${task.messageId}")
                        val message = EmailMessage.restoreWithId(attachment.messageKey)
                        if (message != null) {
                            if (!Utility.isMessageSent(message)) {
                                val serviceProxy = MailServiceProxy.getServiceForAccount(message.accountKey)
                                serviceProxy?.sendMail(message.accountKey)
                                Logger2.instance.info("AttachmentDownloader", "send mail: ${message.id}")
                            }
                        }
                    }
                    // Renaming needs both the global switch and the account preference. A
                    // conflicting "report.pdf" becomes "report.pdf.1", and a name that already
                    // ends in ".1" is kept, so the suffix is never doubled.
                    if (CoreConfig.instance.isRenameEnabled()) {
                        val account = Account2.restoreAccountWithId(attachment.accountKey)
                        val emailAddress = account?.emailAddress
                        val accountPreferences = if (emailAddress != null) {
                            AccountPreferences.getInstance(emailAddress)
                        } else {
                            null
                        }
                        if (accountPreferences != null && accountPreferences.shouldRenameAttachment()
                        ) {
                            if (AttachmentFileNames.instance.isNameConflict(attachment.contentId, attachment.fileName!!)) {
                                if (!attachment.fileName!!.endsWith(".1")) {
                                    attachment.fileName = "${attachment.fileName}.1"
                                    values.put("fileName", attachment.fileName)
                                }
                            }
                        }
                    }
                    // Clear the download flags
                    attachment.flags = attachment.flags and 6.inv()
                    values.put("flags", attachment.flags)
                    // uiState 3 is the value tryStartDownload treats as already downloaded, so a
                    // later request for this id is dropped.
                    values.put("uiState", 3)
                    values.put("uiDestination", attachment.uiDestination)
                    values.put("isDeleted", 0)
                    attachment.update(values)
                    // The callback sees the attachment after its row has been updated.
                    downloadCallback?.onSuccess(attachment)
                }
            }

            // Message not found
            16 -> {
                if (attachment != null) {
                    val message = EmailMessage.restoreWithId(attachment.messageKey)
                    if (message == null) {
                        // The attachment row is deleted only when its message is gone; otherwise
                        // nothing changes.
                        EmailContent.delete(Attachment2.CONTENT_URI, attachment.id)
                    }
                }
            }

            // Attachment not found
            17 -> {
                if (attachment != null) {
                    if ((attachment.flags and 4) != 0) {
                        // Only attachments with flag bit 4 are deleted, and action 261 is raised
                        // with the attachment in the bundle; others are left as they are.
                        EmailContent.delete(Attachment2.CONTENT_URI, attachment.id)
                        val request = Bundle2()
                        request.putParcelable("attachment", attachment)
                        MailActionHandler.instance.handleAction(false,
                            261,
                            0L,
                            request)
                    }
                }
            }

            // Connection Error
            32 -> {
                // The row is updated only when both task and attachment exist, but onFail fires
                // whenever the attachment exists, even with no task.
                if (task != null && attachment != null) {
                    Logger2.instance.warn("AttachmentDownloader", "Connection Error #$attachmentId, giving up")
                    values.put("uiState", 1)
                    values.put("downloadFailureReason", status)
                    values.put("uiDownloadedSize", 0)
                    attachment.flags = attachment.flags and 6.inv()
                    values.put("flags", attachment.flags)
                    attachment.update(values)
                }
                downloadCallback?.let {
                    attachment?.let { it1 -> downloadCallback?.onFail(it1, status) }
                }
            }

            // IO error
            3 -> {
                Logger2.instance.warn("AttachmentDownloader", "IO error, stop all the downloads")
                // Clears the entire pool, not just this id, and tells the callback to stop every
                // download.
                dataPool.clearAll()
                downloadCallback?.stopAllDownload()
            }

            // Only logs; the row is untouched, and the report below ignores this status.
            2 -> {
                Logger2.instance.info("AttachmentDownloader", "saving to external storage")
            }

            // External storage permission denied
            37 -> {
                Logger2.instance.warn("AttachmentDownloader", "external storage permission denied #$attachmentId, giving up")
                if (attachment != null) {
                    values.put("uiState", 1)
                    values.put("downloadFailureReason", status)
                    values.put("uiDownloadedSize", 0)
                    // Clears only bit 2, unlike the other branches, which clear both bits of 6.
                    attachment.flags = attachment.flags and 2.inv()
                    values.put("flags", attachment.flags)
                    attachment.update(values)
                }
            }

            // Canceled
            34 -> {
                Logger2.instance.info("AttachmentDownloader", "endDownload:canceling attId: $attachmentId")
                if (attachment != null) {
                    // Unlike the failure branches, which set uiState 1, cancel resets it to 0.
                    values.put("uiState", 0)
                    values.put("downloadFailureReason", status)
                    values.put("uiDownloadedSize", 0)
                    attachment.flags = attachment.flags and 6.inv()
                    values.put("flags", attachment.flags)
                    attachment.update(values)
                    downloadCallback?.onCancel(attachment)
                }
            }

            else -> {
                // Any status not listed is a failure: flags are cleared, uiState is set to 1, the
                // status is stored as the reason and onFail is called.
                if (attachment != null) {
                    attachment.flags = attachment.flags and 6.inv()
                    values.put("flags", attachment.flags)
                    values.put("uiState", 1)
                    values.put("downloadFailureReason", status)
                    values.put("isDeleted", 0)
                    attachment.update(values)
                    downloadCallback?.onFail(attachment, status)
                }
            }
        }
        // Elapsed time is truncated to whole seconds and shown as 0 when no task was found.
        Logger2.instance.info("AttachmentDownloader", "<< Download finished for attachment #"
                + attachmentId
                + "; "
                + (if (task != null) (getCurrentTimeMillis() - (task.startTime)) / 1000 else 0L) + " seconds from request, " + "status: "
                + (if (status == 0) "Success" else "Error $status"))

        // Runs for every status, including ones whose branch did nothing.
        downloadCallback?.scheduleJob()
        reportDownloadFailure(attachment, status, errorInfo, isContentUri)
    }

    /**
     * Returns false when the task is dropped or already active. Returns true otherwise, which
     * includes cases where no download started: a missing permission or a RemoteException.
     */
    suspend fun tryStartDownload(task: AttachmentTask): Boolean {
        Logger2.instance.info("AttachmentDownloader", ">> Starting download for attachment #" + task.attachmentId)
        val account = Account2.restoreAccountWithId(task.accountId)
        if (account == null) {
            // A missing account removes the task even if it is active, because this check comes
            // before the active check.
            dataPool.removeById(task.attachmentId)
            return false
        }
        val remote = MailServiceProxy.getServiceForAccount(account.id)
        if (dataPool.isActiveRequest(task)) {
            return false
        }
        val attachment = Attachment2.restoreWithId(task.attachmentId)
        if (attachment == null) {
            // If there's no attachment, we're done
            Logger2.instance.warn("AttachmentDownloader", ">> Canceling download because of not exist for attachment #"
                    + task.attachmentId)
            dataPool.removeById(task.attachmentId)
            return false
        }
        // uiState 3 is written by endDownload on success, so a repeated request is discarded here.
        if (attachment.uiState == 3) {
            Logger2.instance.warn("AttachmentDownloader", ">> Canceling download because of the attachment #"
                    + task.attachmentId
                    + " has been downloaded.")
            dataPool.removeById(task.attachmentId)
            return false
        }
        try {
            // Without the sync permission, the task stays queued and is not marked active. Status
            // 37 is reported through serviceCallback, and that status makes endDownload clear bit
            // 2 and set uiState 1 if it is routed there.
            if (!hasPermission(AccountSyncTypes.getSyncPermission())) {
                // With no service callback, the method returns true without reporting anything.
                serviceCallback
                    ?: return true
                serviceCallback?.onMailEvent(attachment.messageKey, task.attachmentId,
                    37, 0L, "no storage permission")
                return true
            }
            // Checked only after the permission test, so a missing permission wins over a missing
            // service.
            if (remote == null) {
                Logger2.instance.error("AttachmentDownloader", ">> Canceling download because no service for attachment #"
                        + task.attachmentId)
                cancelDownload(task)
                return false
            }
            startDownload(remote, task)
        } catch (e: RemoteException) {
            // A RemoteException cancels the task, yet the method still falls through and returns
            // true.
            Logger2.instance.error("AttachmentDownloader", ">> Canceling download because of downloading failed for attachment #"
                    + task.attachmentId)
            cancelDownload(task)
        }
        return true
    }

    companion object
}
