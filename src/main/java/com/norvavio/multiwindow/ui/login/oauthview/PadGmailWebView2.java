/*
 * Runs the Gmail sign-in through an OpenID authorization request handled in another activity, not
 * in a WebView. init registers an activity-result launcher and starts the request. The request
 * listener launches the intent it is given, and the result comes back through onActivityResult
 * into handleAuthorizationComplete. A successful token becomes an authentication result and is
 * handed to GmailHandle along with this object as its OauthCallback. setProvider later either
 * reports success to the fragment listener or falls back to manual IMAP server setup when no
 * provider record exists. Most PadWebViewAction methods are empty here.
 */
package com.norvavio.multiwindow.ui.login.oauthview;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.android.email.R;
import account.AccountHelper;
import com.android.emailcommon.provider.Account;
import com.velberia.email.activity.setup.SetupData;
import com.android.email.mail.internet.OAuthAuthenticator;
import com.velberia.email.statistics.ExceptionUtils;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.special.GmailHandle;
import com.velberia.special.OauthInfo;
import com.norvavio.multiwindow.ui.login.OAuthAuthenticationFragment;
import com.norvavio.multiwindow.ui.login.controller.FragmentOAuthWebViewListener;
import com.norvavio.multiwindow.ui.login.openid.AuthRequestListener;
import com.norvavio.multiwindow.ui.login.openid.OpenIdAuthRequest;
import com.norvavio.multiwindow.ui.login.viewmodel.OAuthViewModel;

public class PadGmailWebView2 extends OAuthBaseView implements PadWebViewAction, GmailHandle.OauthCallback {
    /**
     * Matched against the failure message from OpenIdAuthRequest so that a missing browser gets
     * its own toast.
     */
    public static final String REQUEST_FIND_BROWSER_ERROR = "can not find any browser";

    /**
     * Set in init. When true, a token for an address that already has an account ends the flow
     * instead of continuing.
     */
    private boolean mFromAddAccount;
    private OpenIdAuthRequest mAuthRequest;
    private OauthInfo mOauthInfo;
    private final FragmentOAuthWebViewListener mOAuthWebViewListener;
    /**
     * Registered in init before the request is started, because onAuthIntent launches through it.
     */
    private ActivityResultLauncher<Intent> mActivityResultLauncher;

    public PadGmailWebView2(OAuthAuthenticationFragment fragment, FragmentOAuthWebViewListener listener) {
        super(fragment);
        mOAuthWebViewListener = listener;
        mAuthRequest = new OpenIdAuthRequest(context,new AuthRequestListener() {
            @Override public void onAuthIntent(Intent openIdAuthIntent) {
                // A null intent skips the launch, but the progress dialog is still dismissed.
                if (openIdAuthIntent != null) {
                    mActivityResultLauncher.launch(openIdAuthIntent);
                }
                fragment.dismissProgressDialog();
            }

            @Override public void onAuthFailed(String message) {
                // The toast is chosen by message. Only the exact browser error string gets its own
                // text, and any other message shows the generic one. Both cases finish the
                // fragment.
                if (REQUEST_FIND_BROWSER_ERROR.equals(message)) {
                    Utility.showToast(R.string.oauth_find_browser_error_description);
                } else {
                    Utility.showToast(R.string.oauth_error_description);
                }
                fragment.finish();
            }

            @Override public void onAuthMessage(String exceptionMessage) {
                Utility.showToast(R.string.oauth_error_description);
                fragment.finish();
            }

            @Override public void onAuthSuccess(com.email.sdk.api.OAuthToken oAuthToken) {
                // Converts the SDK token into the authenticator's AuthenticationResult before the
                // shared handling.
                handlerAuthTokenResult(OAuthViewModel.toAuthenticationResult(oAuthToken));
            }
        });
    }

