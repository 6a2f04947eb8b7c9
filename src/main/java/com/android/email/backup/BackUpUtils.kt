/*
 * Shared helpers and constants for email backup and restore: reading accounts from AccountManager
 * and the mail provider, matching backed-up accounts against registered system accounts,
 * re-registering a restored account, and copying a file into a backup descriptor. Restore progress
 * goes through RestoreAccountUtils: setUpAccountManager reports a skipped account and
 * AddAccountCallBack reports a registered one, each through oneAccountRestoreSuccess, and the
 * callback clears isRecoveringAccount once restoreAccountNum is zero or below. The remaining
 * constants are backup file names and key strings.
 */
package com.android.email.backup

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.content.Context
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.android.email.providers.MailAppProvider
import com.android.email.providers.UIProvider
import com.android.email.service.EmailServiceUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.logError
import com.android.email.utils.logWarn
import com.android.emailcommon.provider.Account as EmailAccount
import java.io.File
import java.io.FileDescriptor
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import org.apache.commons.io.IOUtils
import com.android.email.utils.createDoubleUseScope
import com.android.email.utils.getAccountName
import com.android.email.utils.getAccountType

object BackUpUtils {
    /**
     * 备份还原结束标识符
     */
    @JvmStatic
    var isBackupRestoreFinish = false

    /**
     * 以下是需要备份的文件名以及其他常量
     */
    const val BACKUP_JSON: String = "backUp.json"

    const val BACKUP_JSON_13: String = "backUp_13.json"

    const val ACCOUNT_JSON: String = "accounts.json"

    const val ACCOUNT_JSON_13: String = "accounts_13.json"

    const val BACKUP_FILES: String = "files"

    const val BACKUP_FILE_EMAIL: String = "Email"

    /**
     * Used for both the reader and the writer in backUpFile, so text is decoded and re-encoded as
     * UTF-8.
     */
    @VisibleForTesting
    internal const val CHAR_SET_ENCODER: String = "UTF-8"

    /**
     * Copies the system accounts into a mutable list; any exception is logged and turned into
     * null, so callers must handle null separately from an empty list.
     */
    fun getAccountManagerAccounts(
        context: Context = ResourcesUtils.getApplicationContext()
    ): MutableList<Account>? {
        return try {
            mutableListOf(*AccountManager.get(context).accounts)
        } catch (e: Exception) {
            logWarn(TAG, "getAccManagerAcc err: ${e.message}")
            null
        }
    }

    /**
     * 获取EmailProvider.db存放的实际路径
     * @return String
     */
    fun getEmailProviderDatabasePath(
        context: Context = ResourcesUtils.getApplicationContext()
    ): String {
        // Only resolves the path under the app's database directory; the file need not exist yet.
        return context.getDatabasePath("EmailProvider.db").absolutePath
    }

    /**
     * 判断该用户是否存在账号
     * @param context Context
     * @return Boolean
     */
    fun isAccountExist(context: Context): Boolean {
        // Counts the provider's account rows; a null cursor is logged and treated as no accounts,
        // and use closes the cursor either way.
        val cursor = context.contentResolver.query(MailAppProvider.getAccountsUri(),
            UIProvider.ACCOUNTS_PROJECTION, null, null, null)
        return if (cursor != null) {
            cursor.use {
                val isAccountExist = it.count > 0
                LogUtils.debug(TAG, "isAccountExist: %b", isAccountExist)
                isAccountExist
            }
        } else {
            LogUtils.error(TAG, "isAccountExist err, fail to query cursor")
            false
        }
    }

    /**
     * 判断备份包中的账号是否已经在系统注册过
     * @param lastAccounts List<Account>?
     * @param account EmailAccount
     * @return Boolean
     */
    fun isAccountRegister(lastAccounts: List<Account>?, account: EmailAccount?): Boolean {
        // A null or empty list, or a null account, gives false without scanning.
        if (lastAccounts.isNullOrEmpty() || account == null) {
            return false
        }
        for (accountInfo in lastAccounts) {
            if (accountInfo.getAccountName() == account.emailAddress
                && isEmailPackage(accountInfo.getAccountType())) {
                return true
            }
        }
        return false
    }

    /**
     * 正常添加单个邮箱账号
     * @param context Context
     * @param account EmailAccount
     */
    fun setUpAccountManager(context: Context, account: EmailAccount) {
        // An account without an address is still reported as restored, the same report the
        // callback makes after registration, but nothing is added to the system.
        if (account.mEmailAddress == null) {
            RestoreAccountUtils.oneAccountRestoreSuccess()
            return
        }
        LogUtils.debug(TAG, "setUpAccountManager addAccToSystem: %s",
            LogUtils.anonymizeAccount(account.emailAddress))
        // Completion is handled asynchronously by AddAccountCallBack.
        EmailServiceUtils.setupAccountManagerAccount(context, account, true,
            false, false, AddAccountCallBack())
    }

