/*
 * Bound service that queries the Exchange server for the status of meeting recipients on behalf of
 * an organizer's account. A binder call checks its arguments, stores them in fields under the
 * service's lock and starts a worker thread. The worker finds the Exchange account for the
 * organizer address, runs an EasRecipientStatusQuery, clears the in-progress flag and sends the
 * result map to the ResultReceiver taken from the bind intent. onBind must run first, since it
 * sets the context and the receiver the worker relies on.
 */
package com.android.exchange.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.exchange.eas.EasRecipientStatusQuery;
import com.android.baseutils.LogUtils;

import java.util.HashMap;

public class ResolveRecipientService extends Service {

    private Context mContext;
    /**
     * Guarded by the service's monitor: set true inside getRecipientStatus's synchronized block
     * and cleared by the worker thread.
     */
    private boolean mJobInProgress = false;
    private String mOrganizerAddress;
    private String mStartTime;
    private String mEndTime;
    private String[] mRecipient;
    private ResultReceiver mResultReceiver;
    /**
     * Kept between queries, so when no account is found the worker sends the previous map, which
     * is empty before any query succeeds.
     */
    private HashMap<String, String> mRecipientStatusMap = new HashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i("ResolveRecipientService", "onCreate");
    }

    /**
     * Only one query runs at a time. getRecipientStatus drops a call that arrives while one is in
     * progress with a warning; it is not queued.
     */
    private void doJobInBackground() {
        mJobInProgress = true;
        new Thread(doTask).start();
    }

    Runnable doTask = new Runnable() {
        public void run() {
            if (mContext == null) {
                LogUtils.w("ResolveRecipientService", "Don't have reference to context");
                return;
            }
            Account acc = null;
            if (!TextUtils.isEmpty(mOrganizerAddress)) {
                android.accounts.Account easAccount = new android.accounts.Account(mOrganizerAddress,
                        "com.android.email.exchange");
                acc = Account.getExchangeAccount(mContext, easAccount);
            }
            // With no matching account the query is skipped, but the receiver is still sent a
            // result.
            if (acc != null) {
                EasRecipientStatusQuery recipientStatusQueryObj = new EasRecipientStatusQuery(mContext, acc, mRecipient, mStartTime, mEndTime);
                recipientStatusQueryObj.performOperation();
                mRecipientStatusMap = recipientStatusQueryObj.getRecipientStatus();
            }

            // Cleared before the result is sent, so a call made from the receiver's callback can
            // start the next query.
            synchronized (ResolveRecipientService.this) {
                mJobInProgress = false;
            }

            if (mResultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("status", mRecipientStatusMap);
                // The result code is always 0; callers read the recipient map under the key
                // "status".
                mResultReceiver.send(0, bundle);
            } else {
                LogUtils.e("ResolveRecipientService", "resultReceiver not implemented or passed");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.w("ResolveRecipientService", "onDestroy");
        // Dropping the receiver makes a still-running worker log an error instead of sending its
        // result.
        mResultReceiver = null;
    }
    @Override
    public IBinder onBind(Intent intent) {
        if (mContext == null) {
            mContext = this;
        }
        // Each bind replaces the receiver, so a later bind also gets the result of a query already
        // running.
        mResultReceiver = (ResultReceiver) intent.getParcelableExtra("receiver");
        return mBinder;
    }

    private final IResolveRecipientService.Stub mBinder = new IResolveRecipientService.Stub() {
        //The recipient parameter is a string list of multiple recipient email address.
        //The start time and end time are passed as separate parameters
        @Override
        public void getRecipientStatus(String organizerAddress, String[] recipient, String startTime, String endTime) {
            // An empty recipient array passes this check; only null is rejected.
            if (!TextUtils.isEmpty(organizerAddress)
                    && !TextUtils.isEmpty(startTime)
                    && !TextUtils.isEmpty(endTime)
                    && recipient != null) {
                synchronized (ResolveRecipientService.this) {
                    if (mJobInProgress) {
                        LogUtils.w("ResolveRecipientService", "Task running");
                        return;
                    }
                    mOrganizerAddress = organizerAddress;
                    mRecipient = recipient;
                    mStartTime = startTime;
                    mEndTime = endTime;
                    doJobInBackground();
                }
            } else {
                LogUtils.e("ResolveRecipientService", "Error in parameters for getting recipient status");
            }
        }
    };

}