    private void handlerAuthTokenResult(OAuthAuthenticator.AuthenticationResult authResult) {
        // A duplicate aborts only when the flow came from adding an account. For example, if a
        // duplicate name is present and mFromAddAccount is false, the flow continues with
        // updateExistAccount set to 1.
        if (authResult.mAccountDuplicateName != null && mFromAddAccount) {
            Utility.showToast(authenticationFragment.getResources().getString(R.string.account_duplicate_dlg_message_fmt, authResult.mAccountDuplicateName), 2000);
                authenticationFragment.finish();
        } else {
            authenticationFragment.showProgressDialog();
            Intent intent = new Intent();
            // The token fields travel under fixed extra keys to GmailHandle.onOauthTokenLoaded.
            intent.putExtra("accessToken", authResult.accessToken);
            intent.putExtra("refreshToken", authResult.refreshToken);
            intent.putExtra("expiresIn", authResult.expiresInSeconds);
            intent.putExtra("emailAddress", authResult.emailAddress);
            intent.putExtra("updateExistAccount", (authResult.mAccountDuplicateName == null ? 0 : 1));
            // Records a login-success event with the address before the handoff.
            ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_01", -1, "Login Success!", null, authResult.emailAddress, "OAuthAuthenticationFragment.onLoadFinished()", null);
            GmailHandle.onOauthTokenLoaded(intent, authResult.emailAddress, this);
        }
    }

    /**
     * These interface methods do nothing for this sign-in. getMail returns null and canGoBack
     * returns false, so callers get no back navigation from here.
     */
    @Override public void initLoader(String username, String password) {

    }

    @Override public void finish() {

    }

    @Override public void setProvider(String username, WpsProvider serviceProvider, WpsProvider serviceProvider1) {
        // With no provider record at all, the progress dialog is closed and the user goes to
        // manual server setup using the stored OauthInfo.
        if(serviceProvider == null && serviceProvider1 == null) {
            authenticationFragment.dismissProgressDialog();
            toAccountSetupServer(mOauthInfo);
            return;
        }
        // Each non-null provider is tagged with the oauth name before being passed on.
        if (serviceProvider != null) {
            serviceProvider.oauth = "Gmail";
        }
        if (serviceProvider1 != null) {
            serviceProvider1.oauth = "Gmail";
        }
        OAuthViewModel.PadOAuthWebInfo webInfo = new OAuthViewModel.PadOAuthWebInfo(OAuthViewModel.OAuthWebType.G_MAIL, mOauthInfo);
        // Success is reported only when mOauthInfo has been stored by onOauthLoginSuccess.
        // Otherwise the providers are tagged but nothing is sent.
        if (mOauthInfo != null) {
            mOAuthWebViewListener.onOAuthSuccess(mOauthInfo.getEmailAddress(), null, serviceProvider, serviceProvider1, 0, webInfo);
        }
    }

    @Override public void init(String mail, String password, boolean fromAddAccount) {
        mFromAddAccount = fromAddAccount;
        authenticationFragment.showProgressDialog();
        // registerForActivityResult must be called before the fragment reaches STARTED, so init
        // has to run early in the fragment's lifecycle.
        mActivityResultLauncher = authenticationFragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { onActivityResult(result.getData()); });
        // The launcher is registered before this call, so any intent the request delivers can be
        // launched.
        mAuthRequest.initializeAppAuth();
    }

    @Override public void start() {

    }

    @Override public String getMail() {
        return null;
    }

    @Override public void goBack() {

    }

    @Override public boolean canGoBack() {
        return false;
    }

    @Override public void stop() {

    }

    /**
     * Releases the request and nulls it. After that, onActivityResult ignores late results.
     */
    @Override public void destroy() {
        if(mAuthRequest != null){
            mAuthRequest.onDestroy();
        }
        mAuthRequest = null;
    }

    @Override public void onOauthLoginSuccess(OauthInfo info) {
        // setProvider reads this value, so it must be set before setProvider runs.
        mOauthInfo = info;
        mOAuthWebViewListener.onOAuthFailed(info.getEmailAddress());
    }

    /**
     * Builds a bare account for manual setup from the OAuth address alone. The receive connection
     * gets only the IMAP protocol and an empty address, and the server setup screen fills in the
     * rest.
     */
    private void toAccountSetupServer(OauthInfo info) {
        SetupData setupData = new SetupData();
        setupData.setUsername(info.getEmailAddress());
        Account account = setupData.getAccount();
        account.setEmailAddress(info.getEmailAddress());
        account.mType = 4;
        account.getOrCreateHostAuthRecv(context)
                .setConnection(authenticationFragment.getString(R.string.protocol_imap), "", -1, 0);
        authenticationFragment.navigateToServerSetup(AccountHelper.toSdkSetupData(setupData), info);
    }

    private void onActivityResult(Intent data) {
        // The request is null after destroy, so a result that arrives late is dropped.
        if (mAuthRequest != null) {
            mAuthRequest.handleAuthorizationComplete(data);
        }
    }
}
