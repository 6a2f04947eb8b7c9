/*
 * Provides the Gmail sign-in for the OAuth flow. startSignIn launches a Google sign-in intent
 * under request 9003, and onActivityResult reads the signed-in account from the result. It keeps
 * the account's email for resolveEmail and hands the account's server auth code to
 * startOAuthTokenLoader. Errors become either a retry of the sign-in or a failure result code. The
 * default account is cleared after every 9003 result, and the view is inflated once and then
 * reused.
 */
package com.android.email.login.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.email.R
import com.android.email.login.utils.GmailOauthManager
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.LogUtils
import com.android.email.utils.RegexUtils
import com.android.emailcommon.VendorPolicyLoader
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.material.appbar.AppBarLayout

open class OAuthGmailFragment : OAuthBaseFragment()  {

    private var appBarLayout: AppBarLayout? = null

    /**
     * Assigned in startSignIn and read by the retry paths in onActivityResult.
     */
    private lateinit var mProvider: VendorPolicyLoader.OAuthProvider

    private var hintEmailAddress: String? = null
    /**
     * Returned by resolveEmail, so when it is not null it replaces the address from the arguments.
     */
    private var accountEmail: String? = null

    private var rootView: View? = null

    companion object {
        fun newInstance(providerName: String?, emailAddress: String?): OAuthGmailFragment =
            OAuthGmailFragment().apply {
                arguments = createArguments(providerName, emailAddress)
            }
    }

    /**
     * Connects the status bar placeholder to the app bar; the toolbar's back arrow forwards to the
     * activity's back press.
     */
    private fun setupToolbar() {
        rootView?.let { root ->
            appBarLayout = root.findViewById(R.id.app_bar_layout) as AppBarLayout?
            val statusBarView = StatusBarUtil.createStatusBarView(root.context)

            statusBarHelper.apply {
                setPlaceholderView(statusBarView)
                setAppBarLayout(appBarLayout)
                refreshPlaceholder()
            }

            val toolbar = appBarLayout!!.findViewById(R.id.common_toolbar) as COUIToolbar?
            if (toolbar != null) {
                toolbar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
                toolbar.setTitle(R.string.oppo_login_title_text)
                toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
            }
        }
    }


    override fun startSignIn(provider: VendorPolicyLoader.OAuthProvider, emailAddress: String?) {
        this.mProvider = provider
        // Kept so that the error paths in onActivityResult can retry with or without this hint.
        this.hintEmailAddress = emailAddress

        val gmailOauthManager = GmailOauthManager.getInstance()
        val signInIntent = gmailOauthManager.getSignInIntent(emailAddress)

        startActivityForResult(signInIntent, 9003)
        LogUtils.debug(
            TAG,
            "signInIntent.is ->" + signInIntent.toString() + " serverClientId->" + provider.clientId
        )
    }

    /**
     * Ignores both arguments and returns the email of the account chosen in the sign-in result; it
     * runs on the loader thread.
     */
    override fun resolveEmail(accessToken: String?, email: String?): String? {
        return accountEmail
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, dataIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, dataIntent)
        //user has just authorized access.
        LogUtils.debug(
            TAG,
            "request code->requestCode->" + requestCode + " ,dataIntent?->" + (dataIntent == null)
        )
        if (requestCode == 9003) {
            try {
                if (dataIntent != null) {
                    val serviceValue = GoogleSignIn.getSignedInAccountFromIntent(dataIntent)
                    // getResult throws ApiException when the sign-in task failed, which sends
                    // control to the catch block below.
                    val account = serviceValue?.getResult(ApiException::class.java)

                    if (account != null) {
                        accountEmail = account.email
                    }

                    // A null account or a missing server auth code still starts the loader, with a
                    // null code.
                    startOAuthTokenLoader(account?.serverAuthCode)
                } else {
                    // Missing data reports code 2, the same code as a cancelled sign-in.
                    finishForOAuthFailed(2)
                }
            } catch (e: ApiException) {
                LogUtils.error(TAG, "Sign-in failed,err->%s", e.message)
                // If the hint is a valid address but the account is invalid, sign-in is retried
                // without the hint; if a sign-in is already in progress, it is retried with the
                // same hint.
                if (RegexUtils.isEmail(hintEmailAddress)
                    && e.statusCode == CommonStatusCodes.INVALID_ACCOUNT
                ) {
                    //Switch to Gmail account
                    startSignIn(mProvider, null)
                } else if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                    //Select the corresponding Gmail account to log in again
                    startSignIn(mProvider, hintEmailAddress)
                } else if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    finishForOAuthFailed(2, e.message)
                } else {
                    finishForOAuthFailed(6, e.message)
                }
            } finally {
                LogUtils.debug(TAG,"clear default account")
                // Runs after every 9003 result, including after a retry has already been launched.
                GmailOauthManager.getInstance().clearDefaultAccount()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is cached, so later onCreateView calls return the same view and setupToolbar
        // runs only once.
        if (rootView == null) {
            rootView =
                inflater.inflate(R.layout.login_oauth_gmail, container, false /* attachToRoot */)
            setupToolbar()
        }
        return rootView
    }
}
