/*
 * Wraps every received broadcast into a start request for EmailVoiceActionProcessorService, which
 * handles it on its worker thread and replies by broadcast.
 */
package com.android.email.voiceaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmailVoiceActionReceiver extends BroadcastReceiver {

    public EmailVoiceActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EmailVoiceActionProcessorService.startVoiceActionResponseService(context, intent);
    }

}
