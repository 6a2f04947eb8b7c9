/*
 * Restores the Email app's backed-up accounts and settings when a backup framework drives this
 * plugin. The framework calls onCreate, onPrepare, onRestore and onDestroy, and may call onPause,
 * onContinue or onCancel from another thread while onRestore runs. Those control calls share
 * isPaused, isCancelled and pauseLock, and onRestore checks them before each unit of work. One
 * unit reads the settings JSON and the accounts JSON under the restore root's Email directory,
 * preferring the version 13 file names, and hands them to MailDataRestore.
 */
package com.android.email

import android.content.Context
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.TextUtils

import androidx.annotation.VisibleForTesting

import com.android.email.backup.BackUpUtils
import com.android.email.backup.MailDataRestore
import com.android.email.threadpool.notifyObject
import com.android.email.threadpool.waitObject
import com.android.email.utils.FileUtil
import com.android.email.utils.logDebug
import com.android.email.utils.toStringArray
import com.android.email.utils.ObjectConstructInjector
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.RestorePlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper

import java.io.FileDescriptor

import org.json.JSONObject

class EmailRestorePlugin : RestorePlugin() {
    /**
     * Set by onCancel and read by the onRestore loop; onDestroy reports 3 when it is true and 1
     * otherwise.
     */
    var isCancelled = false
    var completedCount = 0

    @Volatile
    var isPaused = false
    /**
     * The zero-length array serves only as the monitor for pause, continue and cancel, so isPaused
     * changes and waits happen under one lock.
     */
    private val pauseLock = arrayOfNulls<Any>(0)

    /**
     * The restore counts as one unit, so onRestore runs its loop at most once.
     */
    val maxCount: Int
        get() = 1

    override fun onPrepare(extraMap: Bundle?) = ObjectConstructInjector.newBundle().also {
        it.putInt("max_count", maxCount)
        logDebug(TAG, "onPrepare: $it")
    }

    override fun onCancel(extraMap: Bundle?) {
        isCancelled = true
        // Clearing isPaused here lets a thread parked in waitWhilePaused leave its loop, and the
        // restore loop then sees isCancelled and stops.
        synchronized(pauseLock) {
            isPaused = false
            pauseLock.notifyObject()
            logDebug(TAG, "onCancel pauseLock.notifyAll()")
        }
    }

    override fun onContinue(extraMap: Bundle?) {
        synchronized(pauseLock) {
            isPaused = false
            pauseLock.notifyObject()
            logDebug(TAG, "onContinue pauseLock.notifyAll()")
        }
    }

    override fun onCreate(context: Context?, brPluginHandler: BRPluginHandler?, config: BREngineConfig?) {
        super.onCreate(context, brPluginHandler, config)
        completedCount = 0
        isCancelled = false
        // Resets state left from an earlier run, so a plugin that was cancelled or paused before
        // starts fresh.
        synchronized(pauseLock) { isPaused = false }
        logDebug(TAG, "onCreate: ${config?.toString()}")
    }

    override fun onDestroy(extraMap: Bundle?) = ObjectConstructInjector.newBundle().also { result ->
        BackUpUtils.isBackupRestoreFinish = true
        ProgressHelper.putBRResult(result, if (isCancelled) 3 else 1)
        ProgressHelper.putMaxCount(result, maxCount)
        ProgressHelper.putCompletedCount(result, completedCount)
        logDebug(TAG, "onDestroy: $result")
    }

    override fun onPause(extraMap: Bundle?) {
        synchronized(pauseLock) {
            isPaused = true
            logDebug(TAG, "onPause")
        }
    }

    override fun onPreview(extraMap: Bundle?): Bundle? = null

    override fun onRestore(extraMap: Bundle?) {
        if (maxCount <= 0) {
            logDebug(TAG, "onRestore: maxCount($maxCount) <= 0")
            return
        }
        logDebug(TAG, "onRestore: start")
        // completedCount goes up even when the Email directory is missing, so with maxCount 1 the
        // loop always ends after one pass unless it is cancelled first.
        while (!isCancelled && completedCount < maxCount) {
            waitWhilePaused()
            val fd = openEmailDirectory()
            if (fd != null) {
                restoreToMail()
            }
            completedCount++
            ObjectConstructInjector.newBundle().also { progress ->
                ProgressHelper.putMaxCount(progress, maxCount)
                ProgressHelper.putCompletedCount(progress, completedCount)
                pluginHandler.updateProgress(progress)
            }
        }
        logDebug(TAG, "onRestore: end")
    }

