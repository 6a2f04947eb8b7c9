package com.android.email.login.fragment

import android.accounts.AccountManagerFuture
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.android.email.EmailApplication
import com.android.email.activity.setup.AccountSettingsUtils
import com.android.email.login.utils.MailAsyncTaskLoader
import com.android.email.provider.EmailProvider
import com.android.email.providers.MailAppProvider
import com.android.email.service.EmailServiceUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.emailcommon.provider.Account
import com.android.emailcommon.service.EmailServiceProxy

/**
 * A fragment that creates an account in the AccountManager and reports the result via [Callback].
 */
class AccountCreationFragment : BaseFragment() {
    /**
     * Stores the status of the fragment.
     */
    private var status: Int = STATUS_INIT

    /**
     * Any object that wishes to be informed of the creation result must implement this.
     */
    interface Callback {
        /**
         * Called when account created succeeded.
         */
        fun onCreateSucceeded()

        /**
         * Called when account created failed.
         *
         * @param account failed account info. May be null.
         */
        fun onCreateFailed(account: Account?)
    }

    /**
     * The callback instance.
     */
    var callback: Callback? = null

    /**
     * INIT starts the loader. SUCCESS and FAILED replay a result that arrived while the fragment
     * was not resumed. ON_PROCESS does nothing, because the loader is still running.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.debug(TAG, "onResume status->" + status)
        when (status) {
            STATUS_INIT -> startAccountLoader()
            STATUS_SUCCESS -> handleCreateSuccess()
            STATUS_FAILED -> handleCreateFailure()
            else -> {}
        }
    }

    /**
     * Report the account type to DCS server.
     *
     * @param account: the specific account being added.
     */
    private fun reportLoginProtocol(account: Account?) {
        // A null account, a null hostAuth or any other protocol reports nothing.
        when (account?.mHostAuthRecv?.mProtocol) {
            "imap" -> DcsUtils.trackEvent("Login", "login_with_imap", null)
            "pop3" -> DcsUtils.trackEvent("Login", "login_with_pop3", null)
            "eas" -> DcsUtils.trackEvent("Login", "login_with_exchange", null)
        }
    }

    /**
     * Start account creation loader to create a new account in AccountManager.
     */
    private fun startAccountLoader() {
        // initLoader reuses a loader that already has this id instead of starting a second
        // creation.
        LoaderManager.getInstance(this).initLoader(ACCOUNT_CREATION_LOADER_ID, arguments, CreateAccountCallbacks())
    }

    /**
     * Handle create success.
     */
    private fun handleCreateSuccess() {
        LogUtils.debug(TAG, "handle create account success.isResumed : " + isResumed() + ".")
        // The status is stored before the resume check, so that onResume can deliver a result that
        // arrives while the fragment is paused.
        status = STATUS_SUCCESS
        if (isResumed()) {
            callback?.onCreateSucceeded()
        }
    }

    /**
     * Handle create failure.
     */
    private fun handleCreateFailure() {
        LogUtils.debug(TAG, "handle create account failed.isResumed : " + isResumed() + ".")
        // The status is stored first for the same reason as on success. The account is read back
        // from the arguments and may be null.
        status = STATUS_FAILED
        if (isResumed()) {
            callback?.onCreateFailed(arguments?.getParcelable(ACCOUNT_ARG))
        }
    }

