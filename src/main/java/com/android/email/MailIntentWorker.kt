/*
 * Runs mail and notification jobs that arrive as Intents in WorkManager work. enqueueWork turns an
 * Intent into input data through the shared jobIntentHelper and schedules a one-time
 * MailIntentWorker. handleIntent then picks a handler by the Intent's action. Each handler reads
 * its extras, checks for missing values and calls NotificationUtils or the notification
 * controller.
 */
package com.android.email

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters

import com.android.email.providers.Account
import com.android.email.providers.Folder
import com.android.email.utils.FolderUri
import com.android.email.utils.LogUtils
import com.android.email.utils.NotificationUtils
import com.android.email.utils.describeNullness
import com.android.email.utils.getParcelableSafe
import com.android.email.utils.readBooleanExtra
import com.android.email.utils.readBundleExtra
import com.android.email.utils.readIntExtra
import com.android.email.utils.readParcelableExtra
import com.android.email.utils.dcs.SyncDcsUtils
import com.android.email.worker.JobIntentHelper
import com.android.email.worker.JobIntentWorkManager
import com.android.email.worker.JobIntentWorker

class MailIntentWorker(
    context: Context,
    workerParams: WorkerParameters
) : JobIntentWorker(context, workerParams) {

    /**
     * The companion's single helper is used both when packing Intents in enqueueWork and when the
     * base worker reads them back here.
     */
    override fun getIntentHelper(): JobIntentHelper = jobIntentHelper

    override fun handleIntent(intent: Intent): Boolean {

        // Unknown actions fall into the empty else branch, so every Intent counts as handled.
        when (intent.action) {
            "com.android.mail.action.RESEND_NOTIFICATIONS" -> resendNotifications(intent)
            "com.android.mail.action.RESEND_NOTIFICATIONS_WEAR" -> resendWearNotifications(intent)
            "com.android.mail.action.SEND_SET_NEW_EMAIL_INDICATOR" -> setNewMailIndicator(intent)
            "com.android.mail.action.CLEAR_NEW_MAIL_NOTIFICATIONS" -> clearNewMailNotifications(intent)
            "com.android.mail.action.update_notification" -> updateNotification(intent)
            "android.intent.action.LOCALE_CHANGED" -> {
                onLocaleChanged()
            }else -> {}
        }
        // Every path returns true, including handlers that only logged missing extras.
        return true
    }
    private fun resendWearNotifications(intent: Intent) {
        // All three extras are needed. The conversation's notification is resent first, then the
        // notifications of its account and folder.
        val account = readParcelableExtra(intent, "account") as Account?
        val folder = readParcelableExtra(intent, "folder") as Folder?
        val conversationUri = readParcelableExtra(intent, "conversationUri") as Uri?
        if (account == null || folder == null || conversationUri == null) {
            LogUtils.error(
                "MailIntentWorker",
                "handleResendNotificationsWear ERROR: acc=%s, folder=%s, conversationUri=%s",
                account, folder, conversationUri)
        } else {
            NotificationUtils.resendConversationNotification(applicationContext, conversationUri)
            NotificationUtils.resendNotifications(applicationContext, false, account.uri, folder.folderUri)
        }
    }

    private fun setNewMailIndicator( intent: Intent) {
        val account = readParcelableExtra(intent, "account") as Account?
        val folder = readParcelableExtra(intent, "folder") as Folder?
        if (account == null || folder == null) {
            val errorLog = String.format("handleSetNewMailIndicator ERROR, acc=%s, folder=%s", account, folder)
            LogUtils.error("MailIntentWorker", errorLog)
            // When the account is missing, the failure is reported with account id -1.
            SyncDcsUtils.reportFolderFail(applicationContext, folder,
                if (account != null) account.id.toLong() else -1L, errorLog)
            return
        }
        // Missing counts default to 0 and the attention flag to false.
        val unreadCount = readIntExtra(intent, "unread-count", 0)
        val unseenCount = readIntExtra(intent, "unseen-count", 0)
        val getAttention = readBooleanExtra(intent, "get-attention", false)
        NotificationUtils.setNewEmailIndicator(applicationContext, unreadCount, unseenCount, account, folder, getAttention)
    }

    private fun updateNotification(intent: Intent) {
        val controller = NotificationControllerCreatorHolder.getNotificationController(applicationContext)
        controller?.updateNotification(applicationContext,intent)
    }

    private fun clearNewMailNotifications(intent: Intent) {
        val params = readBundleExtra(intent, "paramsBundle")
        LogUtils.debug("MailIntentWorker", "handleClearNotifications: params=${params.describeNullness()}")
        // Only a missing bundle stops the call here; a missing account or folder inside it is
        // passed on as null.
        if(params == null) return
        var account = params.getParcelableSafe("account") as Account?
        var folder = params.getParcelableSafe("folder") as Folder?
        NotificationUtils.clearNotifications(applicationContext, account, folder, true)
    }

    private fun onLocaleChanged() {
        NotificationUtils.onLocaleChanged(applicationContext)
    }

    private fun resendNotifications(intent: Intent) {
        val accountUri = readParcelableExtra(intent, "accountUri") as Uri?
        val folderUri = readParcelableExtra(intent, "folderUri") as Uri?
        val folder: FolderUri? = if (folderUri != null) FolderUri(folderUri) else null
        NotificationUtils.resendNotifications(applicationContext, false, accountUri, folder)
    }
    companion object {
        private val jobIntentHelper: JobIntentHelper = JobIntentHelper("MailIntentWorker", 100)

        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            val data = jobIntentHelper.obtainWorkInputData(work)
            val request = OneTimeWorkRequestBuilder<MailIntentWorker>()
                .setInputData(data)
                .build()
            JobIntentWorkManager.enqueue(context, request)
        }
    }
}
