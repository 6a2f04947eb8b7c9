/*
 * Runs the login screens: a login fragment does the actual credential work and reports back
 * through activityCallback, which opens the certificate picker, the OAuth screen, or an
 * AccountCreationFragment that adds the account to the system. Each screen's result comes back
 * through onActivityResult, which first checks the request code and then the result code, and
 * passes the outcome to the login fragment and its view model. Account creation reports through
 * createFragmentCallback. On success it opens the schedule screen or closes the login stack with
 * local broadcasts. On failure it deletes the stored account and shows an error on the login
 * fragment. The creation fragment is found again by the tag "AccountCreationTag" after state
 * restore, so its callback can be reattached.
 */
package com.android.email.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.activity.setup.OAuthAuthenticationActivity
import com.android.email.login.LoginNavigator
import com.android.email.login.callback.IActivityCallback
import com.android.email.login.fragment.AccountCreationFragment
import com.android.email.login.fragment.BaseLoginFragment
import com.android.email.oplusui.activity.BaseActivity
import com.android.email.oplusui.activity.SettingsAct
import com.android.email.providers.MailAppProvider
import com.android.email.utils.AccountUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.EmailContent
import com.android.emailcommon.provider.HostAuth
import com.android.exchange.EasCertificateRequestor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.android.email.utils.readStringExtra

/**
 * 登录页基类
 */
abstract class BaseLoginActivity : BaseActivity() {

    companion object {
        //第三方自动登录时只创建日历账户的账户类型
        private const val ACCOUNT_TYPE_CALENDAR = "CALENDAR"
    }

    /**
     * Compared with CALENDAR once the account is created: a match opens the schedule screen, while
     * null or any other value closes the login screens and finishes.
     */
    @VisibleForTesting
    var accountType: String? = null

    /**
     * 在书写登录的逻辑时，可理解为loginFragment就是我们的实际登录，其他都是跳转，代理。
     */
    @VisibleForTesting
    var loginFragment: BaseLoginFragment? = null

    /**
     * Each request starts another screen or fragment; its outcome returns through onActivityResult
     * or through createFragmentCallback.
     */
    protected val activityCallback = object : IActivityCallback {
        override fun onLoginResult(
            emailAddress: String,
            requestType: Int,
            addToService: Boolean
        ) {
            // The request code picked here controls onActivityResult: with 1000 the fragment's
            // account is pushed to the view model again after the certificate result, and with
            // 1001 only the alias is forwarded.
            val acct = AccountUtils.parseDomain(emailAddress)
            // 1000：选择证书后需更新账号；1001：仅处理证书结果
            EasCertificateRequestor.startForResult(
                this@BaseLoginActivity, //this 为实际调用者的Activity
                acct, requestType,
                if (addToService) 1000 else 1001
            )
        }

        override fun onAccountInfoUpdated(emailAddress: String, providerId: String) {
            LogUtils.debug("BaseLoginActivity", "onReqAuth")
            // The OAuth screen's outcome returns to onActivityResult, where result code 1 goes to
            // loginFragment.onOAuthResult and other known codes are handled by value.
            OAuthAuthenticationActivity.startForResult(
                this@BaseLoginActivity,
                providerId,
                emailAddress,
                1
            )
        }

        /**
         * Callback:当登录界面验证完账户的用户名和密码后，会把已经填充到Account中的对象传过来.
         *
         * @param currAccount 登录界面中已经填充用户名密码信息后的账号信息
         */
        override fun onAccountChanged(currAccount: Account) {
            val fragment: AccountCreationFragment = AccountCreationFragment.newInstance(currAccount)
            //添加创建系统账号的Fragment，并由该Fragment来添加Account。
            val transaction: FragmentTransaction =
                this@BaseLoginActivity.supportFragmentManager.beginTransaction()
            // Added without a container view, under the tag that onCreateFailed and
            // onRestoreInstanceState use to find it again.
            transaction.add(fragment, "AccountCreationTag")
            transaction.commit()
            // Set after commit, which only schedules the transaction; a recreated fragment gets
            // the callback again in onRestoreInstanceState.
            fragment.callback = createFragmentCallback
        }
    }

