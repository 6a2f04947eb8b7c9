/*
 * Each time it is started, this service syncs every email account whose interval is not "never".
 * It skips the syncing if the battery saver reports a reduce window. It then schedules an exact
 * wakeup alarm that starts this same service again, so the cycle repeats for as long as alarms
 * keep firing. The delay is 5 minutes if any account uses push. Otherwise it is the largest
 * per-account interval in minutes, or 30 minutes if no interval was collected.
 */
package com.velberia.emailsync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.android.emailcommon.provider.Account;
import com.android.email.SecurityPolicy;
import com.velberia.mail.optimize.battery.BatterySavingManager;

public class AlarmSyncService extends Service {

    private int PENDING_REQUEST = 324;
    private final int EAS_PING_TASK_INTERVAL = 5;
    private final int DEFAULT_SYNC_INTERVAL = 30;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        BatterySavingManager batterySavingManager = BatterySavingManager.getInstance();
        Intent syncIntent = new Intent(this, AlarmSyncService.class);

        int nextSyncTime = 0;
        boolean hasEasSync = false;
        // 判断当前是否处于节能时间段内
        if (!batterySavingManager.isCurrentInReduceTime(context)) {
            for (Account account : Account.getAllEmailAccounts(context)) {
                // -1: never sync, -2: push
                if (account != null && account.getSyncInterval() != Account.CHECK_INTERVAL_NEVER) {
                    SecurityPolicy.syncAccount(context, account);
                    if (account.getSyncInterval() == Account.CHECK_INTERVAL_PUSH) {
                        hasEasSync = true;
                        continue;
                    }
                    // Keeps the largest interval among non-push accounts; for example, intervals
                    // of 15 and 60 give 60.
                    if (nextSyncTime < account.getSyncInterval()) {
                        nextSyncTime = account.getSyncInterval();
                    }
                }
            }
        }
        long nextAlarmTime;
        if (hasEasSync) {
            nextAlarmTime = SystemClock.elapsedRealtime() + 5 * 60 * 1000;
        } else if (nextSyncTime > 0) {
            // The interval is in minutes; the long literal keeps the product from overflowing int,
            // so 60 becomes 3,600,000 ms.
            nextAlarmTime = SystemClock.elapsedRealtime() + nextSyncTime * 60000L;
        } else {
            nextAlarmTime = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
        }
        // The fixed request code and the same target intent give the same PendingIntent identity
        // on every run; FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getService(context, PENDING_REQUEST, syncIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // The time base matches SystemClock.elapsedRealtime() above, and the alarm fires even
        // while the device is idle.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                nextAlarmTime, pendingIntent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
