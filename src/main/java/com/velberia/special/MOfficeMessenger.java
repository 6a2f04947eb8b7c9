/*
 * Wakes an external service at most once a day by binding to it and sending one request over a
 * Messenger. bindService checks the stored wake time in needSyncBy24h, then the battery-saving
 * windows in canBind. It then binds by action and package, stamps the wake time and records an
 * event. On connect, the shared mServiceConnection wraps the binder as mMessenger and sends what
 * 1000 with a reply handler; MessengerHandler logs the size of the list that comes back.
 */
package com.velberia.special;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.optimize.battery.BatterySavingManager;
import com.velberia.mail.optimize.battery.BatterySavingPrefs;
import com.velberia.mail.preferences.MailPrefs;

import java.util.ArrayList;

public class MOfficeMessenger {

    public final String TAG = "MOfficeMessenger";

    private static final long MILLIS_PER_DAY = 1 * 24 * 60 * 60 * 1000;

    private static MOfficeMessenger sInstance;

    /**
     * Lazily creates the single instance; the method is synchronized, so concurrent first calls
     * cannot create two.
     */
    public synchronized static MOfficeMessenger get() {
        if (sInstance == null) {
            sInstance = new MOfficeMessenger();
        }
        return sInstance;
    }

    public boolean bindService(Context context) {
        boolean canBind = needSyncBy24h(context);
        if (!canBind) {
            return false;
        }
        canBind = canBind(context);
        if (!canBind) {
            return false;
        }
        boolean isSuccess = false;
        try {
            Intent intent = new Intent();
            intent.setAction("cn.norvavio.moffice.service.schedule");
            intent.setPackage("cn.norvavio.moffice_eng");
            isSuccess = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            // The stamp is written right after the bind call, whatever it returned; a
            // SecurityException skips both the stamp and the event and leaves the result false.
            MailPrefs.get(context).setMOfficeWakeTime(System.currentTimeMillis());
            KingsoftAgent.onEventHappened("WPSMAIL_B44");
        } catch (SecurityException e) {
        }
        return isSuccess;
    }

    /**
     * Returns false when the last wake lies between exactly 24 hours ago and now, both ends
     * included. For example, a wake 23 hours ago blocks and one 25 hours ago allows; a stamp in
     * the future, as after a clock change, also allows.
     */
    private boolean needSyncBy24h(Context context) {

        boolean needSync = true;
        long currentTime = System.currentTimeMillis();
        MailPrefs mailPrefs = MailPrefs.get(context);
        long lastDayTime = mailPrefs.getMOfficeWakeTime();
        if (lastDayTime <= currentTime && lastDayTime >= currentTime - MILLIS_PER_DAY) {
            needSync = false;
            LogUtils.d(TAG, "In 24 h");
        } else {
            LogUtils.d(TAG, "Over of 24 h");
        }
        return needSync;
    }

    public void unbindService(Context context) {
        context.unbindService(mServiceConnection);
    }

    private MOfficeMessenger() {
    }

    private Messenger mMessenger;
    /**
     * One connection object serves both bindService and unbindService, and unbinding needs this
     * same instance.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessenger = new Messenger(service);
            // The request goes out as soon as the connection is up, so each connect sends exactly
            // one message.
            sendMsg(1000);

            KingsoftAgent.onEventHappened("WPSMAIL_B45");
        }
    };

    private void sendMsg(int what) {
        try {
            // Nothing is sent while mMessenger is null, which holds before the first connect and
            // after a disconnect; send failures are swallowed.
            if (mServiceConnection != null && mMessenger != null) {
                Message msg = Message.obtain();
                msg.what = what;
                // A fresh reply handler is built per request. The no-argument Handler constructor
                // takes the looper of the thread calling sendMsg, here the main thread on which
                // the platform delivers onServiceConnected.
                msg.replyTo = new Messenger(new MessengerHandler());
                mMessenger.send(msg);
            }
        } catch (Exception e) {
        }
    }

    class MessengerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            LogUtils.i(TAG, "client get message", new Object[0]);
            switch (msg.what) {
                case 1000:
                    Bundle bundle = (Bundle) msg.obj;
                    // The reply's Bundle carries a string list under format; only its size is
                    // logged, or 0 when the list is absent.
                    ArrayList<String> listDate = bundle.getStringArrayList("format");
                    LogUtils.d(TAG, String.valueOf(listDate == null ? 0 : listDate.size()));
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Applies the same battery-saving windows as GrayRelease.canSync, but only while the
     * reduce-sync-frequency preference is on; otherwise binding is allowed.
     */
    private boolean canBind(Context context) {
        boolean canBind = true;
        if (!BatterySavingPrefs.getInstance(context).getIsReduceSyncFrequency()) {
            LogUtils.d(TAG, "out of reduce syncFrequency");
            return canBind;
        }
        long currentTime = System.currentTimeMillis();
        BatterySavingManager batterySavingManager = BatterySavingManager.getInstance();
        long startTime = batterySavingManager.getBeginBatterySavingRealTime(context);
        long endTime = batterySavingManager.getEndBatterySavingRealTime(context);
        if (currentTime < startTime + 60 * 1000 * 20 && currentTime > startTime - 1 * 60 * 1000) {
            //   省电开始时间的前1分钟到后20分钟内,不同步
            canBind = false;
            LogUtils.d(TAG, String.format("wake up time period ,don't allow sync,currentTime %d : start time %d", currentTime, startTime));
        } else if (currentTime < endTime + 60 * 1000 * 20 && currentTime > endTime - 1 * 60 * 1000) {
            // 省电结束时间的前1分钟到后20分钟内,不同步
            canBind = false;
            LogUtils.d(TAG, String.format("wake up time period ,don't allow sync,currentTime %d : end time %d", currentTime, endTime));
        } else {
            LogUtils.d(TAG, "Time is ok");
        }
        return canBind;
    }
}
