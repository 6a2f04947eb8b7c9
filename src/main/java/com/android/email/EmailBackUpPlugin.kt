/*
 * Backup-engine plugin that saves the mail app's settings, account data and one device file under
 * the engine's backup root. The engine calls onCreate to reset state, then onPrepare and onPreview
 * to learn the item count and size. onBackup then runs backUpFromMail at most maxCount times. The
 * engine can call onPause, onContinue and onCancel from elsewhere at any point. These share
 * isPaused through pauseLock, so a paused backup loop blocks until it is resumed or cancelled.
 * onDestroy reports the outcome and counts back to the engine.
 */
package com.android.email

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.android.email.backup.BackUpUtils
import com.android.email.backup.RestoreAccountUtils
import com.android.email.backup.RestorePrefUtils
import com.android.email.threadpool.notifyObject
import com.android.email.threadpool.waitObject
import com.android.email.utils.AccountUtils
import com.android.email.utils.FileUtil
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.compat.DataSizeUtils
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.BackupPlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import java.io.File
import org.json.JSONObject

class EmailBackUpPlugin : BackupPlugin() {
    companion object {
        private const val TAG = "BackupAndRestore-EmailBackupPlugin"
        private const val MAX_COUNT = 1
        /**
         * Size estimate passed to DataSizeUtils.estimateSize: 336 per item, and with MAX_COUNT 1
         * that is 336.
         */
        private const val DB_SIZE = MAX_COUNT * 336L // only db size
        private const val JSON_FOLDER = "Email"
        private const val JSON_FILE_NAME = "backUp.json"
        private const val JSON_FILE_ALL_ACCOUNT_NAME = "accounts.json"
        /**
         * The *_13 files get every account, while the unsuffixed ones get the account set that
         * remains after filtering.
         */
        private const val JSON_FILE_NAME_AFTER_R = "backUp_13.json"
        private const val JSON_FILE_ALL_ACCOUNT_NAME_AFTER_R = "accounts_13.json"
        private const val KEY_VERSION_NAME = "appVersion"
        private const val KEY_CODE = "appCode"
    }

    /**
     * Set by onCancel; onBackup checks it before each pass, and onDestroy reports 3 instead of 1
     * when it is set.
     */
    var isCancelled = false
    var completedCount = 0
    /**
     * Empty array used only as a monitor, so that pause, continue and cancel change isPaused under
     * one lock.
     */
    private val pauseLock = arrayOfNulls<Any>(0)

    @Volatile
    var isPaused = false

    /**
     * Fixed at MAX_COUNT, so onBackup does at most one backup pass.
     */
    val maxCount: Int
        get() = MAX_COUNT

    /**
     * Any exception, including one from the file copy in handleBackupFiles, is caught at the end.
     * Once that happens, no JSON file after the failing step is written.
     */
    @VisibleForTesting
    fun backUpFromMail() {
        LogUtils.debug(TAG, "backUpFromMail: start")
        val backupRootPath = brEngineConfig.backupRootPath
        // Copies the property into a local so the null check below smart-casts it.
        val context = context
        if (context == null || TextUtils.isEmpty(backupRootPath)) {
            LogUtils.debug(TAG, "backUpFromMail : empty base path or no context")
            return
        }
        try {
            val backupJsonAfterR = createBackupJson()
            val allAccountsJsonAfterR = RestoreAccountUtils.allAccountJson

            // 处理mail的文件备份
            handleBackupFiles(backupJsonAfterR, backupRootPath)
            // The full JSON is written before removeOffice365Accounts runs, because that method
            // edits these same objects in place.
            writeBackupJson(backupJsonAfterR, backupRootPath, JSON_FILE_NAME_AFTER_R)
            writeAllAccountJson(allAccountsJsonAfterR, backupRootPath, JSON_FILE_ALL_ACCOUNT_NAME_AFTER_R)

            // pull Office 365 accounts from json, write the rest if any remain
            if (removeOffice365Accounts(allAccountsJsonAfterR, backupJsonAfterR)) {
                // The filtered files are written only when at least one account survives the
                // removal; otherwise only the *_13 files exist.
                writeBackupJson(backupJsonAfterR, backupRootPath, JSON_FILE_NAME)
                writeAllAccountJson(allAccountsJsonAfterR, backupRootPath, JSON_FILE_ALL_ACCOUNT_NAME)
            }
            LogUtils.debug(TAG, "backUpFromMail: end")
        } catch (e: Exception) {
            LogUtils.debug(TAG, "backUpFromMail err: %s", e.message)
        }
    }

