/*
 * Hands account-manager clients the binder of the imported account authenticator, but only for the
 * authenticator action; any other action gets null, so the bind yields no interface.
 */
package com.android.email.service;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.syncadapter.GmailAccountAuthenticator;

public class GmailAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())
                ? new GmailAccountAuthenticator(this).getIBinder() : null;
    }
}
