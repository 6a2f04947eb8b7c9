/*
 * Arms and fires the wakeup alarm for messages held in the scheduled outbox.
 * rescheduleReservedMessage queries messages of the scheduled-outbox mailbox type, oldest first.
 * It picks the earliest time not yet passed and collects every message sharing that time. It then
 * sets one broadcast alarm carrying their ids and account keys as parallel arrays, or cancels that
 * alarm when nothing qualifies. The public startSendReservedMessage takes such arrays back and
 * runs a background task that reschedules the next alarm first, then sends each message still
 * found in its account's scheduled outbox.
 */
package com.android.email;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;

public class ReservedEmailController {
    final String TAG = "ReservedEmailController ";
    private Context mContext = null;
    private Controller mController = null;
    private AsyncTask<ArrayList<ReservedMessageInfo>, Void, Void> mSendReservedMessageTask;
    AlarmManager mAlarmManager = null;
    /**
     * Rows are read by position: 1 is the message id, 2 the account key, 3 the time stamp and 5
     * the mailbox key. Reordering these names breaks every getLong index below.
     */
    private final String[] RESERVED_MESSAGE_PROJECTION = {
            "subject", "_id", "accountKey",
            "timeStamp", "mailboxType", "mailboxKey"
    };
    /**
     * Static and shared by all instances; this class only ever sets it to true, just before
     * handing a message to sendMessage.
     */
    public static boolean isSheduledEmailMovetoOutBox = false;
    
    public ReservedEmailController(Context context , Controller controller) {
        mContext = context;
        mController = controller;
        mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

    }

