/*
 * Restores mail accounts and settings from backup JSON into the local EmailProvider database.
 * restoreAccountAndSP opens the database, collects the lowercased addresses of accounts already
 * stored, creates an RSA key pair under a fixed alias, then passes the address set, the JSON
 * objects and a version-derived flag to RestoreAccountUtils.restoreAccount. Its return value is
 * the number of accounts already present before restoring, not the number restored.
 */
package com.android.email.backup

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.annotation.VisibleForTesting
import com.android.email.login.utils.RSAUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.SQLiteExtends
import com.android.email.utils.logError
import com.android.emailcommon.provider.Account
import java.util.Locale
import org.json.JSONObject

/**
 * 邮件数据恢复
 */
object MailDataRestore {
    /**
     * 邮件开始搭载系统的版本值
     */
    private const val OPLUS_EMAIL_FIRST_VERSION = 8002000

    /**
     * 判断是否是WPS传输
     */
    @VisibleForTesting
    internal fun isWpsVersion(version: Long): Boolean {
        // True only strictly between 0 and 8002000: 8001999 gives true, while 8002000, 0 and
        // negative values give false.
        return version < OPLUS_EMAIL_FIRST_VERSION && version > 0
    }

    /**
     * 获取数据库中账户地址至AccountSet中
     * @param constructAccount Function0<Account>
     * @param addressSet MutableSet<String>
     * @return Int
     */
    @VisibleForTesting
    internal fun obtainCurrentAccountAddress(
        sqlite: SQLiteDatabase,
        addressSet: MutableSet<String>,
        constructAccount: () -> Account = { Account() }
    ): Int {
        var accountNum = 0
        try {
            SQLiteExtends.query(sqlite, "Account", Account.CONTENT_PROJECTION, "", null,
                null, null, null)
                ?.use {
                    if (it.count > 0) {
                        it.moveToFirst()
                        accountNum = it.count
                        do {
                            // A fresh Account is filled from each row; the constructor parameter
                            // lets callers supply their own instances.
                            val account = constructAccount().apply {
                                restore(it)
                            }
                            val currentAccountAdds = account.emailAddress
                            addressSet.add(currentAccountAdds
                                .lowercase(Locale.ROOT))
                        } while (it.moveToNext())
                    }
                }
        } catch (e: Exception) {
            logError(TAG, "obtainCurrentAccAdd Exception: ${e.message}")
        }
        return accountNum
    }

    /**
     * 恢复邮箱账户与邮箱相关设置
     * @param version Long
     * @param accountJson JSONObject
     * @param emailSettingJson JSONObject?
     * @return Int
     */
    fun restoreAccountAndSP(
        context: Context,
        version: Long,
        accountJson: JSONObject,
        emailSettingJson: JSONObject?
    ): Int {
        LogUtils.debug(TAG, "restoreAccAndSP: enter")
        // Opens the database file, creating it if absent, and use closes it after the block
        // returns.
        return SQLiteDatabase.openOrCreateDatabase(
            BackUpUtils.getEmailProviderDatabasePath(context),
            null
        ).use { db ->
            if (db == null) {
                LogUtils.error(TAG, "restoreAccAndSP ERROR: failed to open database")
                return@use 0
            }
            val currentAccountSet = mutableSetOf<String>()
            val accountsNum = obtainCurrentAccountAddress(db, currentAccountSet)
            // The key pair is created before any account is restored.
            RSAUtils.createKeyPair("EmailPasswordUsedAlias")
            // Accounts already in the database are passed as a set of lowercase addresses,
            // together with whether the backup version falls in the WPS range.
            RestoreAccountUtils.restoreAccount(context, currentAccountSet,
                accountJson, emailSettingJson, isWpsVersion(version))
            // The count taken before restoring is what the caller receives.
            accountsNum
        }
    }

    private const val TAG = "BackupAndRestore-MailDataRestore"
}
