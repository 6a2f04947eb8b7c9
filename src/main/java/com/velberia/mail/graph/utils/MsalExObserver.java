/*
 * Observer that keeps SingleOb's error logging and also hands MsalException failures to onMsalEx,
 * so subclasses react only to authentication errors.
 */
package com.velberia.mail.graph.utils;

import com.microsoft.identity.client.exception.MsalException;

public abstract class MsalExObserver<T> extends SingleOb<T> {

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (e instanceof MsalException) {
            onMsalEx((MsalException) e);
        }

    }

    public abstract void onMsalEx(MsalException ex);
}
