/*
 * Binds account-manager clients to a new PimAccountAuthenticator only for the authenticator intent
 * action; any other action gets a null binder.
 */
package com.amazon.syncadapter.whispersync;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.syncadapter.PimAccountAuthenticator;

public class WhispersyncAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()) ? new PimAccountAuthenticator(this)
                .getIBinder() : null;

    }

}
