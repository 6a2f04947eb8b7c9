/*
 * Forwards every received broadcast to EmailMDMBroadcastService, passing the original intent
 * unchanged in EXTRA_INTENT so the service does the work instead of the receiver.
 */
package com.huawei.emailmdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.baseutils.LogUtils;

public class EmailMDMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("HwEmailMDM->EmailMDMBroadcastReceiver->", "onReceive->action:" + intent.getAction());
        Intent service = new Intent(context, EmailMDMBroadcastService.class);
        service.putExtra(Intent.EXTRA_INTENT, intent);
        context.startService(service);
    }

}
