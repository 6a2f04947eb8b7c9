/*
 * Hosts the login flow in one container and chooses between a general login page and IMAP, POP3 or
 * Exchange server-settings pages. Values arrive as intent extras: readIntent copies them into
 * fields, startLogin decides whether a stored server config must be looked up first, and
 * showFragment adds or re-shows the matching fragment and records it as loginFragment.
 * onSaveInstanceState writes the fields back into the intent, so a recreated activity rereads them
 * through the same readIntent path. onNewIntent either patches the current fragment's flags in
 * place or removes that fragment and repeats the read-and-show sequence.
 */
package com.android.email.login.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.android.email.R
import com.android.email.login.fragment.BaseLoginFragment
import com.android.email.login.fragment.LoginFragment
import com.android.email.login.fragment.SettingsServerExchangeFragment
import com.android.email.login.fragment.SettingsServerImapPop3Fragment
import com.android.email.oplusui.utils.NavigationBarUtil.applyNavigationBarFit
import com.android.email.utils.AccountUtils
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.emailcommon.provider.HostAuth
import com.android.emailcommon.provider.ServerConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import com.android.email.utils.readBooleanExtra
import com.android.email.utils.readIntExtra
import com.android.email.utils.readParcelableExtra
import com.android.email.utils.readStringExtra

class LoginActivity: BaseLoginActivity() {

    companion object {

        private const val TAG = "LoginActivity"

        /**
         * These tags let fragments that the FragmentManager restores after recreation be found and
         * reused instead of being added a second time.
         */
        private const val LOGIN_FRAGMENT_TAG = "LoginTAG"
        private const val IMAP_FRAGMENT_TAG = "ImapTAG"
        private const val POP3_FRAGMENT_TAG = "Pop3TAG"
        private const val EXCHANGE_FRAGMENT_TAG = "ExchangeTAG"

    }

    /**
     * These four fields are assigned only inside their matching add method, so reading one before
     * that method has run throws.
     */
    private lateinit var loginFragment2: BaseLoginFragment

    private lateinit var pop3Fragment: BaseLoginFragment

    private lateinit var imapFragment: BaseLoginFragment

    private lateinit var exchangeFragment: BaseLoginFragment

    /**
     * The String form of the LoginEmailProtocol extra, handed to LoginFragment; protocol reads the
     * same key as an Int.
     */
    private var emailProtocol: String? = null

    /**
     * Missing extras become empty strings in readIntent, and an empty account makes startLogin
     * skip the server-config lookup.
     */
    private lateinit var account: String
    private lateinit var password: String
    var emailSuffix: String? = null
    private var emailCategory: String? = null
    private var recvHostAuth: HostAuth? = null
    private var sendHostAuth: HostAuth? = null
    private var useProtocol = false
    // 2: Exchange, 3: IMAP, 4: POP3, any other value: login page
    private var protocol: Int = 0
    private var forceManualConfig = false

    /**
     * Compared with each incoming intent in isOuterExchangeIntent to decide whether onNewIntent
     * may keep the current page.
     */
    private var isOuterExchange = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.debug(TAG, "--onCreate---")
        immersiveLayout()
        setContentView(R.layout.login_activity)
        // Returning here leaves every intent field unset and shows no fragment.
        if (!checkOplusSystem()) {
            return
        }
        // After recreation the saved intent holds the values written in onSaveInstanceState, so it
        // takes priority over the launching intent.
        val loginIntent = savedInstanceState?.getParcelable<Intent>("key_save_intent") ?: intent
        readIntent(loginIntent)
        // Only a fresh start (no saved state) counts as a first login, so a restored fragment
        // keeps its own state and is not refilled with the config.
        startLogin(savedInstanceState == null)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        // A missing extra reads as 0, which selects the general login page.
        val newProtocol = readIntExtra(intent, "LoginEmailProtocol", 0)
        if (newProtocol == 0) {
            val newSuffix = readStringExtra(intent, "LoginEmailSuffix")
            // Example: the login page is open for one suffix and a new intent arrives with
            // protocol 0 and the same suffix; it is ignored and the page stays as it is.
            if (newSuffix == emailSuffix) {
                LogUtils.debug(TAG, "newIntent suffix not change, return")
                return
            }
        } else {
            // Same protocol and same IsOuterExchange flag: the page is kept, and only the two
            // flags below are refreshed.
            if ((newProtocol == protocol) && isOuterExchangeIntent(intent)) {
                val newUseProtocol = readBooleanExtra(intent, "LoginUseProtocol", false)
                val newForceManualConfig = readBooleanExtra(intent, "LoginForceManualConfig", false)
                // When loginFragment is null the fields are left unchanged as well.
                loginFragment?.let { fragment ->
                    useProtocol = newUseProtocol
                    forceManualConfig = newForceManualConfig
                    fragment.useProtocol = useProtocol
                    fragment.forceManualConfig = forceManualConfig
                }
                LogUtils.debug(TAG, "newIntent but protocol not change, return")
                return
            }
        }
        // This must run before readIntent, because it picks the tag from the old protocol and so
        // removes the page that is currently shown.
        removeCurrentFragment()
        readIntent(intent)
        startLogin(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The activity's own intent is modified in place, and that same object is saved below.
        val tmpIntent = intent
        tmpIntent.putExtra("LoginEmailAccount", account)
        tmpIntent.putExtra("LoginEmailPassword", password)
        tmpIntent.putExtra("LoginEmailSuffix", emailSuffix)
        tmpIntent.putExtra("LoginEmailProtocol", emailProtocol)
        tmpIntent.putExtra("LoginEmailCategory", emailCategory)
        tmpIntent.putExtra("LoginHostAuthRecv", recvHostAuth)
        tmpIntent.putExtra("LoginHostAuthSend", sendHostAuth)
        tmpIntent.putExtra("LoginUseProtocol", useProtocol)
        // Written under the key that readIntent reads with readIntExtra.
        tmpIntent.putExtra("LoginEmailProtocol", protocol)
        tmpIntent.putExtra("LoginForceManualConfig", forceManualConfig)
        tmpIntent.putExtra("IsOuterExchange", isOuterExchange)
        tmpIntent.putExtra("FROM_SCHEDULE", accountType)
        outState.putParcelable("key_save_intent", intent)
    }

