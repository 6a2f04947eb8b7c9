/*
 * Receives broadcasts and logs each intent. Only the action intent.blacklist.action.PROCESS_EMAIL
 * leads to further work, handed to BlacklistModule; any other action is only logged.
 */
package com.android.email.blacklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.Log;

public class BlacklistModuleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BlacklistModuleReceiver", (new StringBuilder()).append("onReceive : ").append(intent.toString()).toString());
        if(intent.getAction().equals("intent.blacklist.action.PROCESS_EMAIL"))
        {
            Log.d("BlacklistModuleReceiver", (new StringBuilder()).append("onReceive : intent.blacklist.action.PROCESS_EMAIL").toString());
            // Runs processBlacklistMessages on the same thread that called onReceive, using the
            // instance that getInstance returns for this context.
            com.android.email.blacklist.BlacklistModule.getInstance(context).processBlacklistMessages();
        }
    }
}
