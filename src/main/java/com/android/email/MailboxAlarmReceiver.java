package com.android.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.android.exchange.service.EasService;

public class MailboxAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which goes to handleMailboxAlarm. Only 0 starts the service,
        // and ContextCompat uses the foreground-start call where the platform requires it. The
        // Samsung-era ExchangeService is the program's Exchange service, EasService.
        long mailboxId = intent.getLongExtra("mailbox", -1L);
        if (mailboxId == 0) {
            ContextCompat.startForegroundService(context, new Intent(context, EasService.class));
        } else {
            EasService.handleMailboxAlarm(context, mailboxId);
        }
    }
}
