/*
 * Deletes a mail account off the UI thread while a modal progress dialog is shown, then reports
 * whether any account is left. deleteAccount shows the dialog, which stamps lastDeleteTime, and
 * starts an EmailAsyncTask. Its background step runs deleteAccountAndCheck: it removes provider
 * and sync data, deletes the account's shared-preference files, sleeps so the dialog stays up for
 * a minimum time, and queries the accounts URI. The dialog and its builder live in this object's
 * fields, so one delete dialog is tracked at a time; it is created when the field is null and
 * cleared on dismiss so the next show rebuilds it.
 */
package com.android.email.login.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.preferences.AccountPreferences
import com.android.email.provider.EmailProvider
import com.android.email.providers.MailAppProvider
import com.android.email.providers.UIProvider
import com.android.email.service.sync.MessageBodySyncManager
import com.android.email.ui.ConversationViewManager
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.helper.DialogHelper
import com.android.email.widget.EmailAlertDialogBuilder
import com.android.emailcommon.provider.Account
import com.android.emailcommon.utility.EmailAsyncTask
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.anim.EffectiveAnimationView
import java.io.File

/**
 * 删除账户工具类，协助进行账户数据与相关缓存清理
 */
object DeleteAccountHelper {
    private const val TAG = "DeleteAccountHelper"
    /**
     * Minimum time in milliseconds the progress dialog should stay on screen; waitForMinimumDelay
     * sleeps out any shortfall measured from lastDeleteTime.
     */
    private const val MINIMUM_DELETE_DURATION = 400L

    /**
     * Wall-clock time set by showDeleteDialog when the dialog is shown, and read on the background
     * thread by waitForMinimumDelay.
     */
    private var lastDeleteTime: Long = 0
    /**
     * Current progress dialog, or null when none is held; dismissDeleteDialog resets it so the
     * next showDeleteDialog creates a fresh one.
     */
    private var deleteDialog: AlertDialog? = null
    /**
     * Builder kept after create so showDeleteDialog can call updateViewAfterShown on it once the
     * dialog is visible.
     */
    private var deleteDialogBuilder: COUIAlertDialogBuilder? = null

    /**
     * 删除账户
     */
    @JvmStatic
    fun deleteAccount(
        activity: Activity, account: Account?,
        listener: DeleteAccountListener?
    ) {
        // A null account ends the call at once with onCancel, before any dialog is shown or
        // onStart is sent.
        if (account == null) {
            LogUtils.error(TAG, "what? account disappear,how to delete?")
            listener?.onCancel()
            return
        }
        // The dialog is shown and lastDeleteTime stamped before the task starts, so the
        // minimum-delay sleep is measured from the moment it appeared.
        showDeleteDialog(activity)
        listener?.onStart()

        // Both the cancel and success callbacks below dismiss the dialog before the listener hears
        // the outcome.
        object : EmailAsyncTask<Void?, Void?, Boolean?>(null) {
            override fun doInBackground(vararg params: Void?): Boolean? {
                LogUtils.debug(TAG, "Let us delete the account,id is " + account.mId)
                // The result is true when the accounts query still returns at least one row after
                // the deletion.
                return deleteAccountAndCheck(EmailApplication.getApplication(), account)
            }

            // Cancellation still dismisses the dialog so it is not left on screen.
            override fun onCancelled(result: Boolean?) {
                super.onCancelled(result)
                LogUtils.debug(TAG, "deleteAccount canceled")
                dismissDeleteDialog()
                listener?.onCancel()
            }

            override fun onSuccess(result: Boolean?) {
                super.onSuccess(result)
                LogUtils.debug(TAG, "deleteAccount Success : hasAccount : $result")
                dismissDeleteDialog()
                // The listener receives the same Boolean that doInBackground returned.
                listener?.onSuccess(result)
            }
        }.executeParallel()
    }

    /**
     * 删除账户数据相关的内容
     */
    @JvmStatic
    @VisibleForTesting
    fun deleteAccountData(context: Context, account: Account) {
        // Deletes through the provider's uiaccount URI for this account id, with no extra
        // selection.
        context.contentResolver.delete(
            EmailProvider.uiUri("uiaccount", account.mId),
            null, null
        )
        // MessageBodySyncManager is also given the account id to remove its messages.
        MessageBodySyncManager.instance.removeAccountMessages(account.mId)

        // The open screens of the account close now that its data is gone.
        ConversationViewManager.notifyAccountDeleted(account.mId)
        // Only addresses matched by the Gmail account type get a Google sign-out; other providers
        // never touch the sign-in client.
        if (AccountTypes.ACCOUNT_GMAIL.matchProvider(account.mEmailAddress)) {
            LogUtils.debug(TAG, "sign out gmail")
            GmailOauthManager.getInstance().signOut2(account.mEmailAddress)
        }
    }

