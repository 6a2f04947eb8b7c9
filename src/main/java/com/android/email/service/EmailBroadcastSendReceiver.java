/*
 * Hands every received broadcast, with its context, to
 * EmailBroadcastProcessorWorker.enqueueBroadcast, which does the processing.
 */
package com.android.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmailBroadcastSendReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EmailBroadcastProcessorWorker.enqueueBroadcast(context, intent);
    }
}
