package com.android.exchange.service;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.exchange.eas.EasFullSyncOperation;

/**
 * The sync adapter of the Exchange accounts (account type com.android.exchange): the system's
 * sync manager runs through it the syncs that the program asks for (a folder's refresh, the
 * outbox after a send, a folder that the push found changed).
 */
public class EmailSyncAdapterService extends Service {

    private static final String TAG = "EasSyncAdapter";

    private SyncAdapterImpl mSyncAdapter;

    private static class SyncAdapterImpl extends AbstractThreadedSyncAdapter {
        private final HwCustEmailSyncAdapterService mCust = new HwCustEmailSyncAdapterService();

        SyncAdapterImpl(Context context) {
            super(context, true /* autoInitialize */);
        }

        @Override
        public void onPerformSync(android.accounts.Account amAccount, Bundle extras,
                String authority, ContentProviderClient provider, SyncResult syncResult) {
            Account account = Account.restoreAccountWithAddress(getContext(), amAccount.name);
            if (account == null) {
                LogUtils.warn(TAG, "No account for the sync");
                return;
            }
            if (mCust.shouldStopSync(getContext(), extras, account)) {
                return;
            }
            new EasFullSyncOperation(getContext(), account, extras).performOperation(syncResult);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapterImpl(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