    /**
     * Loader callbacks that create the account in the background.
     */
    private inner class CreateAccountCallbacks : LoaderManager.LoaderCallbacks<Boolean> {
        override fun onCreateLoader(id: Int, args: Bundle?): MailAsyncTaskLoader<Boolean> {
            // If any argument is missing, the account is null and every sync type is off. A null
            // account makes the load return false.
            val account = args?.getParcelable<Account>(ACCOUNT_ARG)
            val email = args?.getBoolean(EMAIL_ARG) ?: false
            val calendar = args?.getBoolean(CALENDAR_ARG) ?: false
            val contacts: Boolean = args?.getBoolean(CONTACTS_ARG) ?: false
            return object : MailAsyncTaskLoader<Boolean>(EmailApplication.getApplication()) {
                override fun loadInBackground(): Boolean {
                    LogUtils.debug(TAG, "Start create account.")
                    return if (account != null) {
                        // Update fragment status
                        status = STATUS_ON_PROCESS

                        // Clear flag 0x20 before adding the account to the AccountManager
                        account.flags = account.flags and Account.FLAGS_SECURITY_HOLD.inv()
                        // The account is saved before AccountManager registration, so the stored
                        // copy already has 0x20 cleared.
                        AccountSettingsUtils.saveAccount(EmailApplication.getApplication(), account)

                        // Create Account in the AccountManager.
                        val future: AccountManagerFuture<Bundle>? = EmailServiceUtils.addAccountToManager(
                            EmailApplication.getApplication(), account, email, calendar, contacts, null
                        )
                        // A null future means registration never started, and it is treated as a
                        // failure.
                        if (future == null) {
                            LogUtils.debug(TAG, "Future is null when add account to manager.")
                            return false
                        }
                        try {
                            // getResult blocks this background thread until AccountManager
                            // finishes, and it rethrows any failure, which is then reported as
                            // false.
                            future.getResult()
                        } catch (e: Exception) {
                            LogUtils.error(TAG, "Exception while add account to manager : " + e.message + ".")
                            return false
                        }
                        LogUtils.debug(TAG, "Add account to manager success.")

                        // Clear flags 0x20 and 0x10 once the account has been added
                        account.flags = account.flags and (Account.FLAGS_INCOMPLETE or Account.FLAGS_SECURITY_HOLD).inv()
                        AccountSettingsUtils.saveAccount(EmailApplication.getApplication(), account)

                        LogUtils.debug(TAG, "update account flag success.")

                        EmailServiceUtils.onAccountAdded(EmailApplication.getApplication())
                        MailAppProvider.getInstance().updateAccount(account.toProviderAccount())

                        account.refresh(EmailApplication.getApplication())

                        LogUtils.debug(TAG, "Refresh account success.")

                        // Report the account protocol to DCS server.
                        reportLoginProtocol(account)

                        // Start the protocol's service and request a folder list update.
                        try {
                            EmailProvider.initCache(EmailApplication.getApplication())
                            EmailServiceUtils.startService(EmailApplication.getApplication(), account.mHostAuthRecv?.mProtocol)
                            val proxy: EmailServiceProxy? = EmailServiceUtils.getServiceForProtocol(
                                account.mHostAuthRecv?.mProtocol
                            )
                            // If the proxy is null, no folder list update is requested.
                            proxy?.updateFolderList(account.mId)

                            LogUtils.debug(TAG, "Start update folder list : $proxy")
                        } catch (e: Exception) {
                            LogUtils.error(TAG, "Exception while try to update folder list : " + e.message + ".")
                        }
                        LogUtils.debug(TAG, "Create account success.")
                        true
                    } else {
                        LogUtils.debug(TAG, "Create account failed because account is null.")
                        false
                    }
                }

                /**
                 * A Boolean result holds nothing to release.
                 */
                override fun releaseResult(data: Boolean?) {
                }
            }
        }

        override fun onLoadFinished(loader: Loader<Boolean>, data: Boolean) {
            onResult(loader, data)
        }

        override fun onLoaderReset(loader: Loader<Boolean>) {}
        /**
         * The result is handled once, and then the loader is destroyed so it cannot redeliver the
         * cached result later.
         */
        private fun onResult(loader: Loader<Boolean>, result: Boolean) {
            if (result) {
                handleCreateSuccess()
            } else {
                handleCreateFailure()
            }
            // Clean up
            LoaderManager.getInstance(this@AccountCreationFragment).destroyLoader(ACCOUNT_CREATION_LOADER_ID)
        }
    }

    companion object {
        /**
         * Account args to create different account.
         */
        const val ACCOUNT_ARG: String = "account"
        const val EMAIL_ARG: String = "email"
        const val CALENDAR_ARG: String = "calendar"
        const val CONTACTS_ARG: String = "contacts"

        // Loader ids
        private const val ACCOUNT_CREATION_LOADER_ID = 1

        /**
         * Stores the status of the fragment.
         */
        private const val STATUS_INIT = 0 // Initialized, but not started
        /**
         * This status is set on the loader thread, and onResume ignores it.
         */
        private const val STATUS_ON_PROCESS = 1 // The account creation is on process
        private const val STATUS_SUCCESS = 2 // Account creation finish successfully
        private const val STATUS_FAILED = 3 // Account creation failed

        // Factory
        fun newInstance(account: Account,
                        email: Boolean = true, calendar: Boolean = false, contacts: Boolean = false): AccountCreationFragment {
            // Arguments
            val bundle = Bundle(5)
            // Bundle(5) only sets the initial capacity; four entries are stored.
            bundle.putParcelable(ACCOUNT_ARG, account)
            bundle.putBoolean(EMAIL_ARG, email)
            bundle.putBoolean(CALENDAR_ARG, calendar)
            bundle.putBoolean(CONTACTS_ARG, contacts)

            // Wire up things
            val checker = AccountCreationFragment()
            checker.arguments = bundle
            return checker
        }
    }
}
