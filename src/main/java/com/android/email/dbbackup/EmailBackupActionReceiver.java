/*
 * Passes each received broadcast, unchanged, to the backup processor service, which decides
 * whether to act on it.
 */
package com.android.email.dbbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmailBackupActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EmailBackupActionProcessorService.startBackupActionResponseService(context, intent);
    }
}
