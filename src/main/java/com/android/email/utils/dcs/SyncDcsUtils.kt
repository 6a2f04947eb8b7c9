/*
 * Sends sync-related analytics events through DcsUtils.trackEvent as flat maps from column name to
 * string. Most report methods wrap account, mailbox and result details in a data object and pass
 * it to reportEvent. reportEvent checks which interfaces that object implements and calls the
 * matching put methods to fill the map. Failure and success results first go through
 * reportSyncResult, which rebuilds them as SyncFailedData or SyncSuccessData with a sync mode name
 * and a domain key. Notify failures skip the data objects and build their map directly from the
 * account and a message. The only state kept between calls is the per-account last sync time in
 * AccountPreferences, which reportSyncIntervalForProtocol reads and then overwrites.
 */
package com.android.email.utils.dcs

import android.content.ContentValues
import android.content.Context
import android.text.format.DateUtils

import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.android.email.login.utils.SignUtils
import com.android.email.preferences.AccountPreferences
import com.android.email.providers.Folder
import com.android.email.utils.AccountUtils
import com.android.email.utils.ResourcesUtils
import com.android.emailcommon.mail.MessagingException
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.Mailbox

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.android.email.utils.getAccountName
import com.android.email.utils.getAccountType

object SyncDcsUtils {
    /**
     * These are the keys shared by every put method; if two puts on one map write the same key,
     * the later value wins.
     */
    private const val COLUMN_DATA_TYPE = "data_type"
    private const val COLUMN_DOMAIN = "domain"
    private const val COLUMN_ERROR_MESSAGE = "err_message"
    private const val COLUMN_ERROR_TYPE = "err_type"
    private const val COLUMN_INTERVAL = "interval"
    private const val COLUMN_MAILBOX_ID = "mailbox_id"
    private const val COLUMN_MAILBOX_TYPE = "mailbox_type"
    private const val COLUMN_MD5 = "md5"
    private const val COLUMN_MESSAGE = "message"
    private const val COLUMN_PROTOCOL = "protocol"
    private const val COLUMN_RESULT = "result"
    private const val COLUMN_SYNC_TYPE = "sync_type"
    private const val COLUMN_THREAD_ID = "thread_id"
    private const val COLUMN_TIME = "time"
    private const val COLUMN_TIME_INTERVAL = "current_interval"
    /**
     * Only getDataTypeName reads these two codes.
     */
    private const val TYPE_CALENDAR = 65
    private const val TYPE_CONTACT = 66
    /**
     * getSyncModeName returns this when the manual flag is null.
     */
    private const val UNKNOWN = "unknown"

    @JvmStatic
    fun putActionData(data: IActionData, map: MutableMap<String, String?>) {
        // A new formatter is created on each call, and its pattern records local time to the
        // second.
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        map[COLUMN_DOMAIN] = data.domain
        map[COLUMN_PROTOCOL] = data.protocol
        map[COLUMN_SYNC_TYPE] = data.syncType
        map[COLUMN_TIME] = dateFormat.format(Date())
        // The reporting thread's numeric id is stored as text, so events can be grouped by thread.
        map[COLUMN_THREAD_ID] = Thread.currentThread().id.toString()
    }

    @JvmStatic
    fun putErrorData(data: IError, map: MutableMap<String, String?>) {
        map[COLUMN_ERROR_TYPE] = data.errorType
        map[COLUMN_ERROR_MESSAGE] = data.errorMessage
        // The hash is taken only when a message exists, so a null message leaves the md5 key
        // present with a null value.
        map[COLUMN_MD5] = data.errorMessage?.let { SignUtils.md5Hex(it) }
    }

    @JvmStatic
    fun putIntervalData(data: IInterval, map: MutableMap<String, String?>) {
        map[COLUMN_INTERVAL] = data.syncInterval.toString()
        map[COLUMN_TIME_INTERVAL] = data.currentInterval.toString()
    }

    @JvmStatic
    fun putAccountData(context: Context, accountId: Long, map: MutableMap<String, String?>) {
        // The domain comes from the stored email address and the protocol from getAccountProtocol.
        Account.restoreAccountWithId(context, accountId)?.let {
            val parseDomain = AccountUtils.parseDomain(it.getEmailAddress())
            val accountProtocol = getAccountProtocol(it)
            map[COLUMN_DOMAIN] = parseDomain
            map[COLUMN_PROTOCOL] = accountProtocol
        } ?: run {
            map[COLUMN_DOMAIN] = ""
            map[COLUMN_PROTOCOL] = ""
        }
    }

