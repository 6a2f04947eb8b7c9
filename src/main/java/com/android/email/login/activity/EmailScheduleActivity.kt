/*
 * Lets the user import a schedule by loading the mail account list through a CursorLoader and
 * keeping only accounts of type "com.android.exchange" that do not report capability 524288.
 * onCreate builds the layout, reads the intent extras and starts the loader. Each load result goes
 * to refreshAccountList, which rebuilds the shared account list. It then shows either the
 * AddCalendarAccountFragment, found by its tag, or an empty view offering to add an email account.
 * Permission results are passed on to that fragment when it exists.
 */
package com.android.email.login.activity

import android.annotation.SuppressLint
import android.app.LoaderManager
import android.content.CursorLoader
import android.content.Intent
import android.content.Loader
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import com.android.email.R
import com.android.email.login.LoginNavigator
import com.android.email.login.fragment.AddCalendarAccountFragment
import com.android.email.oplusui.activity.BaseActivity
import com.android.email.oplusui.activity.SettingsAct
import com.android.email.oplusui.utils.NavigationBarUtil.applyDefaultNavigationBar
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.permissions.EmailPermissions
import com.android.email.providers.Account
import com.android.email.providers.MailAppProvider
import com.android.email.providers.UIProvider
import com.android.email.ui.ScheduleEmptyView
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.addFragmentToContainerChained
import com.android.email.utils.hasFragmentWithTag
import com.android.email.utils.showFragmentChained
import com.android.email.utils.readBooleanExtra
import com.android.email.utils.readStringExtra
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout

/**
 * 邮箱日程Activity
 */
@SuppressLint("ScreencaptureDetector")
class EmailScheduleActivity : BaseActivity(), EmailPermissions.PermissionCallbacks {

    /**
     * Lazy, so the lookup runs the first time a non-empty list needs the fragment. By then a
     * fragment restored by the FragmentManager under the same tag is reused instead of a second
     * one being created.
     */
    private val addAccountFragmentLazy: AddCalendarAccountFragment by lazy {
        findOrCreateAddCalendarAccountFragment()
    }

    /**
     * The live list that refreshAccountList clears and refills on each load; getAccounts hands out
     * this same instance rather than a copy.
     */
    private val accountsLazy: MutableList<Account> by lazy { ArrayList() }

    private var frameLayout: FrameLayout? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * Read from the "IsOuterExchange" extra; it decides whether onDestroy destroys the account
     * loader.
     */
    private var isOuterExchange = false
    /**
     * Read from the "FROM_SCHEDULE" extra, or "" when absent. The empty view's add-email listener
     * reads this field when clicked, so a value updated by onNewIntent is used.
     */
    private var fromSchedule = ""

    // 空页面
    private var emptyView: ScheduleEmptyView? = null
    /**
     * Keeps the listener and the content of the empty view from being set more than once across
     * repeated empty results.
     */
    private var emptyViewInitialized: Boolean = false

    /**
     * Set by the first load result and never cleared; every load result rebuilds the account list.
     */
    private var accountsLoaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.debug(TAG, "onCreate")
        immersiveLayout()
        setContentView(R.layout.login_activity_email_schedule)
        init()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.debug(TAG, "onConfigurationChanged")
        emptyView?.postAdjustLayout(appBarLayout, INTERVAL)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.debug(TAG, "onDestroy")
        unregisterCloseBroadcast()
        // The loader is started in initViews whatever the extra says, but it is destroyed here
        // only when IsOuterExchange was true.
        if (isOuterExchange) {
            loaderManager.destroyLoader(LOADER_ACCOUNT_CURSOR)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come first so that readIntentExtras reads the new intent's extras rather
        // than the old ones.
        setIntent(intent)
        readIntentExtras()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EmailPermissions.onRequestPermissionsResult(requestCode,
                permissions, grantResults, this)
    }

