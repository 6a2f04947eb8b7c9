package com.android.email.login.repository

import android.content.Context
import com.android.email.EmailApplication
import com.android.email.login.callback.AbsCommonReqCallback
import com.android.email.login.model.bean.AccountAssociateBean
import com.android.emailcommon.provider.ServerConfig
import com.android.emailcommon.utility.EmailAsyncTask

/**
 * What the login pages ask for: the server settings of a domain from the bundled presets
 * (ConfigProvider), and the addresses of earlier logins kept in its own preferences. The maker's online services for server settings and cloud addresses are not part of
 * the program: those requests fail with ERROR_NO_SERVICE.
 */
class LoginAccountRepository private constructor() {

    private val history = LinkedHashSet<String>()

    /** The server settings of the domain from the presets, or a failure when there are none. */
    fun reqLocalConfig(
        domain: String, protocolType: Int, isOffice365Mode: Boolean,
        callback: AbsCommonReqCallback<ServerConfig>
    ): EmailAsyncTask<*, *, *> {
        return object : EmailAsyncTask<Void, Void, ServerConfig?>(null) {
            override fun doInBackground(vararg params: Void): ServerConfig? {
                return ServerConfig.restoreConfig(domain, protocolType, isOffice365Mode)
            }

            override fun onSuccess(result: ServerConfig?) {
                if (result != null) {
                    callback.onSuccess(result)
                } else {
                    callback.onFailure(ERROR_NOT_FOUND, domain)
                }
            }
        }.executeParallel()
    }

    fun reqServerConfig(emailAddress: String, callback: AbsCommonReqCallback<String>): EmailAsyncTask<*, *, *>? {
        callback.onFailure(ERROR_NO_SERVICE, emailAddress)
        return null
    }

    fun reqCloudAssociateAccounts(input: String, callback: AbsCommonReqCallback<List<String>>) {
        callback.onFailure(ERROR_NO_SERVICE, input)
    }

    /** The earlier addresses that start with the input (all of them for an empty input). */
    fun reqHistoryAccounts(input: String, callback: AbsCommonReqCallback<List<AccountAssociateBean>>) {
        val matches = synchronized(history) {
            history.filter { it.startsWith(input, ignoreCase = true) }
        }
        callback.onSuccess(matches.map { AccountAssociateBean(it) })
    }

    fun reqDeleteHistoryAccount(account: String, callback: AbsCommonReqCallback<String>) {
        synchronized(history) {
            history.remove(account)
            save()
        }
        callback.onSuccess(account)
    }

    private fun preferences() =
        EmailApplication.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun save() {
        preferences().edit().putStringSet(KEY_HISTORY, HashSet(history)).apply()
    }

    private fun load() {
        synchronized(history) {
            history.clear()
            history.addAll(preferences().getStringSet(KEY_HISTORY, emptySet()) ?: emptySet())
        }
    }

    companion object {
        const val ERROR_NOT_FOUND = 1
        const val ERROR_NO_SERVICE = 2

        private const val PREFS_NAME = "login_account_history"
        private const val KEY_HISTORY = "history"

        private val sharedInstance by lazy { LoginAccountRepository() }

        @JvmStatic
        fun getInstance(): LoginAccountRepository = sharedInstance

        /** Reads the earlier addresses on the program's start. */
        @JvmStatic
        fun initialize() {
            sharedInstance.load()
        }

        /** Forgets the earlier addresses. */
        @JvmStatic
        fun clearAll() {
            synchronized(sharedInstance.history) {
                sharedInstance.history.clear()
                sharedInstance.save()
            }
        }
    }
}
