/*
 * Prunes stored recipient addresses on the IntentService worker thread once their count goes above
 * TOTAL_COUNT. onHandleIntent reads the count and then the oldest timestamp. If that timestamp is
 * at least a year old, entries are cleared relative to it; otherwise count-based clearing is used.
 * The lifecycle overrides only log and call through to super, except that a null start intent is
 * answered without queuing work.
 */
package com.huawei.email.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.provider.RecipientAddress;

public class CleanRecipientAddressService extends IntentService {
    private static final String TAG = "CleanRecipient";
    // remove recipient addresses after 365 days unused
    private static final long UNUSED_INTERVAL = DateUtils.DAY_IN_MILLIS * 365L;
    /**
     * Number of recipient addresses above which cleaning starts.
     */
    private static final long TOTAL_COUNT = 2000L;
    public CleanRecipientAddressService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(TAG, "onBind->action is " + LogUtils.getActionFromIntent(intent));
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.d(TAG, "onUnbind->action is " + LogUtils.getActionFromIntent(intent));
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand->action is " + LogUtils.getActionFromIntent(intent));
        // A null intent is not passed to super, so no work item is queued for it and
        // onHandleIntent never receives it.
        if(intent == null) {
            LogUtils.w(TAG, "onStartCommand-> intent is null");
            return START_STICKY_COMPATIBILITY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.i(TAG, "onHandleIntent->action is " + LogUtils.getActionFromIntent(intent));
        int totalCount = RecipientAddress.getCount(getApplicationContext());
        // Cleaning starts only when the count is strictly above 2000; a count of exactly 2000
        // changes nothing.
        if (TOTAL_COUNT < totalCount) {
            LogUtils.d(TAG, "onHandleIntent-> clean RecipientAddress begin!!");
            long oldestTimestamp = RecipientAddress.getOldestTimestamp(getApplicationContext());
            boolean isNeededClearOverYearUnuse = isOldestTimeOverOneYear(oldestTimestamp);
            // If the oldest entry has gone unused for at least a year, clearing is based on that
            // timestamp; a newer or missing timestamp falls back to clearAddresses.
            if (isNeededClearOverYearUnuse) {
                RecipientAddress.clearSomeAddressesOverTimestamp(getApplicationContext(),
                        oldestTimestamp);
                LogUtils.d(TAG, "onHandleIntent-> clean RecipientAddress by timestamp done!!");
            } else {
                RecipientAddress.clearAddresses(getApplicationContext());
                LogUtils.d(TAG, "onHandleIntent-> clean RecipientAddress by count done!!");
            }
        } else {
            LogUtils.d(TAG, "onHandleIntent-> clean RecipientAddress done, " +
                    "nothing changed!!");
        }
    }

    private boolean isOldestTimeOverOneYear(long oldestTimestamp) {
        LogUtils.d(TAG, "isOldestTimeOverOneYear->oldestTimestamp = " + oldestTimestamp);
        // A timestamp of 0 or less is treated as absent and never counts as old. An oldest entry
        // 400 days back gives an interval above 365 days, so the result is true.
        if (0 < oldestTimestamp) {
            long interval = System.currentTimeMillis() - oldestTimestamp;
            LogUtils.d(TAG, "isOldestTimeOverOneYear->time interval = " + interval);
            if (UNUSED_INTERVAL <= interval) {
                return true;
            }
        }
        return false;
    }
}