    /**
     * 是否为邮件应用
     * @param accountType String
     * @return Boolean
     */
    private fun isEmailPackage(accountType: String?): Boolean {
        // A null type matches neither constant and yields false.
        return EMAIL_PACKAGE.equals(accountType, true) ||
                EXCHANGE_PACKAGE.equals(accountType, true)
    }

    /**
     * 备份文件到指定位置
     * @param fromFile 要备份的文件
     * @param fd 备份的目标文件描述符
     */
    fun backUpFile(fromFile: File?, fd: FileDescriptor?) {
        // Missing source or target makes the call a silent no-op.
        if (fd == null || fromFile == null) {
            return
        }
        // Only IOException is caught and logged; other exceptions propagate to the caller. Streams
        // come from ObjectConstructInjector rather than direct constructors.
        try {
            val inputFile = ObjectConstructInjector.newFileInputStreamFromFile(fromFile)
            val inputStreamReader =
                ObjectConstructInjector.newInputStreamReader(inputFile, CHAR_SET_ENCODER)
            val outputFile = ObjectConstructInjector.newFileOutputStreamFromDescriptor(fd)
            val outputStreamWriter =
                ObjectConstructInjector.newOutputStreamWriter(outputFile, CHAR_SET_ENCODER)
            copyFile(inputStreamReader, outputStreamWriter)
        } catch (e: IOException) {
            logError(TAG, "backUpFile err: ${e.message}")
        }
    }

    /**
     * 复制输入流到输出流
     * @param inputReader 输入流
     * @param outputWriter 输出流
     */
    @VisibleForTesting
    internal fun copyFile(inputReader: InputStreamReader, outputWriter: OutputStreamWriter) {
        // Copies every character via IOUtils.copy, then flushes so encoded bytes still buffered in
        // the writer reach the descriptor before the scope ends.
        createDoubleUseScope(inputReader, outputWriter).use { reader, writer ->
            IOUtils.copy(reader, writer)
            writer.flush()
        }
    }

    /**
     * 正常添加账号后的回调
     */
    @VisibleForTesting
    internal class AddAccountCallBack : AccountManagerCallback<Bundle> {
        /**
         * The future's result is not read, so each invocation reports one account restored,
         * whatever the outcome of the registration.
         */
        override fun run(accountManagerFuture: AccountManagerFuture<Bundle>) {
            try {
                LogUtils.debug(TAG, "AddAccountCallBack: call back")
                RestoreAccountUtils.oneAccountRestoreSuccess()
                // Checked after reporting success; e.g. when the count reads 0 after the last
                // account, recovery is marked finished.
                if (RestoreAccountUtils.restoreAccountNum <= 0) {
                    LogUtils.debug(TAG, "AddAccountCallBack false call back ")
                    RestoreAccountUtils.isRecoveringAccount = false
                }
            } catch (e: Exception) {
                logWarn(TAG, "AddAccountCallBack was canceled err: ${e.message}")
            }
        }
    }

    // 邮件包名
    @VisibleForTesting
    internal const val EMAIL_PACKAGE: String = "com.android.email"
    // Exchange包名
    @VisibleForTesting
    internal const val EXCHANGE_PACKAGE: String = "com.android.exchange"
    /**
     * Key strings; SETTINGS_COLUMN and BACKUP_JSON_SETTINGS share the value "settings".
     */
    const val DEVICE_NAME: String = "deviceName"
    const val APP_VERSION_COLUMN: String = "appVersion"
    const val APP_CODE_COLUMN: String = "appCode"
    const val GENERAL: String = "general"
    const val SETTINGS_COLUMN: String = "settings"
    const val SHOW_ICON: String = "showIcon"
    const val PRIVACY_POLICY_RESTRICTED: String = "privacyPolicyRestricted"
    const val CC_TO_ME: String = "ccToMe"
    const val SEND_CONFIRM: String = "sendConfirm"
    const val NET_LOAD_BODY: String = "netLoadBody"
    const val TOPIC_COMB: String = "topicComb"
    const val SPECIAL: String = "special"
    const val SP_1: String = "sp1"
    const val BACKUP_JSON_SETTINGS: String = "settings"

    private const val TAG = "BackupAndRestore-BackUpUtils"
}
