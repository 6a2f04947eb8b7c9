/*
 * Shows one switch per email account for calendar sync, plus an add-account row, and turns
 * calendar sync on or off for the account whose email address matches the switch key. Accounts
 * come from the hosting schedule activity, so reloading works only after onCreateView has stored
 * that activity. The list is rebuilt in a coroutine that reads each account's sync state off the
 * main thread. Turning a switch on first checks calendar read and write permissions; if either is
 * missing, the switch is kept in pendingSwitch until onPermissionsGranted or onPermissionsDenied,
 * called with request code 102, completes or reverses it.
 */
package com.android.email.login.fragment

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference

import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.base.BasePreferenceFragment
import com.android.email.login.LoginNavigator
import com.android.email.login.activity.EmailScheduleActivity
import com.android.email.permissions.EmailPermissions
import com.android.email.preferences.AccountPreferences
import com.android.email.provider.EmailProvider
import com.android.email.providers.Account
import com.android.email.utils.ClickEventUtils
import com.android.email.utils.ContentProviderTask
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.DcsUtils
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.responsiveui.config.UIConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddCalendarAccountFragment : BasePreferenceFragment(),
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Assigned in onCreateView; reloadAccounts, the permission helpers and isSyncEnabled all read
     * it, so calling them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var emailChooseAct: EmailScheduleActivity
    private var rootView: ViewGroup? = null
    /**
     * Starts false and is only read here. It chooses between the per-account flag path (true) and
     * the automatic-sync path (false) in toggleAccountSync and in both permission callbacks.
     */
    private var isSetUp: Boolean = false
    /**
     * Mirror of the activity's account list. Switch keys are matched against each entry's email
     * address.
     */
    val accounts: MutableList<Account> by lazy {
        mutableListOf<Account>()
    }
    private var permissionPending = false
    /**
     * Switch that asked for permissions. It is turned on or off once the permission result
     * arrives.
     */
    private var pendingSwitch: COUISwitchPreference? = null
    /**
     * Coroutine building the current set of rows. It is cancelled before each rebuild so two
     * rebuilds never add rows to the group at the same time.
     */
    private var rebuildJob: Job? = null
    private var accountGroup: COUIPreferenceCategory? = null
        get() {
            // Touches the injector singleton before the group is read
            ObjectConstructInjector
            return field
        }
        set(value) {
            ObjectConstructInjector
            field = value
        }

    companion object {
        private const val TAG = "AddCalendarAccountFragment"
        private const val GROUP = "account_group"
        private const val PREFERENCE_SYNC_CALENDAR_SET_UP = "account_sync_calendar_set_up"
        private const val PREFERENCE_SYNC_CALENDAR = "account_sync_calendar"
        private const val EVENT_INDEX_SETTINGS = "Setting"
        private const val SYNCHRONIZATION_SETTING = "setting_synchronization_setting"
    }

    override fun getTitle(): String {
        return getString(R.string.import_schedule_title)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super@AddCalendarAccountFragment.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.add_calendar_account_preference)
        // Caches the group as soon as the XML is inflated. refreshAccountPreferences looks it up
        // again if it is still null.
        initAccountGroup()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = super.onCreateView(inflater, container, savedInstanceState) as? ViewGroup
        // Throws ClassCastException if the fragment is hosted by any other activity.
        emailChooseAct = requireActivity() as EmailScheduleActivity
        return rootView
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, changeType: Int) {
        super.onUIConfigChanged(uiConfig, changeType)
        listContainer?.let {
            ViewUtils.applyConfigIndentParams(uiConfig, changeType, it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.applyIndent(activity, listContainer)
        // Turns off item animations, so removing and re-adding every row on each rebuild does not
        // animate.
        listView.itemAnimator = null
        reloadAccounts()
    }

    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        if (preference == null) return true
        // Returning false rejects the change, so a switch tapped too quickly keeps its old state.
        if (ClickEventUtils.isRapidClick) {
            LogUtils.debug(TAG, "onClick isFastClick")
            return false
        }
        // Only switches react here; the add-account footer is handled by onPreferenceClick.
        when (preference) {
            is COUISwitchPreference -> {
                toggleAccountSync(preference)
            }
        }

        return true
    }


    override fun onPreferenceClick(preference: Preference?): Boolean {
        if (preference == null) {
            return true
        }
        if (ClickEventUtils.isRapidClick) {
            LogUtils.debug(TAG, "onClick isFastClick")
            return false
        }
        // "add_account" is the key given to the footer row in refreshAccountPreferences.
        when (preference.key) {
            "add_account" -> {
                addAccount()
            }
        }
        return true
    }

    fun refreshAccounts() {
        // Public entry point that runs the same reload as the view setup.
        reloadAccounts()
    }

    private fun reloadAccounts() {
        // Clears first so the list matches the activity's accounts exactly rather than
        // accumulating duplicates.
        accounts.clear()
        val accountList = emailChooseAct.getAccounts()
        accounts.addAll(accountList)
        refreshAccountPreferences()
    }

    @VisibleForTesting
    fun addAccount() {
        DcsUtils.trackEvent(
            EVENT_INDEX_SETTINGS,
            "setting_add_account",
            null
        )
        // Opens the account chooser with the host activity as context, marked as coming from the
        // calendar schedule flow.
        LoginNavigator.startChooseAccountActivity(
            emailChooseAct,
            isOuterExchange = true,
            fromSchedule = "CALENDAR",
        )
    }

    @VisibleForTesting
    fun refreshAccountPreferences() {
        LogUtils.debug(
            TAG, "remove and add account items, group pref is null = ${
                accountGroup == null
            }, accounts size = ${accounts.size}"
        )
        if (accountGroup == null) {
            accountGroup = findPreference(GROUP)
        }
        // Stops a rebuild still in progress before the group is emptied; otherwise it would keep
        // adding rows after the clear.
        rebuildJob?.cancel()
        accountGroup?.removeAll()

        // With no accounts the group stays empty, and even the add-account footer is not shown.
        if (accounts.size > 0) {
            rebuildJob = lifecycleScope.launch(Dispatchers.Main) {
                // Iterates a snapshot, so a reload that clears accounts during a suspension cannot
                // break the loop.
                accounts.toList().forEach {
                    // Reads sync settings and permissions on the IO dispatcher, then resumes on
                    // Main to build the row.
                    val isSyncEnabled = withContext(Dispatchers.IO) {
                        isSyncEnabled(it)
                    }

                    createSwitchPreference().apply {
                        // The email address is the key that toggleAccountSync and switchCalendar
                        // use to find the account again.
                        key = it.getEmailAddress()
                        icon = ResourcesUtils.getDrawable(accountIconOf(it))
                        title = it.getDisplayName()
                        summary = accountTitleOf(it)
                        onPreferenceChangeListener = this@AddCalendarAccountFragment
                        accountGroup?.addPreference(this)
                        isChecked = isSyncEnabled
                    }

                }
                // Added after all account switches, so the footer is always the last row in the
                // group.
                createAddAccountPreference().apply {
                    key = "add_account"
                    layoutResource = R.layout.settings_accounts_recycler_footer
                    onPreferenceClickListener = this@AddCalendarAccountFragment
                    accountGroup?.addPreference(this)
                }
            }
        }
    }

    @VisibleForTesting
    fun createSwitchPreference(): COUISwitchPreference = COUISwitchPreference(requireContext())

    @VisibleForTesting
    fun createAddAccountPreference(): COUIPreference = COUIPreference(requireContext())

    @VisibleForTesting
    fun toggleAccountSync(pref: COUISwitchPreference) {
        // Acts on every account with a matching address, so duplicate addresses each get the
        // change.
        accounts.forEach {
            if (it.getEmailAddress() == pref.key) {
                // The change listener runs before the switch updates, so the inverse of the
                // current state is the requested state; for example, checked=true means the user
                // is turning sync off.
                val newSyncCalendar = !pref.isChecked
                if (isSetUp) {
                    onCalendarPreferenceChanged(
                        pref,
                        it,
                        PREFERENCE_SYNC_CALENDAR_SET_UP,
                        newSyncCalendar
                    )
                } else {
                    onCalendarPreferenceChanged(pref, it, PREFERENCE_SYNC_CALENDAR, newSyncCalendar)
                    // Records 2 when turning on and 3 when turning off, only in the automatic-sync
                    // path.
                    DcsUtils.trackIntEvent(
                        EVENT_INDEX_SETTINGS,
                        SYNCHRONIZATION_SETTING,
                        if (newSyncCalendar) 2 else 3
                    )
                }
            }
        }
    }

    private fun onCalendarPreferenceChanged(
        preference: COUISwitchPreference,
        account: Account,
        key: String,
        sync: Boolean
    ) {
        val values = ContentValues(1)
        when (key) {
            // Both branches share one shape: turning on goes through the permission check, turning
            // off switches off directly. Only the setup flag passed on differs.
            PREFERENCE_SYNC_CALENDAR_SET_UP -> {
                LogUtils.debug(
                    TAG,
                    "onPreferenceChanged PREFERENCE_SYNC_CALENDAR_SET_UP sync: %b",
                    sync
                )
                if (sync) {
                    turnOnCalendarSwitch(preference, true)
                } else {
                    switchCalendar(preference, true, false)
                }
            }

            PREFERENCE_SYNC_CALENDAR -> {
                LogUtils.debug(TAG, "onPreferenceChanged PREFERENCE_SYNC_CALENDAR sync: %b", sync)
                if (sync) {
                    turnOnCalendarSwitch(preference, false)
                } else {
                    switchCalendar(preference, false, false)
                }
            }
        }
        if (values.size() > 0) {
            ContentProviderTask.UpdateTask().updateWithSelection(
                ResourcesUtils.getContentResolver(), account.uri, values, null, null
            )
            EmailProvider.notifyAccountsChanged(EmailApplication.getApplication())
        }
    }

    private fun turnOnCalendarSwitch(preference: COUISwitchPreference, setup: Boolean) {
        val hasReadCalendar =
            EmailPermissions.hasPermissions(emailChooseAct, Manifest.permission.READ_CALENDAR)
        val hasWriteCalendar =
            EmailPermissions.hasPermissions(emailChooseAct, Manifest.permission.WRITE_CALENDAR)
        // Any missing permission defers the change; the switch is applied only when both
        // permissions are held.
        if (!hasReadCalendar || !hasWriteCalendar) {
            pendingSwitch = preference
            if (!hasReadCalendar && !hasWriteCalendar) {
                LogUtils.debug(
                    TAG,
                    "turnOnCalendarSwitch not have READ_CALENDAR and WRITE_CALENDAR, isSetup: %b",
                    setup
                )
                // Requests only the permissions that are missing, always under code 102, which the
                // two callbacks below match on.
                emailChooseAct.mPermissionDispatcher.requestPermissions(
                    102,
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
                )
            } else if (!hasReadCalendar) {
                LogUtils.debug(
                    TAG,
                    "turnOnCalendarSwitch not have READ_CALENDAR, isSetup: %b",
                    setup
                )
                emailChooseAct.mPermissionDispatcher.requestPermissions(
                    102,
                    Manifest.permission.READ_CALENDAR
                )
            } else {
                LogUtils.debug(
                    TAG,
                    "turnOnCalendarSwitch not have WRITE_CALENDAR, isSetup: %b",
                    setup
                )
                emailChooseAct.mPermissionDispatcher.requestPermissions(
                    102,
                    Manifest.permission.WRITE_CALENDAR
                )
            }
            // Marks a request as outstanding. The granted callback or a direct successful switch
            // clears it.
            permissionPending = true
        } else {
            // Both permissions are already held, so the switch is turned on immediately.
            switchCalendar(preference, setup, true)
            permissionPending = false
        }
    }

    fun onPermissionsGranted(requestCode: Int) {
        LogUtils.info(
            TAG,
            "onPermissionsGranted requestCode: %d",
            requestCode
        )
        when (requestCode) {
            102 -> {
                pendingSwitch?.let {
                    // Uses the isSetUp field rather than the setup value seen when the request was
                    // made, so the same path is chosen only while that field is unchanged.
                    switchCalendar(it, isSetUp, true)
                }
                permissionPending = false
            }
        }
    }

    fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        LogUtils.info(
            TAG,
            "onPermissionsDenied requestCode: %d",
            requestCode
        )
        when (requestCode) {
            102 -> {
                val rationaleTitle =
                    ResourcesUtils.getString(R.string.request_calendar_permission_dialog_title)
                val rationaleMessage =
                    ResourcesUtils.getString(R.string.request_calendar_permission_dialog_message)

                // Points the user to the settings dialog, with the calendar read permission named
                // as the one being explained.
                emailChooseAct.mPermissionDispatcher.showPermissionSettingsDialog(
                    Manifest.permission.READ_CALENDAR,
                    rationaleTitle,
                    rationaleMessage
                )
                pendingSwitch?.let {
                    // Forces the pending switch off, so a denied request never leaves sync on.
                    switchCalendar(it, isSetUp, false)
                }
            }
        }
    }

    private fun switchCalendar(preference: COUISwitchPreference, setup: Boolean, onOrOff: Boolean) {
        LogUtils.debug(TAG, "switchCalendar isSetup: %b onOrOff: %b", setup, onOrOff)
        // Returns without changing anything if no account has this key, for example after the list
        // was reloaded without it.
        val account = accounts.firstOrNull { it.getEmailAddress() == preference.key } ?: return
        // Sets the visible state before writing the setting, so the UI matches onOrOff even when
        // the request was refused.
        preference.isChecked = onOrOff
        // Setup mode stores a per-account flag; otherwise calendar auto-sync is set on the system
        // account backing this email account.
        if (setup) {
            AccountPreferences.forAccount(emailChooseAct, account).setSyncCalendar(onOrOff)
        } else {
            ContentResolver.setSyncAutomatically(
                account.getAccountManagerAccount(), CalendarContract.AUTHORITY, onOrOff
            )
        }
    }

    private fun accountTitleOf(account: Account): String {
        return when {
            // Suffix checks are case-sensitive. A null address falls through to the generic title.
            account.getEmailAddress()?.endsWith("@qq.com") == true -> {
                ResourcesUtils.getString(R.string.common_email_qq)
            }

            account.getEmailAddress()?.endsWith("@outlook.com") == true -> {
                ResourcesUtils.getString(R.string.common_email_outlook)
            }

            else -> {
                ResourcesUtils.getString(R.string.common_email_other)
            }
        }
    }

    /**
     * Uses the same suffix rules as accountTitleOf, so an account's icon and summary always
     * describe the same provider.
     */
    private fun accountIconOf(account: Account): Int {
        return when {
            account.getEmailAddress()?.endsWith("@qq.com") == true -> {
                R.drawable.ic_common_schedule_icon_qq
            }

            account.getEmailAddress()?.endsWith("@outlook.com") == true -> {
                R.drawable.ic_common_schedule_icon_exchange_wrap
            }

            else -> {
                R.drawable.ic_common_schedule_icon_orther
            }
        }
    }

    @VisibleForTesting
    fun initAccountGroup() {
        accountGroup = findPreference(GROUP)
    }

    /**
     * Runs on the IO dispatcher from refreshAccountPreferences. It combines system auto-sync with
     * the per-account flag and lets missing permissions override both.
     */
    private fun isSyncEnabled(account: Account): Boolean {
        val accountManagerAccount = account.getAccountManagerAccount()
        val state = ContentResolver.getSyncAutomatically(accountManagerAccount, CalendarContract.AUTHORITY)
        val syncCalendar = AccountPreferences.forAccount(
            EmailApplication.getApplication(),
            account
        ).isSyncCalendar()
        val hasPermissions = EmailPermissions.hasPermissions(
            emailChooseAct,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
        )
        LogUtils.debug(
            TAG, "initCalendarState state: $state isSyncCalendar: $syncCalendar" +
                    " hasPermissions：$hasPermissions"
        )
        // Either source is enough. For example, auto-sync false with the flag true gives true.
        val isSyncEnabled = state || syncCalendar
        // Without both permissions the switch shows off. If auto-sync was on, it is also turned
        // off for the calendar authority, while the per-account flag is left as it was.
        return if (!hasPermissions) {
            if (isSyncEnabled) {
                ContentResolver.setSyncAutomatically(
                    accountManagerAccount, CalendarContract.AUTHORITY, false
                )
            }
            false
        } else {
            isSyncEnabled
        }
    }
}
