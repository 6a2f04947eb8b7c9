/*
 * Runs a server search for the account and writes the returned total into the search mailbox's
 * totalCount column through the provider, then logs it.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.utils.Logger2

internal suspend fun runSearchQuery(accountId: Long, searchMailboxId: Long, provider: EmailProvider) {
	val mailService = MailServiceProxy.getServiceForAccount(accountId)
	// Nothing is searched or updated when the account has no mail service. The search parameters
	// come from the shared EmailProvider.currentSearchParams.
	mailService?.let { mailServiceProxy ->
		val total = mailServiceProxy.searchMessages(accountId, EmailProvider.currentSearchParams, searchMailboxId)
		val values = ContentValues2(1)
		values.putInt("totalCount", total)
		provider.update(Uri2.withAppendedId(Mailbox.CONTENT_URI, searchMailboxId), values, null, null)
		Logger2.info(EmailProvider.TAG, "EmailProvider#runSearchQuery. TotalCount to UI: $total")
	}
}
