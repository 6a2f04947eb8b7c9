/*
 * Hands the system's sync requests for an account to the email service for that account's
 * protocol. getSyncAdapter lazily creates one adapter per service instance, under a lock. Each
 * onPerformSync looks up the app's account record using the system account's name as the email
 * address. It then calls sync on the matching service with the request's extras. A missing record
 * ends the sync quietly, and a RemoteException from the service is only logged.
 */
package com.velberia.graph;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.email.service.EmailServiceUtils;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.graph.utils.Ms365LogUtils;

public class GraphSyncAdapterService extends AbstractGraphSyncAdapterService {
    private GraphSyncAdapterImpl sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    protected AbstractThreadedSyncAdapter getSyncAdapter() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new GraphSyncAdapterImpl(this);
            }
            return sSyncAdapter;
        }
    }

    /**
     * Built with auto-initialize on and parallel syncs allowed, so the framework may run
     * onPerformSync for different accounts at the same time.
     */
    static class GraphSyncAdapterImpl extends AbstractThreadedSyncAdapter {
        public GraphSyncAdapterImpl(Context context) {
            super(context, true /* auto initialize */, true /* allow parallel syncs */);
        }

        @Override
        public void onPerformSync(Account email,
                                  Bundle extras,
                                  String authority,
                                  ContentProviderClient provider,
                                  SyncResult syncResult) {

            Ms365LogUtils.d("onPerformSync email:" + email.type + "," + extras.toString());

            // The system account name is used as the email address. If no stored account matches,
            // nothing is synced and no error is recorded in syncResult.
            final com.android.emailcommon.provider.Account emailAccount =
                    com.android.emailcommon.provider.Account.restoreAccountWithAddress(getContext(),
                    email.name);
            if (emailAccount == null) {
                Ms365LogUtils.d("onPerformSync() - Could not find an Account, skipping email sync.");
                return;
            }

            try {
                EmailServiceUtils.getServiceForProtocol(emailAccount.getProtocol(getContext())).sync(emailAccount.mId,
                        extras);
            } catch (RemoteException e) {
                LogUtils.printStackTraceWrapper(e);
            }
        }
    }
}
