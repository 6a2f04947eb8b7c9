/*
 * Drives the login screen's sign-in flow. checkLogin picks a route from the receive login's
 * domain: it either hands an OAuth provider id back to the view through onLoginFailed or fetches a
 * server config. reqLocalConfig tries a local config first and falls back to reqServerConfig, and
 * an applicable config leads to login. login gives loginAccount to LoginManager and maps its
 * callbacks onto the ILoginViewCallback. loginAccount, the view callback and the latest task are
 * state shared by these steps; setCallback must run before any result can reach the view, and
 * onDismiss cancels the stored task.
 */
package com.android.email.login.viewmodel

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.activity.setup.AccountSettingsUtils
import com.android.email.login.callback.AbsCommonReqCallback
import com.android.email.login.callback.ILoadingDialogCallback
import com.android.email.login.callback.ILoginViewCallback
import com.android.email.login.repository.LoginAccountRepository
import com.android.email.login.utils.AccountTypes
import com.android.email.login.utils.LoginErrorDialogHelper
import com.android.email.login.utils.LoginManager
import com.android.email.preferences.AccountPreferences
import com.android.email.utils.AccountUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.RegexUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.StringUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.email.utils.dcs.LoginDcsUtils
import com.android.email.utils.dcs.LoginFailData
import com.android.email.utils.dcs.LoginSuccessData
import com.android.emailcommon.mail.MessagingException
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.ServerConfig
import com.android.emailcommon.utility.EmailAsyncTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * ViewModel that is also the loading dialog's callback: login and reqLocalConfig pass this to
 * showLoadingDialog, so dismissing that dialog reaches onDismiss.
 */
class LoginViewModel : ViewModel, ILoadingDialogCallback {

    /**
     * Latest task from LoginManager or the repository. login assigns it directly, while the config
     * requests replace it only when they get a non-null task, so onDismiss cancels just the most
     * recent one.
     */
    private var task: EmailAsyncTask<*, *, *>? = null
    /**
     * Starts as an empty Account and is replaced through setLoginAccount. The async callbacks read
     * this field when they fire rather than capturing it, so a later setLoginAccount changes which
     * account they act on.
     */
    private var loginAccount = Account()
    /**
     * Only route back to the view. Every handler reads it through getCallback at the moment it
     * runs and skips the view work when it is null.
     */
    private var loginViewCallback: ILoginViewCallback? = null
    /**
     * Holds the application context when built through the Context constructor, so no Activity is
     * held by the ViewModel. It stays null with the no-arg constructor, and the report methods and
     * prepareAccount pass it on as is.
     */
    var context: Context? = null
        private set

    constructor()

    @Keep
    constructor(context: Context) : this() {
        this.context = context.applicationContext
    }

    /**
     * Only sets the data-binding variable; loginAccount is left unchanged.
     */
    fun bindAccount(variableId: Int, binding: ViewDataBinding, account: Account) {
        binding.setVariable(variableId, account)
    }

    /**
     * Clears the callback only while it is still the given one, so a view detaching late cannot
     * remove a newer view that already registered.
     */
    fun removeCallback(callback: ILoginViewCallback) {
        if (getCallback() == callback) {
            setCallback(null)
        }
    }

