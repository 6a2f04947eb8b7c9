/*
 * Shows a re-login screen for an existing account inside base_relogin_container. It uses a QQ
 * change-password alert when the address is a QQ address and an OAuth login fragment otherwise.
 * Creating either fragment stores it as loginFragment and attaches it, so later callbacks reach
 * it. Once account info is updated it starts OAuthAuthenticationActivity with request code 1. The
 * result goes to the fragment or finishes the activity, and login results and creation failures
 * also finish it.
 */
package com.android.email.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.activity.setup.OAuthAuthenticationActivity
import com.android.email.login.fragment.BaseLoginFragment
import com.android.email.login.fragment.ChangePWAlertFragment
import com.android.email.login.fragment.OAuthLoginFragment
import com.android.email.login.utils.AccountMatcher
import com.android.email.utils.LogUtils
import com.android.emailcommon.provider.Account
import com.android.email.utils.addFragmentToContainerChained
import com.android.email.utils.getBooleanSafe

class OAuthLoginActivity : BaseReloginActivity() {

    /** oauth登录界面 */
    private val oauthFragment by lazy { createFragment(OAUTH_FRAGMENT, OAUTH_TAG) }
    /** QQ重登录界面 */
    private val qqFragment by lazy { createFragment(QQ_FRAGMENT, QQ_TAG) }

    /**
     * Called only from the two lazy properties, so it runs at most once per fragment type per
     * activity instance. A null account gives the QQ fragment an empty address.
     */
    private fun createFragment(fragmentType: Int, fragmentTag: String?): BaseLoginFragment {
        var loginFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? BaseLoginFragment
        if (loginFragment == null) {
            loginFragment = when (fragmentType) {
                QQ_FRAGMENT -> ChangePWAlertFragment.newInstance(account?.emailAddress ?: "")
                OAUTH_FRAGMENT -> OAuthLoginFragment.newInstance()
                else -> OAuthLoginFragment.newInstance()
            }
        }
        val arguments = intent?.extras
        // The flag comes from the "re_login" extra and defaults to false; createIntent always sets
        // it to true.
        loginFragment.reLogin = arguments.getBooleanSafe(RE_LOGIN, false)
        this.loginFragment = loginFragment
        attachLoginFragment()
        return loginFragment
    }

    override fun restoreAccount() {
        // For example, an address that AccountMatcher.isQqAddress accepts selects QQ_TAG and so
        // the ChangePWAlertFragment; a null account is checked as an empty string.
        val fragmentTag = if (AccountMatcher.isQqAddress(account?.emailAddress ?: "")) {
            QQ_TAG
        } else OAUTH_TAG

        val fragmentTransaction = supportFragmentManager.beginTransaction()

        val hideLoginFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        // This line always evaluates the lazy property, so createFragment sets loginFragment even
        // when an existing fragment is only shown below.
        val shownLoginFragment = if (fragmentTag == QQ_TAG) qqFragment else oauthFragment
        if (hideLoginFragment == null) {
            shownLoginFragment.addFragmentToContainerChained(fragmentTransaction,
                R.id.base_relogin_container, fragmentTag)
        } else {
            fragmentTransaction.show(hideLoginFragment)
        }
        fragmentTransaction.commit()
        supportFragmentManager.executePendingTransactions()
    }

    override fun finishRelogin() {
        finish()
    }

    override fun onLoginResult(emailAddress: String, resultCode: Int, autoFetchAccountInfo: Boolean) {
        super.onLoginResult(emailAddress, resultCode, autoFetchAccountInfo)
        finish()
    }

    override fun onAccountInfoUpdated(emailAddress: String, providerId: String) {
        super.onAccountInfoUpdated(emailAddress, providerId)
        OAuthAuthenticationActivity.startForResult(this, providerId, emailAddress, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // Codes 1 and 4 count as OAuth success, and 2001 is passed on as a help-close result.
            // Every other code, including RESULT_OK (-1) and RESULT_CANCELED (0), finishes the
            // activity.
            1, 4 -> {
                LogUtils.debug(TAG,
                    "request oauth success and resultCode: " + resultCode)
                loginFragment?.onOAuthResult(data, requestCode)
            }
            2001 -> {
                LogUtils.debug(TAG,
                    "Activity result for RESULT_CODE_HELP_CLOSE")
                loginFragment?.onActivityResult(requestCode, resultCode, data)
            }
            else -> {
                LogUtils.info(TAG, "request oauth fail and resultCode: " + resultCode)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_relogin)
        // Without extras nothing is restored, and the activity stays on the empty layout.
        val extras: Bundle = intent.extras ?: return
        restoreFromBundle(extras)
    }

    override fun onCreateFailed(account: Account?) {
        super.onCreateFailed(account)
        loginFragment?.onLoadingStart()
        finish()
    }

    companion object {
        private const val OAUTH_FRAGMENT = 1
        private const val QQ_FRAGMENT = 2
        private const val OAUTH_TAG = "OauthTag"
        private const val QQ_TAG = "QQTag"
        private const val RE_LOGIN = "re_login"

        @JvmStatic
        fun createIntent(account: Account): Intent {
            val context: Context = EmailApplication.getApplication()
            return Intent(context, OAuthLoginActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putParcelable("param_account", account)
                bundle.putBoolean(RE_LOGIN, true)
                putExtras(bundle)
            }
        }

    }

}
