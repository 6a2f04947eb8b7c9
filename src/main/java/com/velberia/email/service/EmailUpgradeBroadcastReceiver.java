/*
 * Whatever the action or extras of the broadcast, this only asks the broadcast processor worker to
 * enqueue its upgrade handling.
 */
package com.velberia.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmailUpgradeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        com.android.email.service.EmailBroadcastProcessorWorker.enqueueUpgrade(context);
    }

}
