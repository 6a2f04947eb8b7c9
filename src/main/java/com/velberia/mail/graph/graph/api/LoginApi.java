/*
 * Signs a user in through MSAuthenticationHelper, stores the resulting account and token, fetches
 * the Graph user profile and reports it to an OnLoginAuthCallback; it also signs a user out. The
 * sign-in chain stores the token and runs the profile request on an io thread, then switches to
 * the Android main thread before calling back. After a successful sign-in it starts a mail
 * subscription on the common thread pool. Errors are split into cancellations and other failures.
 */
package com.velberia.mail.graph.graph.api;

import android.app.Activity;
import android.text.TextUtils;

import com.velberia.mail.graph.auth.MSAuthenticationHelper;
import com.velberia.mail.graph.error.MsalCancelException;
import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.graph.bean.LoginInfo;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.velberia.mail.graph.interfac.OnLoginAuthCallback;
import com.velberia.mail.graph.utils.RetryObFunction;
import com.velberia.mail.graph.utils.SingleOb;
import com.velberia.mail.graph.utils.ThreadPoolUtil;
import com.velberia.mail.graph.utils.Utils;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.common.exception.BaseException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LoginApi {
    /**
     * Written over the stored token on logout, in place of a real access token.
     */
    public static final String LOGIN_OUT_TOKEN = "LOGIN_OUT_TOKEN";

    /**
     * Reuses the azure type saved for the account at an earlier sign-in, so the user signs in
     * again against the same kind of tenant; any lookup exception goes to callback.onError.
     */
    public static void reLogin(Activity activity, String email, OnLoginAuthCallback callback) {
        if (!Utils.isActivityCanUsed(activity)) return;
        if (callback == null) return;
        try {
            IAccount account = ApiUtils.getAccount(email);
            int azureType = AuthProviderManager.getIntance().getAzureType(account);
            signAndGetUserInfo(activity, email, azureType, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Does nothing when the activity is not usable or there is no callback, since the result could
     * not be delivered.
     */
    public static void signAndGetUserInfo(Activity activity,
                                          String email, int azure, OnLoginAuthCallback callback) {
        if (!Utils.isActivityCanUsed(activity)) return;

        if (callback == null) return;
        // Created before the chain so that the flatMap step can store the account and onSuccess
        // can add profile fields to the same object.
        LoginInfo loginInfo = new LoginInfo();

        MSAuthenticationHelper.getInstance().getSignInOb(activity, email, azure)
                .observeOn(Schedulers.io()).flatMap((Function<IAuthenticationResult, ObservableSource<User>>) result -> {
                    IAccount account = result.getAccount();
                    String accessToken = result.getAccessToken();

                    loginInfo.setAccount(account);
                    AuthProviderManager.getIntance().refreshToken(account.getId(), accessToken);
                    AuthProviderManager.getIntance().saveAzureType(account.getId(), azure);
                    return getUserOb(new MsAccount(account));
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleOb<User>() {
                    @Override
                    protected void onSuccess(User user) {

                        if (callback != null) {
                            loginInfo.setEmail(user.mail);
                            loginInfo.setUserId(user.id);
                            loginInfo.setUserPrincipalName(user.userPrincipalName);
                            loginInfo.setEmailFolders(user.mailFolders);
                            loginInfo.setEmailNickName(user.mailNickname);
                            // The callback fires before the subscription is tried, so sign-in is
                            // reported as done even if subscribing later fails; subScript does its
                            // own retries and may queue delayed work.
                            callback.onSuccess(loginInfo);
                            ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    SubScriptionApi.subScript(activity, loginInfo.getEmail());
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            if (isCancelled(e)) {
                                callback.onCancelled(e);
                            } else {
                                callback.onError(e);
                            }
                        }
                    }

                    // MSAL errors with code auth_cancelled_by_sdk or user_cancelled, and any
                    // MsalCancelException, count as cancellation; every other throwable, including
                    // a BaseException with an empty error code, is a failure.
                    private boolean isCancelled(Throwable e) {
                        if (e instanceof BaseException) {
                            String errorCode = ((BaseException) e).getErrorCode();
                            if (!TextUtils.isEmpty(errorCode)) {
                                if (errorCode.equals("auth_cancelled_by_sdk") || errorCode.equals("user_cancelled")) {
                                    return true;
                                }
                            }
                        }
                        if (e instanceof MsalCancelException){
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * The client lookup and me() request run inside map, so they happen on the subscribing thread
     * each time the chain is subscribed; errors are re-run through RetryObFunction(3, 0).
     */
    public static Observable<User> getUserOb(MsAccount account) {
        return Observable.create((ObservableEmitter<AuthProviderManager> emitter) -> {
            emitter.onNext(AuthProviderManager.getIntance());
            emitter.onComplete();
        }).map(authProviderManager -> {
            IGraphServiceClient provider = authProviderManager.getProvider(account);
            return provider.me().buildRequest().get();
        }).retryWhen(new RetryObFunction(3, 0));
    }

    /**
     * Replaces the stored token before calling signOut, so the old access token is no longer what
     * is stored for this account; failures looking up the account go to callback.onError.
     */
    public static void logout(String email, final OnLogOutCallback callback) {
        try {
            IAccount account = ApiUtils.getAccount(email);
            AuthProviderManager.getIntance().refreshToken(account.getId(), LOGIN_OUT_TOKEN);
            MSAuthenticationHelper.getInstance().signOut(account, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

    }

    /**
     * Result callback for logout; MSAuthenticationHelper.signOut receives it directly, and local
     * failures also use onError.
     */
    public static interface OnLogOutCallback {
        void onSuccess();

        void onError(Exception exception);
    }
}
