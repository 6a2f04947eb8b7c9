package com.android.email;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.android.email.adapter.ProtocolAdapter;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailLog;

/**
 * <p>
 * Schedules an AlarmManager alarm at a message's server timestamp. When the
 * alarm fires, LegacyAlarmReceiver sends the message from the account's
 * outbox. If the server timestamp has already passed, the message is sent
 * right away.
 * <p>
 */
public class LegacyAutoRetryController {

    // Shared instance
    private static LegacyAutoRetryController mLegacyAutoRetryController = null;

    AlarmManager mLegacyAutoRetryManager = null;

    // Getter Method
    public static synchronized LegacyAutoRetryController getInstance() {
        if (mLegacyAutoRetryController == null) {
            mLegacyAutoRetryController = new LegacyAutoRetryController();
        }

        return mLegacyAutoRetryController;
    }

    public static class LegacyAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long mAccId;
            long mMsgId;
            String action = intent.getAction();
            if (action == null) {
                EmailLog.e("LegacyAutoRetryController", "onReceive: intent.getAction is null");
            } else if (action.equals("android.intent.action.TASK_REMINDER")) {
                // Get accountId and messageId
                mAccId = intent.getLongExtra("accountId", -1);
                mMsgId = intent.getLongExtra("messageId", -1);
                EmailLog.d("LegacyAutoRetryController", "LegacyAlarmReceiver.onReceive mMsgId = "
                        + mMsgId + "mAccId = " + mAccId);

                EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(context, mMsgId);

                // Check if messageId is valid
                if (msg == null) {
                    EmailLog.d("LegacyAutoRetryController", "Message is null for mMsgId = "
                            + mMsgId);
                    // Scan for most latest retry
                    LegacyAutoRetryController.getInstance().initializeLegacyAlarmReboot(context);
                } else {

                    // Restore the account's outbox (mailbox type 4)
                    Mailbox mbOutbox = Mailbox.restoreMailboxOfType(context, mAccId,
                            4);

                    if ((mbOutbox != null) && (mAccId != -1) && (mMsgId != -1)) {
                        final ProtocolAdapter protocolAdapter = ProtocolAdapter
                                .getProtocolAdapter(mAccId);
                        protocolAdapter.sendMessage(mbOutbox.mId, mMsgId, mAccId);
                    }
                }
            }
        }
    }

    public void autoRetryScheduler(long mMessageId, Context aContext) {
        Intent intent = null;
        PendingIntent sender = null;
        long lcurrentTime = System.currentTimeMillis();

        EmailLog.d("LegacyAutoRetryController", "autoRetryScheduler MsgID = " + mMessageId);
        // To restore the message with messageID
        EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(aContext, mMessageId);

        // If there is valid MessageId
        if (msg != null) {
            // If the server time is still in the future, schedule an alarm
            // for it
            if (msg.mServerTimeStamp > lcurrentTime) {
                // Broadcast TASK_REMINDER at the server time
                intent = new Intent("android.intent.action.TASK_REMINDER");
                intent.putExtra("messageId", mMessageId);
                intent.putExtra("accountId", msg.mAccountKey);
                sender = PendingIntent.getBroadcast(aContext, (int) mMessageId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mLegacyAutoRetryManager = (AlarmManager) aContext
                        .getSystemService(Context.ALARM_SERVICE);
                mLegacyAutoRetryManager.set(AlarmManager.RTC_WAKEUP, msg.mServerTimeStamp, sender);
                Time scheduledTime = new Time();
                scheduledTime.set(msg.mServerTimeStamp);
                String timeString = scheduledTime.format(" %a, %b %d, %Y %I:%M%P");
                EmailLog.d("LegacyAutoRetryController", "Alarm is set for MsgID = " + mMessageId
                        + " at " + msg.mServerTimeStamp + " " + timeString);
            } else {
                if ((msg.mAccountKey != -1L) && (mMessageId != -1L)) {
                    // The Server Time Has Expired Now. So retransmit it.
                    final ProtocolAdapter protocolAdapter = ProtocolAdapter
                            .getProtocolAdapter(msg.mAccountKey);
                    protocolAdapter.sendMessage(msg.mMailboxKey, mMessageId, msg.mAccountKey);
                }
            }
        }
    }

    /*
     * Picks the message with the newest server timestamp and either schedules
     * an alarm for it or, if its time has already passed, sends it right away.
     */
    public void initializeLegacyAlarmReboot(Context context) {
        long mLeastServerTimeMsgID = -1;
        EmailLog.d("LegacyAutoRetryController", "initializeLegacyAlarmReboot  ");
        mLeastServerTimeMsgID = EmailContent.Message.getNewestServerTimestampMessage(context);
        if (mLeastServerTimeMsgID > 0) {
            // Schedule or send the message with the newest server timestamp
            autoRetryScheduler(mLeastServerTimeMsgID, context);
        }
    }
}
