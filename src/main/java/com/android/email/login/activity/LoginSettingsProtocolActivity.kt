/*
 * Hosts the protocol settings screen of the login flow in one fragment container. onCreate
 * inflates the layout, copies the account, password and the receive and send HostAuth values from
 * the launching intent into fields, and then shows the fragment. Creating the fragment lazily
 * reads those fields, so the lazy property must not be touched before readIntentExtras sets the
 * lateinit strings. Touching it earlier makes Kotlin throw UninitializedPropertyAccessException.
 */
package com.android.email.login.activity

import android.os.Bundle
import com.android.email.R
import com.android.email.base.BasePreferenceFragment
import com.android.email.login.fragment.SettingsProtocolFragment
import com.android.email.oplusui.utils.NavigationBarUtil.setActivityNavigationBarFit
import com.android.email.utils.LogUtils
import com.android.emailcommon.provider.HostAuth
import com.android.email.utils.readParcelableExtra
import com.android.email.utils.readStringExtra

class LoginSettingsProtocolActivity : BaseLoginActivity() {

    /** 账号 */
    private lateinit var account: String
    /** 密码 */
    private lateinit var password: String
    /** 接收协议信息 */
    private var receiveHostAuth: HostAuth? = null
    /** 发送协议信息 */
    private var sendHostAuth: HostAuth? = null
    /** 协议界面 */
    private val protocolFragment by lazy { createFragment(PROTOCOL_FRAGMENT, PROTOCOL_TAG) }

    /**
     * Reuses a fragment already registered under the tag, such as one the fragment manager
     * restored after recreation, so that instance keeps its state. Otherwise it builds a new
     * SettingsProtocolFragment from the fields. fragmentType is only logged and does not choose
     * the class.
     */
    private fun createFragment(fragmentType: Int, fragmentTag: String?): BasePreferenceFragment {
        LogUtils.debug("LoginSettingsActivity",
            "createFragment fragmentType : $fragmentType ; fragmentTag : $fragmentTag")
        var basePreferenceFragment: BasePreferenceFragment? =
            supportFragmentManager.findFragmentByTag(fragmentTag) as? BasePreferenceFragment
        if (basePreferenceFragment != null) {
            return basePreferenceFragment
        }
        basePreferenceFragment = SettingsProtocolFragment.newInstance(
            account, password, receiveHostAuth, sendHostAuth)
        return basePreferenceFragment
    }

    private fun readIntentExtras() {
        // A missing account or password extra becomes an empty string, so the lateinit fields are
        // always set; missing HostAuth extras stay null.
        account = readStringExtra(intent, EXTRA_LOGIN_EMAIL_ACCOUNT) ?: ""
        password = readStringExtra(intent, EXTRA_LOGIN_EMAIL_PASSWORD) ?: ""
        receiveHostAuth = readParcelableExtra(intent,
            EXTRA_LOGIN_HOST_AUTH_RECV) as HostAuth?
        sendHostAuth = readParcelableExtra(intent,
            EXTRA_LOGIN_HOST_AUTH_SEND) as HostAuth?
    }

    private fun showProtocolFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.anim_login_next_enter,
            R.anim.anim_login_next_exit)
        // With no fragment under PROTOCOL_TAG, the fragment is added to fl_launcher_container with
        // that tag; when one exists it is shown rather than added a second time.
        if (supportFragmentManager.findFragmentByTag(PROTOCOL_TAG) == null
            || fragmentTransaction.show(protocolFragment) == null) {
            fragmentTransaction.add(R.id.fl_launcher_container, protocolFragment, PROTOCOL_TAG)
        }
        fragmentTransaction.commit()
        // Runs the commit at once, so the fragment is attached by the time onCreate returns.
        supportFragmentManager.executePendingTransactions()
    }

    override fun updateNavigationBarColor() {
        setActivityNavigationBarFit(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersiveLayout()
        // 设置界面
        setContentView(R.layout.login_activity_settings_protocol)
        // 读取 Intent 中携带的数据
        readIntentExtras()
        // 显示协议设置界面
        showProtocolFragment()
    }

    companion object {
        private const val PROTOCOL_FRAGMENT = 2
        private const val PROTOCOL_TAG = "ProtocolTAG"
        private const val EXTRA_LOGIN_EMAIL_ACCOUNT = "LoginEmailAccount"
        private const val EXTRA_LOGIN_EMAIL_PASSWORD = "LoginEmailPassword"
        private const val EXTRA_LOGIN_HOST_AUTH_RECV = "LoginHostAuthRecv"
        private const val EXTRA_LOGIN_HOST_AUTH_SEND = "LoginHostAuthSend"
    }
}
