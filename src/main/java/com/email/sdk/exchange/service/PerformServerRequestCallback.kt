/*
 * Acts as a progress callback for an attachment download and is called with a byte count. Each
 * call throws AttachmentCancelException if the attachment id was cancelled. Otherwise it reports
 * the count with the loader's account key and the attachment's message key.
 */
package com.email.sdk.exchange.service

import com.email.sdk.mail.attachment.AttachmentCancelChecker
import com.email.sdk.mail.attachment.AttachmentCancelException
import com.email.sdk.provider.EmailContent

/**
 * 附件加载回调：检查取消状态并上报加载进度
 */
internal class PerformServerRequestCallback(
    private val attachment: EmailContent.Attachment2,
    private val loader: EasLargeAttachmentLoader
) : (Long) -> Unit {

    override fun invoke(bytesWritten: Long) {
        val attachmentId = attachment.id
        val cancelChecker = AttachmentCancelChecker

        // 检查取消状态
        if (cancelChecker.isCancelled(attachmentId)) {
            throw AttachmentCancelException(1)
        }

        // 上报附件加载进度
        EasAttachmentLoader.reportStatus(
            loader.getAccountKey(),
            attachment.messageKey,
            attachmentId,
            1,
            bytesWritten.toInt()
        )
    }
}
