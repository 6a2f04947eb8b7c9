package com.email.sdk.service

import com.email.sdk.customUtil.sdk.Bundle2 as Bundle
import com.email.sdk.provider.HostAuth

/**
 * Interface definition of the internal service used to issue commands to the sync services.
 */
interface IEmailService {

    /**
     * The callback may be null. Members marked suspend must be called from a coroutine. Through
     * EmailServiceProxy, validate always yields a Bundle carrying validate_result_code, and
     * getStatus maps a null result to 0.
     */
    suspend fun loadAttachment(callback: IEmailServiceCallback?, attachmentId: Long, background: Boolean)

    /**
     * Start a remote search.  This is considered a "long operation" and will be performed on the
     * **CALLER'S THREAD**.
     */
    fun getStatus(accountId: Long, request: SearchRequest?, requestId: Long): Int

    /**
     * Request a remote update of the account.
     *
     * @param accountId the account for sync
     * @param extras extra sync information
     */
    fun sync(accountId: Long, extras: Bundle?): Bundle?

    fun sendMail(accountId: Long)

    /**
     * Delete the account's data from other providers.
     *
     * @param account account name
     */
    fun deleteAccountPIMData(account: String?)

    /**
     * Sync a particular folder without starting any unnecessary batch things.
     *
     * @param accountId   account's id
     * @param mailboxId   folder id
     * @param extraValues extra type and additional information
     */
    fun manualSync(accountId: Long, mailboxId: Long, extraValues: Bundle)

    /**
     * Validate account inservice.
     * (proxy call)
     *
     * @param hostAuth the account to try and connect to.
     */
    suspend fun validate(hostAuth: HostAuth?): Any?

    /**
     * Push modified flags for a mailbox to the server
     *
     * @param accountId - account for sync
     */
    fun pushModify(accountId: Long)

    /**
     * Acquire/Sync Folder list.
     *
     * @param accountId the account for sync
     */
    suspend fun updateFolderList(accountId: Long)

    /**
     * Send a meeting response for a message to the service
     *
     * @param messageId the message to update
     * @param response the code representing the new response
     */
    fun sendMeetingResponse(messageId: Long, response: Int)
}