    override fun updateNavigationBarColor() {
        applyDefaultNavigationBar(true)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val fragmentManager = supportFragmentManager
        // When no fragment with the tag exists, the denial is dropped and nothing else handles it.
        val fragment = if (fragmentManager.hasFragmentWithTag(FRAGMENT_TAG_ADD_CALENDAR_ACCOUNT)) {
            fragmentManager.findFragmentByTag(FRAGMENT_TAG_ADD_CALENDAR_ACCOUNT)
        } else null
        (fragment as? AddCalendarAccountFragment)?.onPermissionsDenied(requestCode, perms)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        val fragmentManager = supportFragmentManager
        // Like the denied path, a grant is forwarded only to an existing
        // AddCalendarAccountFragment; otherwise it is ignored.
        val fragment = if (fragmentManager.hasFragmentWithTag(FRAGMENT_TAG_ADD_CALENDAR_ACCOUNT)) {
            fragmentManager.findFragmentByTag(FRAGMENT_TAG_ADD_CALENDAR_ACCOUNT)
        } else null
        (fragment as? AddCalendarAccountFragment)?.onPermissionsGranted(requestCode)
    }

    /**
     * The order matters: the extras are read before initViews starts the loader, whose results use
     * them.
     */
    fun init() {
        registerCloseBroadcast()
        readIntentExtras()
        initViews()
    }

    private fun readIntentExtras() {
        isOuterExchange = readBooleanExtra(intent, "IsOuterExchange", false)
        fromSchedule = readStringExtra(intent, "FROM_SCHEDULE") ?: ""
    }

    private fun initViews() {
        appBarLayout = findViewById(R.id.app_bar_layout)
        appBarLayout?.let {
            it.setBackgroundColor(ResourcesUtils.getColor(
                    R.color.common_bg_color))

            statusBarPlaceholderHelper.let { helper ->
                helper.setPlaceholderView(StatusBarUtil
                        .createDefaultStatusBarView(this))
                helper.setAppBarLayout(appBarLayout)
                helper.refreshPlaceholder()
            }

            val toolbar: COUIToolbar? = it.findViewById(R.id.common_toolbar)
            toolbar?.let { toolbar ->
                toolbar.title = ResourcesUtils.
                        getString(R.string.import_schedule_title)
                toolbar.setNavigationIcon(
                        com.oplus.sauaar.R.drawable.coui_back_arrow)
                toolbar.setNavigationOnClickListener {
                    finish()
                }
            }
        }

        frameLayout = findViewById(SettingsAct.getFragmentContainerId())
        // Loader id 0 with AccountLoaderCallbacks; a retained loader may deliver its last cursor
        // again instead of querying anew.
        loaderManager?.initLoader(LOADER_ACCOUNT_CURSOR, null, AccountLoaderCallbacks())
    }

