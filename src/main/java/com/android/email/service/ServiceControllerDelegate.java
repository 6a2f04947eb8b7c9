/*
 * Holds one replaceable instance that forwards callback registration, kicks and attachment loads
 * to ServiceController's static methods. Callers reach it through get(), and inject swaps in a
 * different instance.
 */
package com.android.email.service;

import android.content.Context;

import com.android.emailcommon.service.EmailServiceCallback;

public class ServiceControllerDelegate {
    private static ServiceControllerDelegate sInstance = new ServiceControllerDelegate();

    public static void inject(ServiceControllerDelegate delegate) {
        // Passing null restores a fresh default forwarder, so get() never returns null.
        sInstance = (delegate == null) ? new ServiceControllerDelegate() : delegate;
    }

    public static ServiceControllerDelegate get() {
        return sInstance;
    }

    public void addCallback(EmailServiceCallback cb) {
        ServiceController.addCallback(cb);
    }

    public void removeCallback(EmailServiceCallback cb) {
        ServiceController.removeCallback(cb);
    }

    public void kick(String reason) {
        ServiceController.kick(reason);
    }

    public void loadAttachment(Context context, long attachmentId, long attachmentAccountId, boolean background) {
        ServiceController.loadAttachment(context, attachmentId, attachmentAccountId, background);
    }
}
