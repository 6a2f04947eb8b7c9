package com.email.sdk.service.attachment

import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailContent.Attachment2
import com.email.sdk.utils.Logger2

/**
 * Tells the screens that show an attachment how its download goes: its progress, its end or its failure
 * reach the live data that watch the attachment's uri (the attachment's row holds the state they read).
 */
class AttachmentProgressNotifier private constructor() {

    fun notifyProgress(attachmentId: Long, progress: Long, totalSize: Long) {
        Logger2.debug(TAG, "attachment $attachmentId: $progress of $totalSize")
        notifyAttachment(attachmentId)
    }

    fun notifySuccess(attachmentId: Long) {
        notifyAttachment(attachmentId)
    }

    fun notifyFailure(attachmentId: Long, status: Int) {
        Logger2.debug(TAG, "attachment $attachmentId failed: $status")
        notifyAttachment(attachmentId)
    }

    private fun notifyAttachment(attachmentId: Long) {
        WpsQueryHandler.notifyChange(Uri2.withAppendedId(Attachment2.CONTENT_URI, attachmentId))
    }

    companion object {
        private const val TAG = "AttachmentProgressNotifier"

        private val instance = AttachmentProgressNotifier()

        @JvmStatic
        fun getInstance(): AttachmentProgressNotifier = instance
    }
}
