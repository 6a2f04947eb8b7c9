package com.android.exchange.service;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.android.email.EmailNotificationController;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.emailcommon.service.IEmailService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The base of the Huawei build's Exchange sync adapter services (written from its subclass
 * TaskSyncAdapterService): the service hands the system's sync manager its adapter's binder, and
 * binds the Exchange mail service (the one the "eas" service info names by its action) as an
 * IEmailService, whose requests the adapter sends; a sync's answer is read into the sync result.
 */
public abstract class AbstractSyncAdapterService extends Service {

    /** How long an adapter waits for the Exchange service to be bound. */
    private static final long SERVICE_WAIT_SECONDS = 10;

    /** The Exchange service, once bound; null before and after. */
    protected IEmailService mEasService;

    private final CountDownLatch mServiceBound = new CountDownLatch(1);

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mEasService = IEmailService.Stub.asInterface(binder);
            mServiceBound.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mEasService = null;
        }
    };

    private boolean mBinding;

    /** The adapter that syncs for this service. */
    protected abstract AbstractThreadedSyncAdapter getSyncAdapter();

    @Override
    public void onCreate() {
        super.onCreate();
        EmailServiceUtils.EmailServiceInfo info =
                EmailServiceUtils.getServiceInfo(this, HostAuth.SCHEME_EAS);
        if (info != null && info.intentAction != null) {
            Intent intent = new Intent(info.intentAction).setPackage(getPackageName());
            mBinding = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        if (mBinding) {
            unbindService(mConnection);
            mBinding = false;
        }
        mEasService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }

    /** Waits (on the sync's thread) until the Exchange service is bound: whether it is. */
    protected boolean waitForService() {
        if (!mBinding) {
            return false;
        }
        try {
            mServiceBound.await(SERVICE_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mEasService != null;
    }

    /**
     * The status code of a sync's answer, as the services report one ("statusCode", see
     * EmailServiceStatus); no answer means the service took the sync to do later, or none: in
     * progress (1), no error.
     */
    public static int getSyncResultCode(Bundle answer) {
        return answer == null ? 1 : answer.getInt("statusCode", 0);
    }

    /** Counts a failed sync's status in the sync result, so that the sync manager tries again. */
    public static void writeResultToSyncResult(int result, SyncResult syncResult) {
        if (EmailServiceStatus.isError(result)) {
            syncResult.stats.numIoExceptions++;
        }
    }

    /** Tells the user of a login that the server refused during the sync. */
    protected void showAuthNotificationIfNeed(SyncResult syncResult, int result, Account account) {
        if (syncResult.stats.numAuthExceptions > 0 && account != null) {
            EmailNotificationController.getInstance(this).showLoginFailedNotification(account.mId);
        }
    }
}
