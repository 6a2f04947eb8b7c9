/*
 * Runs the OAuth sign-in and turns its result into a mail account. getAuthRequest starts
 * LiveAuthClient.login with a listener. On a CONNECTED status it keeps a LiveConnectClient and
 * calls greetUser, which fetches the "me" profile asynchronously and stores it in mUserInfoJson.
 * doLogin then runs on a separate thread. It reads the address from emails.account and the name,
 * rejects empty, literal "null" or duplicate addresses, and builds an Account with IMAP and SMTP
 * host settings. It stores the session tokens under the address and runs the settings check.
 * Failures are reported to the attached view by numeric message codes, and showConversationList
 * relies on the account that doLogin built.
 */
package com.android.email.oauth20.microsoft;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.JsonParserUtils;
import com.android.email.oauth20.LoginBasePresenter;
import com.android.email.oauth20.OAuth2Contract;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.huawei.email.utils.SignatureHelper;
import com.microsoft.live.AuthorizationRequest;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MsaLoginPresenter extends LoginBasePresenter {
    private static final String TAG = "oauth20->MsaLoginPresenter";
    /**
     * Set only on a CONNECTED status and cleared on any failure; greetUser uses it without a null
     * check, so it must run after a successful connection.
     */
    private LiveConnectClient mClient;
    private LiveSessionManager mSessionManager;
    private Account mAccount;
    private String mEmailAddress;
    /**
     * Carries the profile JSON from the SDK callback to the executor thread that runs doLogin.
     */
    final AtomicReference<JSONObject> mUserInfoJson = new AtomicReference<JSONObject>();

    public MsaLoginPresenter(@NonNull Context context,
                             @NonNull OAuth2Contract.View oAuth2LoginMobileView) {
        super(context, oAuth2LoginMobileView);
        // The session manager is obtained from the context once and is used to persist the tokens
        // after login.
        mSessionManager = LiveSessionManager.getInstance(context);
    }

    /**
     * @param activity The activity that is initiating the login process.
     */
    public AuthorizationRequest getAuthRequest(Activity activity) {
        LiveAuthClient auth = new LiveAuthClient(mContext, "YOUR_MSA_CLIENT_ID");
        // The requested scopes come from MsaConfig.SCOPES.
        final Iterable<String> scopes = Arrays.asList(MsaConfig.SCOPES);

        return auth.login(activity, scopes, new LiveAuthListener() {
            @Override
            public void onAuthComplete(LiveStatus status, LiveConnectSession session,
                                       Object userState) {
                // Any status other than CONNECTED is treated as failure: message code 4 is shown
                // if a view is still attached, and the client is dropped.
                if (status == LiveStatus.CONNECTED) {
                    mClient = new LiveConnectClient(session);
                    greetUser(session);
                } else {
                    if (isViewAttached()) {
                        mOAuth2LoginViewRef.get().displayAuthLoginMsg(4);
                    }
                    mClient = null;
                }
            }

            @Override
            public void onAuthError(LiveAuthException exception, Object userState) {
                LogUtils.w(TAG, "Error signing in: " + exception.getMessage());
                if (isViewAttached()) {
                    mOAuth2LoginViewRef.get().displayAuthLoginMsg(4);
                }
                mClient = null;
            }
        });
    }

    public void greetUser(LiveConnectSession session) {
        // The path "me" asks for the signed-in user's own profile.
        String email_address = "me";
        mClient.getAsync(email_address, new LiveOperationListener() {
            @Override
            public void onComplete(LiveOperation operation) {
                JSONObject result = operation.getResult();
                mUserInfoJson.set(result);
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                // doLogin runs on a new single-thread executor, so the checks, account building
                // and token write happen off the callback thread; shutdown lets the task complete
                // and then ends the thread.
                executor.submit(() -> doLogin(session));
                executor.shutdown();
            }

            @Override
            public void onError(LiveOperationException exception, LiveOperation operation) {
                LogUtils.w(TAG, "Error getting name: " + exception.getMessage());
                if (isViewAttached()) {
                    mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
                }
            }
        });
    }

    final void doLogin(LiveConnectSession session) {
        JSONObject userInfoJson = mUserInfoJson.get();
        JSONObject emailNode = null;
        try {
            // If "emails" is missing or not an object, the exception is logged and emailNode stays
            // null for the lookup below.
            emailNode = userInfoJson.getJSONObject("emails");
        } catch (JSONException ex) {
            LogUtils.w(TAG, "Failed to read userinfo JSON", ex.toString());
        }
        String emailAddress = JsonParserUtils.getValue(emailNode, "account", "");
        String senderName = JsonParserUtils.getValue(userInfoJson, "name", "");

        // Rejects an empty address and the literal text null in any case after trimming, so " NULL
        // " stops the login with message code 3.
        if (TextUtils.isEmpty(emailAddress) || emailAddress.trim().equalsIgnoreCase("null")) {
            LogUtils.w(TAG, "doLogin->userInfo emailAddress is null, return");
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
            }
            return;
        }
        // The address is stored before the duplicate check, so getEmailAddress returns it even
        // when the login stops as a duplicate.
        mEmailAddress = emailAddress;
        if (isShowDuplicate(emailAddress)) {
            LogUtils.i(TAG, "log in duplicate account.");
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(5);
            }
            return;
        }
        mAccount = createEmailAccount(mEmailAddress, senderName);
        // Expiry, access token and refresh token are copied into a LiveSession and written under
        // the email address.
        LiveSession ls = new LiveSession(
                session.getExpiresIn().toString(), session.getAccessToken(), session.getRefreshToken());
        mSessionManager.writeSession(ls, mEmailAddress);

        doCheckSettings(mAccount);
    }

    private Account createEmailAccount(String emailAddress, String senderName) {
        Account account = new Account();
        account.setEmailAddress(emailAddress);
        account.setDisplayName(emailAddress);

        // With no name in the profile, the email address is used as the sender name.
        if (TextUtils.isEmpty(senderName)) {
            senderName = emailAddress;
        }
        account.setSenderName(senderName);
        final HostAuth recvAuth = new HostAuth();
        // Both host entries log in with the address and an empty password string.
        recvAuth.setLogin(emailAddress, "");
        recvAuth.setConnection("imap", "imap-mail.outlook.com", 993, 1);

        final HostAuth sendAuth = new HostAuth();
        sendAuth.setLogin(emailAddress, "");
        sendAuth.setConnection("smtp", "smtp-mail.outlook.com", 587, 2);

        account.mHostAuthRecv = recvAuth;
        account.mHostAuthSend = sendAuth;

        // The default signature and the sync interval are applied before the account is returned
        // to doLogin.
        SignatureHelper.makeDefaultSignature(account, mContext);
        setSyncInterval(mContext, account);

        return account;
    }

    public void showConversationList() {
        // Uses the account built by doLogin; it is null until doLogin reaches createEmailAccount.
        showConversationList(mAccount);
    }

    @NonNull
    public String getEmailAddress() {
        return mEmailAddress;
    }
}