    /**
     * 登录
     *
     * @param inputAuthCode 是否使用授权码验证
     * @param protocolType 协议类型
     */
    fun checkLogin(currentAccount: Account, inputAuthCode: Boolean, protocolType: Int? = null, bundle: Bundle? = null) {
        // Stored first so that reqLocalConfig, login and every later callback act on this account.
        setLoginAccount(currentAccount)
        // A null receive login becomes an empty string before trimming, and the domain routed on
        // below is parsed from this value.
        val emailAddress = currentAccount.getOrCreateHostAuthRecv(EmailApplication.getApplication()).mLogin.orEmpty().trim()
        LogUtils.debug(TAG, "checkLogin(protocolType:$protocolType, inputAuthCode:$inputAuthCode)")
        val domain = AccountUtils.parseDomain(emailAddress, false)
        // Branch order matters: an explicit protocolType wins, then IMAP-only domains, then OAuth
        // domains, and only then the bundle or default path. For example, a QQ domain with
        // inputAuthCode true goes to the IMAP lookup, while the same domain with inputAuthCode
        // false reaches the OAuth check.
        when {
            protocolType != null -> {
                LogUtils.debug(TAG, "Login with specified protocol")
                reqLocalConfig(emailAddress, domain, protocolType, false)
            }
            isImapOnlyDomain(domain, inputAuthCode) -> {
                LogUtils.debug(TAG, "Login with imap")
                reqLocalConfig(emailAddress, domain, 1, false)
            }
            isOAuthDomain(domain) -> {
                LogUtils.debug(TAG, "Login with offer oauth")
                loginWithOfferOAuth(emailAddress, domain)
            }
            else -> {
                if (bundle != null) {
                    val loginName = currentAccount.getOrCreateHostAuthRecv(EmailApplication.getApplication()).mLogin.orEmpty().trim()
                    // A missing Office365Protocol key reads as 0 and so selects office365-eas. The
                    // values 0 and 2 give eas and any other value gives imap. The id goes to the
                    // view through onLoginFailed and no request starts here.
                    val office365Protocol = bundle.getInt("Office365Protocol")
                    val providerId = if (office365Protocol == 0 || office365Protocol == 2) "office365-eas" else "office365-imap"
                    LogUtils.debug(TAG, "login with office365 oauth provider:$providerId")
                    val callback = getCallback()
                    if (callback != null) {
                        callback.onLoginFailed(loginName, providerId)
                    }
                } else {
                    LogUtils.debug(TAG, "Login with others")
                    // Default route: local lookup with protocol type 0, which falls back to
                    // reqServerConfig when that lookup fails.
                    reqLocalConfig(emailAddress, domain, 0, false)
                }
            }
        }
    }

    fun getLoginAccount(): Account {
        return loginAccount
    }

    /**
     * 执行登录
     */
    fun login(currentAccount: Account, callback: IInnerLoginCallback? = null) {
        // When the view already judges the account valid, it gets the account back at once. No
        // check runs and loginAccount is not updated.
        val viewCallback = getCallback()
        if (viewCallback != null && viewCallback.isAccountValid(currentAccount)) {
            viewCallback.onLoadingStart()
            viewCallback.onAccountCreated(currentAccount)
            return
        }
        setLoginAccount(currentAccount)
        // The default shouldSkipLoadingDialog returns true, so the inner callbacks from
        // reqLocalConfig and reqServerConfig do not open a second dialog over the one
        // reqLocalConfig already showed. Only a null callback or an explicit false shows it here.
        if (null == callback || !callback.shouldSkipLoadingDialog()) {
            val loadingCallback = getCallback()
            if (loadingCallback != null) {
                loadingCallback.showLoadingDialog(1, R.string.signing_in, this)
            }
        }

        // The account and request callback must be set on the manager before startAccountCheck,
        // since the handlers below are what the check reports to.
        val manager = LoginManager.instance
        manager.setAccount(loginAccount)
        manager.setRequestLoginCallback(object: LoginManager.IReqLoginCallback {
            override fun onLoginSuccess() {
                LogUtils.debug(TAG, "#login() on login success.")
                callback?.onLoginSuccess()
                val loginCallback = getCallback()
                if (loginCallback != null) {
                    // An account with the security-hold flag skips onLoadingStart but still
                    // reaches onAccountLoaded and the success report.
                    if ((loginAccount.mFlags and Account.FLAGS_SECURITY_HOLD) == 0) {
                        loginCallback.onLoadingStart()
                    }
                    loginCallback.onAccountLoaded(loginAccount)
                    reportLoginSuccess(false)
                }
            }
            // Only logs; no view callback or report runs for this event.
            override fun onSecurityPoliciesRequired() {
                LogUtils.debug(TAG, "loginViewModel #onLoginCancel()")
            }
            override fun onLoginError(e: MessagingException?) {

                val errorCode: Int
                val errorMessage: String

                // With no exception, the code falls back to 0 and the message to an empty string.
                if (e != null) {
                    val auth = loginAccount.getOrCreateHostAuthRecv(EmailApplication.getApplication())
                    errorCode = LoginErrorDialogHelper.toErrorCode(e, auth.mLogin, auth.mProtocol)
                    errorMessage = LoginErrorDialogHelper.buildErrorMessage(context, e, auth.mLogin, auth.mProtocol) ?: ""
                } else {
                    errorMessage = ""
                    errorCode = 0
                }

                LogUtils.debug(TAG, "login Error reasonFromEx->$errorCode, messageFromEx->$errorMessage")
                // When the inner callback asks to skip the dialog, the failure is only reported,
                // with account type "unused", and the view hears nothing. reqLocalConfig's inner
                // callback uses this hook to start its reqServerConfig fallback.
                if (callback?.shouldSkipErrorDialog() == true) {
                    reportLoginFailure("unused", e)
                    return
                }
                val loginCallback = getCallback()
                if (loginCallback != null) {
                    // onLoadingStart and onAccountCreated run before the error dialog is raised,
                    // matching the order on the other failure paths here.
                    loginCallback.onLoadingStart()
                    loginCallback.onAccountCreated(loginAccount)
                    LoginErrorDialogHelper.notifyLoginError(errorCode, errorMessage, loginCallback)
                    reportLoginFailure("true", e)
                }
            }
            // After the tip is shown, this path is reported as a login success with
            // isSecurityRequired true.
            override fun onLoginFailed(message: String?, flag: Boolean) {
                LogUtils.debug(TAG, "Login security required.")
                val loginCallback = getCallback()
                if (loginCallback != null) {

                    loginCallback.onLoadingStart()
                    loginCallback.onAccountCreated(loginAccount)
                    loginCallback.onTipShown(message, flag)
                    reportLoginSuccess(true)
                }
            }
        })
        // Kept so that onDismiss can cancel the running check.
        task = manager.startAccountCheck()
    }

