/*
 * Forwards broadcasts to PeakSchedulingService. onReceive reads the action and the "account"
 * extra. startPeakScheduleService then renames the two system clock actions to the service's own
 * action names and starts the service with IS_FROM_RECIEVER set, so the service takes its receiver
 * branch. The alarms that the service sets broadcast back to this receiver, so their start and
 * stop actions pass through with their names unchanged.
 */
package com.huawei.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;

public class PeakScheduleReceiver extends BroadcastReceiver {
    /**< Time zone changed. */
    private static String TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
    /**< Time changed. */
    private static String TIME_SET = "android.intent.action.TIME_SET";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("PeakScheduleReceiver", "PeakScheduleReceiver onReceive");
        if (intent != null) {
            try {
                LogUtils.d("PeakScheduleReceiver",
                        "PeakScheduleReceiver onReceive actionType: " +intent.getAction());
                // System time broadcasts carry no account, so they arrive here as -1. For those
                // actions the service works over every peak-enabled account instead.
                long accountId = intent.getLongExtra("account", -1); 
                startPeakScheduleService(intent.getAction() , accountId, context);
            } catch (BadParcelableException parcelException) {
              LogUtils.e("PeakScheduleReceiver", "onCreate->getLongExtra, BadParcelableException " + parcelException.toString());
            }
        }
    }

    private void startPeakScheduleService(String inAction , long inAccountId, Context inContext) {
        LogUtils.d("PeakScheduleReceiver", "startPeakScheduleService: " +inAction);
        if (inAction == null) {
            LogUtils.d("PeakScheduleReceiver", "startPeakScheduleService -> ation is null return directly");
            return;
        }
        // Any other action, such as the start and stop alarm actions, is passed on as it is.
        if (inAction.equals(TIME_SET)) {
            inAction = PeakSchedulingService.PEAK_TIME_SET;
        } else if (inAction.equals(TIMEZONE_CHANGED)){
            inAction = PeakSchedulingService.PEAK_TIMEZONE_CHANGED;
        }
        
        // When this returns false, no service is started for the broadcast.
        if (!HwUtility.isPeakScheduleEnabled()) {
            LogUtils.d("PeakScheduleReceiver", "peak Schedule not enable ");
            return;
        }
        
        Intent peakScheduleIntent = new Intent(inContext, PeakSchedulingService.class);
        peakScheduleIntent.setAction(inAction);
        peakScheduleIntent.putExtra("account", inAccountId);
        // This flag sends the service down its alarm and clock branch, not the INTENT_TYPE branch
        // used by the static startPeakScheduleService.
        peakScheduleIntent.putExtra(PeakSchedulingService.IS_FROM_RECIEVER, true);
        inContext.startService(peakScheduleIntent);
    }

}
