package com.android.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public class MailboxAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which goes to handleMailboxAlarm. Only 0 starts the service,
        // and ContextCompat uses the foreground-start call where the platform requires it.
        long mailboxId = intent.getLongExtra("mailbox", -1L);
        if (mailboxId == 0) {
            ContextCompat.startForegroundService(context, new Intent(context, ExchangeService.class));
        } else {
            ExchangeService.handleMailboxAlarm(context, mailboxId);
        }
    }
}
