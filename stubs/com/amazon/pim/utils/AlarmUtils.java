// Stand-in for the Amazon PIM platform's AlarmUtils (the device platform's library, served by no registry): sets an
// exact alarm through the platform's alarm manager.
package com.amazon.pim.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;

public final class AlarmUtils {
    private AlarmUtils() {
    }

    public static void setExact(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        alarmManager.setExact(type, triggerAtMillis, operation);
    }
}
