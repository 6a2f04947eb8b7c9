package com.email.sdk.service.syncpool

/**
 * Names a running operation by its account and mailbox: two equal keys are the same operation.
 */
data class OperationKey(val accountId: Long, val mailboxId: Long)