    @VisibleForTesting
    fun createBackupJson(): JSONObject {
        val json = ObjectConstructInjector.newJsonObject()
        val context = context
        val accounts = AccountUtils.queryAccounts(context)
        // getContext()!! throws if the context is null, but backUpFromMail returns early in that
        // case.
        val version = getContext()!!.packageManager.getPackageInfo(getContext()!!.packageName, 0)
        val versionName = version.versionName
        val appCode = version.longVersionCode
        json.put(KEY_VERSION_NAME, versionName)
        json.put(KEY_CODE, appCode)
        // The settings entry comes from RestorePrefUtils.generateSp1Json; removeOffice365Accounts
        // later reads settings.sp1.special from it.
        json.put("settings", RestorePrefUtils.generateSp1Json(accounts))
        LogUtils.debug(TAG, "createBackupJson: version=%s, code=%d", versionName, appCode)
        return json
    }

    @VisibleForTesting
    fun handleBackupFiles(backupJson: JSONObject, basePath: String) {
        // The source directory is built as the sibling "files" directory under the parent of
        // filesDir.
        val parentFile = context!!.filesDir?.parentFile
        val destFolder: File
        if (parentFile == null) {
            LogUtils.error(TAG, "handleBackupFiles Err: parentFile is null")
            return
        } else {
            val src = FileUtil.joinPaths(parentFile.absolutePath, "files")
            val srcFile = ObjectConstructInjector.newFile(src)
            // A missing source directory returns without adding a "files" key to the backup JSON.
            destFolder = if (srcFile.exists()) {
                srcFile
            } else {
                LogUtils.error(TAG, "handleBackupFiles Err: src is not exists, path=$src")
                return
            }
            val srcFiles = destFolder.list()
            // The "files" key is written only when the directory lists at least one entry; it
            // holds an empty array if deviceName is absent.
            if (srcFiles != null && srcFiles.isNotEmpty()) {
                val destFolderPath = FileUtil.joinPaths(basePath, JSON_FOLDER, "files")
                val jsonArray = ObjectConstructInjector.newJsonArray()
                for (file in srcFiles) {
                    // Only the entry named deviceName is copied, into Email/files under the backup
                    // root, and the loop stops after it.
                    if ("deviceName" == file) { // only backup deviceName file
                        LogUtils.debug(TAG, "handleBackupFiles: backup $file")
                        jsonArray.put(file)
                        BackUpUtils.backUpFile(
                            ObjectConstructInjector.newFile(FileUtil.joinPaths(src, file)),
                            getFileDescriptor(FileUtil.joinPaths(destFolderPath, file))
                        )
                        break
                    }
                }
                backupJson.put("files", jsonArray)
            } else {
                LogUtils.error(TAG, "handleBackupFiles Err: src dir is empty, path=$src")
            }
        }
    }

    @VisibleForTesting
    fun isOffice365Account(accountJson: JSONObject?): Boolean {
        // A null account, a missing credential or a missing provId all give false.
        val credential = accountJson?.optJSONObject("credential")
        val provId = credential?.optString("provId")
        return "office365-eas" == provId || "office365-imap" == provId
    }

    /**
     * @return true if accounts json has data after remove, false if account json empty
     */
    @VisibleForTesting
    fun removeOffice365Accounts(allAccountsJson: JSONObject, backupJson: JSONObject): Boolean {
        // A missing or empty accounts array returns false at once without touching either JSON.
        val accountsOrder = allAccountsJson.optJSONArray("accounts")
        val length = accountsOrder?.length() ?: 0
        if (length == 0) {
            LogUtils.debug(TAG, "remove data but no accounts, return")
            return false
        }
        val settingsJson = backupJson.optJSONObject("settings")
        val sp1 = settingsJson?.optJSONObject("sp1")
        val accountsPref = sp1?.optJSONObject("special")
        // Walks backwards so removing index i never shifts an index still to be visited. For [a,
        // b, c] with b matched: c is kept, b is removed giving [a, c], and then a is checked. The
        // account's entry and its settings.sp1.special entry are removed with it.
        for (i in length - 1 downTo 0) {
            val accountId = accountsOrder?.getString(i)
            val accountJson = allAccountsJson.optJSONObject(accountId)
            if (isOffice365Account(accountJson)) {
                accountsOrder?.remove(i)
                allAccountsJson.remove(accountId)
                accountsPref?.remove(accountId)
            }
        }
        // For that example two accounts remain, so it returns true; if every account matched, it
        // returns false.
        return accountsOrder != null && accountsOrder.length() != 0
    }

    @VisibleForTesting
    fun waitIfPaused() {
        synchronized(pauseLock) {
            // Loops rather than checking once, so a wakeup while isPaused is still true goes back
            // to waiting. An InterruptedException is logged and the loop keeps waiting.
            while (isPaused) {
                try {
                    LogUtils.debug(TAG, "onRestore: on pause wait lock here")
                    pauseLock.waitObject()
                } catch (e: InterruptedException) {
                    LogUtils.debug(TAG, "onRestore: " + e.message);
                }
            }
        }
    }

    @VisibleForTesting
    fun writeAllAccountJson(allAccountsJson: JSONObject, basePath: String, jsonFileName: String) {
        LogUtils.debug(TAG, "writeAllAccountJson: basePath=$basePath")
        val jsonPath = FileUtil.joinPaths(basePath, JSON_FOLDER, jsonFileName)
        writeJsonFile("writeAllAccountJson", allAccountsJson, jsonPath)
    }