    /**
     * Receives the outcome of the system account creation started in onAccountChanged.
     */
    private val createFragmentCallback = object : AccountCreationFragment.Callback {
        override fun onCreateSucceeded() {
            LogUtils.debug("BaseLoginActivity", "onAccountCreationFragmentComplete")
            if (ACCOUNT_TYPE_CALENDAR == this@BaseLoginActivity.accountType) {
                LoginNavigator.startScheduleActivity(
                    this@BaseLoginActivity,
                    ACCOUNT_TYPE_CALENDAR,
                    true
                )
            } else {
                closeDrawerAndFinish()
            }
        }

        override fun onCreateFailed(account: Account?) {
            LogUtils.debug("BaseLoginActivity", "showCreateAccountErrorDialog.add Account to System fail")
            // The database cleanup runs on the IO dispatcher within the activity's lifecycle
            // scope, so the fragment removal and error display below do not wait for it; a null
            // account skips the deletion.
            lifecycleScope.launch(Dispatchers.IO) {
                //获取本地邮箱账号，并删除
                account?.apply {
                    // Reloads the account's fields before its row is deleted by mId, then clears
                    // the in-memory receive and send host auth keys and refreshes the provider's
                    // account list.
                    refresh(EmailApplication.getApplication())
                    EmailContent.delete(EmailApplication.getApplication(), Account.CONTENT_URI, mId)
                    mHostAuthKeyRecv = 0
                    mHostAuthKeySend = 0
                    MailAppProvider.getInstance().refresh()
                    LogUtils.debug("BaseLoginActivity", "delete account success.")
                }
            }
            //移除创建系统邮箱账号的dialog
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag("AccountCreationTag")
            if (fragment != null) {
                val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                transaction.remove(fragment)
                transaction.commit()
                LogUtils.debug("BaseLoginActivity", "remove create fragment success.")
            }
            // With no login fragment, nothing is shown. Otherwise the fragment enters loading
            // state, gets error code 30 with the creation-failed text, and receives a non-null
            // account back through onAccountCreated.
            loginFragment?.apply {
                onLoadingStart()

                //弹出失败dialog
                onServerError(
                    30,
                    ResourcesUtils.getString(R.string.system_account_create_failed)
                )
                if (account != null) {
                    onAccountCreated(account)
                }
                LogUtils.debug(tag, "show failed dialog success.")
            }
        }
    }

    /**
     * 登录完成后关闭抽屉及其他页面，并结束当前页面
     */
    private fun closeDrawerAndFinish() {
        // When loginFragment is null nothing happens, and finish() is not called either. Otherwise
        // settings open for the fragment's account, one broadcast asks the drawer to close, a
        // second asks listening activities to close, and this activity finishes.
        loginFragment?.apply {
            SettingsAct.start(this@BaseLoginActivity, account.toProviderAccount(), true)
            val localBroadcastManager = this@BaseLoginActivity.localBroadcastManager

            // Broadcast action for each activity to close
            var closeDrawerAndFinish: Intent = Intent("action_close_drawer_when_login")
            localBroadcastManager.sendBroadcast(closeDrawerAndFinish) // close drawer
            closeDrawerAndFinish = Intent("com.android.email.CLOSE_ACTIVITY")
            localBroadcastManager.sendBroadcast(closeDrawerAndFinish) // close activity
            finish()
        }
    }

    /**
     * Result codes passed straight to loginViewModel.showState; checked only after codes 1, 4 and
     * 5 have been matched in onActivityResult.
     */
    private fun isOAuthResultCode(requestCode: Int): Boolean {
        return requestCode == 3
                || requestCode == 2
                || requestCode == 6
                || requestCode == 7
                || requestCode == 8
                || requestCode == 9
    }

