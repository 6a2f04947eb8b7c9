/*
 * Sends a message when its broadcast arrives. The intent's "ID" and "ACCOUNT" long extras, each
 * defaulting to -1, fill the id and account key of one message object that the receiver reuses,
 * and the Controller's sendMessage is then called with it.
 */
package com.android.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.Controller;
import com.android.emailcommon.provider.EmailContent;

public class AlarmReceiver extends BroadcastReceiver {
    private EmailContent.Message mDraft;
    private Controller mController;
    
    public AlarmReceiver() {
        mDraft = new EmailContent.Message();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mDraft.mId = intent.getLongExtra("ID", -1);
        mDraft.mAccountKey = intent.getLongExtra("ACCOUNT", -1);
        mController = com.android.email.Controller.getInstance(context);
        mController.sendMessage(mDraft);
    }

}
