/*
 * For each message id, deletes attachment files under msg's account key and then its large bodies.
 * The same msg.accountKey is used for every id.
 */
package com.email.sdk.provider

import com.email.sdk.utility.AttachmentUtilities

internal suspend fun uiDeleteMessage(messageIds: Array<String>, msg: EmailContent.EmailMessage, provider: EmailProvider) {
	for (messageId in messageIds) {
		// delete attachment files
		AttachmentUtilities.deleteMessageAttachments(msg.accountKey, messageId.toLong())
		// delete related data
		provider.deleteLargeBodies(false, messageId)
	}
}
