package com.email.sdk.service

/**
 * Callback for mail events reported by the email service.
 */
interface IEmailServiceCallback {
    /**
     * @param accountId
     * @param mailboxId
     * @param eventCode
     * @param progress  A generic "progress" integer.  For example, during folder list
     * handling, this will contain the number of folders completed.
     * @param message   human-readable message string
     */
    fun onMailEvent(
        accountId: Long, mailboxId: Long, eventCode: Int,
        progress: Long, message: String?
    )
}
