/*
 * Shows a server-settings form for a mail account and picks an IMAP, POP3 or Exchange fragment
 * from the integer protocol passed in the intent. onCreate reads the intent extras into fields.
 * loadAccountConfig then either looks up a stored ServerConfig for the account's domain on the IO
 * dispatcher or calls showFragment with no config. showFragment creates or reuses the fragment by
 * tag, passes it the account, password, host auths and config, and commits at once. A new intent
 * with a different protocol removes the current fragment and repeats the read-and-load sequence.
 */
package com.android.email.login.activity

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope

import com.android.email.R
import com.android.email.login.fragment.BaseLoginFragment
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

class LoginSettingsActivity : BaseLoginActivity() {

    companion object {
        private const val EXCHANGE_TAG = "ExchangeTAG"
        private const val IMAP_TAG = "ImapTAG"
        private const val POP3_TAG = "Pop3TAG"

        private const val TAG = "LoginSettingsActivity"
    }

    private lateinit var exchangeFragment: BaseLoginFragment
    private lateinit var imapFragment: BaseLoginFragment
    private lateinit var pop3Fragment: BaseLoginFragment
    /**
     * Set only in readIntentExtras, where missing extras become empty strings, so readIntentExtras
     * must run before loadAccountConfig.
     */
    private lateinit var account: String
    private lateinit var password: String
    /**
     * Defaults to 3, which showFragment and removeCurrentFragment map to IMAP through their else
     * branches.
     */
    private var protocol = 3
    private var useProtocol = false

    private var recvHostAuth: HostAuth? = null
    private var sendHostAuth: HostAuth? = null

    /**
     * Reuses a BaseLoginFragment already registered under the tag, such as one restored by the
     * FragmentManager, and builds a new one otherwise. Code 4 gives pop3, 3 gives imap, 5 gives
     * Exchange, and any other code gives pop3. activityCallback is assigned in both cases, so a
     * reused fragment points at this activity instance.
     */
    private fun createFragment(protocol: Int, tag: String): BaseLoginFragment {
        LogUtils.debug(TAG, "createFragment fragmentType : $protocol ; fragmentTag : $tag")
        var baseFragment: BaseLoginFragment
        val findFragment = supportFragmentManager.findFragmentByTag(tag)
        if (findFragment != null && findFragment is BaseLoginFragment) {
            baseFragment = findFragment
        } else {
            baseFragment = when (protocol) {
                4 -> {
                    SettingsServerImapPop3Fragment.newInstance("pop3")
                }
                3 -> {
                    SettingsServerImapPop3Fragment.newInstance("imap")
                }
                5 -> {
                    SettingsServerExchangeFragment.newInstance()
                }
                else -> SettingsServerImapPop3Fragment.newInstance("pop3")
            }
        }
        baseFragment.activityCallback = activityCallback
        return baseFragment
    }

    /**
     * Shows the fragment if EXCHANGE_TAG is already registered and otherwise adds it to
     * fl_launcher_container. The transaction is committed later by showFragment. createFragment is
     * asked for code 5 here.
     */
    private fun initExchangeFragment(fragmentTransaction: FragmentTransaction): BaseLoginFragment {
        val findFragment = supportFragmentManager.findFragmentByTag(EXCHANGE_TAG)
        exchangeFragment = createFragment(5, EXCHANGE_TAG)
        if (findFragment != null) {
            fragmentTransaction.show(exchangeFragment) ?: fragmentTransaction.add(R.id.fl_launcher_container, exchangeFragment, EXCHANGE_TAG)
        } else {
            fragmentTransaction.add(R.id.fl_launcher_container, exchangeFragment, EXCHANGE_TAG)
        }
        return exchangeFragment
    }


    /**
     * Same pattern as the Exchange case, using IMAP_TAG and code 3.
     */
    private fun initImapFragment(fragmentTransaction: FragmentTransaction): BaseLoginFragment {
        val findFragment = supportFragmentManager.findFragmentByTag(IMAP_TAG)
        imapFragment = createFragment(3, IMAP_TAG)
        if (findFragment != null) {
            fragmentTransaction.show(imapFragment) ?: fragmentTransaction.add(R.id.fl_launcher_container, imapFragment, IMAP_TAG)
        } else {
            fragmentTransaction.add(R.id.fl_launcher_container, imapFragment, IMAP_TAG)
        }
        return imapFragment
    }

