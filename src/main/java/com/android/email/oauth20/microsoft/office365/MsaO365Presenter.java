/*
 * Drives interactive Office365 sign-in through ADAL and turns a successful result into a new EAS
 * account. doAuthentication posts message 1 to a main-looper handler, which calls acquireToken
 * with the hosting activity and passes the typed address as a login hint when one exists.
 * mIntSignInInvoked lets only one interactive request be claimed at a time. On success the
 * callback reads the address from the ID token, stores broker and user-id preferences, and queues
 * doLogin on a single-thread executor. doLogin rejects empty or duplicate addresses, builds the
 * account and hands it to doCheckSettings. onDestroy clears the view reference and shuts the
 * executor, so no further login is queued.
 */
package com.android.email.oauth20.microsoft.office365;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.oauth20.LoginBasePresenter;
import com.android.email.oauth20.OAuth2Contract;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.email.preferences.AccountPreferences;
import com.android.email.utils.Utils;
import com.huawei.email.utils.SignatureHelper;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.emailmdm.MDMUtils;
import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationException;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.PromptBehavior;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Presenter role related implementation of MSA Office365 account
 */
public class MsaO365Presenter extends LoginBasePresenter {

    private static final String TAG = "MsaO365Presenter";
    /**
     * Address read from the ID token and lower-cased in the success callback, then read later by
     * doLogin on the executor thread.
     */
    String mEmailAddress;
    /**
     * Set by doLogin, and showConversationList passes it on. It stays null until a login has built
     * an account.
     */
    private Account mAccount;
    /**
     * The handler flips this from false to true before calling acquireToken, and every callback
     * path and onDestroy set it back to false.
     */
    AtomicBoolean mIntSignInInvoked = new AtomicBoolean();
    /**
     * Single worker that runs doLogin away from the callback, shut down with shutdownNow in
     * onDestroy.
     */
    ExecutorService mExecutor;
    private AuthenticationContext mAuthContext;

