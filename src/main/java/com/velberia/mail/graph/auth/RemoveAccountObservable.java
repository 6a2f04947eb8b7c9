/*
 * Turns MSAL's callback-based removeAccount into an RxJava Observable that emits no items. It
 * completes when the account is removed and errors with the MsalException otherwise. The nested
 * callback is also the Disposable given to the observer. Disposing only stops later callbacks from
 * reaching the observer; it does not stop a removal already started.
 */
package com.velberia.mail.graph.auth;

import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

public class RemoveAccountObservable extends Observable<IMultipleAccountPublicClientApplication.RemoveAccountCallback> {

    IMultipleAccountPublicClientApplication iMultipleAccountPublicClientApplication;
    IAccount account;

    public RemoveAccountObservable(IMultipleAccountPublicClientApplication iMultipleAccountPublicClientApplication
            , IAccount account) {
        this.iMultipleAccountPublicClientApplication = iMultipleAccountPublicClientApplication;
        this.account = account;
    }

    @Override
    protected void subscribeActual(Observer<? super IMultipleAccountPublicClientApplication.RemoveAccountCallback> observer) {
        RemoveAccountCallback listener = new RemoveAccountCallback(observer);
        // onSubscribe comes first, so an observer that disposes right away stops removeAccount
        // from being called at all.
        observer.onSubscribe(listener);
        if (!listener.isDisposed()) {
            iMultipleAccountPublicClientApplication.removeAccount(account, listener);
        }
    }

    static class RemoveAccountCallback implements IMultipleAccountPublicClientApplication.RemoveAccountCallback, Disposable {

        private final Observer<? super IMultipleAccountPublicClientApplication.RemoveAccountCallback> observer;

        public RemoveAccountCallback(Observer<? super IMultipleAccountPublicClientApplication.RemoveAccountCallback> observer) {
            this.observer = observer;
        }


        @Override
        public void onRemoved() {
            if (disposed) {
                return;
            }
            try {
                if (!disposed) {
                    // terminated is set before onComplete. An exception thrown from the observer's
                    // onComplete then goes to the global RxJavaPlugins handler instead of
                    // producing a second terminal event.
                    terminated = true;
                    observer.onComplete();
                }
            } catch (Throwable e) {
                // Fatal errors such as VirtualMachineError are rethrown instead of being
                // delivered.
                Exceptions.throwIfFatal(e);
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
                // Both the original error and the one thrown by the observer's onError are
                // combined and sent to the global handler.
                RxJavaPlugins.onError(new CompositeException(e, e1));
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
         * volatile so a dispose made on one thread is seen when MSAL invokes the callback on
         * another.
         */
        private volatile boolean disposed;
        boolean terminated = false;
    }
}