    /**
     * 删除账户对应的 sp 文件
     */
    @JvmStatic
    @VisibleForTesting
    fun deleteAccountSpFiles(address: String) {
        // Any Throwable raised here is caught and logged, so deleteAccountAndCheck still goes on
        // to the delay and the accounts query.
        try {
            val path =
                "/data/data/" + ResourcesUtils.getApplicationContext().packageName + "/shared_prefs/"
            val directory = File(path)

            // The cached AccountPreferences instance for this address is dropped before its files
            // are deleted.
            AccountPreferences.removeInstance(address)

            if (directory.exists()) {
                val files = directory.listFiles()
                // listFiles returns null when the directory cannot be listed; both null and an
                // empty array skip the loop.
                if (files != null && files.isNotEmpty()) {
                    val accountName = "Account-$address"
                    val folderName = "Folder-$address"
                    for (file in files) {
                        if (isPrefsFileOf(file.name, accountName)) {
                            file.delete()
                        }
                        if (isPrefsFileOf(file.name, folderName)) {
                            file.delete()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils.error(TAG, "delete account sp file fail: ${e.message}")
        }
    }

    /**
     * True when the file name is the prefix itself followed by the file extension or a '-'
     * separated suffix, so a longer address that merely starts with the same text does not match.
     */
    private fun isPrefsFileOf(fileName: String, prefix: String): Boolean {
        if (!fileName.startsWith(prefix)) {
            return false
        }
        val rest = fileName.substring(prefix.length)
        return rest.startsWith(".xml") || rest.startsWith("-")
    }

    /**
     * 等待 50ms，若距删除对话框显示不足 400ms，则再补足剩余的时长
     */
    @JvmStatic
    @VisibleForTesting
    fun waitForMinimumDelay() {
        var delay = 50L
        val diff = System.currentTimeMillis() - lastDeleteTime
        // Example: a dialog shown 150 ms ago gives diff 150, so delay = 50 + (400 - 150) = 300 ms;
        // after 600 ms the sleep stays at the base 50 ms.
        if (diff < MINIMUM_DELETE_DURATION) {
            delay += MINIMUM_DELETE_DURATION - diff
            LogUtils.debug(TAG, "delete account sleep duration : $delay")
        }
        try {
            // An interrupt ends the sleep early and is only logged; the caller still goes on to
            // query the accounts.
            Thread.sleep(delay)
        } catch (e: InterruptedException) {
            LogUtils.debug(TAG, "delete account sleep InterruptedException!")
        }
    }

    /**
     * Runs on the background thread of deleteAccount, and its return value becomes the task result
     * handed to the listener.
     */
    @JvmStatic
    @VisibleForTesting
    fun deleteAccountAndCheck(context: Context, account: Account): Boolean {
        // 第一步，从 provider 里删除账户数据
        deleteAccountData(context, account)
        // 第二步，从文件系统中删除账户数据，特别是与账户关联的偏好设置
        deleteAccountSpFiles(account.mEmailAddress)
        // Sleeping before the query keeps the dialog up until at least 450 ms after it was shown
        // when the cleanup finishes sooner.
        waitForMinimumDelay()

        return hasRemainingAccounts(context)
    }

    /**
     * 查询当前邮箱数是否大于0
     */
    @JvmStatic
    @VisibleForTesting
    fun hasRemainingAccounts(context: Context): Boolean {
        // False is returned when the query yields null or no rows; a single row is enough for
        // true.
        var hasAccount = false

        val cursor = context.contentResolver.query(
            MailAppProvider.getAccountsUri(), UIProvider.ACCOUNTS_PROJECTION, null, null
        )

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hasAccount = true
            }

            cursor.close()
        }

        return hasAccount
    }

    /**
     * The dialog is not cancelable, so it is left only through the close or add-again buttons,
     * whose listeners are passed to the builder unchanged.
     */
    @JvmStatic
    fun showLoginFailedDialog(activity: Activity, resourceId: Int, closeClick: DialogInterface.OnClickListener?, addAgainClick: DialogInterface.OnClickListener?) {
        EmailAlertDialogBuilder(activity)
                .setCancelable(false)
                .setTitle(R.string.login_fail)
                .setMessage(resourceId)
                .setNegativeButton(R.string.action_close, closeClick)
                .setPositiveButton(R.string.action_add_again, addAgainClick)
                .show()
    }

    /**
     * 将删除对话框中进度动画的控制绑定到窗口的 attach/detach
     */
    @SuppressLint("WrongViewCast")
    @VisibleForTesting
    fun attachProgressAnimation() {
        // Each lookup step returns quietly when its object is missing, so no listener is
        // registered without a dialog window and decor view.
        if (getDeleteDialog() == null) {
            return
        }
        val window: Window? = getDeleteDialog()!!.getWindow()
        if (window == null) {
            return
        }
        val decorView: View? = window.getDecorView()
        if (decorView == null) {
            return
        }
        // The progress view may be absent; the listener then does nothing on attach or detach.
        val progress: EffectiveAnimationView? = decorView.findViewById(R.id.progress)
        val observer: ViewTreeObserver? = decorView.getViewTreeObserver()
        if (observer == null) {
            return
        }

        // Plays the animation while the dialog window is attached and pauses it when the window is
        // detached.
        observer.addOnWindowAttachListener(object : ViewTreeObserver.OnWindowAttachListener {
            override fun onWindowAttached() {
                progress?.playAnimation()
            }

            override fun onWindowDetached() {
                progress?.pauseAnimation()
            }
        })
    }

    @VisibleForTesting
    fun dismissDeleteDialog() {
        // cancel is used rather than dismiss, so any cancel listener on the dialog fires; clearing
        // the field makes the next showDeleteDialog build a new dialog.
        if (getDeleteDialog() != null) {
            getDeleteDialog()?.cancel()
            setDeleteDialog(null) ///置空dialog，下次使用createDeleteDialog()重建
        }
    }

    @VisibleForTesting
    fun createDeleteDialog(context: Context): AlertDialog {
        // The builder is stored before create, since showDeleteDialog later calls
        // updateViewAfterShown on it.
        setDeleteDialogBuilder(
            DialogHelper.createProgressDialog(
                context,
                R.string.account_setup_deleting_account_msg
            )
        )
        return deleteDialogBuilder!!.create()
    }

    /**
     * Returns the deleteDialog
     * @return AlertDialog
     */
    fun getDeleteDialog(): AlertDialog? {
        return deleteDialog
    }

    /**
     * Returns the deleteDialogBuilder
     * @return COUIAlertDialogBuilder
     */
    fun getDeleteDialogBuilder(): COUIAlertDialogBuilder? {
        return deleteDialogBuilder
    }

    /**
     * Sets the deleteDialog
     * @param value : AlertDialog
     */
    fun setDeleteDialog(value: AlertDialog?) {
        deleteDialog = value
    }

    /**
     * Sets the deleteDialogBuilder
     * @param value : COUIAlertDialogBuilder
     */
    fun setDeleteDialogBuilder(value: COUIAlertDialogBuilder?) {
        deleteDialogBuilder = value
    }

    @VisibleForTesting
    fun showDeleteDialog(context: Context) {
        ///每次显示时，需要重新create dialog,参考[createDeleteDialog]
        if (getDeleteDialog() == null) {
            // A dialog still held from an earlier show is reused as is; a new one is created only
            // when the field is null.
            setDeleteDialog(createDeleteDialog(context))
        }

        // Stamped on every show, even when an existing dialog is reused, so the minimum delay is
        // measured from this call.
        lastDeleteTime = System.currentTimeMillis()
        if (getDeleteDialog() != null) {
            // Touching outside does not close the dialog; it stays until dismissDeleteDialog
            // cancels it.
            getDeleteDialog()?.setCanceledOnTouchOutside(false)
            getDeleteDialog()?.show()
            getDeleteDialogBuilder()?.updateViewAfterShown()
        }
        // The attach listener is added after show, on the decor view of the dialog just shown.
        attachProgressAnimation()
    }

    /**
     * All three callbacks have empty default bodies, so implementers override only what they need;
     * onSuccess receives true when other accounts remain.
     */
    interface DeleteAccountListener {
        fun onCancel() {}
        fun onSuccess(hasAccount: Boolean?) {}
        fun onStart() {}
    }
}
