/*
 * Responds to an attachment change by running a new AttachmentCancelChecker for that attachment id
 * against the shared DownloadDataPool instance.
 */
package com.email.sdk.provider

import com.email.sdk.mail.attachment.AttachmentCancelChecker
import com.email.sdk.mail.attachment.DownloadDataPool

class AttachmentServiceImpl : EmailProvider.AttachmentService {
	override fun attachmentChanged(attachmentId: Long) {
		AttachmentCancelChecker().check(attachmentId, DownloadDataPool.instance)
	}
}
