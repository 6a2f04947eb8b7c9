/*
 * Shows the top-level mail settings screen: three switches stored in MailPrefs, entries that open
 * other screens, and a category with one row per account plus an "add account" footer.
 * onCreatePreferences inflates the XML and bindPreferences attaches listeners, then onViewCreated
 * runs setupView, which sets settingsAct and starts loader 0. Each cursor the loader delivers goes
 * to loadAccounts, which rebuilds `accounts` and the account rows. It can also send the user to
 * login when no account is left, open the first account on tablets, or jump to an account named by
 * a calendar launch. Clicks are routed by preference key, and any key not matched is treated as an
 * account's email address. A help click installs a feedback SDK callback once, which turns
 * reported request records into one batch of collection data.
 */
package com.android.email.oplusui.activity

import com.android.email.utils.isFlexibleSuitable
import com.android.email.utils.readStringExtra
import com.android.email.utils.readBooleanExtra
import android.app.LoaderManager
import android.content.CursorLoader
import android.content.Intent
import android.content.Loader
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.preference.Preference
import com.android.email.R
import com.android.email.base.BasePreferenceFragment
import com.android.email.collection.CollectionData
import com.android.email.collection.CollectionHandler
import com.android.email.login.LoginNavigator
import com.android.email.login.utils.AccountMatcher
import com.android.email.preferences.MailPrefs
import com.android.email.providers.Account
import com.android.email.providers.MailAppProvider
import com.android.email.providers.UIProvider
import com.android.email.signature.SignatureListActivity
import com.android.email.signature.SignatureMainActivity
import com.android.email.utils.ClickEventUtils
import com.android.email.utils.FeedbackUtils
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.DcsUtils
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.responsiveui.config.UIConfig
import com.customer.feedback.sdk.FeedbackHelper
import com.customer.feedback.sdk.model.RequestData
import com.android.email.utils.isFlexibleSuitable
import com.android.email.utils.readBooleanExtra
import com.android.email.utils.readStringExtra

