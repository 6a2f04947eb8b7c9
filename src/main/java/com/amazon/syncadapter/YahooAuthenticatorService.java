/*
 * Creates a new YahooAccountAuthenticator on each bind that carries the standard authenticator
 * action, and returns its binder.
 */
package com.amazon.syncadapter;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Authenticator service that returns the binder of a YahooAccountAuthenticator
 * in onBind()
 */
public class YahooAuthenticatorService extends Service {
    @Override
    public IBinder onBind(final Intent intent) {
        if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent
                .getAction())) {
            final PimAccountAuthenticator authenticator =
                            new YahooAccountAuthenticator(this);
            return authenticator.getIBinder();
        } else {
            // A bind with any other action gets null, so the service offers no other interface.
            return null;
        }
    }
}
