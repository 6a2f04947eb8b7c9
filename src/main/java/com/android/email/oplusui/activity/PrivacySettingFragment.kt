/*
 * Shows the privacy settings list: a jump entry that opens the privacy policy, and a switch whose
 * checked state is the inverse of MailPrefs emailPrivacyProtection. Turning the switch off writes
 * protection on at once. Turning it on is held back behind a bottom-sheet consent dialog, and
 * agreeing checks the switch and writes protection off. Whether that dialog is open is kept in
 * restrictedDialogShowing. That flag goes into the saved state and is read in onViewCreated to
 * reopen the dialog.
 */
package com.android.email.oplusui.activity

import com.android.email.oplusui.utils.NavigationBarUtil.applyFragmentNavigationBarFit
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.annotation.VisibleForTesting
import androidx.preference.Preference

import com.android.email.R
import com.android.email.base.BasePreferenceFragment
import com.android.email.oplusui.dialog.OplusBottomSheetDialog
import com.android.email.oplusui.utils.NavigationBarUtil
import com.android.email.preferences.MailPrefs
import com.android.email.ui.PrivacyPolicyBottomSheetDialog
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.DcsUtils
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.responsiveui.config.UIConfig

/**
 * 隐私设置
 */
class PrivacySettingFragment : BasePreferenceFragment(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {
    var emailServicePreference: COUISwitchPreference? = null
    /**
     * True while the consent dialog is open; cleared by the agree, refuse and dismiss callbacks.
     */
    var restrictedDialogShowing = false
    /**
     * Built once and reused by showPrivacyDialog until onDestroyView drops it.
     */
    var bottomSheetDialog: OplusBottomSheetDialog? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.privacy_setting_preference)
        bindPreferences()
    }

    override fun getTitle(): String = ResourcesUtils.getString(R.string.setting_privacy)

    @VisibleForTesting
    fun bindPreferences() {
        findPreference<COUIJumpPreference>(KEY_PRIVACY_POLICY)?.run {
            onPreferenceClickListener = this@PrivacySettingFragment
        }
        emailServicePreference = findPreference<COUISwitchPreference>(KEY_EMAIL_SERVICE)?.apply {
            onPreferenceChangeListener = this@PrivacySettingFragment
            // Inverted: protection on shows the switch off, protection off shows it on.
            isChecked = !MailPrefs.getInstance().emailPrivacyProtection()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves whether the dialog was open so restoreState can reopen it after recreation.
        outState.putBoolean(BUNDLE_KEY_RESTRICT_DIALOG, restrictedDialogShowing)
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, screenClassType: Int) {
        super.onUIConfigChanged(uiConfig, screenClassType)
        listContainer?.run {
            ViewUtils.applyConfigIndentParams(uiConfig, screenClassType, this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreState(savedInstanceState)
    }

    override fun onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view. Setting the field to null
        // makes the next showPrivacyDialog build a new dialog for the current context.
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
        super.onDestroyView()
    }

    /**
     * 恢复弹框状态
     */
    @VisibleForTesting
    fun restoreState(savedInstanceState: Bundle?) {
        // Passes emailServicePreference, so it relies on bindPreferences having already run.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_RESTRICT_DIALOG)) {
            showPrivacyDialog(emailServicePreference)
        }
        listContainer?.let {
            ViewUtils.applyIndent(activity, it)
        }
    }

    override fun onRefreshUI() {
        applyFragmentNavigationBarFit(true, false, false, true)
    }

    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        // Only the email-service switch is routed to handleEmailServiceChange; any other key
        // accepts its new value.
        return when (preference?.key) {
            KEY_EMAIL_SERVICE -> handleEmailServiceChange()
            else -> true
        }
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        if (preference?.key == KEY_PRIVACY_POLICY) {
            openPrivacyPolicy()
        }
        return true
    }

    /**
     * 处理邮件隐私保护变更
     */
    @VisibleForTesting
    fun handleEmailServiceChange(): Boolean {
        // The listener runs before the switch takes its new value, so this reads the old state.
        // Example: switch on means the user is turning it off, so protection is set to true and
        // true lets the change through. Switch off means the user is turning it on, so the dialog
        // is shown and false keeps the switch off until the user agrees.
        val checked = emailServicePreference?.isChecked == true
        if (checked) {
            MailPrefs.getInstance().setEmailPrivacyProtection(true)
        } else {
            showPrivacyDialog(emailServicePreference)
        }
        return checked
    }

    /**
     * 显示隐私弹窗
     */
    @VisibleForTesting
    fun showPrivacyDialog(preference: COUISwitchPreference?) {
        // The preference is captured only when the dialog is first built, so later calls reuse the
        // one passed then.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = createBottomSheetDialog(
                preference
            )
        }
        bottomSheetDialog?.show()
        // Set after show() so the flag is saved only once the dialog has been requested.
        restrictedDialogShowing = true
    }

    /**
     * 创建底部弹框
     */
    @VisibleForTesting
    fun createBottomSheetDialog(preference: COUISwitchPreference?): OplusBottomSheetDialog {
        // The message joins the two strings with a newline.
        return PrivacyPolicyBottomSheetDialog.create(requireContext(), com.oplus.sauaar.R.style.DefaultBottomSheetDialog)
            .withTitle(ResourcesUtils.getString(com.android.email.R.string.voice_reminder_title))
            .withMessage("${ResourcesUtils.getString(
                com.android.email.R.string.voice_reminder_message
            )}\n${
                ResourcesUtils.getString(
                    com.android.email.R.string.only_request_permission_when_use_function
                )
            }")
            .withClickInfo(
                PrivacyPolicyBottomSheetDialog.buildClickableText(
                    requireContext(),
                    com.android.email.R.string.voice_reminder_detail_info,
                    com.android.email.R.string.setting_privacy_personal_police,
                    object : PrivacyPolicyBottomSheetDialog.OnInfoClickListener {
                        override fun onClick() {
                            // context is null once the fragment is detached, and then the link
                            // does nothing.
                            context?.let {
                                PrivacyPolicyInfoActivity.start(
                                    it,
                                    "privacy_policy_info"
                                )
                            }
                        }
                    }
                )
            )
            .withPositiveButton(
                com.android.email.R.string.guide_agree_and_start
            ) { view -> onAgreeClick(preference, this@PrivacySettingFragment, view) }
            .withNegativeButton(
                com.android.email.R.string.email_privacy_protection_dialog_refuse
            ) { view -> onRefuseClick(this@PrivacySettingFragment, view) }
            .createDialog().apply {
                setOnDismissListener { di -> onDismissDialog(this@PrivacySettingFragment, di) }
            }
    }

    /**
     * 查看隐私政策详细信息
     */
    @VisibleForTesting
    fun openPrivacyPolicy() {
        PrivacyPolicyInfoActivity.start(requireActivity(), "privacy_policy_info")
    }

    /**
     * 弹框对话框消失回调
     */
    private fun onDismissDialog(
        fragment: PrivacySettingFragment,
        di: DialogInterface
    ) {
        // Runs on every dismissal, including the dismiss calls in the agree and refuse callbacks
        // and in onDestroyView.
        fragment.restrictedDialogShowing = false
    }

    /**
     * 弹框对话框不同意回调
     */
    private fun onRefuseClick(fragment: PrivacySettingFragment, view: View) {
        // The switch needs no reset, because handleEmailServiceChange already rejected the change.
        fragment.restrictedDialogShowing = false
        fragment.bottomSheetDialog?.dismiss()
    }

    /**
     * 弹框对话框开启回调
     */
    private fun onAgreeClick(
        preference: COUISwitchPreference?,
        fragment: PrivacySettingFragment,
        view: View
    ) {
        // Records the consent event before applying the change.
        DcsUtils.trackBooleanEvent("Privacy", "privacy_email_server_open", true)
        // Applies the checked state that handleEmailServiceChange held back, then stores
        // protection as off to match it.
        preference?.setChecked(true)
        MailPrefs.getInstance().setEmailPrivacyProtection(false)
        fragment.restrictedDialogShowing = false
        fragment.bottomSheetDialog?.dismiss()
    }


    companion object {

        private const val KEY_EMAIL_SERVICE = "email_service"

        const val KEY_PRIVACY_POLICY = "privacy_policy"
        private const val BUNDLE_KEY_RESTRICT_DIALOG = "restricted_dialog_showing"

    }
}
