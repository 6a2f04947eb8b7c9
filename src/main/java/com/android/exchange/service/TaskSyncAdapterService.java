package com.android.exchange.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.utility.TasksContract;
import com.android.exchange.eas.EasPing;
import com.android.exchange.utils.ExchangePermissionUtils;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.exchange.utility.EasUtils;

/** Simple service to receive callbacks from the SyncManager and to provide
 * a SyncAdapterImpl instance.  Most of the work is deferred to the adapter.
 */
public class TaskSyncAdapterService extends AbstractSyncAdapterService {

    /** Static singleton instance of {@link SyncAdapterImpl} reserved for this service. */
    private static AbstractThreadedSyncAdapter sSyncAdapter = null;

    /** Static object used to synchronized access to {@link #sSyncAdapter}. */
    private static final Object sSyncAdapterLock = new Object();

    /**
     * Checks permissions before binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding goes ahead even without permissions. The check activity is only started here,
        // and onPerformSync checks again before doing any work.
        if (!ExchangePermissionUtils.permissionsgranted(ExchangePermissionUtils.CALENDAR_PERMISSION_LIST, this)) {
            LogUtils.i("Exchange->TaskSyncAdapterService->eascontact->", "onBind-> permissions are not granted");
            ExchangePermissionUtils.startPermisssionCheckActivity(this, 303, null);
        }
        return super.onBind(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractThreadedSyncAdapter getSyncAdapter() {
        // The lock ensures one adapter per process, shared by every instance of this service. It
        // keeps a reference to the instance that created it.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapterImpl(this);
            }
            return sSyncAdapter;
        }
    }

    private class SyncAdapterImpl extends AbstractThreadedSyncAdapter {
        public SyncAdapterImpl(Context context) {
            // Parallel syncs are allowed, so onPerformSync may run at the same time for different
            // accounts.
            super(context, true /* autoInitialize */, true /* allowParallelSyncs */);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras,
                String authority, ContentProviderClient provider,
                SyncResult syncResult) {
            LogUtils.i("Exchange->TaskSyncAdapterService->eascontact->", "onPerformSync tasks starting %s, %s-spot-",
                    HwUtils.convertAndroidAccountAddress(account), extras.toString());
            // check permission for calendar content provider(task contract use calendar
            // permission)
            if (!ExchangePermissionUtils.permissionsgranted(
                    ExchangePermissionUtils.CALENDAR_PERMISSION_LIST,
                    getApplicationContext())) {
                // Returning here leaves syncResult untouched, so the sync is not reported as
                // failed.
                ExchangePermissionUtils.startPermisssionCheckActivity(
                    getApplicationContext(), 303, null);
                return;
            }
            // Service type saved in extras and compared when doing sync.
            EasUtils.addSyncAdapterServiceType(extras, 67);
            // The service type must be added to extras before the sync call, because it is
            // compared when the sync runs.
            if (!waitForService()) {
                // Service initialization and load of existing Accounts failed; abort.
                return;
            }
            final IEmailService service = mEasService;
            final com.android.emailcommon.provider.Account easAccount =
                    com.android.emailcommon.provider.Account.getExchangeAccount(TaskSyncAdapterService.this,
                    account);
            if (easAccount == null) {
                LogUtils.w("Exchange->TaskSyncAdapterService->eascontact->", "onPerformSync() - Could not find an Account, " +
                        "skipping tasks sync.");
                return;
            }

            // For upload syncs, work continues only if at least one dirty task row exists for this
            // account. The finally block closes the cursor on every path, including the early
            // return.
            if (extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD)) {
                Cursor changes = getContentResolver().query(TasksContract.Tasks.CONTENT_URI,
                        new String[]{"_id"},
                        "dirty=1 AND account_name=? AND account_type=?",
                        new String[]{account.name, "com.android.email.exchange"},
                        null);
                if (changes == null) {
                    LogUtils.e("Exchange->TaskSyncAdapterService->eascontact->", "Null changes cursor in TaskSyncAdapterService");
                    return;
                }
                try {
                    if (!changes.moveToFirst()) {
                        // Don't sync if there aren't changes to tasks
                        LogUtils.d("Exchange->TaskSyncAdapterService->eascontact->", "No Task changes for " + account.name);
                        return;
                    }
                } finally {
                    changes.close();
                }
            }

            // A push-only sync never calls sync(). It only flags the account's mailbox as
            // modified, and nothing happens if the service is null.
            final boolean pushOnly = Mailbox.isPushOnlyExtras(extras);

            if (pushOnly) {
                LogUtils.i("Exchange->TaskSyncAdapterService->eascontact->", "onPerformSync tasks: mailbox push only");
                // The only event we care about that will cause this sync to occur is MAILBOX is
                // "push only", and PING is in dataconnection. So we only push the modify flag
                // to that mailbox.
                if (service != null) {
                    try {
                        // A failure is only logged, and syncResult is left unchanged.
                        service.pushModify(easAccount.mId);
                    } catch (RemoteException re) {
                        LogUtils.e("Exchange->TaskSyncAdapterService->eascontact->",
                            re,
                            "While trying to pushModify within onPerformSync",
                            re);
                    }
                }
            } else {
                try {
                    LogUtils.d("Exchange->TaskSyncAdapterService->eascontact->", "onPerformSync->sync start.");
                    // The sync key state is read before the sync so it can be compared with the
                    // state afterwards. A ping is requested only when this sync moves the key out
                    // of its initial state, so later syncs do not request it again.
                    boolean isInitialAutoPingPre = EasUtils.isInitialSyncKeyForMailbox(
                        getContext(), easAccount.mId, 67);

                    int syncResultCode = getSyncResultCode(mEasService.sync(easAccount.mId, extras));
                    // The result code is written into syncResult before the auth check, which
                    // reads both.
                    AbstractSyncAdapterService.writeResultToSyncResult(syncResultCode, syncResult);

                    showAuthNotificationIfNeed(syncResult, syncResultCode, easAccount);

                    // If the account syncs by push and the sync key was initial before this sync, do ping
                    if (easAccount.getActualSyncInterval(getContext(), true) == -2
                            && isInitialAutoPingPre) {
                        boolean isInitialAutoPingPost = EasUtils.isInitialSyncKeyForMailbox(
                            getContext(), easAccount.mId, 67);
                        //if auto push && synckey has been init , do requestsyc to open pingstream
                        if (!isInitialAutoPingPost) {
                            LogUtils.i("Exchange->TaskSyncAdapterService->eascontact->",
                                "onPerformSync->auto push & init synckey, do requestsyc..acct:"
                                + HwUtils.convertAndroidAccountAddress(account));
                            EasPing.requestPing(account);
                        }
                    }
                } catch (RemoteException e) {
                    // A remote failure is only logged, so the sync is not marked as failed in
                    // syncResult.
                    LogUtils.e("Exchange->TaskSyncAdapterService->eascontact->",
                        e,
                        "While trying to sync within onPerformSync",
                        e);
                }
            }

            // Sync stats aren't reported, so clear them from the result
            HwUtils.clearStatsExceptionsInSyncResult(syncResult);
            LogUtils.i("Exchange->TaskSyncAdapterService->eascontact->", "onPerformSync contacts finished %s, %s-spot-",
                    HwUtils.convertAndroidAccountAddress(account), extras.toString());
        }
    }
}
