/*
 * Keeps one MSAL multiple-account client per Azure cloud type in a map and builds sign-in,
 * silent-token and sign-out operations on top of it. init must run before getInstance, which
 * throws until then. The constructor starts client creation, on a new thread when it is called on
 * the main thread. Each lookup calls registerMsAuth again when the wanted client is absent, so a
 * failed creation is retried on later use. Interactive sign-in and account removal are wrapped as
 * Observables by SignInObservable and RemoveAccountObservable.
 */
package com.velberia.mail.graph.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.velberia.mail.graph.Constants;
import com.velberia.mail.graph.graph.GraphRxUtils;
import com.velberia.mail.graph.graph.api.ApiUtils;
import com.velberia.mail.graph.graph.api.LoginApi;
import com.velberia.mail.graph.auth.azure.AzureProvider;
import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.velberia.mail.graph.utils.MsalExObserver;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MSAuthenticationHelper {
    /**
     * volatile so the double-checked locking in initInstance publishes a fully built instance.
     */
    private static volatile MSAuthenticationHelper INSTANCE;
    /**
     * Keyed by AzureProvider cloud type and written only inside the synchronized registerMsAuth.
     */
    private Map<Integer, IMultipleAccountPublicClientApplication> clientApplicationMap = new HashMap();
    private final Context context;

    private MSAuthenticationHelper(Context context) {
        this.context = context;
        // Creating the clients blocks, so on the main thread it moves to a background thread. The
        // constructor can therefore return before the map is filled. Early lookups then call
        // registerMsAuth themselves and wait on its lock.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            new Thread(() -> registerMsAuth()).start();
        } else {
            registerMsAuth();
        }
    }

    /**
     * Creates the MSAL client of each cloud that has a configuration (AzureProvider's global and
     * China clouds) and is not created yet. A client that MSAL refuses to create stays absent, so
     * its sign-in fails when it is asked for.
     */
    public synchronized void registerMsAuth() {
        for (int azureType : new int[]{AzureProvider.TYPE_GLOBAL, AzureProvider.TYPE_CN}) {
            if (clientApplicationMap.get(azureType) != null) {
                continue;
            }
            try {
                clientApplicationMap.put(azureType, PublicClientApplication
                        .createMultipleAccountPublicClientApplication(context,
                                AzureProvider.getAzureInfo(azureType).getConfigResId()));
            } catch (MsalException | InterruptedException e) {
                // The failure is only logged, and the loop goes on to the next cloud type.
                Ms365LogUtils.d("registerMsAuth " + azureType + " failed: " + e);
            }
        }
    }

    /**
     * Only the first call builds the instance; later calls with another Context are ignored.
     */
    private static void initInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MSAuthenticationHelper.class) {
                if (INSTANCE == null)
                    INSTANCE = new MSAuthenticationHelper(context);
            }
        }
    }


    public static synchronized MSAuthenticationHelper getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        } else {
            throw new IllegalStateException("AuthenticationHelper has not been initialized");
        }
    }

    public static void init(Context context) {
        initInstance(context);
    }


    /**
     * The client lookup is composed with GraphRxUtils.applySchedulers before SignInObservable
     * starts the interactive login. A non-empty reLoginEmailAddress targets that stored account.
     */
    public Observable<IAuthenticationResult> getSignInOb(Activity activity,String reLoginEmailAddress, int azureType) {
        return getClicneApplicationOb(azureType)
                .compose(GraphRxUtils.applySchedulers())
                .flatMap(object -> new SignInObservable(object, activity, reLoginEmailAddress));
    }

    /**
     * No scheduler is applied, so the synchronous acquireTokenSilent runs on the subscriber's
     * thread. It uses the default authority from the client's configuration.
     */
    public Observable<IAuthenticationResult> getAcquireTokenSilently(IAccount iAccount) {
        return getClicneApplicationOb(AuthProviderManager.getIntance().getAzureType(iAccount))
                .map(client -> {
                    String authority = client.getConfiguration()
                            .getDefaultAuthority()
                            .getAuthorityURL().toString();
                    return client.acquireTokenSilent(Constants.mScopes, iAccount, authority);
                });
    }



    /**
     * Blocking counterpart of getAcquireTokenSilently for a stored email address. It throws
     * whatever MSAL raises.
     */
    public IAuthenticationResult acquireTokenSilently(String emailAddress) throws MsalException, InterruptedException {
        IAccount iAccount = ApiUtils.getAccount(emailAddress);
        IMultipleAccountPublicClientApplication multipleAccountPublicClientApplication = getClieneApplication(iAccount);
        String authority = multipleAccountPublicClientApplication.getConfiguration()
                .getDefaultAuthority()
                .getAuthorityURL().toString();
        IAuthenticationResult iAuthenticationResult = multipleAccountPublicClientApplication
                .acquireTokenSilent(Constants.mScopes, iAccount, authority);
        return iAuthenticationResult;
    }

    /**
     * Subscribes at once. Completion reports success to the optional callback, and an
     * MsalException reports an error. onSuccess stays empty because the removal stream emits no
     * items.
     */
    public void signOut(IAccount iAccount, LoginApi.OnLogOutCallback callback) {
        getClicneApplicationOb(AuthProviderManager.getIntance().getAzureType(iAccount))
                .flatMap(it -> new RemoveAccountObservable(it, iAccount))
                .subscribe(new MsalExObserver<Object>() {

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onMsalEx(MsalException e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    protected void onSuccess(Object o) {

                    }
                });
    }

    /**
     * The lookup runs at each subscription. A missing client triggers one more registration. If
     * the client is still absent, the thrown RuntimeException reaches subscribers as onError
     * through Observable.create.
     */
    Observable<IMultipleAccountPublicClientApplication> getClicneApplicationOb(int azureType) {
        return Observable.create(emitter -> {
            if (clientApplicationMap.get(azureType) == null ){
                registerMsAuth();
            }
            IMultipleAccountPublicClientApplication clientApplication = clientApplicationMap.get(azureType);
            if (clientApplication != null) {
                emitter.onNext(clientApplication);
                emitter.onComplete();
                return;
            }
            throw new RuntimeException("createMultipleAccountPublicClientApplication");
        });
    }

    /**
     * Retries registration once when the client is absent and returns null if it is still missing.
     */
    IMultipleAccountPublicClientApplication getClieneApplication(IAccount iAccount) throws MsalException, InterruptedException {
        int azureType = AuthProviderManager.getIntance().getAzureType(iAccount);
        IMultipleAccountPublicClientApplication it1 = clientApplicationMap.get(azureType);
        if (it1 == null){
            registerMsAuth();
            it1 = clientApplicationMap.get(azureType);
        }
        return it1;
    }

    /**
     * Tries registration when the map is empty. Returns a copy of the map's values taken after
     * any running registration has finished.
     */
    public synchronized Collection<IMultipleAccountPublicClientApplication> getClientApplications() {
        if (clientApplicationMap.isEmpty()){
            registerMsAuth();
        }
        return new ArrayList<>(clientApplicationMap.values());
    }


}
