package com.android.email.syncnconnect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.email.EmailLog;

/**
 *
 * The Service class for SyncAndConnect Service.
 *
 */
public class SyncConnectService extends Service {

    /**
     * Static and set only in onCreate, so it is null before the first instance is created.
     */
    private static String CLASS_NAME = null;

    @Override
    public final IBinder onBind(Intent sncIntent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public final void onCreate() {
        // Creates an SyncConnectThread to get the APIRequestQueue Objects from the List.
        // Immediately process such request for the Objects.
        CLASS_NAME = this.getClass().getSimpleName();
        EmailLog.v(CLASS_NAME, "Into onCreate for SyncConnectThread");

        // onCreate runs once per service instance, so later startService calls while it runs skip
        // this check.
        this.kickWorkerThread();
    }

    /**
     * Starts a worker thread if requests are pending, otherwise stops the service.
     */
    private void kickWorkerThread() {
        APIRequestQueue sncQueue = APIRequestQueue.getInstance();

        // Create a worker thread to process request API's
        // only if there are any request pending.
        if (sncQueue != null && sncQueue.length() > 0) {
            EmailLog.v(CLASS_NAME, "Starting the Thread");
            SyncConnectThread sncThread = new SyncConnectThread(this);
            sncThread.start();
        } else {
            // With nothing pending, the service stops at once instead of idling.
            this.stopSelf();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EmailLog.v(CLASS_NAME, "Destroying the Service");
    }

}
