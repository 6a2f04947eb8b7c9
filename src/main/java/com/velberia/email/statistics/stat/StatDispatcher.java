/*
 * Queues statistics events and forwards them to mKsoStat and mXiaoMiStat on a worker thread, but
 * only while isAuthorized holds. dispatch adds an event to a shared queue and schedules the single
 * DispatchRunnable on a cached thread pool. Each run initialises both targets once, starts or
 * stops them when authorisation changes, then drains the queue through forward, which routes by
 * event type.
 */
package com.velberia.email.statistics.stat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.android.email.R;
import com.android.email.EmailApplication;
import com.velberia.email.activity.setup.KidsPrivacy;
import com.velberia.email.activity.setup.PermissionDialogUtil;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.statistics.event.IEvent;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Account;
import com.velberia.mail.utils.ThreadPoolUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StatDispatcher {

    public static final String TAG = "StatDispatcher";

    private static volatile StatDispatcher sDispatcher;

    /**
     * Created only in getInstance, together with the singleton, so dispatch relies on getInstance
     * having been called first.
     */
    private static LinkedBlockingQueue<IEvent> sEventsQueue;

    private final DispatchRunnable mDispatchRunnable;

    private final IStat mXiaoMiStat;
    private final IStat mKsoStat;

    /**
     * These three flags are read and written under mStateLock inside DispatchRunnable, because
     * several runs can execute at once on the pool.
     */
    private volatile boolean mIsSdkInitialized;

    /**
     * Makes the first run call enable even when unauthorised: mLastAuthorized starts false, so
     * without this flag an initial curState of false would match it and stop would never be
     * called.
     */
    private volatile boolean mIsFirst;

    private volatile boolean mLastAuthorized;

    private final Object mStateLock;

    public static StatDispatcher getInstance() {
        if (sDispatcher == null) {
            synchronized (StatDispatcher.class) {
                if (sDispatcher == null) {
                    sEventsQueue = new LinkedBlockingQueue<>();
                    sDispatcher = new StatDispatcher();
                }
            }
        }
        return sDispatcher;
    }

    public StatDispatcher() {
        this.mXiaoMiStat = new IStat.EMPTY();
        this.mKsoStat = new KingsoftStat();

        this.mIsSdkInitialized = false;
        this.mIsFirst = true;
        this.mLastAuthorized = false;

        this.mStateLock = new Object();

        this.mDispatchRunnable = new DispatchRunnable();
    }

    public void dispatch(IEvent event) {
        sEventsQueue.offer(event);
        // The same runnable is submitted on every call, so several runs may drain the queue in
        // parallel; each event is handled by whichever run polls it.
        ThreadPoolUtil.getCacheWorkThreadPool().execute(mDispatchRunnable);
    }

    public void updateGlobalVal(String key, String val) {
        mKsoStat.updateGlobalVal(key, val);
    }

    public boolean isAuthorized() {
        return KidsPrivacy.isPrivacyOpen() && PermissionDialogUtil.isAuthorityAccessed();
    }

    private void forward(IEvent event) {

        // TYPE_KINGSOFT goes only to mKsoStat, TYPE_MI only to mXiaoMiStat, and TYPE_DEFAULT or
        // any other value to both.
        if (event.type() == IEvent.TYPE_KINGSOFT) {
            mKsoStat.onEvent(event);
        } else if (event.type() == IEvent.TYPE_MI) {
            mXiaoMiStat.onEvent(event);
        } else {
            mKsoStat.onEvent(event);
            mXiaoMiStat.onEvent(event);
        }
    }

    public String getCurrentEmailAddress() {
        Account lastViewedAccount = AttachmentUtils.getLastViewedAccount();
        // Returns an empty string, not null, when there is no last viewed account.
        return lastViewedAccount != null ? lastViewedAccount.getEmailAddress() : "";
    }

    private class DispatchRunnable implements Runnable {
        @Override
        public void run() {
            try {
                boolean curState;
                // init third party sdk first
                synchronized (mStateLock) {
                    if (!mIsSdkInitialized) {
                        mKsoStat.init(getContext());
                        mXiaoMiStat.init(getContext());
                        mIsSdkInitialized = true;
                    }

                    curState = isAuthorized();
                    if (mIsFirst || mLastAuthorized != curState) {
                        mIsFirst = false;
                        mLastAuthorized = curState;
                        mXiaoMiStat.enable(curState);
                        mKsoStat.enable(curState);
                    }
                }

                // Without authorisation, queued events are discarded rather than kept for later,
                // including any offered by other dispatch calls before this point.
                if (!curState) {
                    sEventsQueue.clear();
                    return;
                }

                while (!sEventsQueue.isEmpty()) {

                    // Another run may take the last event between isEmpty and poll, so poll waits
                    // up to 200 ms and a null result just loops back to the isEmpty check.
                    IEvent first = sEventsQueue.poll(200, TimeUnit.MILLISECONDS);

                    if (first == null) {
                        continue;
                    }
                    forward(first);
                }
            } catch (Throwable throwable) {
                // Any failure, including one thrown by a stat target, ends this run; events still
                // queued stay there until the next dispatch call starts another run.
                throwable.printStackTrace();
                LogUtils.d(TAG, "exception happened on events-dispatch thread %s",
                        throwable.toString());
            }
        }
    }

    private void notify(String content, String eventid) {
        NotificationManager notificationManager = (NotificationManager) EmailApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(EmailApplication.getInstance(), "channel_new_email")
                .setContentText("EventKey:" + eventid + ",email=" + content)
                .setSmallIcon(R.drawable.stat_notify_email)
                .setAutoCancel(false);
        builder.setChannelId("channel_new_email");
        Notification notification = builder.build();
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    private Context getContext() {
        return EmailApplication.getInstance().getApplicationContext();
    }
}