    /**
     * Only the alarm for the single earliest future time is set; later times get their turn when
     * the send task calls this again.
     */
    public void rescheduleReservedMessage() {
        Cursor cursor = null;
        long currentTime = System.currentTimeMillis();
        Email.loge(TAG, "rescheduleReservedMessage >> start currentTime : " + currentTime );
        try {
            // the scheduled outbox's mailbox type
            cursor = mContext.getContentResolver().query(
                    EmailContent.Message.CONTENT_URI, RESERVED_MESSAGE_PROJECTION 
                    ,"mailboxType=?",new String[] {String.valueOf(Mailbox.TYPE_SCHEDULED_OUTBOX)} ,"timeStamp ASC");

            int count = cursor.getCount();
            Email.loge(TAG, "Cursor count is " + count );
            if(count > 0 ) {
                ArrayList<Long> extra_ID_Draft = new ArrayList<Long>();
                ArrayList<Long> extra_AccountKey = new ArrayList<Long>();
                // Zero means no time has been chosen yet; no chosen time is zero, because anything
                // earlier than currentTime is skipped first.
                long earliestTime = 0;
                //use moveToFirst, and moveToNext to navigate cursor because the cursor has been ordered by mTimeStamp
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, cursor.getLong(1));
                    if(message==null){
                    	continue;
                    }
                    Email.loge(TAG, "message ID : " + cursor.getLong(1) + ", message.mId : " + message.mId);
                    Email.loge(TAG, "message subject : " + message.mSubject);
                    Email.loge(TAG, "message Account Key : " + message.mAccountKey);
                    Email.loge(TAG, "message Mailbox Key : " + message.mMailboxKey);
                    Email.loge(TAG, "message Mailbox type : " + message.mMailboxType);
                    Email.loge(TAG, "message time stamp : " + message.mTimeStamp);
                    // The mailbox key on the restored message, not the cursor's mailboxKey column,
                    // decides membership; column 5 is only logged.
                    long mailboxKeyFromAccount = mController.ensureMailboxOfType(cursor.getLong(2), Mailbox.TYPE_SCHEDULED_OUTBOX);

                    Email.loge(TAG, "mailboxKey from account : " + mailboxKeyFromAccount);
                    long MailboxKeyFromDB = cursor.getLong(5);
                    Email.loge(TAG, "Query Mailbox key : " + MailboxKeyFromDB);

                    /* Make sure the message is inside the Scheduled Outbox. The message's mailbox
                     * key is compared with the mailbox key returned by findOrCreateMailboxOfType(). */
                    if(mailboxKeyFromAccount != message.mMailboxKey)
                        continue;
                    if(cursor.getLong(3) < currentTime) //skip reservations whose time has already passed
                        continue;
                    // Example with currentTime 150 and rows at 100, 200, 200, 300: 100 is skipped
                    // as past, the first 200 sets earliestTime, the second 200 is added below, and
                    // 300 ends the loop.
                    if(earliestTime == 0) {
                        earliestTime = cursor.getLong(3); //this will store time inside DB
                        extra_ID_Draft.add(cursor.getLong(1));
                        extra_AccountKey.add(cursor.getLong(2));
                        continue;
                    }
                    // The rows are sorted ascending, so the first later time ends the batch; rows
                    // skipped for a mailbox mismatch or a missing message never end it.
                    if(earliestTime != 0 && earliestTime < cursor.getLong(3))
                        break;
                    if(earliestTime != 0 && earliestTime == cursor.getLong(3)) {
                        extra_ID_Draft.add(cursor.getLong(1));
                        extra_AccountKey.add(cursor.getLong(2));
                    }
                }
                // The two lists always grow together, so both arrays have the same length and
                // index i pairs a draft with its account.
                if (!extra_ID_Draft.isEmpty()) {
                    long[] extra_ID_Draft_send = new long[extra_ID_Draft.size()];
                    long[] extra_AccountKey_send = new long[extra_AccountKey.size()];
                    for (int i = 0; i < extra_ID_Draft.size(); i ++) {
                        extra_ID_Draft_send[i] = extra_ID_Draft.get(i);
                        extra_AccountKey_send[i] = extra_AccountKey.get(i);
                        Email.loge(TAG, "extra index : " + i
                                        + ", draftId : " + extra_ID_Draft_send[i]
                                        + ", AccountKey : " + extra_AccountKey_send[i]);
                    }
                    Intent in = new Intent("com.android.email.Intent.ACTION_SEND_RESERVATION_EMAIL");
                    in.putExtra("draftId", extra_ID_Draft_send);
                    in.putExtra("accountKey", extra_AccountKey_send);
                    // Request code 0 with the same action gives the same PendingIntent identity
                    // each time, since extras are ignored when matching. FLAG_UPDATE_CURRENT
                    // therefore replaces the extras, and set replaces any earlier alarm.
                    PendingIntent sender = PendingIntent.getBroadcast(mContext,
                            0, in, PendingIntent.FLAG_UPDATE_CURRENT);
                    if(mAlarmManager == null)
                        mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP fires at the wall-clock earliestTime even while the device
                    // sleeps.
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, earliestTime, sender);
                } else {
                    // Reached when every row was past, missing or outside its account's scheduled
                    // outbox.
                    Email.loge(TAG, "extra is empty. AlarmManager cancel");
                    Intent in = new Intent("com.android.email.Intent.ACTION_SEND_RESERVATION_EMAIL");
                    PendingIntent sender = PendingIntent.getBroadcast(mContext,
                            0, in, PendingIntent.FLAG_UPDATE_CURRENT);
                    if(mAlarmManager == null)
                        mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                    // Cancel matches the PendingIntent built above by action alone, so it removes
                    // the alarm no matter which ids it carried.
                    mAlarmManager.cancel(sender);
                }
            } else {
                Email.loge(TAG, "Cursor is empty. AlarmManager cancel");
                Intent in = new Intent("com.android.email.Intent.ACTION_SEND_RESERVATION_EMAIL");
                PendingIntent sender = PendingIntent.getBroadcast(mContext,
                        0, in, PendingIntent.FLAG_UPDATE_CURRENT);
                if(mAlarmManager == null)
                    mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                mAlarmManager.cancel(sender);
            }
        } catch(Exception e) {
            // Any failure, such as a null cursor, is only printed; the alarm stays as it was
            // before the failure.
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * Pairs a draft id with the account key it was scheduled under.
     */
    private static class ReservedMessageInfo {

        private long mDraftId;
        private long mAccountKey;

        public ReservedMessageInfo(long draftId, long accountKey) {
            mDraftId = draftId;
            mAccountKey = accountKey;
        }

        public long getDraftId() {
            return mDraftId;
        }

        public long getAccountKey() {
            return mAccountKey;
        }

    }

    private class SendReservedMessageTask extends AsyncTask<ArrayList<ReservedMessageInfo>, Void, Void> {
        final String TAG = "ReservedEmailController : SendReservedMessageTask >> ";;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs before any send, so the next alarm is computed while the fired messages are
            // still in the scheduled outbox. They drop out only because their time stamps are
            // earlier than the current time.
            rescheduleReservedMessage();
        }

        @Override
        protected Void doInBackground(ArrayList<ReservedMessageInfo>... params) {
            // Only the first list passed to execute is processed.
            ArrayList<ReservedMessageInfo> sendItem = params[0];
            for(final ReservedMessageInfo i : sendItem) {
                if(mController != null){
                    EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, i.getDraftId());
                    if(message==null){
                        Email.loge(TAG, "Alarm >> message not exist");
                        continue;
                    }

                    // The mailbox is checked again because the message may have been moved out of
                    // the scheduled outbox after the alarm was set; such drafts are logged and not
                    // sent.
                    long mailboxKeyFromAccount = mController.ensureMailboxOfType(message.mAccountKey, Mailbox.TYPE_SCHEDULED_OUTBOX);
                    if(message.mMailboxKey == mailboxKeyFromAccount){
                        Email.loge(TAG, "send item >> draftId : " + i.getDraftId() + ", accountKey : " + i.getAccountKey());
                        isSheduledEmailMovetoOutBox = true;
                        // Sends with the account key carried in the alarm, not
                        // message.mAccountKey.
                        mController.sendMessage(i.getDraftId(), i.getAccountKey());
                    } else {
                        Email.loge(TAG, "draftId : " + i.getDraftId() + " is not existed in scheduled outbox");
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }
    }

    private void startSendReservedMessage(ArrayList<ReservedMessageInfo> sendItem) {
        Email.loge(TAG, "startSendReservedMessage(ArrayList<ReservedMessageInfo> sendItem)");
        for(ReservedMessageInfo item: sendItem) {
            Email.loge(TAG, "mReservedItem, draftId : " + item.getDraftId() + ", accountKey : " + item.getAccountKey());
        }
        // An empty list starts no task, so the next alarm is not recomputed either.
        if(!sendItem.isEmpty())
            mSendReservedMessageTask = new SendReservedMessageTask().execute(sendItem);
    }

    /**
     * The arrays are paired by index; an accountKey array shorter than draftId throws, and any
     * extra account keys are ignored.
     */
    public void startSendReservedMessage(long[] draftId, long[] accountKey) {
        Email.loge(TAG, "startSendReservedMessage(long[] draftId, long[] accountKey)");
        ArrayList<ReservedMessageInfo> arrayItem = new ArrayList<ReservedMessageInfo>();
        for(int i = 0; i < draftId.length; i ++) {
            arrayItem.add(new ReservedMessageInfo(draftId[i], accountKey[i]));
        }
        startSendReservedMessage(arrayItem);
    }
}
