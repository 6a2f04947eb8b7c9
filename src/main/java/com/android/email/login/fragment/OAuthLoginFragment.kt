/*
 * Starts an OAuth login for the account's email domain and closes the host activity whenever no
 * provider id is found. onCreate resolves a provider id and passes it with the address to
 * onLoginFailed. For domains that LoginUtils.isOtherDomain accepts, the id is a fixed Office 365
 * value chosen by protocol; for other domains it is looked up on the IO dispatcher. Each
 * overridden login callback only logs and finishes the activity.
 */
package com.android.email.login.fragment

import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.lifecycleScope
import com.android.email.EmailApplication
import com.android.email.activity.setup.AccountSettingsUtils
import com.android.email.login.utils.LoginUtils
import com.android.email.utils.AccountUtils
import com.android.email.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class OAuthLoginFragment : BaseLoginFragment() {
    override fun onErrorCode(resultCode: Int?) {
        LogUtils.debug(TAG, "onAuthFailed resultCode: $resultCode")
        finishActivity()
    }

    override fun onTipShown(title: String?, show: Boolean) {
        LogUtils.debug(TAG, "onLoginSecurityRequired $title ; $show")
        finishActivity()
    }

    override fun onLoginError(certAuthLevel: Int, data: String?) {
        LogUtils.debug(TAG, "onErrCertificate $certAuthLevel ; $data")
        finishActivity()
    }

    override fun onServerError(domain: Int, type: String?) {
        LogUtils.debug(TAG, "onLoginFailed $domain ; $type")
        finishActivity()
    }

    private fun finishActivity() {
        activity?.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 2001 closes the activity; any other result leaves it open after the
        // base class has handled it.
        if (resultCode == 2001) {
            finishActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mailAddress = account.mEmailAddress
        val domain = AccountUtils.parseDomain(mailAddress, true)
        // With no domain there is nothing to look up, so the activity closes before any coroutine
        // starts.
        if (domain.isEmpty()) {
            activity?.finish()
            return
        }

        lifecycleScope.launch(Dispatchers.Main) {
            try {
                // The provider lookup runs on IO and is awaited back on Main, so onLoginFailed and
                // finish run on the UI thread. For example, an "eas" account in an accepted other
                // domain gets "office365-eas" with no lookup.
                val provider = if (LoginUtils.isOtherDomain(domain)) getServiceType() else async(Dispatchers.IO) {
                    AccountSettingsUtils.findProvider(EmailApplication.getApplication(), domain)?.id

                }.await()
                // A null id, meaning no provider matched the domain, closes the activity instead
                // of continuing the login.
                provider?.let { it -> onLoginFailed(account.mEmailAddress, it) } ?: activity?.finish()
            } catch (e: Exception) {
                LogUtils.debug(TAG, "oauth request error : ${e.message}")
                activity?.finish()
            }
        }
    }

    override fun onLoginSuccess() {
        LogUtils.debug(TAG, "onLoginCanceled")
        finishActivity()
    }

    @VisibleForTesting
    fun getServiceType(): String {
        // Only the protocol "eas" maps to office365-eas; any other value maps to office365-imap.
        return if (account.getProtocol(context) == "eas") {
            "office365-eas"
        } else {
            "office365-imap"
        }
    }

    companion object {
        fun newInstance(): OAuthLoginFragment {
            return OAuthLoginFragment()
        }
    }
}
