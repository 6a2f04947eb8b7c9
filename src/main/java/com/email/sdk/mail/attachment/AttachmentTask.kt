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
}
