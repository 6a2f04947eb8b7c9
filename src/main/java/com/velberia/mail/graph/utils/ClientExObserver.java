/*
 * Observer that keeps SingleOb's error logging and also hands ClientException failures to
 * onClientEx, so subclasses react only to Graph client errors.
 */
package com.velberia.mail.graph.utils;

import com.microsoft.graph.core.ClientException;

public abstract class ClientExObserver<T> extends SingleOb<T> {

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (e instanceof ClientException) {
            onClientEx((ClientException) e);
        }
    }

    public abstract void onClientEx(ClientException ex);

}
