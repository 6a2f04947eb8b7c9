/*
 * Base for re-login screens that reload an existing account passed in a Bundle and let a login
 * fragment run in setting mode. restoreFromBundle reads the account and protocol.
 * startRestoreAccount then reloads the account by id on a worker thread, along with its receive
 * and send host auths. Afterwards it calls the subclass's restoreAccount on the UI thread, or
 * finishRelogin when the account is not found. Once attachLoginFragment has run, this activity is
 * the fragment's callback: certificate and OAuth requests only put the fragment into loading
 * state, and a changed account goes to an AccountCreationFragment whose success ends the re-login.
 */
package com.android.email.login.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.android.email.EmailApplication
import com.android.email.login.callback.IActivityCallback
import com.android.email.login.fragment.AccountCreationFragment
import com.android.email.login.fragment.BaseLoginFragment
import com.android.email.oplusui.activity.CloseableActivity
import com.android.email.threadpool.ThreadPool
import com.android.email.utils.LogUtils
import com.android.emailcommon.provider.Account
import com.android.email.utils.addFragmentChained
import com.android.email.utils.getParcelableSafe
import com.android.email.utils.getStringSafe
import com.android.email.utils.showFragmentChained

/**
 * 需要去check下账户是否存在，如果不存在时需要finish
 */
abstract class BaseReloginActivity : CloseableActivity(), IActivityCallback, AccountCreationFragment.Callback {

    var loginFragment: BaseLoginFragment? = null

    /**
     * Holds the bundle's account first and is then replaced by the reloaded copy, or by null if
     * none is found.
     */
    var account: Account? = null

    var protocol: String? = null

    /**
     * Lazy, so it takes the runtime subclass's name.
     */
    val TAG: String by lazy { javaClass.simpleName }

    abstract fun restoreAccount()

    protected abstract fun finishRelogin()

    /**
     * restoreAccount is posted to the UI thread and skipped when the activity is finishing or
     * destroyed; finishRelogin is called directly from the completion lambda.
     */
    private fun startRestoreAccount(ac: Account) {
        ThreadPool.getInstance().submit(ThreadPool.Job<Void?> {
            //提前装载account的信息
            val restored = Account.restoreAccountWithId(EmailApplication.getApplication(), ac.mId)
            restored?.getOrCreateHostAuthRecv(EmailApplication.getApplication())
            restored?.getOrCreateHostAuthSend(EmailApplication.getApplication())
            // Overwritten even with null, which leads to finishRelogin in the completion lambda
            // below.
            account = restored
            null
        }, { _ ->
            LogUtils.debug(TAG, "Current Account is : $account")
            if (account != null) {
                // scheduleRestoreAccount
                ThreadPool.runOnUiThread {
                    if (!isFinishing && !isDestroyed) {
                        restoreAccount()
                    } else {
                        LogUtils.debug(TAG, "scheduleRestoreAccount failed owe to isFinishing or isDestroyed")
                    }
                }
            } else {
                finishRelogin()
            }
        }, "BaseReloginActivity-restoreAccountWithId", true)
    }

    fun restoreFromBundle(bundle: Bundle) {
        account = bundle.getParcelableSafe("param_account") as Account?
        protocol = bundle.getStringSafe("param_protocol")

        val ac = account // copy from nullable property
        if (ac != null) {
            startRestoreAccount(ac)
        } else {
            LogUtils.debug(TAG, "current account is null.")
            finishRelogin()
        }
    }

    /**
     * No certificate screen is started here; the fragment only shows loading state.
     */
    override fun onLoginResult(
        emailAddress: String,
        code: Int,
        certificateSelf: Boolean,
    ) {
        LogUtils.debug(TAG, "onReqCertificate $emailAddress ; $code")
        loginFragment?.onLoadingStart()
    }

    override fun onAccountInfoUpdated(emailAddress: String, providerId: String) {
        LogUtils.debug(TAG, "onReqAuth $emailAddress ; $providerId")
        loginFragment?.onLoadingStart()
    }

    override fun onAccountChanged(currAccount: Account) {
        LogUtils.debug(TAG, "addAndUpdateAccount ${currAccount.mDisplayName}")
        //添加创建系统账号的Fragment，并由该Fragment来添加Account。
        val fragment: AccountCreationFragment = AccountCreationFragment.newInstance(currAccount)
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragment.addFragmentChained(transaction, "AccountCreationTag")
        transaction.commit()
        // Set after commit, and reattached in onRestoreInstanceState if the activity is recreated.
        fragment.callback = this
    }

    /**
     * finishRelogin runs before the creation fragment is shown; the transaction is committed even
     * when no fragment has the tag.
     */
    override fun onCreateSucceeded() {
        LogUtils.debug(TAG, "onAccountCreationFragmentComplete in account setting mode!")
        loginFragment?.onLoadingStart()
        finishRelogin()
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("AccountCreationTag")
        if (fragment != null) {
            fragment.showFragmentChained(transaction)
        }
        transaction.commit()
    }

    /**
     * Failure is only logged; the login fragment is left as it is.
     */
    override fun onCreateFailed(account: Account?) {
        LogUtils.debug(TAG, "showCreateAccountErrorDialog in account setting mode!")
    }

    /**
     * Call after loginFragment is set. The account is passed on only if it is non-null at that
     * time, while settingMode and the callback are set regardless.
     */
    fun attachLoginFragment() {
        loginFragment?.apply {
            val myAccount = this@BaseReloginActivity.account
            if (myAccount != null) {
                account = myAccount
            }
            settingMode = true
            activityCallback = this@BaseReloginActivity
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val fragment = supportFragmentManager.findFragmentByTag("AccountCreationTag")
        // The safe cast leaves the callback unset if the tagged fragment is missing or of another
        // type.
        val common = fragment as? AccountCreationFragment
        common?.callback = this
    }
}
