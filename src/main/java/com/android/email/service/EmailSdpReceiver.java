/*
 * Hands each received broadcast, with its context and unchanged intent, to
 * EmailBroadcastProcessorWorker's queue and does no work of its own.
 */
package com.android.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmailSdpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EmailBroadcastProcessorWorker.enqueueBroadcast(context, intent);
    }
}
