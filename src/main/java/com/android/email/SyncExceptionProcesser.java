/*
 * Process-wide singleton that reports sync failures off the caller's thread. syncEndCheck lazily
 * starts a HandlerThread and posts EVENT_SYNC_CHECK carrying the exception and account. On that
 * thread the handler checks network access, then updateData builds "account_type_reason" and hands
 * it to MonitorReporter. syncExit drops pending checks and quits the thread; a later syncEndCheck
 * starts a fresh one. mHandler and mHandlerThread are guarded by the instance lock.
 */
package com.android.email;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;
import com.huawei.emailcommon.monitor.MonitorReporter;
import com.huawei.emailcommon.utility.HwUtils;

/**
 * This is sync exception process thread.
 *
 */
public class SyncExceptionProcesser {

    private static final int EVENT_SYNC_CHECK = 100;
    /**
     * Counts characters of the reason string, not bytes.
     */
    private static final int BYTE_LIMITE = 120;

    private static SyncExceptionProcesser instance = null;

    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;

    private SyncExceptionProcesser(){}

    public static synchronized SyncExceptionProcesser getInstance() {
        if(instance == null) {
            instance = new SyncExceptionProcesser();
        }
        return instance;
    }

    public void syncExit() {
        LogUtils.d("SyncExceptionProcesser", "syncExit");

        synchronized (this) {
            if(mHandler != null){
                mHandler.removeMessages(EVENT_SYNC_CHECK);
                mHandler = null;
            }

            if(mHandlerThread != null){
                mHandlerThread.quitSafely();
                mHandlerThread = null;
            }
        }
    }

    public void syncEndCheck(MessagingException syncException,String strAccount) {

        synchronized (this) {
            // Held under the lock so concurrent callers cannot start two threads.
            getHandler();
        }
        Message msg = Message.obtain(null, EVENT_SYNC_CHECK);
        // A null exception still posts a message, but updateData discards it because msg.obj is
        // null.
        if(syncException != null){
            msg.obj = syncException;
            Bundle msgAccount = new Bundle();
            msgAccount.putString("account", strAccount);
            msg.setData(msgAccount);
        }

        synchronized (this) {
            // Re-checked because syncExit may have cleared the handler between the two locked
            // blocks; the message is then dropped.
            if(mHandler != null){
                mHandler.sendMessage(msg);
            }
        }
    }

    private void getHandler() {
        // A non-null thread means the handler was created alongside it.
        if (mHandlerThread != null) {
            return;
        }
        mHandlerThread = new HandlerThread("SyncExceptionProcesser");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case EVENT_SYNC_CHECK:
                    LogUtils.i("SyncExceptionProcesser", "Process EVENT_SYNC_CHECK");
                    // With no network the report is discarded, not retried later.
                    if(!HwUtils.isNetworkInfoAccessable(HwUtils.getAppContext())){
                        LogUtils.d("SyncExceptionProcesser", "the network do not access, do nothing");
                        return;
                    }
                    String strAccount = null;
                    Bundle dataBundle = msg.getData();
                    if(dataBundle != null){
                        strAccount = dataBundle.getString("account");
                    }
                    updateData(msg,strAccount);
                    break;
                }
            }
        };
    }

    private synchronized void updateData(Message msg,String strAccount) {

        if (msg.obj == null) {
            return;
        }
        MessagingException exception = (MessagingException) msg.obj;
        String strException = MonitorReporter.exceptionToReson(exception);

        // For example, a 150-character reason keeps only its first 120 characters.
        if(strException.length() > BYTE_LIMITE)
            strException = strException.substring(0,BYTE_LIMITE);
        int cause = exception.getExceptionType();

        StringBuilder sb = new StringBuilder();
        // The account part and its underscore are omitted when no account was passed, giving
        // "type_reason".
        if(strAccount != null){
            sb.append(HwUtils.convertAddress(strAccount));
            sb.append("_");
        }
        sb.append(cause);
        sb.append("_");
        sb.append(strException);

        MonitorReporter.reportEmailSyncError(sb.toString());
        LogUtils.i("SyncExceptionProcesser", "upload sync error info for:"
                + sb.toString());
    }
}
