/*
 * Runs an OAuth sign-in inside a host activity and reports the outcome back to it through activity
 * result codes. On activity creation it reads the provider and address from the arguments. It then
 * either restarts the token exchange with a saved authorization code or asks the subclass to begin
 * its own sign-in through startSignIn, which leads to startOAuthTokenLoader. Loader 1 exchanges
 * the code for tokens off the main thread and lets the subclass pick the final address through
 * resolveEmail. onLoadFinished then puts the tokens into the result intent and finishes the
 * activity. The authStopped and oauthSucceeded flags keep the stop dialog and a late loader result
 * from both acting.
 */
package com.android.email.login.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.activity.setup.AccountSettingsUtils
import com.android.email.login.LoginNavigator
import com.android.email.login.utils.MailAsyncTaskLoader
import com.android.email.mail.internet.OAuthAuthenticator
import com.android.email.utils.LogUtils
import com.android.email.utils.dcs.LoginDcsUtils
import com.android.email.widget.EmailAlertDialogBuilder
import com.android.emailcommon.VendorPolicyLoader
import com.android.emailcommon.mail.AuthenticationFailedException
import com.android.emailcommon.mail.MessagingException
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URISyntaxException

abstract class OAuthBaseFragment: BaseFragment(), LoaderManager.LoaderCallbacks<OAuthAuthenticator.AuthenticationResult> {

    companion object {
        /**
         * The keys written here are the ones onActivityCreated reads back, and either value may be
         * null.
         */
        fun createArguments(provider: String?, emailAddress: String?): Bundle {
            val bundle = Bundle()
            bundle.putString("email_address", emailAddress)
            bundle.putString("provider", provider)
            return bundle
        }
    }

    /**
     * Kept so that onDestroy can dismiss the dialog if it is still showing.
     */
    private var stopAuthDialog: Dialog? = null

    /**
     * Saved in onSaveInstanceState, so a recreated fragment resumes the token exchange instead of
     * starting a new sign-in.
     */
    private var authCode: String? = null

    private var oauthProvider: VendorPolicyLoader.OAuthProvider? = null

    private var emailAddress: String? = null

    /**
     * authStopped is set when the user switches to the account chooser, and it makes
     * onLoadFinished drop any later result; oauthSucceeded is set once the loader has delivered,
     * even a null result, and blocks switching.
     */
    private var authStopped = false
    private var oauthSucceeded = false

    /**
     * Called from onActivityCreated only when there is no saved code and the provider was found;
     * the Gmail subclass ends it by calling startOAuthTokenLoader or finishForOAuthFailed.
     */
    abstract fun startSignIn(provider: VendorPolicyLoader.OAuthProvider, email: String?)
    /**
     * Called on the loader's background thread; a non-empty return replaces emailAddress before
     * the result is reported.
     */
    abstract fun resolveEmail(accessToken: String?, email: String?) : String?

    protected fun getOAuthProvider() = oauthProvider

    protected fun showStopAuthDialog() {
        activity?.let { host ->
            stopAuthDialog = EmailAlertDialogBuilder(host)
                .setTitle(R.string.login_stop_auth_alert)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .setPositiveButton(R.string.login_switch) { dialog, _ ->
                    if (oauthSucceeded) {
                        LogUtils.debug(TAG, "oauth success, cannot jump to another page, return")
                        dialog.dismiss()

                        // Leaves only the click lambda; the dialog is dismissed and no navigation
                        // happens.
                        return@setPositiveButton
                    }
                    navigateToLogin()
                }.show()
        }

    }

    /**
     * Only id 1 with a bundle reads the provider id and the code; any other case builds a loader
     * with both null.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<OAuthAuthenticator.AuthenticationResult> {
        //添加this.activity的判空，防止Loader设置任务后activity销毁导致空指针异常
        val appContext = this.activity?.applicationContext ?: EmailApplication.getApplication()
        return if (id == 1 && args != null) {
            OAuthTokenLoader(appContext,  args.getString("provider_id"),
                    args.getString("authentication_code"), this)
        } else {
            OAuthTokenLoader(appContext, null, null, this)
        }
    }

    /**
     * Result 1 carries the token intent and result 3 marks a null result; oauthSucceeded is set
     * before this check, so the stop dialog refuses to switch in either case.
     */
    override fun onLoadFinished(loader: Loader<OAuthAuthenticator.AuthenticationResult>, result: OAuthAuthenticator.AuthenticationResult?) {
        if (authStopped) {
            LogUtils.debug(TAG, "OAuth onLoadFinished stop oauth, return")
            return
        }
        oauthSucceeded = true
        if (result == null) {
            activity?.setResult(3)
            Toast.makeText(activity, R.string.oauth_error_description, Toast.LENGTH_SHORT).show()
            LogUtils.warn(TAG, " oauth result null")
        } else {
            val dataIntent = Intent()
            dataIntent.putExtra("accessToken", result.accessToken)
            dataIntent.putExtra("refreshToken", result.refreshToken)
            dataIntent.putExtra("expiresIn", result.expiresIn)
            dataIntent.putExtra("providerId", oauthProvider?.id)
            dataIntent.putExtra("email", emailAddress)
            activity?.setResult(1, dataIntent)
        }
        activity?.finish()
    }

