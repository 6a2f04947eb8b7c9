package com.email.sdk.mail.attachment

import com.email.sdk.provider.EmailContent.Attachment2

/**
 * Cancels attachment downloads and tells a running download whether it was cancelled: a cancelled
 * attachment's id is marked deleted in the download pool, which the download's copy loop checks.
 */
class AttachmentCancelChecker {

    /** Downloads the message's inline picture of the content id again (after its local copy was deleted). */
    fun downloadInlineByContentId(contentId: String?, messageKey: String) {
        com.email.sdk.mail.attachment.utils.AttachmentUtils.loadAttachmentsForMessage(messageKey.toLong())
            .filter { it.contentId == contentId }
            .forEach { com.email.sdk.core.MailDataSource.download(it.id) }
    }

    /** Cancels the download of the attachment; false when the pool holds no task for it. */
    fun cancel(attachmentId: Long): Boolean {
        val pool = DownloadDataPool.instance
        if (!pool.containsId(attachmentId)) {
            return false
        }
        pool.markDeleted(attachmentId)
        pool.removeActiveId(attachmentId)
        pool.removeById(attachmentId)
        return true
    }

    /** The attachment's row changed: a download of an attachment whose row is gone is cancelled. */
    fun check(attachmentId: Long, pool: DownloadDataPool) {
        if (pool.containsId(attachmentId) && Attachment2.restoreWithId(attachmentId) == null) {
            pool.markDeleted(attachmentId)
            pool.removeActiveId(attachmentId)
            pool.removeById(attachmentId)
        }
    }

    /** The pool's tasks whose attachments' rows are gone are dropped. */
    fun check(pool: DownloadDataPool) {
        val iterator = pool.keyIterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            if (Attachment2.restoreWithId(task.attachmentId) == null) {
                pool.markDeleted(task.attachmentId)
                pool.removeActiveId(task.attachmentId)
                iterator.remove()
            }
        }
    }

    companion object {
        /** Whether the download of the attachment was cancelled (deleted, or stopped for a slow network). */
        fun isCancelled(attachmentId: Long): Boolean {
            val pool = DownloadDataPool.instance
            return pool.isDeleted(attachmentId) || pool.isCancelled(attachmentId)
        }
    }
}
