/*
 * Deletes the calendar's server data on the IntentService worker thread. It reports 0 for success
 * or 1 for failure to an optional ResultReceiver in the "receiver" extra. onCreate first makes
 * sure the sync SDK is initialised.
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
 * IntentService to spawn a new non-UI thread to execute the delete server data call.
 */
public class WhispersyncDeleteEventsService extends IntentService {
    private static final String TAG = "WhispersyncDeleteEventsService";
    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;

    public WhispersyncDeleteEventsService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WhispersyncInitializer.initialize(getApplication());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Starts as failure and becomes success only after deleteServerData returns; an exception
        // is logged and swallowed, so a failure code is still sent.
        int result = FAILURE;
        ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra("receiver");
        Logging.info(WhispersyncProtocol.TAG, "Received intent to delete calendar events from cloud.");
        try {
            AmazonCalendarUtils.deleteServerData(getApplicationContext());
            result = SUCCESS;
        } catch (Exception ex) {
            Log.w(TAG, "Deleting events failed.", ex);
        }

        if (resultReceiver != null) {
            resultReceiver.send(result, new Bundle());
        }

    }
}