    @JvmStatic
    fun putMessageData(message: String, map: MutableMap<String, String?>) {
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        map[COLUMN_MESSAGE] = message
        map[COLUMN_TIME] = dateFormat.format(Date())
        map[COLUMN_THREAD_ID] = Thread.currentThread().id.toString()
    }

    @JvmStatic
    fun putSuccessData(data: ISuccess, map: MutableMap<String, String?>) {
        map[COLUMN_RESULT] = data.result.toString()
        map[COLUMN_MESSAGE] = data.message
    }

    @JvmStatic
    fun putSyncData(data: ISyncData, map: MutableMap<String, String?>) {
        map[COLUMN_DATA_TYPE] = data.dataType
    }

    @JvmStatic
    fun putMailboxData(data: ISyncResultData, map: MutableMap<String, String?>) {
        // A missing mailbox writes -1 for both the id and the type.
        map[COLUMN_MAILBOX_ID] = (data.mailbox?.id ?: -1).toString()
        map[COLUMN_MAILBOX_TYPE] = (data.mailbox?.mType ?: -1).toString()
    }

    /**
     * Unlike reportEvent, this path does not check DcsUtils.isEnabled before building the map.
     */
    @JvmStatic
    fun reportNotifyFail(context: Context, accountId: Long, message: String) {
        val map = mutableMapOf<String, String?>()
        putAccountData(context, accountId, map)
        putMessageData(message, map)
        DcsUtils.trackEvent("Receive", "notify_fail", map)
    }

    @JvmStatic
    fun reportMailboxValuesFail(context: Context, values: ContentValues, message: String) {
        // The values must carry mailboxKey and accountKey entries, which are read back as longs.
        val mailboxId = values.getAsLong("mailboxKey")
        val mailbox = Mailbox.restoreMailboxWithId(context, mailboxId)
        val accountKey = values.getAsLong("accountKey")
        reportMailboxFail(context, mailbox, accountKey, message)
    }

    @JvmStatic
    fun reportFolderFail(context: Context, folder: Folder?, accountId: Long, message: String) {
        // A null folder is treated like the inbox, so failures from an unknown folder are still
        // reported.
        if (folder == null || folder.isInbox()) {
            reportNotifyFail(context, accountId, message)
        }
    }

    @JvmStatic
    fun reportMailboxFail(context: Context, mailbox: Mailbox?, accountId: Long, message: String) {
        // Here a null mailbox is not reported, and neither is any mailbox other than the inbox.
        if (mailbox != null && mailbox.mType == Mailbox.TYPE_INBOX) {
            reportNotifyFail(context, accountId, message)
        }
    }

    @JvmStatic
    fun reportForceSync(account: android.accounts.Account) {
        val accountType = account.getAccountType()
        val accountName = account.getAccountName()
        val parseDomain = AccountUtils.parseDomain(accountName)
        // Each call reports the sync type "force" for the given account type and domain.
        val action = SyncActionData("force", accountType, parseDomain)
        reportEvent("Receive", "sync_action", action)
    }

    @JvmStatic
    fun reportException(
        isManual: Boolean?,
        account: Account,
        exception: MessagingException,
        message: String,
    ) {
        // The exception's class name becomes the error type, and no mailbox is attached.
        val errorType = exception.javaClass.name
        reportFailed(isManual, account, null, errorType, message)
    }

    @JvmStatic
    fun reportFailed(
        isManual: Boolean?,
        account: Account,
        mailbox: Mailbox?,
        errorType: String,
        message: String,
    ) {
        // The data type is fixed to "email", and the protocol comes from the account's receive
        // settings.
        val failedData = FailedData(
            isManual = isManual,
            dataType = "email",
            account = account,
            errorType = errorType,
            errorMessage = message,
            mailbox = mailbox,
            protocol = getAccountProtocol(account)
        )
        reportSyncResult(failedData)
    }

    @JvmStatic
    @JvmOverloads
    fun reportSyncInterval(
        context: Context,
        dataType: String,
        isManual: Boolean,
        account: Account,
    ) {
        // This forwards to reportSyncIntervalForProtocol, which uses the EAS protocol string by
        // default.
        reportSyncIntervalForProtocol(context, dataType, isManual, account)
    }