    /**
     * Handling on the main looper puts each acquireToken call on the UI thread with the current
     * activity.
     */
    Handler mAcquireTokenHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled. A message that arrives while the flag is already claimed is
            // dropped, so two interactive prompts cannot be started at once.
            if (msg.what == 1 &&
                    mIntSignInInvoked.compareAndSet(false, true)
                    && isViewAttached()) {
                // A null obj comes from a missing extra or from the retry in onError. In that case
                // the overload without a login hint is used.
                if (msg.obj == null) {
                    mAuthContext.acquireToken(
                            (Activity) mOAuth2LoginViewRef.get(), "https://outlook.office365.com",
                            "<O365_CLIENT_ID>",
                            mAuthContext.getRedirectUriForBroker(), PromptBehavior.Always,
                            getAuthInteractiveCallback());
                } else {
                    // A non-null obj is the address from the launching intent, passed as the login
                    // hint with no extra query parameters.
                    mAuthContext.acquireToken(
                            (Activity) mOAuth2LoginViewRef.get(), "https://outlook.office365.com",
                            "<O365_CLIENT_ID>",
                            mAuthContext.getRedirectUriForBroker(),
                            (String) msg.obj, PromptBehavior.Always, null,
                            getAuthInteractiveCallback());
                }
            }
        }
    };

    public MsaO365Presenter(@NonNull final Context context,
            @NonNull final OAuth2Contract.View oAuth2LoginView) {
        super(context, oAuth2LoginView);
        // Builds its own AuthenticationContext on the application context, enables the broker and
        // its secret key through O365TokenManager, and installs the ADAL logger. The executor
        // created here lives until onDestroy.
        mAuthContext = new AuthenticationContext(context.getApplicationContext(),
                "https://login.microsoftonline.com/common", false);
        O365TokenManager.setUpADALForCallingBroker();
        mExecutor = Executors.newSingleThreadExecutor();
        O365TokenManager.initLogger();
    }

    /**
     * Perform authentication
     */
    public void doAuthentication(String emailAddress) {
        // Posting rather than calling acquireToken directly keeps the request on the main looper
        // whatever thread calls doAuthentication.
        Message message = new Message();
        message.what = 1;
        message.obj = emailAddress;
        mAcquireTokenHandler.sendMessage(message);
    }


    public void onAuthenticationFinished(int reqCode, int resultCode, Intent data) {
        // Forwards the activity result so ADAL can finish the interactive request and call the
        // callback from getAuthInteractiveCallback.
        mAuthContext.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * extract email address from idTokenm, get the base64 encoded JWToken body
     * @param idToken ID token
     * @return The email address
     */
    final String extractEmailAddress(String idToken) {
        String idTokenBody = extractJWTBody(idToken);
        if (TextUtils.isEmpty(idTokenBody)) {
            LogUtils.w(TAG, "Failed to extract email address from JWTBody");
            return null;
        }
        String emailAddress = null;
        byte[] data = Base64.decode(idTokenBody, Base64.URL_SAFE);
        try {
            String decodedIdTokenBody = new String(data, "UTF-8");
            JSONObject jsonIdTokenBody = new JSONObject(decodedIdTokenBody);
            // unique_name is preferred and upn is read only when it is missing. null is returned
            // when neither key exists or parsing throws.
            emailAddress = jsonIdTokenBody.optString("unique_name", null);

            if (emailAddress == null) {
                emailAddress = jsonIdTokenBody.optString("upn", null);
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "extractEmailAddress: Failed to extract email address " +
                    "Unsupported Encoding");
        } catch (JSONException e) {
            LogUtils.e(TAG, "extractEmailAddress: Failed to extract email address " +
                    "JWTBody format error");
        }
        return emailAddress;
    }

    /**
     * JWT body is the string between two .(dot) characters
     * e.g. xxx.yyy.zzz is jwt format string, then yyy is what we needed
     * @param idToken raw id token
     * @return JWTBody
     */
    private String extractJWTBody(String idToken) {
        if (TextUtils.isEmpty(idToken)) {
            return null;
        }
        int firstDot = idToken.indexOf('.');
        int secondDot = idToken.indexOf('.', firstDot + 1);
        int thirdDot = idToken.indexOf('.', secondDot + 1);
        // Only a token with exactly two dots and a non-empty first segment passes. "a.b" fails
        // (secondDot -1), ".b.c" fails (firstDot 0) and "a.b.c.d" fails (thirdDot 5).
        // "aaa.bbb.ccc" gives dots at 3 and 7 and returns bbb.
        if (thirdDot != -1 || firstDot <= 0 || secondDot <= 0) {
            return null;
        }
        // "a..c" returns an empty string, which extractEmailAddress treats as failure.
        return idToken.substring(firstDot + 1, secondDot);
    }

    /**
     * Return authentication callback, which finishes all logic when getting token from ADAL
     * @return AuthenticationCallback
     */
    private AuthenticationCallback<AuthenticationResult> getAuthInteractiveCallback() {
        AuthenticationCallback<AuthenticationResult> callback =
                new AuthenticationCallback<AuthenticationResult>() {
                    @Override
                    public void onSuccess(AuthenticationResult authenticationResult) {
                        // A result counts only when it exists, carries an access token and reports
                        // Succeeded. Anything else falls to the else branch, which shows message
                        // 3.
                        if (authenticationResult != null
                                && !TextUtils.isEmpty(authenticationResult.getAccessToken())
                                && authenticationResult.getStatus() ==
                                AuthenticationResult.AuthenticationStatus.Succeeded) {
                            LogUtils.d(TAG, "Successfully authenticated");
                            // The address is taken from the ID token, not from the intent extra,
                            // so the account is created for the identity that actually signed in.
                            mEmailAddress = extractEmailAddress(authenticationResult.getIdToken());
                            if (TextUtils.isEmpty(mEmailAddress)) {
                                LogUtils.w(TAG, "getAuthInteractiveCallback: email address " +
                                        "is null");
                                mIntSignInInvoked.set(false);
                                if (isViewAttached()) {
                                    mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
                                }
                                return;
                            }
                            mEmailAddress = mEmailAddress.toLowerCase(Locale.US);
                            LogUtils.d(TAG, "mEmailAddress is " +
                                    HwUtils.convertAddress(mEmailAddress));
                            AccountPreferences accountPref = AccountPreferences.get(
                                    EmailApplication.getApplication(), mEmailAddress);
                            // Reads accounts of the broker type, and Utils.findAccount picks the
                            // one matching this address to store as the broker account.
                            final android.accounts.Account[] accountList =
                                    AccountManager.get(HwUtils.getAppContext()).getAccountsByType(
                                            "com.microsoft.workaccount");
                            final android.accounts.Account broker =
                                    Utils.findAccount(mEmailAddress, accountList);
                            accountPref.setBrokerAccountType(broker);
                            // The ADAL user id saved here is what O365TokenManager.getAccessToken
                            // reads later for silent refresh.
                            accountPref.setO365AccountUserId(authenticationResult.getUserInfo()
                                    .getUserId());
                            // doLogin is queued only while the executor is open. After onDestroy a
                            // success creates no account.
                            if (!mExecutor.isShutdown()) {
                                mExecutor.submit(() -> doLogin());
                            }
                            // The flag is released right after queuing, so a new interactive
                            // sign-in can be claimed while doLogin still runs.
                            mIntSignInInvoked.set(false);
                        } else {
                            LogUtils.e(TAG, "Authentication Result is invalid");
                            mIntSignInInvoked.set(false);
                            if (isViewAttached()) {
                                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        LogUtils.e(TAG, "Authentication failed: " + exception.toString());
                        // AUTH_FAILED_NO_TOKEN posts an empty message 1, retrying interactive
                        // sign-in without a login hint. Other ADAL errors show message 3, and
                        // exceptions of any other type are only logged.
                        if (exception instanceof AuthenticationException) {
                            ADALError error = ((AuthenticationException) exception).getCode();
                            if (error == ADALError.AUTH_FAILED_NO_TOKEN) {
                                // try the interactive sign-in again
                                mAcquireTokenHandler.sendEmptyMessage(1);
                            } else {
                                LogUtils.w(TAG, "Authentication failed : %s ",
                                        error.getDescription());
                                if (isViewAttached()) {
                                    mOAuth2LoginViewRef.get()
                                            .displayAuthLoginMsg(3);
                                }
                            }
                        }
                        // Released on every error path so that the retry message or a later
                        // doAuthentication can claim the flag again.
                        mIntSignInInvoked.set(false);
                    }
                };
        return callback;
    }

    /**
     * Create eas account, check settings and then finish username and password check
     * step of setup wizard if check settings is OK.
     */
    final void doLogin() {
        String senderName = "";
        // Rejects an empty address and the literal text null in any case, for example " NULL "
        // after trimming.
        if (TextUtils.isEmpty(mEmailAddress) ||
                mEmailAddress.trim().equalsIgnoreCase("null")) {
            LogUtils.w(TAG, "doLogin->userInfo emailAddress is null, return");
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
            }
            return;
        }

        // The duplicate check runs before any account is built, so a duplicate shows message 5 and
        // leaves mAccount unchanged.
        boolean isDuplicateAccount = isShowDuplicate(mEmailAddress);
        if (isDuplicateAccount) {
            LogUtils.i(TAG, "log in duplicate account.");
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(5);
            }
            return;
        }

        // senderName is always empty here, so createEasAccount uses the address for both display
        // and sender name.
        mAccount = createEasAccount(mEmailAddress, senderName);
        doCheckSettings(mAccount, true);
    }

    private Account createEasAccount(String address, String mUserName) {
        String protocol = "eas";
        Account account = new Account();
        account.setEmailAddress(address);

        // Names pass through MDMUtils.getStringInMaxLenth. An empty user name makes the address
        // the source of both names.
        if (TextUtils.isEmpty(mUserName)) {
            account.setDisplayName(MDMUtils.getStringInMaxLenth(address));
            account.setSenderName(MDMUtils.getStringInMaxLenth(address));
        } else {
            account.setDisplayName(MDMUtils.getStringInMaxLenth(mUserName));
            account.setSenderName(MDMUtils.getStringInMaxLenth(mUserName));
        }

        int flags = 0;
        // The receive host uses SSL on port 443 with an empty domain, so its login is the bare
        // email address.
        int serverPort = 443;
        LogUtils.i(TAG, "use ssl.");
        // SSL flag
        flags |= HostAuth.FLAG_SSL;
        HostAuth recvAuth = new HostAuth();
        String domain = "";

        String eashost = "outlook.office365.com";

        LogUtils.i(TAG, "eas createEasAccount login: " +
                HwUtils.convertAddress(address));
        recvAuth.setLogin(address, domain);
        recvAuth.setConnection(protocol, eashost, serverPort, flags);
        account.mHostAuthRecv = recvAuth;

        // The sync interval and default signature are set on the partly built account before the
        // lookback values below.
        setEasSyncInterval(account);
        SignatureHelper.makeDefaultSignature(account, mContext);
        // Set default sync lookback (3) and calendar lookback (1) values
        int SYNC_WINDOW_3_DAYS = 3;
        account.setSyncLookback(SYNC_WINDOW_3_DAYS);
        int CALENDAR_WINDOW_1_DAYS = 1;
        account.setCalendarLookback(CALENDAR_WINDOW_1_DAYS);
        return account;
    }

    public void showConversationList() {
        // Uses mAccount from the last doLogin. The activity calls this on a worker thread once its
        // permission request returns RESULT_OK.
        showConversationList(mAccount);
    }

    public void onDestroy() {
        // Clears and drops the view reference, stops the executor with shutdownNow, which tries to
        // interrupt a running doLogin, and releases the sign-in flag.
        if (mOAuth2LoginViewRef != null) {
            mOAuth2LoginViewRef.clear();
            mOAuth2LoginViewRef = null;
        }
        shutDownExecutor();
        mIntSignInInvoked.set(false);
    }

    private void shutDownExecutor() {
        mExecutor.shutdownNow();
    }
}