    @VisibleForTesting
    fun writeBackupJson(backupJson: JSONObject, basePath: String, jsonFileName: String) {
        LogUtils.debug(TAG, "writeBackupJson: basePath=$basePath")
        val jsonPath = FileUtil.joinPaths(basePath, JSON_FOLDER, jsonFileName)
        writeJsonFile("writeBackupJson", backupJson, jsonPath)
    }

    override fun onBackup(bundle: Bundle?) {
        val maxCount = maxCount
        if (maxCount <= 0) {
            LogUtils.debug(TAG, "onRestore: maxCount($maxCount) <= 0")
            return
        }
        // Each pass blocks first if paused. It then backs up only when BackUpUtils reports an
        // account, yet counts the pass either way.
        while (!isCancelled && completedCount < maxCount) {
            waitIfPaused()
            if (BackUpUtils.isAccountExist(context)) {
                backUpFromMail()
            }
            // Progress goes to the engine after every pass, and pluginHandler!! throws if the
            // handler was never set.
            completedCount++
            val progressBundle = ObjectConstructInjector.newBundle()
            ProgressHelper.putMaxCount(progressBundle, maxCount)
            ProgressHelper.putCompletedCount(progressBundle, maxCount)
            pluginHandler!!.updateProgress(progressBundle)
        }
    }

    override fun onCancel(reserved: Bundle?) {
        // Clears the pause as well, so a loop blocked in waitIfPaused wakes and exits on its next
        // isCancelled check.
        isCancelled = true
        synchronized(pauseLock) {
            isPaused = false
            pauseLock.notifyObject()
            LogUtils.debug(TAG, "onCancel pauseLock.notifyAll()")
        }
    }

    override fun onContinue(reserved: Bundle?) {
        // Clears the pause under the lock and calls notifyObject, so waitIfPaused sees false and
        // returns.
        synchronized(pauseLock) {
            isPaused = false
            pauseLock.notifyObject()
            LogUtils.debug(TAG, "onContinue pauseLock.notifyAll()")
        }
    }

    override fun onCreate(context: Context?, handler: BRPluginHandler?, config: BREngineConfig?) {
        // Resets the counters and the pause flag so that a reused instance starts a fresh run.
        super.onCreate(context, handler, config)
        completedCount = 0
        isCancelled = false
        synchronized(pauseLock) { isPaused = false }
        LogUtils.debug(TAG, "onCreate: %s ", config?.toString())
    }

    override fun onDestroy(reserved: Bundle?): Bundle {
        // Reports the counts actually reached, so a cancel before the first pass shows
        // completedCount 0.
        val progressBundle = ObjectConstructInjector.newBundle()
        // 3: cancelled, 1: finished
        ProgressHelper.putBRResult(progressBundle, if (isCancelled) 3 else 1)
        ProgressHelper.putMaxCount(progressBundle, maxCount)
        ProgressHelper.putCompletedCount(progressBundle, completedCount)
        LogUtils.debug(TAG, "onDestroy: %s", progressBundle.toString())
        return progressBundle
    }

    override fun onPause(reserved: Bundle?) {
        // Only sets the flag; the backup loop blocks at its next waitIfPaused call, not in the
        // middle of a pass.
        synchronized(pauseLock) {
            isPaused = true
            LogUtils.debug(TAG, "onPause")
        }
    }

    override fun onPrepare(reserved: Bundle?): Bundle {
        val prepareBundle = ObjectConstructInjector.newBundle()
        // Tells the engine how many items this plugin will process, under the key max_count.
        prepareBundle.putInt("max_count", maxCount)
        LogUtils.debug(TAG, "onPrepare: %s ", prepareBundle.toString())
        return prepareBundle
    }

    override fun onPreview(reserved: Bundle?): Bundle {
        val previewBundle = ObjectConstructInjector.newBundle()
        // With MAX_COUNT 1 this estimates from DB_SIZE 336 for one item.
        val previewDataSize = DataSizeUtils.estimateSize(DB_SIZE, maxCount)
        ProgressHelper.putMaxCount(previewBundle, maxCount)
        ProgressHelper.putPreviewDataSize(previewBundle, previewDataSize)
        LogUtils.debug(TAG, "onPreview: %s", previewBundle.toString())
        return previewBundle
    }

    @VisibleForTesting
    fun writeJsonFile(methodName: String, jsonData: JSONObject, jsonPath: String) {
        // Any exception here is logged with the caller's name and swallowed, so the caller
        // continues with its next file.
        try {
            val fd = getFileDescriptor(jsonPath)
            FileUtil.newBufferedWriter(fd).use { writer ->
                writer!!.write(jsonData.toString())
                writer.flush()
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "method: $methodName err: ${e.message}")
        }
    }
}
