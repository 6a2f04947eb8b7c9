package com.huawei.email.service;

import android.content.Context;

import com.android.emailcommon.provider.Account;

public class HwCustPeakSchedulingService {
    public int getActualSyncIncludingRoamingCheck(Context context, Account account, int input) {
        // Default implementation returns the given interval unchanged
        return input;
    }
}