class SettingsFragment : BasePreferenceFragment(),
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

  /**
   * Assigned from the host activity in setupView; any click handler or loader callback that runs
   * before onViewCreated would throw UninitializedPropertyAccessException. Its accountId and
   * fragmentName fields hold which account detail is currently shown.
   */
  lateinit var settingsAct: SettingsAct

  /**
   * Parent of the account rows and the footer; assigned in bindPreferences, and
   * refreshAccountPreferences looks it up again if it is still null.
   */
  var accountGroup: COUIPreferenceCategory? = null
  /**
   * Rebuilt on every loader delivery in cursor row order, so index 0 is the first row that was
   * kept; openSignatureSettings and showFirstAccountSetting depend on that order.
   */
  val accounts: MutableList<Account> by lazy { mutableListOf() }
  /**
   * Makes sure the SDK callback is installed at most once per fragment instance, and tells
   * onDestroy whether there is a callback to clear.
   */
  private var feedbackListenerRegistered = false

  companion object {
    private const val TAG = "SettingsFragment"
  }

  /**
   * Runs after each help click; only the first call installs the callback, and later calls return
   * at once.
   */
  private fun registerFeedbackListener() {
    if (feedbackListenerRegistered) {
      return
    }
    feedbackListenerRegistered = true
    FeedbackHelper.setRequestMadeListener(object : FeedbackHelper.RequestMadeCallback {
      override fun onRequestMade(list: List<RequestData>) {
        collectFeedbackData(list)
      }
    })
  }

  /**
   * Sorts each SDK record by its subtype into a CollectionData entry, then inserts the whole batch
   * with one call. OpenId and Contact use dedicated builders fed with the content. Brand, Model
   * and Os keep the raw content under a numeric code. Log, Statistics and Feedback store only a
   * code and no content. Records of any other subtype are skipped, and an empty input still ends
   * in the insert call with an empty list.
   */
  private fun collectFeedbackData(requestDataList: List<RequestData>) {
    val list: MutableList<CollectionData> = ArrayList()
    for (requestData in requestDataList) {
      if (requestData is RequestData.OpenId) {
        val data = CollectionHandler.insertOpenIdData(
                6, requestData.content
        )
        list.add(data)
        LogUtils.debug(TAG, "OpenId collect " + " des = " + requestData.des)
      } else if (requestData is RequestData.Brand) {
        list.add(CollectionHandler.makeDataWithOriginalContent(
                9, requestData.content
        )
        )
        LogUtils.debug(TAG, "Brand collect  des = " +
                requestData.des + " content = content =" + requestData.content)
      } else if (requestData is RequestData.Model) {
        list.add(
                CollectionHandler.makeDataWithOriginalContent(
                        5,
                        requestData.content
                )
        )
        LogUtils.debug(TAG, "Model collect " + " des = " +
                requestData.des + " content =" + requestData.content)
      } else if (requestData is RequestData.Os) {
        list.add(CollectionHandler.makeDataWithOriginalContent(
                4,
                requestData.content
        )
        )
        LogUtils.debug(TAG, "Os collect  des = " +
                requestData.des + " content =" + requestData.content)
      } else if (requestData is RequestData.Contact) {
        val data = CollectionHandler
          .insertContactData(requestData.content)
        // insertContactData can return null; such results are left out of the batch and are not
        // inserted as empty entries.
        if (data != null) {
          list.add(data)
        }
        LogUtils.debug(TAG, "Contact collect " + " des = " + requestData.des)
      } else if (requestData is RequestData.Log) {
        val data = CollectionHandler
          .insertNoContentData(10)
        list.add(data)
        LogUtils.debug(TAG, "Log collect  des = " +
                requestData.des + " content =" + requestData.content)
      } else if (requestData is RequestData.Statistics) {
        val data = CollectionHandler
          .insertNoContentData(8)
        list.add(data)
        LogUtils.debug(TAG, "Statistics collect  des = " +
                requestData.des + " content =" + requestData.content)
      } else if (requestData is RequestData.Feedback) {
        val data = CollectionHandler
          .insertNoContentData(7)
        list.add(data)
        LogUtils.debug(TAG, "feedback collect Feedback des = " +
                requestData.des + " content =" + requestData.content)
      }
    }
    CollectionHandler.insertCollectionDataList(list)
  }

  /**
   * A null or non-Boolean value counts as false. Returning true lets every switch keep its new
   * checked state, including keys not handled here.
   */
  override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
    val enabled = (newValue as? Boolean) ?: false
    when (preference.key) {
      "setting_topic_merge" -> {
        setGroupBySubject(enabled)
      }
      "setting_send_confirm" -> {
        setSendByConfirm(enabled)
      }
      "setting_show_avatar" -> {
        setConciseMode(enabled)
      }
    }
    return true
  }

  override fun onPreferenceClick(preference: Preference): Boolean {
    // A click that comes too soon after the last one returns false (not handled), so a double tap
    // cannot open the same screen twice.
    if (ClickEventUtils.isRapidClick) {
      LogUtils.debug(TAG, "onClick isFastClick")
      return false
    }
    when (preference.key) {
      "add_account" -> {
        addAccount()
        return true
      }

      "setting_signature" -> {
        openSignatureSettings()
        return true
      }

      "setting_privacy" -> {
        openPrivacySettings()
        return true
      }

      "setting_notify" -> {
        openNotificationSettings()
        return true
      }
      "setting_about_email" -> {
        AboutEmailActivity.start(requireContext())
        return true
      }
      "setting_help" -> {
        FeedbackUtils.startFeedbackHelper(activity)
        registerFeedbackListener()
        return true
      }
      "info_list" -> {
        openPersonalInfoList()
        return true
      }
    }
    // Every key not matched above is taken to be an account row, whose key
    // refreshAccountPreferences sets to the email address; the footer's "add_account" key is
    // caught earlier.
    onAccountItemClick(preference)
    return true
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    super.onCreatePreferences(savedInstanceState, rootKey)
    // Inflation must come before bindPreferences, whose findPreference lookups with !! on the
    // three switches would otherwise throw.
    addPreferencesFromResource(R.xml.settings_fragment_preference)
    bindPreferences()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Destroys loader id 0, the same id initAccountLoader starts through the activity's loader
    // manager.
    activity?.loaderManager?.destroyLoader(0)
    if (feedbackListenerRegistered) {
      // Clears the SDK callback only when this fragment installed one.
      FeedbackHelper.setRequestMadeListener(null)
    }
  }

  override fun getTitle(): String {
    return getString(R.string.settings_activity_title)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupView()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    updateToolbar()
  }

  override fun onUIConfigChanged(config: UIConfig, changed: Int) {
    super.onUIConfigChanged(config, changed)
    // Indentation is applied again only when the list container exists.
    listContainer?.let { ViewUtils.applyConfigIndentParams(config, changed, it) }
  }

  @VisibleForTesting
  fun addAccount() {
    DcsUtils.trackEvent("Setting", "setting_add_account", null)
    LoginNavigator.startAddMoreAccountPage(settingsAct)
  }

  @VisibleForTesting
  fun createAccountPreference(): COUIJumpPreference {
    return COUIJumpPreference(requireContext())
  }

  /**
   * Compares the key with every account's email address and opens settings for each match; a null
   * preference gives a null key.
   */
  @VisibleForTesting
  fun onAccountItemClick(preference: Preference?) {
    for (account in accounts) {
      if (account.emailAddress == preference?.key) {
        openAccountSettings(account)
      }
    }
  }

  @VisibleForTesting
  fun refreshAccountPreferences() {
    // XXX: A simple way is just removeAll and addAll again
    // XXX: I don't use an adapter to deal with these preferences ...
    LogUtils.debug(
            TAG,
            "remove and add account items, group pref is null = " +
                    (accountGroup == null) +
                    ", accounts size = " + accounts.size
    )
    // Looks the category up again in case this runs before bindPreferences has assigned it.
    if (accountGroup == null) {
      accountGroup = findPreference("account_group")
    }
    // Removes every child, including the old footer, so repeated loader deliveries do not
    // duplicate rows.
    accountGroup?.removeAll()
    // Add all account preferences as the child of accountGroup
    for (index in accounts.indices) {
      val account = accounts[index]
      val preference = createAccountPreference()
      // Using the email address as the key links this row to onAccountItemClick and
      // removeAccountPreference.
      preference.key = account.emailAddress
      preference.icon =
        ResourcesUtils.getDrawable(AccountMatcher.getIconResForAccount(account))
      preference.title = account.displayName
      preference.summary = account.emailAddress
      preference.onPreferenceClickListener = this
      accountGroup?.addPreference(preference)
    }
    // Finally append a footer view at end for add another new account
    val addAccount = createFooterPreference()
    addAccount.key = "add_account"
    addAccount.layoutResource = R.layout.settings_accounts_recycler_footer
    addAccount.onPreferenceClickListener = this
    accountGroup?.addPreference(addAccount)
  }

  @VisibleForTesting
  fun createFooterPreference(): COUIPreference {
    return COUIPreference(requireContext())
  }

  /**
   * Returns without touching `accounts` when the activity is gone or finishing; otherwise it
   * rebuilds the list and then either redirects to login or refreshes the rows and handles the
   * tablet and calendar cases.
   */
  private fun loadAccounts(cursor: Cursor?) {
    val activity = this.activity
    if (activity == null || activity.isFinishing) {
      LogUtils.debug(TAG, "invalidate: activity is null, return")
      return
    }
    // Clearing first means a null or empty cursor leaves the list empty, which leads to the login
    // branch below.
    accounts.clear()
    cursor?.let { data ->
      data.moveToFirst().takeIf { it }?.let {
        do {
          val account = Account.builder().buildFrom(data)
          // Rows whose built account reports capability flag 524288 are left out of both the list
          // and the UI.
          if (account?.supportsCapability(524288) == true) {
            continue
          }
          account?.let { accounts.add(it) }
        } while (data.moveToNext())
      }
    }
    // With no usable accounts, opens the add-account page and finishes the host activity instead
    // of showing an empty list.
    if (accounts.isEmpty()) {
      LogUtils.debug(TAG, "invalidate: no account , go to login!")
      LoginNavigator.startAddAccountPageMode(requireActivity())
      requireActivity().finish()
    } else {
      refreshAccountPreferences()
      // On tablet layouts, when no account is selected yet and the host is not showing
      // AboutEmailICPFragment, the first account's settings are opened in the detail pane.
      if (ScreenUtils.isTabletUi() &&
              settingsAct.accountId == "" &&
              settingsAct.fragmentName != "AboutEmailICPFragment"
      ) {
        LogUtils.debug(TAG, "SF invalidate showFirstAccountSetting")
        showFirstAccountSetting()
      }

      // A calendar launch picks the account whose displayName equals the "account_name" extra; if
      // two accounts are named "Work", the earlier cursor row wins. It replaces any accountId that
      // showFirstAccountSetting set just before.
      val intent = settingsAct.launchIntent
      if (intent != null) {
        val isFromCalendar = readBooleanExtra(
          intent, "from_calendar", false
        )
        if (isFromCalendar) {
          val accountName = readStringExtra(
            intent, "account_name"
          )
          val selectedAccountList: MutableList<Account> = ArrayList()
          for (account in accounts) {
            if (account.displayName == accountName) {
              selectedAccountList.add(account)
            }
          }
          if (selectedAccountList.isNotEmpty()) {
            val selectedAccount = selectedAccountList[0]
            settingsAct.accountId = selectedAccount.accountId
            DcsUtils.trackEvent(
                    "Setting", "setting_to_account_setting", null
            )
            val args = Bundle()
            args.putParcelable("uiaccount", selectedAccount)
            args.putString("settings_fragment_name",
                    "AccountSettingFragment")
            settingsAct.switchFragment(args, "AccountSettingFragment")
          } else {
            // When no account matches, every display name is logged for diagnosis and the list
            // stays on screen.
            LogUtils.debug(TAG, "accountFilter is empty, from calendar accountName = " +
                    accountName)
            for (emailAccount in accounts) {
              val displayName = emailAccount.displayName
              LogUtils.debug(TAG, "email accounts displayName = $displayName")
            }
          }
        }
      }
    }
  }

  /**
   * Removes only the row; `accounts` is not changed. Does nothing when the category is null or no
   * row has this address as its key.
   */
  fun removeAccountPreference(emailAddress: String) {
    val group = accountGroup ?: return
    val pref = group.findPreference<Preference>(emailAddress)
    if (pref != null) {
      LogUtils.debug(TAG, "checkRemoveAccount " + LogUtils.anonymizeAccount(emailAddress))
      group.removePreference(pref)
    }
  }

  fun openAccountSettings(account: Account) {
    // On tablets, clicking the account whose settings are already shown returns without replacing
    // the fragment.
    if (ScreenUtils.isTabletUi() &&
            settingsAct.accountId != "" &&
            settingsAct.accountId == account.accountId &&
            settingsAct.fragmentName == "AccountSettingFragment"
    ) {
      // Same account is being clicked, do nothing
      return
    }

    if (ScreenUtils.isTabletUi()) {
      LogUtils.debug(TAG, "onItemClick useTabletUI and hideSoftInput")
      // Hides the keyboard before the detail pane is replaced.
      KeyboardUtils.hideSoftInput(activity?.window?.decorView)
    }

    // Recorded before switching so that the guard above recognises the next click on the same
    // account.
    settingsAct.accountId = account.accountId
    DcsUtils.trackEvent(
            "Setting", "setting_to_account_setting", null
    )
    val args = Bundle()
    args.putParcelable("uiaccount", account)
    args.putString("settings_fragment_name",
            "AccountSettingFragment")
    settingsAct.switchFragment(
            args, "AccountSettingFragment"
    )
  }

  @VisibleForTesting
  fun setGroupBySubject(enabled: Boolean) {
    DcsUtils.trackBooleanEvent(
            "Setting", "setting_group_by_subject", enabled
    )
    MailPrefs.get().setTopicMergeEnabled(enabled)
  }

  @VisibleForTesting
  fun setSendByConfirm(enabled: Boolean) {
    DcsUtils.trackBooleanEvent(
            "Setting", "setting_send_by_confirm", enabled
    )
    MailPrefs.get().setSendConfirmEnabled(enabled)
  }

  @VisibleForTesting
  fun setConciseMode(enabled: Boolean) {
    DcsUtils.trackBooleanEvent(
            "Setting", "setting_concise_mode", enabled
    )
    MailPrefs.get().setShowAvatarEnabled(enabled)
  }

  @VisibleForTesting
  fun openNotificationSettings() {
    DcsUtils.trackEvent(
            "Setting", "setting_notification", null
    )
    val intent = Intent()
    // Opens the system notification settings page for this package, with its uid added under an
    // extra key.
    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
    intent.putExtra(Settings.EXTRA_APP_PACKAGE,
            settingsAct.packageName)
    val appInfo = settingsAct.applicationInfo
    intent.putExtra("app_uid", appInfo?.uid)
    startActivity(intent)
  }

  @VisibleForTesting
  fun openPrivacySettings() {
    PrivacySettingActivity.start(settingsAct)
  }

  @VisibleForTesting
  fun openSignatureSettings() {
    DcsUtils.trackEvent(
            "Setting", "setting_to_signature", null
    )
    // One account opens its editor directly, several open a list, and zero opens nothing.
    val accountsName = accounts.size
    if (accountsName == 1) {
      // Only one account: open its signature editor directly.
      SignatureMainActivity.start(settingsAct, accounts[0], null)
    } else if (accountsName > 1) {
      SignatureListActivity.start(settingsAct, accounts)
    }
  }

  @VisibleForTesting
  fun bindPreferences() {
    // The !! makes a missing switch key fail when the screen is created, while a missing jump
    // entry is simply skipped through ?.
    val sendConfirm = findPreference<COUISwitchPreference>("setting_send_confirm")!!
    sendConfirm.isChecked = MailPrefs.get().isSendConfirmEnabled()
    sendConfirm.onPreferenceChangeListener = this

    val topicMerge = findPreference<COUISwitchPreference>("setting_topic_merge")!!
    topicMerge.isChecked = MailPrefs.get().isTopicMergeEnabled()
    topicMerge.onPreferenceChangeListener = this

    val showAvatar = findPreference<COUISwitchPreference>("setting_show_avatar")!!
    showAvatar.isChecked = MailPrefs.get().isShowAvatarEnabled()
    showAvatar.onPreferenceChangeListener = this

    val signature = findPreference<COUIJumpPreference>("setting_signature")
    signature?.onPreferenceClickListener = this

    val privacy = findPreference<COUIJumpPreference>("setting_privacy")
    privacy?.onPreferenceClickListener = this

    val notify = findPreference<COUIJumpPreference>("setting_notify")
    notify?.onPreferenceClickListener = this

    val about = findPreference<COUIJumpPreference>("setting_about_email")
    about?.onPreferenceClickListener = this

    val help = findPreference<COUIJumpPreference>("setting_help")
    help?.onPreferenceClickListener = this

    val infoList = findPreference<COUIJumpPreference>("info_list")
    infoList?.onPreferenceClickListener = this

    // The category reference that refreshAccountPreferences and removeAccountPreference work on.
    accountGroup = findPreference<COUIPreferenceCategory>("account_group")
  }

  @VisibleForTesting
  fun setupView() {
    // The toolbar's navigation button acts like the host's back action.
    getToolbar().setNavigationOnClickListener { onNavigationClick(it) }
    // With no item animator, the remove-all and add-all refresh of the account rows happens
    // without item animations.
    listView.itemAnimator = null
    // Must be set before initAccountLoader, because onCreateLoader and loadAccounts both use
    // settingsAct.
    settingsAct = requireActivity() as SettingsAct
    initAccountLoader()
    listContainer?.let {
      ViewUtils.applyIndent(activity, it)
    }
    updateToolbar()
  }

  private fun onNavigationClick(view: View) {
    settingsAct.onBackPressed()
  }

  /**
   * Connects the accounts loader to loadAccounts and keeps the last delivered cursor so it can be
   * closed once it is replaced.
   */
  private inner class AccountLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor?> {

    private var lastCursor: Cursor? = null

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
      return CursorLoader(settingsAct, MailAppProvider.getAccountsUri(),
          UIProvider.ACCOUNTS_PROJECTION, null, null, null)
    }

    override fun onLoadFinished(loader: Loader<Cursor?>, data: Cursor?) {
      // The previous cursor is closed only if it differs from the new one; a cursor delivered
      // again stays open.
      lastCursor = releaseAccountCursor(data)
      loadAccounts(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor?>) {
      // On reset, the held cursor is closed and null is passed on, which empties the account list.
      lastCursor = releaseAccountCursor(null)
      loadAccounts(null)
    }

    /**
     * Returns `next` so the caller can store it as the new lastCursor in the same statement.
     */
    private fun releaseAccountCursor(next: Cursor?): Cursor? {
      lastCursor?.let {
        if (it != next) {
          LogUtils.debug(TAG, "releaseAccountCursor: next=$next")
          it.close()
        }
      }
      return next
    }
  }

  @VisibleForTesting
  fun initAccountLoader() {
    // initLoader with id 0 reuses an existing loader and attaches these new callbacks, so a
    // recreated view gets the cached cursor instead of starting a new query.
    settingsAct.loaderManager?.initLoader(
            0, null, AccountLoaderCallbacks()
    )
  }

  @VisibleForTesting
  fun updateToolbar() {
    getToolbar()?.let {
      it.menu.clear()
      val isFlexible = requireContext().isFlexibleSuitable
      getToolbar().setIsTitleCenterStyle(false)
      if (isFlexible) {
        getToolbar().setNavigationIcon(R.drawable.selector_menu_ic_cancel)
      } else {
        getToolbar().setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
      }
    }
  }

  /**
   * Opens the first account's settings with the same arguments as openAccountSettings, but without
   * its same-account guard or keyboard hiding.
   */
  fun showFirstAccountSetting() {
    if (accounts.isEmpty()) {
      LogUtils.debug(TAG, "showFirstAccountSetting: ACC IS NULL")
      return
    }
    val firstAccount: Account = accounts[0]
    settingsAct.accountId = firstAccount.accountId
    DcsUtils.trackEvent(
            "Setting", "setting_to_account_setting", null
    )
    val args = Bundle()
    args.putParcelable("uiaccount", firstAccount)
    args.putString("settings_fragment_name",
            "AccountSettingFragment")
    settingsAct.switchFragment(
            args, "AccountSettingFragment"
    )
  }

  @VisibleForTesting
  fun openPersonalInfoList() {
    CollectPersonalInfoListActivity.start(requireActivity())
  }
}
