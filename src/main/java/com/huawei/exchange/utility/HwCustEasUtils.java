/*
 * Default, do-nothing hooks for Exchange resend behaviour. getInstance builds one shared object
 * through HwCustUtils.createObj, so callers reach whatever object that factory returns. Here each
 * method either passes its input back, does nothing, or reports retransmission as off.
 */
package com.huawei.exchange.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.cust.HwCustUtils;

public class HwCustEasUtils {
    private static HwCustEasUtils mEasUtils = null;

    public static HwCustEasUtils getInstance() {
        if (mEasUtils == null) {
            // Locking on the class after the unlocked check keeps two threads from both creating
            // the instance.
            synchronized (HwCustEasUtils.class) {
                if (mEasUtils == null) {
                    mEasUtils = (HwCustEasUtils) HwCustUtils.createObj(HwCustEasUtils.class, new Object[0]);
                }
            }
        }
        return mEasUtils;
    }

    public int getExitStatusForFailedLargeMail(int mailboxType, int exitStatus) {
        return exitStatus;
    }

    public void retryOutboxSync(Context context, Intent intent) {
    }

    public void scheduleRetryTimer(Context context, long userId, long syncCollectionId, int result, boolean isHttpError) {
    }

    public void cancelRetryTimer(Context context, long userId, long syncCollectionId, Bundle localSyncExtras) {
    }

    public boolean isRetransmissionEnabled() {
        return false;
    }
}
