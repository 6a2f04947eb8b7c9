/*
 * Shows a preference screen with IMAP, POP3 and Exchange entries and starts manual account setup
 * for the chosen protocol. Each entry's key is mapped to a numeric protocol type. That type,
 * together with the account, password and host auths stored in the arguments by newInstance, is
 * passed to the login page, and this activity is then finished. Creating the fragment any other
 * way leaves those values null.
 */
package com.android.email.login.fragment

import android.os.Bundle
import android.view.View

import androidx.annotation.VisibleForTesting
import androidx.preference.Preference

import com.android.email.R
import com.android.email.base.BasePreferenceFragment
import com.android.email.login.LoginNavigator
import com.android.email.login.model.bean.LoginParamsBean
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.emailcommon.provider.HostAuth
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.responsiveui.config.UIConfig

/**
 * Configure options to set the incoming protocol for adding account.
 */
class SettingsProtocolFragment : BasePreferenceFragment(), Preference.OnPreferenceClickListener {
    /**
     * Registers this fragment as the click listener for each entry. An entry missing from the XML
     * is skipped silently.
     */
    @VisibleForTesting
    fun setupProtocolPreferences() {
        findPreference<COUIJumpPreference>("setting_config_imap")?.apply {
            setOnPreferenceClickListener(this@SettingsProtocolFragment)
        }
        findPreference<COUIJumpPreference>("setting_config_pop3")?.apply {
            setOnPreferenceClickListener(this@SettingsProtocolFragment)
        }
        findPreference<COUIJumpPreference>("setting_config_exchange")?.apply {
            setOnPreferenceClickListener(this@SettingsProtocolFragment)
        }
    }

    /**
     * Must be called while attached, because requireActivity throws otherwise. The argument keys
     * read here must match those written in newInstance. Finishing the current activity after
     * starting the login page removes this screen from the back stack.
     */
    @VisibleForTesting
    fun navigateToProtocol(type: Int) {
        LogUtils.debug(TAG, "Select protocol $type.")

        val activity = requireActivity()

        LoginNavigator.startLoginPageWithParams(
            activity, LoginParamsBean(
                account = arguments?.getString("LoginEmailAccount"),
                password = arguments?.getString("LoginEmailPassword"),
                useProtocol = true,
                recvAuth = arguments?.getParcelable(
                    "LoginHostAuthRecv"
                ),
                sendAuth = arguments?.getParcelable(
                    "LoginHostAuthSend"
                ),
                forceManualConfig = true,
                protocolType = type,
            )
        )
        this.activity?.finish()
    }

    override fun getTitle(): String = ResourcesUtils.getString(R.string.account_settings_servers)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.login_settings_protocol_fragment_preference)
        setupProtocolPreferences()
    }

    /**
     * Any other key, including a null preference, is consumed without navigating.
     */
    override fun onPreferenceClick(preference: Preference?): Boolean {
        val type = when (preference?.key) {
            "setting_config_imap" -> 3
            "setting_config_pop3" -> 4
            "setting_config_exchange" -> 2
            else -> return true
        }
        navigateToProtocol(type)
        return true
    }

    override fun onResume() {
        super.onResume()
        // Hides the soft keyboard that may still be open from the previous screen.
        KeyboardUtils.hideSoftInput(listView)
    }

    /**
     * Reapplies indentation on layout configuration changes; onViewCreated applies the first one.
     * Both skip when there is no list container.
     */
    override fun onUIConfigChanged(uiConfig: UIConfig, diff: Int) {
        super.onUIConfigChanged(uiConfig, diff)
        listContainer?.let { container ->
            ViewUtils.applyConfigIndentParams(uiConfig, diff, container)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listContainer?.let { container ->
            ViewUtils.applyIndent(activity, container)
        }
    }

    companion object {

        /**
         * Creates the fragment with the account, password and host auths as arguments.
         */
        fun newInstance(
            account: String,
            password: String,
            recvAuth: HostAuth?,
            sendAuth: HostAuth?
        ): SettingsProtocolFragment {
            return SettingsProtocolFragment().apply {
                // Nullable host auths are stored as given and read back with the same keys.
                arguments = Bundle().apply {
                    putString("LoginEmailAccount", account)
                    putString("LoginEmailPassword", password)
                    putParcelable("LoginHostAuthRecv", recvAuth)
                    putParcelable("LoginHostAuthSend", sendAuth)
                }
            }
        }

        private const val TAG = "SettingsProtocolFragment"
    }
}