    /**
     * Builds one transaction for the page that protocol selects: 3 gives IMAP, 4 gives POP3, 2
     * gives Exchange, and any other value gives the general login page.
     */
    private fun showFragment(config: ServerConfig?, isFirstLogin: Boolean) {
        KeyboardUtils.hideSoftInput(window.decorView)
        LogUtils.debug(TAG, "showFragment protocol : $protocol")
        val transaction = supportFragmentManager.beginTransaction()
        loginFragment = when (protocol) {
            3 -> addImapFragment(transaction)
            4 -> addPop3Fragment(transaction)
            2 -> addExchangeFragment(transaction)
            else -> addLoginFragment(transaction)
        }
        // Protocol 0 is the login page, which gets its values through newInstance arguments rather
        // than fillAccountConfig.
        if (protocol != 0 && isFirstLogin) {
            loginFragment?.fillAccountConfig(config, account, password, recvHostAuth, sendHostAuth, useProtocol)
            loginFragment?.forceManualConfig = forceManualConfig
        }
        transaction.commit()
        // Running the commit at once puts the fragment in the manager before any later
        // findFragmentByTag, such as the one in removeCurrentFragment.
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * True when the intent's IsOuterExchange flag matches the current one; a missing extra counts
     * as false.
     */
    private fun isOuterExchangeIntent(intent: Intent): Boolean {
        return readBooleanExtra(intent, "IsOuterExchange", false) == isOuterExchange
    }

    /**
     * Reuses a tagged BaseLoginFragment that already exists, otherwise builds a new one from
     * fragmentType: 3 IMAP, 4 POP3, 5 Exchange, anything else login. The callback is set on both
     * paths, so a reused fragment is also wired to this activity.
     */
    private fun createFragment(fragmentType: Int, fragmentTag: String): BaseLoginFragment {
        LogUtils.debug(TAG, "createFragment fragmentType : $fragmentType ; fragmentTag : $fragmentTag")
        val findFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        val result = if (findFragment is BaseLoginFragment) {
            findFragment
        } else {
            when (fragmentType) {
                3 -> SettingsServerImapPop3Fragment.newInstance("imap")
                4 -> SettingsServerImapPop3Fragment.newInstance("pop3")
                // Exchange is type 5 here while its protocol value is 2; addExchangeFragment does
                // the mapping.
                5 ->  SettingsServerExchangeFragment.newInstance(emailSuffix, isOuterExchange, accountType)
                else -> LoginFragment.newInstance(emailSuffix, emailProtocol, emailCategory, account, password)
            }
        }
        LogUtils.debug(TAG, "createFragment setActivityCallback")
        result.activityCallback = activityCallback
        return result
    }

    /**
     * If the manager already holds a fragment under the tag, it is shown in this transaction;
     * otherwise the instance is added to the container under that tag. The IMAP, POP3 and Exchange
     * variants follow the same pattern.
     */
    private fun addLoginFragment(transaction: FragmentTransaction): BaseLoginFragment? {
        val searchFragment = supportFragmentManager.findFragmentByTag(LOGIN_FRAGMENT_TAG)
        loginFragment2 = createFragment(1, LOGIN_FRAGMENT_TAG)
        if ((searchFragment == null) || (transaction.show(loginFragment2) == null)) {
            transaction.add(R.id.fl_launcher_container, loginFragment2, LOGIN_FRAGMENT_TAG)
        }
        return loginFragment2
    }

    /**
     * Type 3 is passed, so a new instance is built as an "imap" settings fragment.
     */
    private fun addImapFragment(transaction: FragmentTransaction): BaseLoginFragment? {
        val searchFragment = supportFragmentManager.findFragmentByTag(IMAP_FRAGMENT_TAG)
        imapFragment = createFragment(3, IMAP_FRAGMENT_TAG)
        if ((searchFragment == null) || (transaction.show(imapFragment) == null)) {
            transaction.add(R.id.fl_launcher_container, imapFragment, IMAP_FRAGMENT_TAG)
        }
        return imapFragment
    }

    /**
     * Type 4 is passed, so a new instance is built as a "pop3" settings fragment.
     */
    private fun addPop3Fragment(transaction: FragmentTransaction): BaseLoginFragment? {
        val searchFragment = supportFragmentManager.findFragmentByTag(POP3_FRAGMENT_TAG)
        pop3Fragment = createFragment(4, POP3_FRAGMENT_TAG)
        if ((searchFragment == null) || (transaction.show(pop3Fragment) == null)) {
            transaction.add(R.id.fl_launcher_container, pop3Fragment, POP3_FRAGMENT_TAG)
        }
        return pop3Fragment
    }

    private fun addExchangeFragment(transaction: FragmentTransaction): BaseLoginFragment? {
        val searchFragment = supportFragmentManager.findFragmentByTag(EXCHANGE_FRAGMENT_TAG)
        exchangeFragment = createFragment(5, EXCHANGE_FRAGMENT_TAG)
        if ((searchFragment == null) || (transaction.show(exchangeFragment) == null)) {
            transaction.add(R.id.fl_launcher_container, exchangeFragment, EXCHANGE_FRAGMENT_TAG)
        }
        return exchangeFragment
    }

    /**
     * Overwrites every field, so an extra missing from this intent resets its field to 0, false,
     * null or an empty string instead of keeping the previous value.
     */
    private fun readIntent(intent: Intent) {
        val newProtocol: Int = readIntExtra(intent, "LoginEmailProtocol", 0)
        emailSuffix = readStringExtra(intent, "LoginEmailSuffix")
        emailProtocol = readStringExtra(intent, "LoginEmailProtocol")
        emailCategory = readStringExtra(intent, "LoginEmailCategory")
        recvHostAuth = readParcelableExtra(intent, "LoginHostAuthRecv")
        sendHostAuth = readParcelableExtra(intent, "LoginHostAuthSend")
        useProtocol = readBooleanExtra(intent, "LoginUseProtocol", false)
        account = readStringExtra(intent, "LoginEmailAccount") ?: ""
        password = readStringExtra(intent, "LoginEmailPassword") ?: ""
        protocol = newProtocol
        forceManualConfig = readBooleanExtra(intent, "LoginForceManualConfig", false)
        isOuterExchange = readBooleanExtra(intent, "IsOuterExchange", false)
        accountType = readStringExtra(intent, "FROM_SCHEDULE") ?: ""
    }

    private fun startLogin(isFirstLogin: Boolean) {
        if ((account.isNotEmpty() && protocol != 0)) {
            loadServerConfig(isFirstLogin)
        } else {
            showFragment(null, isFirstLogin)
        }
    }

    /**
     * Parses the domain and restores the config on the IO dispatcher, then builds the fragment
     * back on Main. Any throwable is only logged and no fragment is shown. The coroutine lives in
     * lifecycleScope, so it ends when the activity is destroyed.
     */
    private fun loadServerConfig(isFirstLogin: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val config = async(Dispatchers.IO) {
                    val domain = AccountUtils.parseDomain(account, true)
                    // OAuth details count as present when the receive HostAuth has a positive
                    // credential key or a non-empty access token; with no receive HostAuth the
                    // value is false.
                    val hasOAuthSupportedDetails = recvHostAuth?.let { hostAuth ->
                        hostAuth.mCredentialKey > 0L || !hostAuth.mCredential?.mAccessToken.isNullOrEmpty()
                    } ?: false
                    LogUtils.debug(TAG, "go to find local config for $domain with useOAuth:$hasOAuthSupportedDetails")
                    ServerConfig.restoreConfig(domain, protocol, hasOAuthSupportedDetails)
                }.await()
                // A null config is passed on unchanged, and showFragment still runs.
                config?.let {
                    LogUtils.debug(TAG, "We have found local config for $protocol.")
                }
                showFragment(config, isFirstLogin)
            } catch (e: Throwable) {
                LogUtils.error(TAG, "WOW,Exception happen : ${e.message}")
            }
        }
    }

    private fun removeCurrentFragment() {
        val fragmentTag = when (protocol) {
            3 -> IMAP_FRAGMENT_TAG
            4 -> POP3_FRAGMENT_TAG
            2 -> EXCHANGE_FRAGMENT_TAG
            else -> LOGIN_FRAGMENT_TAG
        }
        val searchFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (searchFragment != null) {
            // commitNow removes the fragment synchronously, so the following createFragment cannot
            // find it by tag and builds a fresh instance.
            supportFragmentManager.beginTransaction().remove(searchFragment).commitNow()
        }
    }

    override fun updateNavigationBarColor() {
        applyNavigationBarFit(true, false, false, false, true)
    }

}
