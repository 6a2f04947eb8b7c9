/*
 * On media-scanner-finished broadcasts, asks RingtoneUtil to refresh the ringtone URI. The work is
 * posted through a Handler bound to the looper of the thread that created the receiver.
 */
package com.huawei.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.RingtoneUtil;

public class SdCardReceiver extends BroadcastReceiver {
    private Handler mHandler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The action is read before posting, so other actions post a runnable that does nothing.
        final String action = intent.getAction();
        LogUtils.i("SdCardReceiver", "onReceive->intent = " + intent.toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                    LogUtils.d("SdCardReceiver", "SdCardReceiver->run: update Ringtonr Uri");
                    RingtoneUtil.updateRingUri(context);
                }
            }
        });
    }
}
