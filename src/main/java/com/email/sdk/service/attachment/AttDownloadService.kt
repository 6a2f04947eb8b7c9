/*
 * Runs attachment downloads for one queue, chosen by type, and joins a downloader, a status
 * manager and the shared DownloadDataPool. onStartJob acts only when the pool holds no first
 * status for the type. It then runs the cancel check (type 20482 only), takes the next task from
 * the status manager and hands it to the downloader. With no task left, it clears the matching
 * JobSchedulerUtils service slot. Progress reports come in through the inner ServiceCallback to
 * updateAttachmentStatus, which throttles them per attachment, updates the pool's active task and
 * the stored attachment, and pushes progress or final results to AttachmentProgressNotifier. The
 * outcome callbacks branch on type: 20482 reports statistics, and 20481 saves to external storage
 * or records the failure.
 */
package com.email.sdk.service.attachment

import analytics.StatisticsReporter
import com.email.sdk.core.MailActionHandler
import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.coroutines.CoroutineScopes
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.mail.attachment.AttachmentCancelChecker
import com.email.sdk.mail.attachment.AttachmentStatusManager
import com.email.sdk.mail.attachment.AttachmentTask
import com.email.sdk.mail.attachment.DownloadDataPool
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.mail.statistics.EventId
import com.email.sdk.mail.statistics.event.MailStatusEvent
import com.email.sdk.provider.EmailContent.Attachment2
import com.email.sdk.service.IEmailServiceCallback
import com.email.sdk.utils.JobSchedulerUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.getCurrentTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AttDownloadService(val type: Int) : AttachmentDownloadCallback {

    /**
     * Holds the time in ms of the last handled progress report for each attachment id. An entry is
     * removed once a status other than 1 or 2 arrives.
     */
    private val lastUpdateTimes = HashMap<Long, Long>()

    /**
     * The downloader gets this instance as its outcome callback and ServiceCallback as its status
     * reporter, so its reports come back into updateAttachmentStatus.
     */
    private var downloader: AttachmentDownloader? = AttachmentDownloader(ServiceCallback(), this, DownloadDataPool.instance)
    private var statusManager: AttachmentStatusManager? = AttachmentStatusManager()
    private var downloadStore: AttachmentCancelChecker? = AttachmentCancelChecker()

    private fun prepareDownload() {
        downloadStore!!.check(DownloadDataPool.instance)
    }

    override fun onSuccess(att: Attachment2?) {
        Logger2.log("AttDownloadService", "onSuccess: ${att?.fileName ?: -1}  下载成功！")
        if (type == 20482) {
            StatisticsReporter.track(MailStatusEvent(EventId.empty, "success", "attachment"))
        } else if (type == 20481) {
            CoroutineContexts.scope().launch(Dispatchers.IO) {
                AttachmentUtils.saveAttachmentToExternal(att)
            }
        }
    }

    override fun onFail(att: Attachment2?, errorCode: Int) {
        if (type == 20482) {
            StatisticsReporter.track(MailStatusEvent(EventId.empty, "fail", "attachment", errorCode.toString()))
            // Only error code 32 with a non-null attachment forwards action 256 to
            // MailActionHandler, with the attachment id and its file name in the bundle.
            if (errorCode == 32 && att != null) {
                val attachmentId = att.id
                val attachmentName = att.fileName
                val b = Bundle2()
                b.putString("attachment_name", attachmentName)
                MailActionHandler.handleAction(false, 256, attachmentId, b)
            }
        } else if (type == 20481) {
            statusManager!!.onDownloadFailed(att!!, errorCode)
        }
    }

    override fun onCancel(att: Attachment2?) {
        Logger2.log("AttDownloadService", "onCanceled: ${att?.fileName ?: -1}")
        if (type == 20482) {
            StatisticsReporter.track(MailStatusEvent(EventId.empty, "cancel", "attachment"))
        }
    }

    override fun scheduleJob() {
        JobSchedulerUtils.scheduleAttachmentDownloadService(type)
    }

    override fun stopAllDownload() {
        Logger2.log("AttDownloadService", "stopAllDownload")
    }

    private inner class ServiceCallback : IEmailServiceCallback {
        override fun onMailEvent(mailId: Long, attachmentId: Long, status: Int, progress: Long, errorMessage: String?) {
            updateAttachmentStatus(mailId, attachmentId, status, progress, errorMessage)
        }
    }

    /**
     * Recreates the status manager if it is null, then asks it for the next task of this type. A
     * null result means nothing is queued.
     */
    fun getDownloadTask(): AttachmentTask? {
        // 检查附件状态记录器是否存在，不存在则初始化
        if (statusManager == null) {
            statusManager = AttachmentStatusManager()
        }
        // 从状态管理器中获取指定类型的下载任务
        return statusManager!!.nextTask(type)
    }

    suspend fun startDownload() {
        val task = getDownloadTask()
        if (task != null) {
            downloader!!.tryStartDownload(task)
        } else {
            // 无任务时清理服务状态
            if (type == 20481) {
                JobSchedulerUtils.primaryDownloadService = null
            }
            if (type == 20482) {
                JobSchedulerUtils.secondaryDownloadService = null
            }
            stopAllDownload()
        }
    }

    fun updateAttachmentStatus(mailId: Long, attachmentId: Long, newStatus: Int, progress: Long, message: String?) {
        val currentTime = getCurrentTimeMillis()
        // This local holds the previous time and shadows the field, so writes to the map below go
        // through this or this@AttDownloadService.
        val lastUpdateTimes = lastUpdateTimes[attachmentId]
        // The first report for an attachment only records its time. The task and the database are
        // not touched until a later report.
        if (lastUpdateTimes == null) {
            this.lastUpdateTimes[attachmentId] = currentTime
        } else {
            with(currentTime - lastUpdateTimes) {
                // Example: times are recorded as 5000, then a report at 5600 is skipped (600 ms),
                // and one at 6200 is handled (1200 ms) and becomes the new time.
                if (this > 1_000) {
                    val activeTask = DownloadDataPool.instance.findActive(attachmentId)
                    val attachment = Attachment2.restoreWithId(attachmentId)
                    if (activeTask != null) {
                        val statusDescription = when (newStatus) {
                            0 -> "Success"
                            1 -> "In progress"
                            else -> newStatus.toString()
                        }
                        if (newStatus != 1) {
                            Logger2.log("AttDownloadService", ">> Attachment status $attachmentId: $statusDescription")
                        } else if (progress >= activeTask.currentProgress() + 10) {
                            Logger2.log("AttDownloadService", ">> Attachment progress $attachmentId: $progress")
                        }
                        activeTask.updateStatus(newStatus)
                        activeTask.updateProgress(progress)
                        activeTask.updateTime(getCurrentTimeMillis())
                        // Only in-progress reports write uiDownloadedSize and uiState 2 to the
                        // stored attachment.
                        if (attachment != null && newStatus == 1) {
                            val contentValues = ContentValues2()
                            contentValues.putLong("uiDownloadedSize", progress)
                            contentValues.putInt("uiState", 2)
                            attachment.update(contentValues)
                        }
                    }
                    // Resets the throttle time even when no active task was found.
                    this@AttDownloadService.lastUpdateTimes[attachmentId] = currentTime
                    if (newStatus == 1) {
                        CoroutineScopes.scope().launch {
                            val totalSize = attachment?.size ?: -1L
                            // Clamps progress to the attachment size: progress 1200 with size 1000
                            // is sent as 1000. A missing attachment gives size -1, so -1 is sent.
                            AttachmentProgressNotifier.getInstance().notifyProgress(attachmentId, if (progress > totalSize) totalSize else progress, totalSize)
                        }
                    }
                }
            }
        }
        // Any status other than 1 or 2 is final and skips the throttle. It drops the time entry,
        // ends the download, and sends success for 0 or failure with the status otherwise.
        if (newStatus != 1 && newStatus != 2) {
            this.lastUpdateTimes.remove(attachmentId)
            downloader!!.endDownload(attachmentId, newStatus, message ?: "")
            CoroutineScopes.scope().launch {
                if (newStatus == 0) {
                    AttachmentProgressNotifier.getInstance().notifySuccess(attachmentId)
                } else {
                    AttachmentProgressNotifier.getInstance().notifyFailure(attachmentId, newStatus)
                }
            }
        }
    }

    suspend fun onStartJob(): Boolean {
        val hasBeenPrepared = DownloadDataPool.instance.hasFirstStatus(type)
        if (!hasBeenPrepared) {
            if (type == 20482) {
                prepareDownload()
                startDownload()
            } else if (type == 20481) {
                startDownload()
            }
        }
        // Returns true whether or not a download was started.
        return true
    }

    companion object
}
