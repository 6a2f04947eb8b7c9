/*
 * Wraps Google Sign-In for Gmail accounts behind one lazily created, shared instance. Sign-in
 * options always request the email, the full mail scope and a server auth code with a forced
 * refresh token, and add the account name only when it looks like an email address.
 * getSignInIntent uses a per-account GoogleSignIn client when given an address, and otherwise the
 * shared GoogleApiClient built on first use. signOut2 always builds a fresh client for the given
 * address.
 */
package com.android.email.login.utils

import android.content.Intent
import com.android.email.EmailApplication
import com.android.email.utils.LogUtils
import com.android.email.utils.RegexUtils
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import kotlin.Lazy
import kotlin.LazyThreadSafetyMode

/**
 * Gmail授权的门面类，集中处理账户动作
 */
class GmailOauthManager {

    companion object {
        private const val TAG = "GmailOauthManager"
        private const val CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com"

        /**
         * SYNCHRONIZED lazy initialization means concurrent first calls to getInstance still get
         * one instance.
         */
        private val instanceLazy: Lazy<GmailOauthManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GmailOauthManager() }

        fun getInstance(): GmailOauthManager {
            return instanceLazy.value
        }
    }

    /**
     * Created once by connectApiClient with options lacking an account name and never reset;
     * clearDefaultAccount does nothing until it exists.
     */
    private var apiClient: GoogleApiClient? = null

    private fun buildSignInOptions(accountName: String?): GoogleSignInOptions {
        val builder = GoogleSignInOptions
            .Builder(DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope("https://mail.google.com/"))
            .requestServerAuthCode(CLIENT_ID, true)
        // A null or non-email name leaves the builder without an account name.
        if (accountName != null && RegexUtils.isEmail(accountName)) {
            builder.setAccountName(accountName)
            LogUtils.debug(TAG, "gainSignInOptions setAccountName :$accountName")
        }

        return builder.build()
    }

    private fun connectApiClient() {
        if (apiClient == null) {
            val signInOptions = buildSignInOptions(null)

            apiClient = GoogleApiClient.Builder(EmailApplication.getApplication())
                .addApi(GOOGLE_SIGN_IN_API, signInOptions)
                .build()
        }

        // Copied into a local val so the smart cast to non-null holds across the calls below.
        val apiClient = this.apiClient
        if (apiClient != null) {
            if (!apiClient.isConnected) {
                LogUtils.debug(TAG, "google api client connect.")
                apiClient.connect()
            }

            if (apiClient.isConnected) {
                LogUtils.debug(TAG, "clear default account and reconnect.")
                apiClient.clearDefaultAccountAndReconnect()
            }
        }
    }

    private fun onSignOutSuccess(email: String, it: Task<Void>) {
        LogUtils.debug(TAG, "sign out $email complete")
    }

    private fun onSignOutFailure(email: String, it: Exception) {
        LogUtils.debug(TAG, "sign out $email exception: ${it.message}")
    }

    /**
     * 公开 api
     */

    fun clearDefaultAccount() {
        apiClient?.apply {
            // Only a connected client is cleared and reconnected; otherwise the call does nothing.
            if (this.isConnected
            ) {
                clearDefaultAccountAndReconnect()
            }
        }
    }

    fun getSignInIntent(accountName: String?): Intent {
        connectApiClient()

        // For an email address the intent targets that account; for anything else it comes from
        // the shared apiClient, which connectApiClient has just ensured exists.
        return if (RegexUtils.isEmail(accountName)) {
            GoogleSignIn.getClient(EmailApplication.getApplication(), buildSignInOptions(accountName)).signInIntent
        } else {
            Auth.GoogleSignInApi.getSignInIntent(apiClient!!)
        }
    }

    fun signOut2(email: String) {
        // Sign-out outcomes are only logged; nothing is reported back to the caller.
        GoogleSignIn.getClient(EmailApplication.getApplication(), buildSignInOptions(email)).signOut()
            .addOnCompleteListener { onSignOutSuccess(email, it) }
            .addOnFailureListener { onSignOutFailure(email, it) }
    }

}
