/*
 * Retries sending mail for one account on the IntentService worker thread, with a partial wake
 * lock keeping the CPU running. onHandleIntent takes the lock, reads "account_id", marks the
 * extras with is_from_retry and hands them to EmailServiceStub.sendMailImpl. The finally block
 * releases the lock on every path, including the early returns.
 */
package com.huawei.email.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceStub;

public class RetransmitService extends IntentService {

    /**
     * Created once per process by getLock and shared by every instance of the service.
     */
    private static PowerManager.WakeLock mWakeLock;

    public RetransmitService() {
        super(RetransmitService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.i("RetransmitService", "auto retry");
        PowerManager.WakeLock wakeLock = null;
        try {
            wakeLock = getLock(this.getApplicationContext());
            // The lock is reference counted. Acquiring only when it isn't held keeps the count at
            // one, which the single release in finally then clears.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            if (intent == null) {
                return;
            }

            long mAccountId = intent.getLongExtra("account_id", -1);
            if (-1L == mAccountId) {
                return;
            }
            intent.putExtra("is_from_retry", true);

            EmailServiceStub.sendMailImpl(this.getApplicationContext(), mAccountId, intent.getExtras());
        } finally {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EMAIL_RETRY_LOCK");
            mWakeLock.setReferenceCounted(true);
        }
        return mWakeLock;
    }
}