    @VisibleForTesting
    fun readAccountsJson(basePath: String): StringBuilder {
        // With basePath "/r" this looks for /r/Email/accounts_13.json first, then
        // /r/Email/accounts.json, and returns an empty builder if neither opens.
        val accountsFile = getFileDescriptor(FileUtil.joinPaths(basePath, "Email", "accounts_$VERSION.json"), ParcelFileDescriptor.MODE_READ_ONLY)
        return if (accountsFile != null) {
            logDebug(TAG, "restore version 13 accounts file")
            readDescriptorText("optAccountJson", accountsFile)
        } else {
            val oldFile = getFileDescriptor(FileUtil.joinPaths(basePath, "Email", "accounts.json"), ParcelFileDescriptor.MODE_READ_ONLY)
            oldFile?.let { readDescriptorText("optAccountJson", it) } ?: StringBuilder()
        }
    }

    @VisibleForTesting
    fun readBackUpJson(basePath: String): StringBuilder {
        val backupFile = getFileDescriptor(FileUtil.joinPaths(basePath, "Email", "backUp_$VERSION.json"), ParcelFileDescriptor.MODE_READ_ONLY)
        return if (backupFile != null) {
            logDebug(TAG, "restore version 13 settings file")
            readDescriptorText("optBackUpJson", backupFile)
        } else {
            val oldFile = getFileDescriptor(FileUtil.joinPaths(basePath, "Email", "backUp.json"), ParcelFileDescriptor.MODE_READ_ONLY)
            oldFile?.let { readDescriptorText("optBackUpJson", it) } ?: StringBuilder()
        }
    }

    @VisibleForTesting
    fun parseBackupSettings(backupJsonStr: StringBuilder): Pair<JSONObject?, Long> {
        var backUpJson: JSONObject? = null
        var appCode = -1L
        val arrayUri = backupJsonStr
            .takeIf { it.isNotEmpty() }
            ?.toString()
            ?.let { ObjectConstructInjector.parseJsonObject(it) }
            ?.also { json ->
                backUpJson = json.optJSONObject("settings")
                appCode = json.optLong("appCode")
            }
            ?.optJSONArray("files")
            ?.toStringArray()
        logDebug(TAG, "optSettingsJson: fileArrays: ${arrayUri?.contentToString()}")
        return backUpJson to appCode
    }

    @VisibleForTesting
    fun openEmailDirectory(): FileDescriptor? {
        val restorePath = brEngineConfig.restoreRootPath
        val fd = getFileDescriptor(FileUtil.joinPaths(restorePath, "Email"), ParcelFileDescriptor.MODE_READ_ONLY)
        logDebug(TAG, "fileDescriptor not null: ${fd != null}")
        return fd
    }

    @VisibleForTesting
    fun readDescriptorText(methodTag: String, fd: FileDescriptor): StringBuilder = StringBuilder().apply {
        try {
            FileUtil.newBufferedReader(fd).use { reader ->
                var line: String? = null
                do {
                    line = reader.readLine()
                    if (!TextUtils.isEmpty(line)) {
                        append(line)
                    }
                } while (line != null)
            }
        } catch (e: Exception) {
            logDebug(TAG, "methodTag: $methodTag err: ${e.message}")
        }
    }

    @VisibleForTesting
    fun restoreToMail() {
        logDebug(TAG, "restoreToMail: start")
        val restorePath = brEngineConfig.restoreRootPath
        val ctx = context
        // Without a context or a restore path nothing is restored, yet onRestore still counts the
        // unit as done.
        if (ctx == null || TextUtils.isEmpty(restorePath)) {
            logDebug(TAG, "restoreToMail : empty base path or no context")
            return
        }
        try {
            val (backUpJson, appCode) = parseBackupSettings(readBackUpJson(restorePath))
            val optAccountJson = readAccountsJson(restorePath)
            // Settings alone are not applied: MailDataRestore runs only when an accounts file had
            // content, and backUpJson may still be null.
            if (optAccountJson.isNotEmpty()) {
                val persistedCount = MailDataRestore.restoreAccountAndSP(ctx, appCode, ObjectConstructInjector.parseJsonObject(optAccountJson.toString()), backUpJson)
                logDebug(TAG, "restoreToMail: sp count: $persistedCount")
            }
            logDebug(TAG, "restoreToMail: end")
        } catch (e: Exception) {
            logDebug(TAG, "restoreToMail err: ${e.message}")
        }
    }

    @VisibleForTesting
    fun waitWhilePaused() {
        synchronized(pauseLock) {
            // The loop re-checks isPaused after every wake-up or interrupt, so only onContinue or
            // onCancel clearing the flag lets the restore go on.
            while (isPaused) {
                try {
                    logDebug(TAG, "onRestore: on pause wait lock here")
                    pauseLock.waitObject()
                } catch (e: InterruptedException) {
                    logDebug(TAG, "onRestore: ${e.message}")
                }
            }
        }
    }

    companion object {
        private const val TAG = "BackupAndRestore-EmailRestorePlugin"
        private const val VERSION = 13
    }
}
