/*
 * Receives email broadcasts and hands each intent to the broadcast processor worker from a
 * broadcast executor thread, so onReceive does not do the enqueue itself.
 */
package com.velberia.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velberia.mail.utils.AsyncExecutors;

import logging.Logger2;

public class EmailBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // Only a failure to submit the task reaches the catch below. Anything thrown inside
            // run happens later, on the executor thread.
            AsyncExecutors.getBroadcastExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    com.android.email.service.EmailBroadcastProcessorWorker.enqueueBroadcast(context, intent);
                }
            });
        } catch (IllegalStateException e) {
            Logger2.logException("EmailBroadcastReceiver", e, "receiver");
        }
    }
}
