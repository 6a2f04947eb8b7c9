/*
 * Runs an autodiscover lookup through the eas service off the caller's thread, for the account
 * held in SetupData, and reports the outcome through a Callback. The background task first forces
 * the account's receive protocol to eas. It then copies the SetupData email address and password
 * into both the receive and send HostAuth records, turns SSL on and sets default flags, then asks
 * the service to autodiscover. The error code in the returned Bundle picks the Result, and on
 * success the Bundle's HostAuth goes to the callback.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.utility.EmailAsyncTask;

public class AutoDiscovery {

    // Autodiscover results
    public static enum Result {
        AUTODISCOVER_OK,
        AUTODISCOVER_NO_DATA,
        AUTODISCOVER_AUTHENTICATION
    }

    public interface Callback {
        void onAutoDiscoverComplete(Result result, HostAuth hostAuth);
    }

    /**
     * Attempt an autodiscover lookup through the EAS service, using the email address and
     * password from the setup data, and relay back the result.  If successful, the callback
     * receives the discovered server settings.
     * Can be called from UI thread; will do the work in background.
     */
    public static void runAutodiscovery(final Context context, final Callback callback) {

        // Runs on EmailAsyncTask's parallel executor; the callback is invoked from doInBackground,
        // so it runs on the background thread.
        new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                // Stays NO_DATA unless the service reports one of the two recognized codes, so a
                // null Bundle, any other code or a RemoteException all end here.
                Result result = Result.AUTODISCOVER_NO_DATA;
                HostAuth hostAuth = null;
                final Account acct = SetupData.getAccount();
                // With no account in SetupData, the callback is never called.
                if (acct != null) {
                    final String protocol = "eas";
                    acct.getOrCreateHostAuthRecv(context).mProtocol = protocol;

                    // Overwrite old settings
                    HostAuth recvAuth = acct.getOrCreateHostAuthRecv(context);
                    HostAuth sendAuth = acct.getOrCreateHostAuthSend(context);

                    // Make sure the settings reflect the current username/password
                    final String username = SetupData.getEmailAddress();
                    final String password = SetupData.getPassword();
                    // These writes change the SetupData account's HostAuth objects in place,
                    // before the lookup and whatever its outcome.
                    recvAuth.setLogin(username, password);
                    sendAuth.setLogin(username, password);

                    // Turn on SSL (flag bit 1)
                    recvAuth.setConnection(recvAuth.mProtocol, recvAuth.mAddress, recvAuth.mPort,
                                           (recvAuth.mFlags | HostAuth.FLAG_SSL));
                    sendAuth.setConnection(sendAuth.mProtocol, sendAuth.mAddress, sendAuth.mPort,
                                           (sendAuth.mFlags | HostAuth.FLAG_SSL));

                    AccountSettingsUtils.setDefaultFlagsForServiceType(context,acct, protocol, true);

                    // Missing credentials skip the service call, but the callback still fires with
                    // NO_DATA and a null HostAuth.
                    if (username != null && password != null) {
                        try {
                            final EmailServiceProxy service = EmailServiceUtils.getServiceForProtocol(protocol);

                            final Bundle autoconfig = service.autoDiscover(username, password);
                            if (autoconfig != null) {
                                final int errorCode =
                                        autoconfig.getInt("autodiscover_error_code");
                                // 11: authentication required, -1: no error
                                if (errorCode == 11) {
                                    result = Result.AUTODISCOVER_AUTHENTICATION;
                                } else if (errorCode == -1) {
                                    hostAuth = (HostAuth) autoconfig.getParcelable(
                                            "autodiscover_host_auth");
                                    result = Result.AUTODISCOVER_OK;
                                }
                            }
                        } catch (RemoteException e) {
                            // Will return auto discover error
                        }
                    }
                    callback.onAutoDiscoverComplete(result, hostAuth);
                }
                return null;
            }
        }.executeParallel(new Void[0]);
    }
}
