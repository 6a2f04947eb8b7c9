/*
 * Handles ringtone-change broadcasts by applying the ringtone path from the intent to every
 * account's stored preferences. The work runs on a new thread that onReceive starts, so it runs
 * outside the receiver's own call.
 */
package com.huawei.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.RingtoneUtil;

import java.util.ArrayList;

public class RingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtils.i("RingtoneReceiver", "onReceive->intent = " + intent.toString());
        // A new thread is started for each broadcast and is not joined, so onReceive returns at
        // once.
        Thread threadSetAllRingtones = new Thread(new Runnable() {
            @Override
            public void run() {
                setAllRingtones(context, intent);
            }
        });
        threadSetAllRingtones.start();
    }

    private static void setAllRingtones(Context context, Intent intent) {
        if ("android.intent.action.RINGTONE_CHANGE".equals(intent.getAction())) {
            // Without this extra nothing is changed; with the extra present but null, an empty
            // path is written to all accounts.
            if (intent.hasExtra("EMAIL_RINGTONE_PATH")) {
                String uriString = intent.getStringExtra("EMAIL_RINGTONE_PATH");
                if (uriString == null) {
                    LogUtils.d("RingtoneReceiver", "setAllRingtones->null == uriString");
                    uriString = "";
                }
                ArrayList<String> accountPerfNames = HwUtility.getAllAccountPerfName(context);
                RingtoneUtil.updateAllAccountRingtone(context, accountPerfNames, uriString, true);
            }
        }
    }
}
