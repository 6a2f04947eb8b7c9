/*
 * Schedules an exact wake-up alarm that broadcasts a bank_bill_fetch intent to this app's package,
 * and on receipt passes the carried times count to BankBillsService.processGetParseResult;
 * setAlarmTime and onReceive share the action string and the times extra key.
 */
package com.velberia.email.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velberia.bankbill.BankBillsService;

public class BankBillBroadcastReceiver extends BroadcastReceiver {
    private static final String BANK_BILL_FETCH = "bank_bill_fetch";
    private static final String BANK_TIMES = "times";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (BANK_BILL_FETCH.equals(action)) {
            // A missing times extra arrives as -1.
            int times = intent.getIntExtra(BANK_TIMES, -1);
            BankBillsService.processGetParseResult(context, times);
        }
    }

    /**
     * 设置闹钟时间
     *
     * @param triggerAtMillis 触发时间点（毫秒时间戳）
     * @param requestCode 请求标识
     */
    public static void setAlarmTime(Context context, long triggerAtMillis, int requestCode, int times) {
        if (context == null) {
            return;
        }
        // 通过AlarmManager定时启动作业
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(BANK_BILL_FETCH);
        i.putExtra(BANK_TIMES, times);
        i.setPackage(context.getPackageName());
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // Reusing requestCode with FLAG_UPDATE_CURRENT yields the same PendingIntent carrying the
        // new times, so cancelling it first replaces any alarm already set for that code.
        am.cancel(sender);
        // setExactAndAllowWhileIdle, available from API 23, still fires while the device is in
        // Doze.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        }
    }
}
