/*
 * Forwards new-message notices to other apps that asked for them. init registers one
 * NewMessageAlarm with NewMessageDetector, either at boot through onReceive or when OtherProvider
 * takes a registration. Each detected batch becomes a broadcast only while OtherPreferences holds
 * a positive registration count, so the listener stays registered even when no app is registered.
 */
package com.android.email.homecard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.Controller;
import com.android.email.Log;
import com.android.email.messagelist.NewMessageDetector;
import com.android.emailcommon.provider.EmailContent;

import java.util.List;

/**
 * To support many 3rd party homecard app.
 *
 * Email will register one single listener to monitor the new messages, and
 * new messages will be broadcasted to all registered packages.
 */
public class OtherBroadCaster extends BroadcastReceiver {

    /**
     * Set once by init and then kept for the life of the process; a non-null value means the
     * listener is already registered.
     */
    private static NewMessageAlarm sListener = null;

    public static synchronized void init(Context context) {
        // Repeat calls do nothing, and the class-level lock keeps two threads from registering two
        // listeners; a null context also does nothing.
        if (sListener == null && context != null) {
            NewMessageDetector.init(context);

            sListener = new NewMessageAlarm(context);
            NewMessageDetector.registerListener(sListener);
            OtherPreferences.peek(context).validatePackages();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Controller.getInstance(context);
            init(context);
        }
    }

    private static class NewMessageAlarm implements NewMessageDetector.NewMessageListener {
        Context mContext;

        public NewMessageAlarm(Context context) {
            this.mContext = context;
        }

        @Override
        public void onNewMessage(long accountId, List<Long> messsageId) {
            final OtherPreferences prefs = OtherPreferences.peek(mContext);
            int mNewMessagesSize = 0;
            if (messsageId != null) {
                mNewMessagesSize = messsageId.size();
            }

            // Nothing is sent when no app is registered or the list is null, but an empty list
            // still sends empty arrays. The two extras are parallel by index, and a sender stays
            // null where the message row can't be restored.
            if (prefs.isBroadcastEnabled() && messsageId != null) {
                Intent intent = new Intent("com.android.email.intent.action.NEW_MESSAGES");

                long[] msgIds = new long[mNewMessagesSize];
                String[] senders = new String[mNewMessagesSize];
                for (int i = 0; i < mNewMessagesSize; i++) {
                    long msgId =  messsageId.get(i);
                    msgIds[i] = msgId;
                    EmailContent.Message msg = EmailContent.Message
                            .restoreMessageWithId(mContext, msgId);
                    if (msg != null) {
                        senders[i] = msg.mFrom;
                    }
                }

                intent.putExtra("messages", msgIds);
                intent.putExtra("senders", senders);

                Log.d("OtherBroadCaster", "broadcast " + msgIds.length + " messages");
                // Only receivers holding this permission get the intent.
                mContext.sendBroadcast(intent, "com.android.email.permission.RECEIVE_NEW_MESSAGES");
            }
        }
    }

}
