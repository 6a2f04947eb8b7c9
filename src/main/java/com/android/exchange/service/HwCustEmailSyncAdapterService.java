/*
 * Default hook for the sync adapter that never asks to stop a sync.
 */
package com.android.exchange.service;

import android.content.Context;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;

public class HwCustEmailSyncAdapterService {
    public boolean shouldStopSync(Context context, Bundle extras, Account account) {
        return false;
    }
}