    override fun onLoaderReset(loader: Loader<OAuthAuthenticator.AuthenticationResult>) {
        // no - op
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes loader 1 so a result still in flight is not delivered to this destroyed
        // fragment.
        loaderManager.destroyLoader(1)
        stopAuthDialog?.dismiss()
        stopAuthDialog = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("authentication_code", authCode)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 2 is the default result until a later setResult overwrites it, so an activity closed
        // before any outcome reports 2.
        activity?.setResult(2)
        var savedAuthenticationCode: String? = null
        savedInstanceState?.let {
            savedAuthenticationCode = it.getString("authentication_code")
        }
        authCode = savedAuthenticationCode
        // A restored code skips startSignIn.
        if (savedAuthenticationCode != null) {
            arguments?.let {
                emailAddress = it.getString("email_address")
                // The provider has to be resolved before startOAuthTokenLoader, which copies its
                // id into the loader bundle.
                oauthProvider = AccountSettingsUtils.findOAuthProvider(activity, it.getString("provider", ""))
            }
            startOAuthTokenLoader(savedAuthenticationCode)
        } else {
            val arguments = arguments
            if (arguments != null) {
                val address = arguments.getString("email_address")
                val providerName = arguments.getString("provider", "")
                LogUtils.debug(TAG, "providerName->$providerName")
                val provider = AccountSettingsUtils.findOAuthProvider(activity, providerName)
                oauthProvider = provider
                emailAddress = address
                if (provider != null) {
                    startSignIn(provider, address)
                } else {
                    // The provider name matched no known OAuth provider.
                    finishForOAuthFailed(7)
                }
            }
        }
    }

    protected fun startOAuthTokenLoader(authenticationCode: String?) {
        authCode = authenticationCode
        // The code is a credential, so only its presence is logged
        LogUtils.debug(TAG, "startOAuthTokenLoader.mAuthenticationCode->" + (authCode != null))
        val loaderArguments = Bundle()
        loaderArguments.putString("provider_id", oauthProvider?.id)
        loaderArguments.putString("authentication_code", authCode)
        val loaderManager = loaderManager
        // If loader 1 already exists, initLoader reuses it and does not apply the new arguments.
        loaderManager.initLoader(1, loaderArguments, this)
        LogUtils.debug(TAG, "startOAuthTokenLoader end")
    }

    /**
     * Reports the failure, then sets the code as the result and finishes; with no msg the text
     * reads "AuthCodeFailed code: 7 message: null".
     */
    fun finishForOAuthFailed(code: Int, msg: String? = null) {
        val errorMessage = "AuthCodeFailed code: $code message: $msg"
        LoginDcsUtils.reportAuthResult(false, emailAddress, errorMessage)
        activity?.let { activity ->
            activity.setResult(code)
            activity.finish()
            LogUtils.debug(TAG, "kotlin.run finish->$errorMessage")
        }
    }

    private fun navigateToLogin() {
        activity?.let {
            // Set before finishing so that a loader result arriving afterwards is ignored by
            // onLoadFinished.
            authStopped = true
            LoginNavigator.startChooseAccountActivity(it, emailAddress)
            it.finish()
        }
    }

    /**
     * Holds the fragment weakly so the background load does not keep a destroyed fragment alive;
     * once the reference is cleared, email resolution is skipped and the reports carry a null
     * address.
     */
    private class OAuthTokenLoader (
        context: Context, private val providerId: String?, private val authCode: String?,
        fragment: OAuthBaseFragment
    ) : MailAsyncTaskLoader<OAuthAuthenticator.AuthenticationResult>(context) {

        private val fragmentRef = WeakReference(fragment)

        override fun releaseResult(data: OAuthAuthenticator.AuthenticationResult?) {
            // no - op
        }

        /**
         * Returns the authenticator's result; the four caught exception types are logged, reported
         * as failures and turned into null, while any other exception is not caught here.
         */
        override fun loadInBackground(): OAuthAuthenticator.AuthenticationResult? {
            var authenticationResult: OAuthAuthenticator.AuthenticationResult? = null
            var err: String? = null

            try {
                val authenticator = OAuthAuthenticator()
                authenticationResult = authenticator.authenticate(context, providerId, authCode)
                LogUtils.debug(TAG_2, "authentication get %s", authenticationResult)

                // The email is resolved before reporting, so the report below carries the resolved
                // address.
                authenticationResult?.let {
                    fragmentRef.get()?.let { fragment ->
                        val resolvedEmail = fragment.resolveEmail(it.accessToken, it.email)
                        if (!resolvedEmail.isNullOrEmpty()) {
                            fragment.emailAddress = resolvedEmail
                        }
                        LogUtils.debug(fragment.TAG, "requestEmail?->" + (resolvedEmail.isNullOrEmpty()))
                    }
                }

                if (authenticationResult == null) {
                    LogUtils.debug(TAG_2, "authenticationResult is null")
                    val oauthFragment = fragmentRef.get()
                    LoginDcsUtils.reportAuthResult(false, oauthFragment?.emailAddress, "authenticationResult is null")
                } else {
                    LogUtils.debug(TAG_2, "requestAccess success")
                    val oauthFragment = fragmentRef.get()
                    LoginDcsUtils.reportAuthResult(true, oauthFragment?.emailAddress)

                }

                return authenticationResult
            } catch (e: AuthenticationFailedException) {
                err = "AuthenticationFailed fail: err->" + e.message
                LogUtils.debug(TAG_2, err)
            } catch (e: MessagingException) {
                err = "MessagingException fail: err->" + e.message
                LogUtils.debug(TAG_2, err)
            } catch (e: IOException) {
                err = "IOException fail: err->" + e.message
                LogUtils.debug(TAG_2, err)
            } catch (e: URISyntaxException) {
                err = "URISyntaxException fail: err->" + e.message
                LogUtils.debug(TAG_2, err)
            }

            // Reached only after one of the caught exceptions.
            val fragment = fragmentRef.get()
            LoginDcsUtils.reportAuthResult(false, fragment?.emailAddress, err)

            return null
        }

        companion object {
            private const val TAG_2 = "OAuthTokenLoader"
        }
    }


}
