/*
 * Runs a calendar reconciliation on the IntentService worker thread for each intent. It reports
 * the outcome, 0 on success or 1 on any exception, to an optional ResultReceiver passed in the
 * "receiver" extra.
 */
package com.amazon.syncadapter.whispersync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.amazon.pim.calendar.AmazonCalendarUtils;
import com.amazon.pim.logging.Logging;

/**
 * Service which is responsible for calling the reconcile service in AmazonCalendarUtils
 */
public class WhispersyncCalendarReconcilerService extends IntentService {

    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;

    private final static String TAG = WhispersyncCalendarReconcilerService.class.getName();

    public WhispersyncCalendarReconcilerService() {
        super(WhispersyncCalendarReconcilerService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Reconciling calendars");
        // Starts as success and turns to failure only if reconcile throws; the exception is
        // logged, not rethrown, so later intents are still handled.
        int result = SUCCESS;
        try {
            AmazonCalendarUtils.reconcile(getApplicationContext());
        } catch (Exception e) {
            Logging.warn(TAG, "Exception occurred during reconciliation.", e);
            result = FAILURE;
        }
        send(intent, result);
    }

    private static void send(Intent intent, int result) {
        // The intent and its receiver may each be null; in either case no result is sent.
        if (intent != null) {
            ResultReceiver r = intent.getParcelableExtra("receiver");
            if (r != null) {
                r.send(result, new Bundle());
            }
        }
    }
}
