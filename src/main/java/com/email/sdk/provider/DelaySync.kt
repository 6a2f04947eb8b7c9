package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.sync.SyncDispatcher
import kotlinx.coroutines.delay

/**
 * Waits delayed milliseconds, then requests a sync of the key's mailbox and removes the key from
 * the provider's seenKeys.
 */
internal suspend fun delaySync(delayed: Long, key: EmailProvider.AuthorityKey, provider: EmailProvider) {
	delay(delayed)
	val bundle: Bundle2 = Mailbox.createSyncBundle(key.mailboxId)
	SyncDispatcher.requestSync(key.accountId, bundle)
	provider.seenKeys.remove(key)
}
