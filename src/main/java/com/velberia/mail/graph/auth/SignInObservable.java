/*
 * Runs MSAL's interactive acquireToken as an RxJava Observable. On subscribe it builds parameters
 * with the Graph scopes and Prompt.LOGIN, for a stored account when a re-login email matches one.
 * It hands MSAL a callback adapter: success emits one result and completes, failure errors with
 * the MsalException, and user cancellation errors with MsalCancelException. The adapter is also
 * the Disposable; disposing only mutes later callbacks.
 */
package com.velberia.mail.graph.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.velberia.mail.graph.Constants;
import com.velberia.mail.graph.error.MsalCancelException;
import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.Prompt;
import com.microsoft.identity.client.claims.ClaimsRequest;
import com.microsoft.identity.client.exception.MsalException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;
import java.util.List;

public class SignInObservable extends Observable<IAuthenticationResult> {

    IMultipleAccountPublicClientApplication iMultipleAccountPublicClientApplication;
    Activity activity;
    /**
     * Null or empty means no account is preselected.
     */
    private final String reLoginEmailAddress;

    public SignInObservable(IMultipleAccountPublicClientApplication iMultipleAccountPublicClientApplication
            , Activity activity,String reLoginEmailAddress) {
        this.iMultipleAccountPublicClientApplication = iMultipleAccountPublicClientApplication;
        this.activity = activity;
        this.reLoginEmailAddress = reLoginEmailAddress;
    }

    @Override
    protected void subscribeActual(Observer<? super IAuthenticationResult> observer) {
        ObAuthenticationCallback listener = new ObAuthenticationCallback(observer);
        observer.onSubscribe(listener);
        if (!listener.isDisposed()) {
            IAccount account = null;
            // A failed account lookup is swallowed, so sign-in goes on with no account, as in a
            // first login.
            if (!TextUtils.isEmpty(reLoginEmailAddress)){
                try {
                    account = AuthProviderManager.getIntance().getAccount(reLoginEmailAddress);
                }catch (Exception e){
                }
            }
            // The Fragment, extra query parameters, authority, login hint and claims are all
            // passed as null.
            iMultipleAccountPublicClientApplication
                    .acquireToken(buildAcquireTokenParameters(activity, null, Constants.mScopes
                            , account, Prompt.LOGIN, null, null, null, listener, null, null));
        }
    }

    /**
     * Copies each argument into the builder. Only a null extraScopesToConsent is replaced by an
     * empty list. scopes must not be null, because Arrays.asList would throw on it.
     */
    AcquireTokenParameters buildAcquireTokenParameters(
            final Activity activity,
            final Fragment fragment,
            final String[] scopes,
            final IAccount login,
            final Prompt prompt,
            final List<Pair<String, String>> extraQPs,
            final String[] extraScopesToConsent,
            final String authority,
            final AuthenticationCallback callback,
            final String loginHint,
            final ClaimsRequest claimsRequest) {
        return new AcquireTokenParameters.Builder()
                .startAuthorizationFromActivity(activity)
                .withFragment(fragment)
                .forAccount(login)
                .withScopes(Arrays.asList(scopes))
                .withPrompt(prompt)
                .withAuthorizationQueryStringParameters(extraQPs)
                .withOtherScopesToAuthorize(Arrays.asList(extraScopesToConsent == null ? new String[0] : extraScopesToConsent))
                .fromAuthority(authority)
                .withCallback(callback)
                .withLoginHint(loginHint)
                .withClaims(claimsRequest)
                .build();
    }

    static class ObAuthenticationCallback implements AuthenticationCallback, Disposable {

        private final Observer<? super IAuthenticationResult> observer;

        public ObAuthenticationCallback(Observer<? super IAuthenticationResult> observer) {
            this.observer = observer;
        }

        @Override
        public void onSuccess(IAuthenticationResult authenticationResult) {
            if (disposed) {
                return;
            }
            try {
                observer.onNext(authenticationResult);
                if (!disposed) {
                    // onComplete is skipped when the observer disposed inside onNext.
                    terminated = true;
                    observer.onComplete();
                }
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // A set terminated means the exception came from onComplete after the stream had
                // ended, so it goes to the global handler. Otherwise it came from onNext and is
                // delivered as onError.
                if (terminated) {
                    RxJavaPlugins.onError(e);
                } else if (!disposed) {
                    try {
                        observer.onError(e);
                    } catch (Throwable e1) {
                        Exceptions.throwIfFatal(e1);
                        RxJavaPlugins.onError(new CompositeException(e, e1));
                    }
                }
            }
        }

        @Override
        public void onError(MsalException e) {
            if (disposed) {
                return;
            }
            try {
                observer.onError(e);
            } catch (Throwable e1) {
                Exceptions.throwIfFatal(e1);
                RxJavaPlugins.onError(new CompositeException(e, e1));
            }
        }

        @Override
        public void onCancel() {
            if (disposed) {
                return;
            }
            // Cancellation is sent as an error, so subscribers tell it apart from MSAL failures by
            // the MsalCancelException type.
            MsalCancelException exception = new MsalCancelException();
            try {
                observer.onError(exception);
            } catch (Throwable e1) {
                Exceptions.throwIfFatal(e1);
                RxJavaPlugins.onError(new CompositeException(exception, e1));
            }
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        /**
         * volatile so a dispose from one thread is seen when MSAL calls back on another.
         */
        private volatile boolean disposed;
        boolean terminated = false;
    }
}