    private fun refreshAccountList(accountCursor: Cursor?) {
        // A result that arrives while the activity is finishing leaves the list and views
        // untouched.
        if (isFinishing){
            LogUtils.debug(TAG,"invalidate: activity is null, return")
            return
        }
        getAccounts().clear()
        // The first row is handled before the loop because moveToFirst already positioned the
        // cursor, so every row is visited once. Example: rows typed exchange, imap and exchange,
        // none with the capability, give a list of two accounts.
        if (accountCursor != null && accountCursor.moveToFirst()) {
            var account: Account? = Account.builder().buildFrom(
                    accountCursor)
            // An account reporting this capability is set to null, so the type test below fails
            // and it is skipped.
            if (account!!.supportsCapability(524288)) {
                account = null
            }

            if ("com.android.exchange" == account?.type) {
                getAccounts().add(account!!)
            }
            while (accountCursor.moveToNext()) {
                account = Account.builder().buildFrom(accountCursor)
                if (account!!.supportsCapability(524288)) {
                    account = null
                }
                if ("com.android.exchange" == account?.type) {
                    getAccounts().add(account!!)
                }
            }
        }
        // An empty result hides the fragment container and shows the activity's own app bar with
        // the empty view. A non-empty result does the reverse and also hides any empty view
        // already shown.
        if (getAccounts().isEmpty()) {
            LogUtils.debug(TAG,"invalidate: no account")
            frameLayout?.visibility = View.GONE
            appBarLayout?.visibility = View.VISIBLE
            showEmptyView()
        } else {
            LogUtils.debug(TAG,"invalidate: account size ${getAccounts().size}")
            appBarLayout?.visibility = View.GONE
            frameLayout?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            // If showing returns null, the fragment is added in this same transaction instead.
            if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_ADD_CALENDAR_ACCOUNT)
                            .showFragmentChained(fragmentTransaction) == null) {
                getAddCalendarAccountFragmentLazy().addFragmentToContainerChained(fragmentTransaction, SettingsAct.getFragmentContainerId(),
                                FRAGMENT_TAG_ADD_CALENDAR_ACCOUNT)
            }
            // commit only schedules the transaction, so a fragment added just above may not be
            // added yet. The isAdded check then skips refreshAccounts, and only a fragment already
            // attached is refreshed here.
            fragmentTransaction.commit()
            if(supportFragmentManager.hasFragmentWithTag(FRAGMENT_TAG_ADD_CALENDAR_ACCOUNT)) {
                val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_ADD_CALENDAR_ACCOUNT) as? AddCalendarAccountFragment
                if (fragment?.isAdded == true) {
                    fragment.refreshAccounts()
                }
            }
        }
    }

    private fun showEmptyView() {
        // An empty view that already exists is made visible again. Otherwise the ViewStub is
        // inflated once, since a stub cannot be inflated a second time.
        emptyView?.visibility = View.VISIBLE
        if (emptyView == null) {
            emptyView = findViewById<View>(R.id.list_no_data_view_stub)
                    .let { viewStub -> (viewStub as ViewStub).inflate() } as ScheduleEmptyView
        }
        if (!emptyViewInitialized) {
            emptyViewInitialized = true
            // The listener starts the choose-account flow, passing the schedule origin read from
            // the intent.
            emptyView?.setOnAddEmailListenerListener { LoginNavigator.startChooseAccountActivity(
                    this, null, null, true, fromSchedule) }
            emptyView?.showEmptyView(R.drawable.ic_schedule_no_data, R.string.import_schedule_empty_account,
                    R.string.import_schedule_empty_account_des, R.string.oppo_login_title_add_email_text)
            // The layout is adjusted against the app bar on first display and again in
            // onConfigurationChanged.
            emptyView?.postAdjustLayout(appBarLayout,INTERVAL)
        }
    }

    private fun getAddCalendarAccountFragmentLazy(): AddCalendarAccountFragment {
        return addAccountFragmentLazy
    }

    fun getAccounts(): MutableList<Account> {
        return accountsLazy
    }

    private fun findOrCreateAddCalendarAccountFragment(): AddCalendarAccountFragment {
        // Falls back to a new, not yet added fragment when the tag is not found.
        return supportFragmentManager.findFragmentByTag(
                FRAGMENT_TAG_ADD_CALENDAR_ACCOUNT) as? AddCalendarAccountFragment
                ?: AddCalendarAccountFragment()
    }

    private inner class AccountLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Holds the cursor last delivered, so it can be closed when a different one replaces it.
         */
        private var accountCursor: Cursor? = null

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Queries every account with the UI accounts projection, with no selection or sort
            // order.
            return CursorLoader(this@EmailScheduleActivity, MailAppProvider.getAccountsUri(),
                    UIProvider.ACCOUNTS_PROJECTION, null, null, null)
        }

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            accountCursor = releaseAccountCursor(cursor)
            // Every load result rebuilds the account list, so accounts added later are shown.
            if (accountsLoaded) {
                LogUtils.debug(TAG, "onLoadFinished: reload accounts")
            }
            accountsLoaded = true
            refreshAccountList(cursor)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            // On reset, the held cursor is closed and the list is rebuilt from nothing, which
            // shows the empty view; later loads rebuild it again.
            accountCursor = releaseAccountCursor(null)
            refreshAccountList(null)
        }

        /**
         * Closes the previous cursor only when it differs from the incoming one, and returns the
         * incoming one for the caller to store. Example: the same cursor delivered twice is kept
         * open; a new cursor closes the old one; null closes the old one and leaves none held.
         */
        private fun releaseAccountCursor(next: Cursor?): Cursor? {
            val previous = accountCursor
            if (previous != null && previous != next) {
                com.android.email.utils.LogUtils.debug(TAG,
                        "releaseAccountCursor: next=$next")
                previous.close()
            }
            return next
        }
    }

    companion object {
        /**
         * The value passed to postAdjustLayout in both places the empty view's layout is adjusted.
         */
        private const val INTERVAL: Long = 50
        private const val TAG = "EmailScheduleActivity"
        private const val FRAGMENT_TAG_ADD_CALENDAR_ACCOUNT = "AddCalendarAccountFragment"
        /**
         * The same id is used by initLoader and destroyLoader, so they act on one loader.
         */
        private const val LOADER_ACCOUNT_CURSOR = 0
    }

}
