/*
 * Counts down a delay before the newest waiting message in mailboxes of type 4 is sent, and
 * reports each second to registered callbacks and to a notification. checkWaitingSlot resets
 * everything and starts the countdown. TickTask then reruns checkWaitingSlotLoop on a single Timer
 * until the time runs out. At that point SendTask hands the message to the account's protocol
 * adapter. One shared instance from peek holds the timer, the callbacks and the last tick delay.
 * Static fields keep the original message's last verb so it can be written back when a send is
 * cancelled into drafts. No countdown runs unless the cancel-sending preference is on.
 */
package com.android.email;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.email.adapter.ProtocolAdapter;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Message;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DelaySendingManager
{
    /**
     * Created lazily by peek and shared by every caller afterwards.
     */
    private static DelaySendingManager _instance = null;
    /**
     * Set together with mLastVerb and mLastVerbTime by setOriginalDelaySendingMessageInfo and read
     * by restoreOriginalMessage; stays -1 until set.
     */
    public static long mOriginalMsgId = -1;
    public static int mLastVerb = 0;
    public static long mLastVerbTime = 0;
    /**
     * At most one pending task exists, because scheduleTimer always releases the previous timer
     * before creating a new one.
     */
    Timer mTimer;
    Context mContext;
    private final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();
    /**
     * Delay in ms of the most recently scheduled tick, or 0 before any tick.
     */
    long mLastNextCached = 0;

    /**
     * The first call keeps the application context; later calls ignore their context argument.
     */
    public synchronized static DelaySendingManager peek(Context context)
    {
        if(_instance == null)
        {
            _instance = new DelaySendingManager();
            _instance.mContext = context.getApplicationContext();
        }
        return _instance;
    }
    /**
     * Registering the same callback twice throws IllegalStateException, so callers must unregister
     * first.
     */
    public void registerCallback(Callback callback){
        synchronized (mCallbacks) {
            if(mCallbacks.contains(callback)){
                throw new IllegalStateException("LEAK, callback already registered. call unregister before register");
            }
            mCallbacks.add(callback);
        }
    }
    public void unregisterCallback(Callback callback){
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * The copy is taken under the lock, so callbacks can register or unregister during dispatch
     * without breaking iteration, and the lock is not held while they run.
     */
    private ArrayList<Callback> snapshotCallbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<Callback>(mCallbacks);
        }
    }

    /**
     * Passing -1 means the expiry is not tied to a particular message.
     */
    private void performExpire(long messageId){
        for (Callback callback : snapshotCallbacks()) {
            if(callback != null){
                callback.onExpired(messageId);
            }
        }

    }
    private void performTick(long messageId, long remainedSec){
        for (Callback callback : snapshotCallbacks()) {
            if(callback != null){
                callback.onTick(messageId, remainedSec);
            }
        }
    }

    private void performStart(){
        for (Callback callback : snapshotCallbacks()) {
            if(callback != null){
                callback.onStart();
            }
        }
    }

    private void performDismiss(){
        for (Callback callback : snapshotCallbacks()) {
            if(callback != null){
                callback.onDismissed();
            }
        }
    }
    /**
     * Builds a prefix such as "mailboxKey in (3,7) and " from the ids of all mailboxes of type 4,
     * so the caller must append one more condition. Returns null when the query yields no cursor
     * or no rows.
     */
    private String getSeletion() {
        Cursor c = null;
        String selection = null;
        StringBuilder withinBuilder = new StringBuilder("mailboxKey in (");
        boolean firstTime;
        try {
            c = mContext.getContentResolver().query(
                    Mailbox.CONTENT_URI, EmailContent.ID_PROJECTION,
                    "type = 4", null, null);

            if ((c != null) && c.moveToFirst()) {
                firstTime = true;
                do {
                    if (!firstTime) {
                        withinBuilder.append(',');
                    } else {
                        firstTime = false;
                    }
                    withinBuilder.append(c.getString(0));
                } while (c.moveToNext());

                withinBuilder.append(')');
                withinBuilder.append(" and ");
                selection = withinBuilder.toString();
            }
        }finally {
            // Errors while closing the cursor are ignored so the selection can still be returned.
            if (null != c) {
                try {
                    c.close();
                } catch (Exception e) {
                 }
            }
        }
        return selection;
    }
    /**
     * Clears any running countdown, its notification and listeners' state before deciding whether
     * to start a new one. A new countdown starts only with the preference on and a waiting message
     * that has no send retries. The first tick is scheduled after 200 ms.
     */
    public void checkWaitingSlot(boolean updateTimeStamp) {
        releaseTimer();
        NotificationController.getInstance(mContext).removeDelaySendingNoti();
        performExpire(-1);
        Preferences pref = Preferences.getPreferences(mContext);
        if (pref.getCancelSendingMessage()) {
            Message msg = getWaitingMessage(-1);
            if (msg != null) {
                // a message that already has send retries is not counted down here
                if (msg.mRetrySendTimes <= 0) {
                    performStart();
                    long now = System.currentTimeMillis();
                    long gap = pref.getCancelSendingMessagePeriod();
                    // if update is needed, re-write timestamp into database and
                    // reset msg.timeStamp as well
                    if (updateTimeStamp) {
                        Log.d("DelaySendingManager",
                                "need to update timestamp for gap " + String.valueOf(gap));
                        ContentValues cv = new ContentValues();
                        cv.put("timeStamp", now);
                        Uri msgUri = ContentUris.withAppendedId(Message.CONTENT_URI, msg.mId);
                        mContext.getContentResolver().update(msgUri, cv, null, null);
                        msg.mTimeStamp = now;
                    }
                    // Worked example: a gap of 5000 and a timestamp 1200 ms old give ms 3800.
                    // Adding 999 gives 4799, and dividing by 1000 shows 4 seconds, so a partial
                    // second is rounded up.
                    long ms = gap - (now - msg.mTimeStamp);
                    long remainedTimeToShow = ms + 999L;
                    performTick(msg.mId, remainedTimeToShow / 1000L);
                    scheduleTimer(new TickTask(), 200);
                }
            }
        }
    }
    /**
     * Runs one countdown step on the timer thread. It stops with an expiry when the preference is
     * off, there is no waiting message, or the message has retries. Otherwise it either ticks and
     * schedules the next step or schedules the send.
     */
    private void checkWaitingSlotLoop() {
        Preferences pref = Preferences.getPreferences(mContext);
        if (false == pref.getCancelSendingMessage()) {
            NotificationController.getInstance(mContext).removeDelaySendingNoti();
            performExpire(-1);
            return;
        }

        Message msg = getWaitingMessage(-1);
        if (msg == null) {
            NotificationController.getInstance(mContext).removeDelaySendingNoti();
            performExpire(-1);
        } else {
            if (msg.mRetrySendTimes > 0) {
                NotificationController.getInstance(mContext).removeDelaySendingNoti();
                performExpire(msg.mId);
            } else {
                long ms = checkWaitingSlotInner(msg);
                long next = -1;
                // The next tick fires 200 ms after the next whole-second boundary of the remaining
                // time. For example, ms 3800 splits into 3 whole seconds and an 800 ms remainder,
                // so next is 1000. Whenever ms is positive, next is at least 200.
                if (ms > 0) {
                    long nextSecInOffset = (ms / 1000L);
                    long nextSecBeyond = (ms - (nextSecInOffset * 1000L));
                    next = nextSecBeyond + 200;
                }

                Log.d("DelaySendingManager", "next, " + String.valueOf(next));
                // next remains -1 only when ms <= 0, meaning the time is up or the period is 0;
                // the send then runs 1 s later on a new timer.
                if (next < 0) {
                    //0 state, SendMessage()
                    performExpire(msg.mId);
                    NotificationController.getInstance(mContext).removeDelaySendingNoti();
                    scheduleTimer(new SendTask(msg.mAccountKey, msg.mId), 1000);
                } else {
                    //0 ,1~999 state; 1000, 1001~1999 state
                    long remainedTimeToShow = ms + 999L;

                    Account acct = Account.restoreAccountWithId(mContext, msg.mAccountKey);
                    performTick(msg.mId, remainedTimeToShow / 1000L);
                    NotificationController.getInstance(mContext).updateDelaySendingNoti(acct, msg, remainedTimeToShow / 1000L);
                    scheduleTimer(new TickTask(), next);
                    mLastNextCached = next;
                }

            }
        }
    }

    /**
     * Stops the countdown without sending and reports the expiry for this message.
     */
    public void notifyCanceled(long messageId) {
        Log.d("DelaySendingManager", "notifyCanceled, " + String.valueOf(messageId));
        releaseTimer();
        performExpire(messageId);
    }

    /**
     * Cancels any pending tick or send first, then moves the message to the account's drafts
     * mailbox with mailboxType 3. It also restores the original message's verb fields and reports
     * the expiry.
     */
    public void sendingCancelandSaveDraft(long messageId, long accountId) {
        Log.d("DelaySendingManager", "sendingCancelandSaveDraft, msgId:"
             + String.valueOf(messageId) + " accId:" +
             String.valueOf(accountId));
        releaseTimer();
        ContentValues cv = new ContentValues();
        long mailboxkey = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_DRAFTS);
        cv.put("mailboxKey", mailboxkey);
        cv.put("mailboxType", 3);
        Uri msgUri = ContentUris.withAppendedId(Message.CONTENT_URI, messageId);
        mContext.getContentResolver().update(msgUri, cv, null, null);
        // restore lastVerb and lastVerbTime of the original message
        restoreOriginalMessage();
        performExpire(messageId);
    }

    /**
     * Returns the delay in ms used for the last scheduled tick.
     */
    public long getLastestCountedTime() {
        return mLastNextCached;
    }

    /**
     * Cancel and purge drop any pending task; does nothing when no timer exists. Shares its lock
     * with scheduleTimer.
     */
    synchronized void releaseTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * A fresh Timer is created each time, because a cancelled java.util.Timer cannot schedule
     * again; the task runs once after delay ms.
     */
    private synchronized void scheduleTimer(TimerTask task, long delay) {
        releaseTimer();
        mTimer = new Timer();
        mTimer.schedule(task, delay);
    }

    /**
     * Every caller here passes -1, which skips the lookup by id. It then takes the message with
     * the highest _id in type-4 mailboxes that has messageType 0, (flags & 496) equal to 0 and no
     * meetingInfo. Returns null when no such mailbox or message exists.
     */
    private Message getWaitingMessage(int messageId) {
        Log.d("DelaySendingManager", "getWaitingMessage, " + String.valueOf(messageId));
        Message msg = null;
        if (messageId != -1) {
            msg = Message.restoreMessageWithId(mContext, messageId);
        }
        if (msg == null) {
            String selection = getSeletion();
            if (selection == null) {
                return null;
            }
            msg = Message.restoreMessageWhere(mContext, selection
                    + "messageType=?"
                    + " AND (flags & 496) = 0"
                    + " AND meetingInfo IS NULL",
                    new String[] { Integer .toString(0)},
                    "_id DESC");
        }

        return msg;
    }

    /**
     * Returns the remaining ms as timestamp + period - now. For example, a timestamp of 10000, a
     * period of 5000 and a now of 12000 give 3000. The result is negative once the time has
     * passed, and -1 when the preference is off, the period is 0 or msg is null.
     */
    private long checkWaitingSlotInner(Message msg) {
        long ms = -1;
        long period = 0;
        Preferences pref = Preferences.getPreferences(mContext);
        if(pref != null && pref.getCancelSendingMessage()){
            period = Preferences.getPreferences(mContext).getCancelSendingMessagePeriod();
        }

        if (period == 0) {
            return -1;
        }
        if (msg == null) {
            return -1;
        }
        ms = (msg.mTimeStamp + period - System.currentTimeMillis());
        Log.d("DelaySendingManager", "checkWaitingSlotInner, " + String.valueOf(ms));
        return ms;
    }

    private class TickTask extends TimerTask{
        @Override
        public void run() {
            // Releases its own timer before running the step, which schedules the next task
            // itself.
            releaseTimer();
            checkWaitingSlotLoop();
        }
    }

    /**
     * Carries the account and message ids captured when the countdown reached zero.
     */
    private class SendTask extends TimerTask {
        final long mAccountId;
        final long mMessageId;

        private SendTask(long accountId, long messageId) {
            this.mAccountId = accountId;
            this.mMessageId = messageId;
        }

        @Override
        public void run() {
            Log.d("DelaySendingManager", "Delay expired, time to send email");
            releaseTimer();
            // When the device cannot connect, callbacks receive onDismissed, and the send below is
            // still attempted.
            if(!EmailConnectivityManager.canConnect(mContext)){
                performDismiss();
                Log.e("DelaySendingManager", "sendMessage | Airplane mode ON messageId "+mMessageId);
            }
            Mailbox mailbox = Mailbox.restoreMailboxOfType(mContext, this.mAccountId, Mailbox.TYPE_OUTBOX);
            // The message is sent only if the account has an outbox mailbox.
            if(null != mailbox){
                ProtocolAdapter protocol = ProtocolAdapter.getProtocolAdapter(this.mAccountId);
                protocol.sendMessage(mailbox.mId, this.mMessageId, this.mAccountId);
            }
        }
    }

    /**
     * Methods run on the thread of the step that fires them: the caller's thread for
     * checkWaitingSlot and the cancel methods, and the Timer thread for ticks. onTick receives
     * whole seconds rounded up.
     */
    public static abstract class Callback {
        public abstract void onStart();
        public abstract void onExpired(long messageId);
        public abstract void onTick(long messageId, long remainedTimeToShow);
        public abstract void onDismissed();
    }

    /**
     * These fields are static, so one original message is remembered at a time; this must be
     * called before sendingCancelandSaveDraft for the restore to target the right message.
     */
    public static void setOriginalDelaySendingMessageInfo(long originalMsgId, int lastVerb, long lastVerbTime){
        mOriginalMsgId = originalMsgId;
        mLastVerb = lastVerb;
        mLastVerbTime = lastVerbTime;
    }

    /**
     * Writes the stored lastVerb and lastVerbTime back onto message mOriginalMsgId.
     */
    public void restoreOriginalMessage(){
        ContentValues cv = new ContentValues();
        cv.put("lastVerb", mLastVerb);
        cv.put("lastVerbTime", mLastVerbTime);
        Message.update(mContext, Message.CONTENT_URI, mOriginalMsgId, cv);
    }
}