    /**
     * The alias reaches the login fragment only on RESULT_OK with a non-null alias extra; any
     * other result is only logged.
     */
    @VisibleForTesting
    fun handleCertificateResult(resultCode: Int, data: Intent?) {
        LogUtils.debug("BaseLoginActivity", "handleResultCertificateResult : $resultCode")
        if (resultCode == Activity.RESULT_OK) {
            // The user has approved use of the certificate
            val alias: String? = readStringExtra(
                data,
                "CertificateRequestor.alias"
            )
            if (alias != null) {
                loginFragment?.onCertificateSelected(alias)
            }
        } else {
            LogUtils.error(
                "BaseLoginActivity",
                "Unknown result from certificate request %d",
                resultCode
            )
        }
    }

    /**
     * 检查获取登录所需的信息，用于更新至登录页面
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches are tried in order. Request codes 1000 and 1001 come first, so a certificate
        // result is never read by its result code, and every other request is routed by
        // resultCode. For example, result code 4 from any other request goes to the access-token
        // branch, and 3 falls through to isOAuthResultCode.
        when {
            requestCode == 1000 -> {
                handleCertificateResult(resultCode, data)
                // The account is pushed to the view model again even when the certificate was not
                // approved.
                loginFragment?.apply {
                    loginViewModel.setLoginAccount(account)
                }
            }
            requestCode == 1001 -> {
                handleCertificateResult(resultCode, data)
            }
            resultCode == 1 -> {
                loginFragment?.onOAuthResult(data, requestCode)
            }
            resultCode == 4
                    || resultCode == 5 -> {
                LogUtils.debug("BaseLoginActivity", "success got qq auth code")
                //1、读取AccessToken和邮箱地址
                val accessToken = data?.getStringExtra("accessToken")
                val emailAddr = data?.getStringExtra("email")

                //2、检查取值 accessToken
                if (accessToken.isNullOrBlank()) {
                    LogUtils.warn("BaseLoginActivity", "Error while onActivityResult via auth code is null.")
                    return
                }

                loginFragment?.apply {
                    //3、更新Account收发认证信息的参数值，以便后续登录流程使用
                    account.let {
                        // Both the receive host auth (defaultAuth) and the send host auth
                        // (inComingAuth) get the token as password. A non-empty returned address
                        // also replaces the account's display name, address, sender name and both
                        // logins; otherwise the existing values stay.
                        val defaultAuth: HostAuth = account.getOrCreateHostAuthRecv(this@BaseLoginActivity)
                        val inComingAuth: HostAuth = account.getOrCreateHostAuthSend(this@BaseLoginActivity)
                        defaultAuth.mPassword = accessToken
                        inComingAuth.mPassword = accessToken
                        if (emailAddr?.isNotEmpty() == true) {
                            account.displayName = emailAddr
                            account.emailAddress = emailAddr
                            account.mSenderName = emailAddr
                            defaultAuth.mLogin = emailAddr
                            inComingAuth.mLogin = emailAddr
                        }
                    }

                    //4、通知登录页已获取到授权码
                    onAuthCodeReceived(emailAddr, accessToken)

                    // The updated account goes to the view model only after the fragment has been
                    // told about the code.
                    loginViewModel.setLoginAccount(account)
                }
            }
            isOAuthResultCode(resultCode) -> {
                LogUtils.info("BaseLoginActivity", "Result from oauth %d", resultCode)
                loginFragment?.loginViewModel?.showState(resultCode)
            }
            else -> { //Unknown result code
                LogUtils.error("BaseLoginActivity", "Unknown result code for onActivityResult: $resultCode")
            }
        }
    }

    /**
     * Paired with unregisterCloseBroadcast in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //注册广播，供外部调用finish方法
        registerCloseBroadcast()
    }

    /**
     * A creation fragment that survived recreation is reconnected to createFragmentCallback, so
     * its success or failure is still handled.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val fragment: AccountCreationFragment? = supportFragmentManager.findFragmentByTag(
            "AccountCreationTag"
        ) as AccountCreationFragment?
        fragment?.apply { callback = this@BaseLoginActivity.createFragmentCallback }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterCloseBroadcast()
    }
}
