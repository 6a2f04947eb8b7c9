package com.email.sdk.mail.attachment

/**
 * One attachment download the download service works on: the attachment, its message and account,
 * whether it was asked for by the automatic download, and its state while it runs (status, the
 * kind of cancel asked for, when it started, whether it is downloading now).
 */
class AttachmentTask(
    val attachmentId: Long,
    val messageId: Long,
    val accountId: Long,
    val isAutoDownload: Boolean
) {
    var status: Int = 0
    var cancelType: Int = 0
    var startTime: Long = 0
    var downloading: Boolean = false

    /** The bytes downloaded so far, and when the download last told of its state. */
    private var progress: Long = 0
    private var updateTime: Long = 0

    fun currentProgress(): Long = progress

    fun updateStatus(status: Int) {
        this.status = status
    }

    fun updateProgress(progress: Long) {
        this.progress = progress
    }

    fun updateTime(time: Long) {
        updateTime = time
    }
}