    @JvmStatic
    @JvmOverloads
    fun reportSyncIntervalForProtocol(
        context: Context,
        dataType: String,
        isManual: Boolean,
        account: Account,
        protocol: String = ResourcesUtils.getString(R.string.protocol_eas),
    ) {
        // Last sync times are stored per email address and per data type.
        val prefs = AccountPreferences.get(context, account.getEmailAddress())
        val startTime = prefs.getLastSyncTime(dataType)
        val endTime = System.currentTimeMillis()
        // Minutes since the last recorded sync of this data type
        val interval =
            if (startTime == -1L) 0L else ((endTime - startTime) / DateUtils.MINUTE_IN_MILLIS)
        // The new time is saved before reporting, even when reporting is disabled, so the next
        // call measures from this sync.
        prefs.setLastSyncTime(dataType, endTime)
        val domain = AccountUtils.getDomainKey(account.getEmailAddress())
        val syncType = if (isManual) "force" else "auto"
        val intervalData = SyncIntervalData(
            syncType = syncType,
            dataType = dataType,
            syncInterval = account.syncInterval,
            currentInterval = interval,
            protocol = protocol,
            domain = domain
        )
        reportEvent("Receive", "sync_interval_info", intervalData)
    }

    @JvmStatic
    fun reportSyncResult(data: IData) {
        val syncType = getSyncModeName(data.isManual)
        // An object with no account reports an empty domain.
        val domain = data.account?.let { AccountUtils.getDomainKey(it.getEmailAddress()) } ?: ""
        // The two checks are independent, so an object that implements both IError and ISuccess
        // sends both events.
        if (data is IError) {
            val failData = SyncFailedData(
                syncType = syncType,
                dataType = data.dataType,
                errorType = data.errorType,
                errorMessage = data.errorMessage,
                protocol = data.protocol,
                domain = domain,
                mailbox = data.mailbox
            )
            reportEvent("Receive", "sync_res_fail", failData)
        }
        if (data is ISuccess) {
            val successData = SyncSuccessData(
                syncType = syncType,
                dataType = data.dataType,
                result = data.result,
                message = data.message,
                protocol = data.protocol,
                domain = domain,
                mailbox = data.mailbox
            )
            reportEvent("Receive", "sync_res_success", successData)
        }
    }

    @JvmStatic
    fun reportSuccess(
        isManual: Boolean,
        account: Account,
        resultCode: Int,
        mailbox: Mailbox,
        message: String,
    ) {
        // A result code and a message are required here, and the mailbox must not be null.
        val successData = SuccessData(
            isManual = isManual,
            dataType = "email",
            account = account,
            result = resultCode,
            message = message,
            mailbox = mailbox,
            protocol = getAccountProtocol(account)
        )
        reportSyncResult(successData)
    }

    @JvmStatic
    @VisibleForTesting
    fun getDataTypeName(type: Int): String {
        // Any code other than the two constants is named "email".
        return when (type) {
            TYPE_CALENDAR -> "calendar"
            TYPE_CONTACT -> "contact"
            else -> "email"
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun getSyncErrorMessage(result: Int): String {
        // Each listed code maps to a fixed text, and any code not listed gets the generic failure
        // text.
        return when (result) {
            0 -> "Sync successful"
            3 -> "Sync has no data"
            -101 -> "SSLException validate error"
            -6 -> "Provisioning error"
            -5 -> "Forbidden response"
            -4 -> "Network problem"
            -14 -> "Too many devices"
            -10 -> "Failed to initialize sync"
            -105 -> "attachment load has been cancelled."
            else -> "Sync failed by other failure"
        }
    }

    /**
     * A null account, or missing receive settings or protocol, falls back to the legacy IMAP type
     * string.
     */
    @JvmStatic
    fun getAccountProtocol(account: Account?): String =
        account?.getOrCreateHostAuthRecv(ResourcesUtils.getApplicationContext())?.protocol ?: ResourcesUtils.getString(R.string.account_manager_type_legacy_imap)

    /**
     * true maps to "force", false to "auto", and null to "unknown".
     */
    @JvmStatic
    fun getSyncModeName(isManual: Boolean?): String = when (isManual) {
        true -> "force"
        false -> "auto"
        else -> UNKNOWN
    }

    @JvmStatic
    fun reportEvent(logTag: String, eventId: String, data: IActionData) {
        // When reporting is disabled, the method returns before any map is built.
        if (!DcsUtils.isEnabled) {
            return
        }
        // Action fields always come first. Each extra group is added only when the data implements
        // the matching interface.
        val map = mutableMapOf<String, String?>()
        putActionData(data, map)
        if (data is ISyncData) {
            putSyncData(data, map)
        }
        if (data is ISyncResultData) {
            putMailboxData(data, map)
        }
        if (data is IInterval) {
            putIntervalData(data, map)
        }
        if (data is IError) {
            putErrorData(data, map)
        }
        if (data is ISuccess) {
            putSuccessData(data, map)
        }
        DcsUtils.trackEvent(logTag, eventId, map)
    }
}