    /**
     * Same pattern again, using POP3_TAG and code 4.
     */
    private fun initPop3Fragment(fragmentTransaction: FragmentTransaction): BaseLoginFragment {
        val findFragment = supportFragmentManager.findFragmentByTag(POP3_TAG)
        pop3Fragment = createFragment(4, POP3_TAG)
        if (findFragment != null) {
            fragmentTransaction.show(pop3Fragment) ?: fragmentTransaction.add(R.id.fl_launcher_container, pop3Fragment, POP3_TAG)
        } else {
            fragmentTransaction.add(R.id.fl_launcher_container, pop3Fragment, POP3_TAG)
        }
        return pop3Fragment
    }

    private fun loadAccountConfig() {
        // An empty account leaves no domain to look up, so the form is shown without a stored
        // config.
        if (account.isNotEmpty()) {
            loadServerConfig()
        } else {
            showFragment(null)
        }
    }

    private fun readIntentExtras(intent: Intent) {
        account = readStringExtra(intent, "LoginEmailAccount").orEmpty()
        password = readStringExtra(intent, "LoginEmailPassword").orEmpty()

        recvHostAuth = readParcelableExtra<HostAuth>(intent, "LoginHostAuthRecv")

        sendHostAuth = readParcelableExtra<HostAuth>(intent, "LoginHostAuthSend")

        // Falls back to 3 (IMAP) when the extra is absent.
        protocol = readIntExtra(intent, "LoginEmailProtocol", 3)
        useProtocol = readBooleanExtra(intent, "LoginUseProtocol", false)
    }


    private fun loadServerConfig() {
        // Runs in lifecycleScope, so it is cancelled with the activity. The lookup runs on IO, and
        // showFragment runs back on Main, where fragment transactions are allowed.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val deferred = async(Dispatchers.IO) {
                    val domain = AccountUtils.parseDomain(account, true)

                    // 接收配置带有凭证时使用OAuth
                    var useOAuth = recvHostAuth != null &&
                        (recvHostAuth!!.mCredentialKey > 0 || recvHostAuth!!.mCredential?.mAccessToken?.isNotEmpty() ?: false)
                    LogUtils.debug(TAG, "go to find local config for $domain with useOAuth:$useOAuth")
                    ServerConfig.restoreConfig(domain, protocol, useOAuth)
                }
                // An exception from the lookup is rethrown here and logged by the catch below. In
                // that case no fragment is shown.
                val config = deferred.await()
                if (null != config) {
                    LogUtils.debug(TAG, "We have found local config for $protocol.")
                }
                showFragment(config)
            } catch (e: Exception) {
                LogUtils.error(TAG, "WOW,Exception happen : ${e.message}")
            }
        }
    }

    private fun removeCurrentFragment() {
        // Uses the protocol field as it stands, so the caller must run this before
        // readIntentExtras replaces the field. 2 maps to Exchange, 4 to POP3, and anything else to
        // IMAP.
        val tag = when (protocol) {
            2 -> EXCHANGE_TAG
            4 -> POP3_TAG
            else -> IMAP_TAG
        }
        val findFragment = supportFragmentManager.findFragmentByTag(tag)
        if (null != findFragment) {
            supportFragmentManager.beginTransaction().remove(findFragment).commit()
        }
    }

    private fun showFragment(serverConfig: ServerConfig?) {
        LogUtils.debug(TAG, "showFragment protocol : $protocol")
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The chosen fragment is stored in loginFragment. It receives the account data before the
        // transaction is committed.
        loginFragment = when (protocol) {
            2 -> initExchangeFragment(fragmentTransaction)
            4 -> initPop3Fragment(fragmentTransaction)
            else -> initImapFragment(fragmentTransaction)
        }

        loginFragment?.fillAccountConfig(
            serverConfig,
            account,
            password,
            recvHostAuth,
            sendHostAuth,
            useProtocol
        )
        fragmentTransaction.commit()
        // Forces the add or show to happen now instead of on a later main-loop pass.
        supportFragmentManager.executePendingTransactions()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The keyboard is hidden after super, and finish is called explicitly as well.
        KeyboardUtils.hideSoftInput(window.decorView)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersiveLayout()
        setContentView(R.layout.login_activity_settings)
        readIntentExtras(intent)
        loadAccountConfig()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        newIntent?.let {
            val newProtocol = readIntExtra(it, "LoginEmailProtocol", 3)
            // A new intent with the same protocol is ignored completely, even if its account,
            // password or host auths differ.
            if (newProtocol == protocol) {
                LogUtils.debug(TAG, "newIntent but protocol not change, return")
                return
            }
            // Removal comes before readIntentExtras because removeCurrentFragment picks its tag
            // from the old protocol value.
            removeCurrentFragment()
            readIntentExtras(it)
            loadAccountConfig()
        }
    }

    override fun updateNavigationBarColor() {
        applyNavigationBarFit(true, false, false, false, true)
    }
}