    @VisibleForTesting
    fun loginWithOfferOAuth(email: String, domain: String) {
        // The provider lookups run on IO and the result is handled on Main. An applicable provider
        // with an OAuth entry sends its id to the view through onLoginFailed. No provider, an
        // inapplicable one, no OAuth entry or any exception falls back to reqLocalConfig with
        // protocol type 0.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val providerDomain = async(Dispatchers.IO) {
                    val provider = AccountSettingsUtils.findProvider(EmailApplication.getApplication(), domain)
                    if (AccountSettingsUtils.isProviderApplicable(loginAccount, provider)) {
                        // Were provider null here, the !! would throw and the catch below would
                        // route to reqLocalConfig.
                        AccountSettingsUtils.findOAuthProvider(EmailApplication.getApplication(), provider!!.id)?.id
                    } else {
                        null
                    }
                }.await()

                if (providerDomain != null) {
                    LogUtils.debug(TAG, "Login with local oauth provider(id:$providerDomain)")
                    getCallback()?.onLoginFailed(email, providerDomain)
                } else {
                    reqLocalConfig(email, domain, 0, false)
                }
            } catch (e: Exception) {
                reqLocalConfig(email, domain, 0, false)
                LogUtils.debug(TAG, "local oauth request error:${e.message}")
            }
        }
    }

    @VisibleForTesting
    fun isImapOnlyDomain(domain: String, inputAuthCode: Boolean): Boolean {
        // The 139 check sits outside the inputAuthCode condition, so a 139 domain counts as
        // IMAP-only whether or not inputAuthCode is set. QQ, 163 and 126 count only when it is
        // true.
        return inputAuthCode && (AccountTypes.ACCOUNT_QQ.matchProviderWithDomain(domain)
                || AccountTypes.ACCOUNT_163.matchProviderWithDomain(domain)
                || AccountTypes.ACCOUNT_126.matchProviderWithDomain(domain))
                || AccountTypes.ACCOUNT_139.matchProviderWithDomain(domain)
    }

    @VisibleForTesting
    fun isOAuthDomain(domain: String): Boolean {
        // QQ, 163 and 126 are in both checks. Because checkLogin tests isImapOnlyDomain first,
        // these domains reach OAuth only when inputAuthCode is false.
        return AccountTypes.ACCOUNT_OUTLOOK.matchProviderWithDomain(domain)
                || AccountTypes.ACCOUNT_GMAIL.matchProviderWithDomain(domain)
                || AccountTypes.ACCOUNT_QQ.matchProviderWithDomain(domain)
                || AccountTypes.ACCOUNT_163.matchProviderWithDomain(domain)
                || AccountTypes.ACCOUNT_126.matchProviderWithDomain(domain)
    }

    fun showState(state: Int) {
        // Forwards state to the view as an error code; without a callback nothing happens.
        val callback = getCallback()
        if (callback != null) {
            callback.onErrorCode(state)
        }
    }

    fun showAccountInfo() {
        // Sends the current loginAccount's address and receive port through onProgressChanged.
        val callback = getCallback()
        if (callback != null) {
            val emailAddress = loginAccount.emailAddress
            callback.onProgressChanged(emailAddress, loginAccount.getOrCreateHostAuthRecv(EmailApplication.getApplication()).mPort)
        }
    }

    /**
     * Replacing the callback does not cancel a running task; its results go to whichever callback
     * is set when they arrive.
     */
    fun setCallback(callback: ILoginViewCallback?) {
        val injector = ObjectConstructInjector
        loginViewCallback = callback
    }

    fun getCallback(): ILoginViewCallback? {
        val injector = ObjectConstructInjector
        return loginViewCallback
    }

    override fun onDismiss() {
        // Cancels the latest task, then calls the view's onLoadingStart, onAccountCreated and
        // onLoginSuccess in that order whatever the task's state was. Clearing task afterwards
        // means a second dismiss has nothing left to cancel.
        task?.cancel(true)

        val callback = getCallback()
        if (callback != null) {
            callback.onLoadingStart()
            callback.onAccountCreated(loginAccount)
            callback.onLoginSuccess()
        }
        task = null
    }

    /**
     * 登录错误dcs上报
     */
    private fun reportLoginFailure(accountType: String, messagingException: MessagingException?) {
        var resultStateErrorCodeNumber: Int
        var reasonMessage: String
        val protocolName = loginAccount.getProtocol(context)
        val atDomain = AccountUtils.getAtDomain(loginAccount.emailAddress)
        val errorCode: String
        val errorMessage: String

        // Account type "false", used by reqServerConfig's failures, reports only the exception
        // type and message. Any other value also derives the dialog error code and message and
        // adds a summary of the receive and send host settings.
        if ("false" == accountType) {
            errorCode = messagingException?.exceptionType?.toString() ?: ""
            errorMessage = messagingException?.message ?: ""
            LoginDcsUtils.reportLoginFailure(LoginFailData(accountType, null, errorCode, errorMessage, null, null, protocolName, atDomain))
            return
        }

        if (messagingException != null) {
            val hostAuthRecv = loginAccount.getOrCreateHostAuthRecv(EmailApplication.getApplication())

            //获取errorCode
            resultStateErrorCodeNumber = LoginErrorDialogHelper.toErrorCode(messagingException, hostAuthRecv.mLogin, hostAuthRecv.mProtocol)
            //获取错信息
            reasonMessage = LoginErrorDialogHelper.buildErrorMessage(context, messagingException, hostAuthRecv.mLogin, hostAuthRecv.mProtocol) ?: ""

        } else {
            resultStateErrorCodeNumber = 0
            reasonMessage = ""
        }


        // 获取主站信息
        val hostAuthRecv = loginAccount.getOrCreateHostAuthRecv(EmailApplication.getApplication())
        // The summary joins protocol, address, port and flags of both host auths as name:value
        // pairs separated by "-".
        val recvProtocol = hostAuthRecv.mProtocol
        val recvAddress = hostAuthRecv.mAddress
        val recvPort = hostAuthRecv.mPort
        val recvFlags = hostAuthRecv.mFlags

        // outgoing 信息
        val hostAuthSend = loginAccount.getOrCreateHostAuthSend(EmailApplication.getApplication())
        val sendProtocol = hostAuthSend.mProtocol
        val sendAddress = hostAuthSend.mAddress
        val sendPort = hostAuthSend.mPort
        val sendFlags = hostAuthSend.mFlags

        // errorCode
        errorCode = messagingException?.exceptionType?.toString() ?: ""
        errorMessage = messagingException?.message ?: ""

        val loginFailData = LoginFailData(
                accountType, "recvProtocol:$recvProtocol-recvAddress:$recvAddress-recvPort:$recvPort-recvFlags:$recvFlags-sendProtocol:$sendProtocol-sendAddress:$sendAddress-sendPort:$sendPort-sendFlags:$sendFlags",
                errorCode, errorMessage,
                resultStateErrorCodeNumber.toString(), reasonMessage, protocolName, atDomain)
        LoginDcsUtils.reportLoginFailure(loginFailData)
    }

    /**
     * 登录成功dcs上报
     *
     * @param isSecurityRequired 是否是SecurityRequired状态
     */
    private fun reportLoginSuccess(isSecurityRequired: Boolean) {
        // Besides the login success event, it tracks the account's sync interval as it stands at
        // report time. For new non-Office365 accounts on the reqLocalConfig path, that value was
        // set by prepareAccount.
        val protocolName = loginAccount.getProtocol(context)
        val atDomain = AccountUtils.getAtDomain(loginAccount.emailAddress)
        val loginSuccessData = LoginSuccessData(isSecurityRequired, protocolName, atDomain)
        LoginDcsUtils.reportLoginSuccess(loginSuccessData)


        DcsUtils.trackEvent("Setting", "setting_synchronization",
                mapOf("setting_synchronization" to "${loginAccount.syncInterval}"))
    }

    @Keep
    companion object {
        private const val TAG = "LoginViewModel"

        /**
         * Scoped to the activity, so fragments of one activity share one instance along with its
         * loginAccount and callback.
         */
        fun getInstance(fragmentActivity: FragmentActivity): LoginViewModel {
            return ViewModelProviders.of(fragmentActivity, ContextViewModelFactory(fragmentActivity)).get(LoginViewModel::class.java)
        }
    }

    fun setLoginAccount(account: Account) {
        // Compared with Account's equals; when that reports equality, the existing object is kept.
        if (account != loginAccount) {
            loginAccount = account
        }
    }

    fun reqLocalLoginConfig(emailAddress: String, domain: String, callback: IReqLoginConfigCallback?) {
        // Looks up a config without logging in: the local config for the domain with protocol 0,
        // falling back to the server config on failure or a null result. Results go only to the
        // given callback, and unlike reqLocalConfig it shows no dialog and makes no applicability
        // check.
        val task = LoginAccountRepository.getInstance().reqLocalConfig(domain, 0, false, object : AbsCommonReqCallback<ServerConfig>() {
            override fun onFailure(errCode: Int, errMsg: String?) {
                LogUtils.debug(TAG, "reqLocalLoginConfig failed, errCode:$errCode, errMsg:$errMsg")
                reqServerLoginConfig(emailAddress, callback)
            }

            override fun onSuccess(config: ServerConfig?) {
                LogUtils.debug(TAG, "reqLocalLoginConfig onSuccess(response:$config)")
                if (config == null) {
                    reqServerLoginConfig(emailAddress, callback)
                } else {
                    callback?.onSuccess(config)
                }
            }
        })
        task?.let {
            this.task = it
        }
    }

    /**
     * Found login config server side.
     */
    private fun reqServerLoginConfig(emailAddress: String, callback: IReqLoginConfigCallback?) {
        // A null callback drops the result. When several configs are parsed, they are sorted and
        // the first is used. An empty parse or a null result reports error code 18 with an empty
        // message.
        val task = LoginAccountRepository.getInstance().reqServerConfig(emailAddress, object : AbsCommonReqCallback<String>() {
            override fun onFailure(errCode: Int, errMsg: String?) {
                LogUtils.debug(TAG, "reqServerLoginConfig onFailed, errCode:$errCode, errMsg:$errMsg")
                callback?.onFailed(errCode, errMsg)
            }

            override fun onSuccess(result: String?) {
                LogUtils.debug(TAG, "reqServerLoginConfig onSuccess")
                callback?.let {
                    result?.let {
                        val configs = ArrayList<ServerConfig>()
                        ServerConfig.parseServerConfigs(configs, result, 0, false)
                        if (!configs.isEmpty()) {
                            if (configs.size > 1) {
                                ServerConfig.sortServerConfigs(configs)
                            }
                            callback.onSuccess(configs[0])
                        } else {
                            callback.onFailed(18, "")
                        }
                    } ?: callback.onFailed(18, "")
                }
            }
        })
        task?.let {
            this.task = it
        }
    }


    /**
     * Hooks that login calls from its LoginManager handlers. By default they do nothing on
     * success, keep the error dialog and skip the loading dialog.
     */
    interface IInnerLoginCallback {
        fun onLoginSuccess() {

        }

        /**
         * Called on every login error. Returning true suppresses the view's error handling, and an
         * implementation can start a fallback from here.
         */
        fun shouldSkipErrorDialog(): Boolean {
            return false
        }

        fun shouldSkipLoadingDialog(): Boolean {
            return true
        }
    }

    /**
     * Result of reqLocalLoginConfig; onSuccess may carry a config from either the local or the
     * server lookup.
     */
    interface IReqLoginConfigCallback {
        fun onFailed(errCode: Int, errMsg: String?)

        fun onSuccess(config: ServerConfig?)
    }

    @VisibleForTesting
    fun reqLocalConfig(emailAddress: String, domain: String, protocolType: Int = 0, isOffice365Mode: Boolean = false) {
        // Shows the signing-in dialog once up front, and the inner callback keeps login from
        // opening another. An applicable local config leads to prepareAccount and login. A failed
        // lookup or an inapplicable config goes straight to reqServerConfig.
        getCallback()?.showLoadingDialog(1, R.string.signing_in, this)
        val task = LoginAccountRepository.getInstance().reqLocalConfig(domain, protocolType, isOffice365Mode, object : AbsCommonReqCallback<ServerConfig>() {
            override fun onFailure(errCode: Int, errMsg: String?) {
                LogUtils.debug(TAG,"reqLocalConfig failed, errCode:$errCode, errMsg:$errMsg")
                reqServerConfig(emailAddress, protocolType, isOffice365Mode)
            }

            override fun onSuccess(config: ServerConfig?) {
                LogUtils.debug(TAG,"reqLocalConfig onSuccess(response:$config)")
                if (ServerConfig.isServerConfigApplicable(getLoginAccount(), config)) {
                    // Names and defaults as on the manual pages; a saved account keeps its own.
                    prepareAccount(getLoginAccount(), isOffice365Mode || getLoginAccount().isSaved())
                    login(getLoginAccount(), object : IInnerLoginCallback {
                        override fun onLoginSuccess() {
                            super.onLoginSuccess()
                            LogUtils.debug(TAG,"#reqLocalConfig onLoginSuccess")
                        }

                        override fun shouldSkipErrorDialog(): Boolean {
                            LogUtils.debug(TAG,"reqLocalConfig onLoginError")
                            // Makes reqServerConfig the fallback when a local config fails to log
                            // in. Returning true stops login's error dialog, so the failure is
                            // only reported.
                            reqServerConfig(emailAddress, protocolType, isOffice365Mode)
                            return true
                        }
                    })
                } else {
                    reqServerConfig(emailAddress, protocolType, isOffice365Mode)
                }
            }
        })
        task?.let {
            this.task = it
        }
    }

    @VisibleForTesting
    fun reqServerConfig(emailAddress: String, protocolType: Int, isOffice365Mode: Boolean) {
        // On failure the view gets the server error and a "false" report. On success the config is
        // applied to loginAccount and, if that works, login runs with an inner callback that keeps
        // the default of no second loading dialog. If nothing applies, the view gets error 18 with
        // the not-found message.
        LogUtils.debug(TAG,"reqServerConfig(isOffice365Mode:$isOffice365Mode)")
        val task = LoginAccountRepository.getInstance().reqServerConfig(emailAddress, object: AbsCommonReqCallback<String>() {
            override fun onFailure(errCode: Int, errMsg: String?) {
                LogUtils.debug(TAG,"reqServerConfig onFailed, errCode:$errCode, errMsg:$errMsg")
                val callback = getCallback()
                if (callback != null) {
                    callback.onLoadingStart()
                    callback.onServerError(errCode, errMsg)
                    reportLoginFailure("false", MessagingException(errCode, errMsg))
                }
            }

            override fun onSuccess(result: String?) {
                LogUtils.debug(TAG,"reqServerConfig onSuccess")
                GlobalScope.launch(Dispatchers.Main) {
                    val applied = async(Dispatchers.IO) {
                        // applyServerConfig writes into loginAccount on IO, and its Boolean result
                        // picks the branch that runs on Main.
                        ServerConfig.applyServerConfig(loginAccount, result, protocolType, isOffice365Mode)
                    }.await()
                    if (applied) {
                        login(getLoginAccount(), object: IInnerLoginCallback {
                            override fun onLoginSuccess() {
                                LogUtils.debug(TAG,"reqServerConfig onLoginSuccess")
                                // Saves the config rebuilt from the account only after the login
                                // using it has succeeded. When restoreFromAccount returns null,
                                // nothing is saved.
                                val config = ServerConfig.restoreFromAccount(loginAccount)
                                config?.save()
                            }
                        })
                    } else {
                        val callback = getCallback()
                        if (callback != null) {
                            callback.onLoadingStart()
                            val message = EmailApplication.getApplication().getString(R.string.has_not_found_login_config_dialog)
                            callback.onServerError(18, message)
                            reportLoginFailure("false", MessagingException(message))
                        }
                    }
                }
            }
        })

        task?.let {
            this.task = it
        }
    }

    /**
     * To prepare operation for account server authentication info.
     */
    fun prepareAccount(account: Account, isOffice365Mode: Boolean) {
        // The send auth takes the receive login and password wherever its own are empty. Outside
        // Office365 mode, hasLogin records whether send had its own login before that copy. For
        // example, a send auth with an empty login gets hasLogin false and then the receive login.
        val recvAuth = account.getOrCreateHostAuthRecv(EmailApplication.getApplication())
        val sendAuth = account.getOrCreateHostAuthSend(EmailApplication.getApplication())

        // auth send没有独自的登录名和密码时，使用auth recv的登录名和密码
        if (!isOffice365Mode) {
            sendAuth.hasLogin = !sendAuth.mLogin.isNullOrEmpty()
        }
        if (sendAuth.mLogin.isNullOrEmpty()) {
            sendAuth.mLogin = recvAuth.mLogin
        }
        if (sendAuth.mPassword.isNullOrEmpty()) {
            sendAuth.mPassword = recvAuth.mPassword
        }

        // Office365 mode only reapplies the send security type when security is required; no
        // address, name, image or sync defaults are set.
        if (isOffice365Mode) {
            if (sendAuth.isSecurityRequired) {
                sendAuth.setSecurity(sendAuth.securityType)
            }

        } else {
            val userName = recvAuth.mLogin
            // A receive login shaped like an email address becomes the account address, and also
            // the display name when that is empty.
            if (RegexUtils.isEmail(userName)) {
                account.emailAddress = userName
                if (account.displayName.isNullOrEmpty()) {
                    account.displayName = userName
                }
            }

            //添加该账号所有文件夹默认可在手机网络下加载图片
            AccountPreferences.forAddress(context, account.emailAddress).fullLoadInlineImage = if (ResourcesUtils.getBoolean(R.bool.default_account_full_load_inline_image_in_mobile_network)) 1 else 0

            // Non-EAS accounts take the second entry of the check-frequency values and EAS
            // accounts the first push value; both set syncType to 4.
            if (recvAuth.mProtocol != "eas") {
                account.mSyncInterval = EmailApplication.getApplication().resources.getStringArray(com.android.email.R.array.account_settings_check_frequency_values)[1].toInt()
                account.syncType = 4
            } else {
                account.mSyncInterval = EmailApplication.getApplication().resources.getStringArray(com.android.email.R.array.account_settings_check_frequency_values_push)[0].toInt()
                account.syncType = 4
            }
        }
    }
}
