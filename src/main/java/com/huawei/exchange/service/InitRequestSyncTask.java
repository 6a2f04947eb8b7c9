/*
 * Queues an Exchange account's first sync requests on a background thread. Once executed,
 * doInBackground asks EasUtils to set up email sync, then calls requestSyncIfNeeded for kinds 66
 * and 65, which its log lines label contacts and calendar, and for kind 67 only when
 * HwUtility.isEnableTask() is true. The constructor just keeps the context, account and id for
 * that run.
 */
package com.huawei.exchange.service;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.exchange.utility.EasUtils;

public class InitRequestSyncTask extends AsyncTask<Void, Void, Void> {
        private final Account mAcct;
        private final long mAccountId;
        private final Context mContext;
        public InitRequestSyncTask(Context _context , Account _acct, long _accountId) {
            LogUtils.i("Exchange->InitRequestSyncTask", "InitRequestSyncTask constructor->-foldersync-");
            mContext = _context;
            mAcct = _acct;
            mAccountId = _accountId;
        }
        @Override
        protected Void doInBackground(Void... params) {
            LogUtils.i("Exchange->InitRequestSyncTask", "doInBackground->initEmailRequestSyncIfNeeded for email, accountId:" + mAccountId);
            EasUtils.initEmailRequestSyncIfNeeded (mContext, mAcct, mAccountId);
            LogUtils.i("Exchange->InitRequestSyncTask", "doInBackground->requestSyncIfNeeded for contacts, accountId:" + mAccountId);
            EasUtils.requestSyncIfNeeded(mContext, mAcct,  mAccountId, 66, true);

            LogUtils.i("Exchange->InitRequestSyncTask", "doInBackground->requestSyncIfNeeded for calendar, accountId:" + mAccountId);
            EasUtils.requestSyncIfNeeded(mContext, mAcct,  mAccountId, 65, true);

            // Kind 67 is requested last and only behind this switch; the earlier requests never
            // depend on it.
            if (HwUtility.isEnableTask()) {
                EasUtils.requestSyncIfNeeded(mContext, mAcct,  mAccountId, 67, true);
            }
            return null;
        }
    }
