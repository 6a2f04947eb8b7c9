package com.email.sdk.core

import android.content.Context
import com.android.email.mail.internet.OAuthAuthenticator
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.api.OAuthToken
import com.email.sdk.api.callback.OAuthAccessResultListener
import com.email.sdk.core.callback.WpsLiveData
import com.email.sdk.customUtil.io.AttachmentUri
import com.email.sdk.mail.providers.Message
import com.email.sdk.core.callback.WpsQueryHelper
import com.email.sdk.mail.attachment.FolderRecord
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Mailbox
import com.email.sdk.utils.LogPrintDelegate
import com.email.sdk.utils.Logger2
import kotlinx.coroutines.launch

/**
 * The SDK's front for the app: the app starts the SDK here with its context and hands in its log.
 */
object MailDataSource {
    /** The same object, as the app's Java code reads it. */
    @JvmField
    val instance: MailDataSource = this

    /** The app's log receives the SDK's log lines from now on; null gives them back to the platform log. */
    fun setLogger(logger: LogPrintDelegate?) {
        Logger2.delegate = logger
    }

    /** Starts the SDK in the app's context: the SDK's classes work in it from now on. */
    fun init(context: Context) {
        AppContextProvider.init(context)
        // The SDK's data provider registers where the content classes read through it, and prepares its database.
        EmailContent.setProvider(EmailProvider.getInstance())
        EmailProvider.getInstance().initialize()
        Logger2.info("MailDataSource", "SDK started")
    }

    /** The messages waiting in the account's outbox; none when it has no outbox. */
    fun getOutboxMessages(accountId: Long): List<EmailContent.EmailMessage> {
        val outbox = Mailbox.restoreMailboxOfType(accountId, Mailbox.TYPE_OUTBOX) ?: return emptyList()
        return EmailContent.restoreContents(
            EmailContent.EmailMessage.CONTENT_URI, EmailContent.EmailMessage.CONTENT_PROJECTION, "mailboxKey=?",
            arrayOf(outbox.id.toString()), null
        ) { EmailContent.EmailMessage() }
    }

    /** The message of the uri, live; [isLarge] reads a large message's body from its storage files. */
    fun loadMessage(uri: com.email.sdk.customUtil.sdk.Uri2, isLarge: Boolean): WpsLiveData =
        WpsQueryHelper.getConversationMessage(uri, isLarge)

    /** Asks for the attachment's download into the cache: the provider marks its row downloading (state 2). */
    fun download(attachmentId: Long) {
        requestDownload(attachmentId, 0)
    }

    /** Stops the attachment's download: the provider resets its row (state 0, nothing loaded). */
    fun cancelDownload(attachmentId: Long) {
        val values = com.email.sdk.customUtil.sdk.ContentValues2()
        values.putInt("state", 0)
        EmailProvider.getInstance().update(EmailProvider.getUri("uiattachment", attachmentId), values, null, null)
    }

    /** Saves the attachment to external storage: a loaded one (state 3) is moved there, another is downloaded there. */
    fun save(attachmentId: Long) {
        val attachment = EmailContent.Attachment2.restoreWithId(attachmentId) ?: return
        if (attachment.uiState == 3) {
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                com.email.sdk.mail.attachment.utils.AttachmentUtils.saveAttachmentToExternal(attachment)
            }
        } else {
            requestDownload(attachmentId, 1)
        }
    }

    /**
     * Exchanges an OAuth sign-in's authorization code of the provider [oauthName] for its tokens, off the main thread,
     * and hands them to [listener]: the program's `OAuthAuthenticator` does the exchange; a refused one answers an
     * empty token (not [OAuthToken.isValid]) for [email]. The token's address is the signed-in user's, else [email].
     */
    fun requestOAuthAccess(oauthName: String?, authCode: String, email: String?, loginType: Int,
                           listener: OAuthAccessResultListener) {
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            val token = try {
                val result = OAuthAuthenticator().authenticate(AppContextProvider.getContext(), oauthName, authCode)
                OAuthToken(result.accessToken, result.refreshToken, result.expiresIn,
                    result.email ?: result.emailAddress ?: email, System.currentTimeMillis())
            } catch (e: MessagingException) {
                Logger2.error("MailDataSource", "OAuth access of $oauthName (login type $loginType) refused: $e")
                OAuthToken().apply { setEmail(email) }
            }
            listener.onResult(token)
        }
    }

    /**
     * The account's attachments as the attachment manager lists them (at most [limit] rows): those of its folders
     * outside the trash and junk trees, filtered by name or sender with [searchKey]; the default sort shows the
     * last previewed first, then the newest.
     */
    fun queryAttachments(accountId: Long, searchKey: String?, isDefault: Boolean, limit: Int): WpsLiveData {
        val folders = WpsQueryHelper.getMailboxes().orEmpty().map { FolderRecord(it.mailbox.id, it.mailbox.parentKey, it.mailbox.type) }
        val folderIds = AttachmentUtils.buildInboxIdList(folders)
        return WpsQueryHelper.getAttachmentList(accountId, searchKey, isDefault, folderIds, limit)
    }

    /** The message of an .eml file, read whole (its attachments and inline pictures under the file's key); null when the file is gone. */
    fun loadEmlMessage(fileUri: AttachmentUri): Message? =
        WpsQueryHelper.loadMessageFromFile(fileUri)?.let { Message(it.message, it.id) }

    private fun requestDownload(attachmentId: Long, destination: Int) {
        val values = com.email.sdk.customUtil.sdk.ContentValues2()
        values.putInt("state", 2)
        values.putInt("destination", destination)
        EmailProvider.getInstance().update(EmailProvider.getUri("uiattachment", attachmentId), values, null, null)
    }
}
