/*
 * Overrides the base sync-interval hook: when manual sync in roaming is supported and both context
 * and account are present, it returns the account's computed actual interval; otherwise the given
 * interval is returned unchanged.
 */
package com.huawei.email.service;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.huawei.email.activity.setup.HwCustSyncScheduleActivityImpl;

public class HwCustPeakSchedulingServiceImpl extends HwCustPeakSchedulingService{
    @Override
    public int getActualSyncIncludingRoamingCheck(Context context,
            Account account,
            int intputSyncInterval) {
        if (HwCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming()
                && context!=null && account!=null) {
            int actualSyncInterval = account.getActualSyncInterval(context,
                    account.isEasAccount(context));
            return actualSyncInterval;
        }
        return intputSyncInterval;
    }

}
