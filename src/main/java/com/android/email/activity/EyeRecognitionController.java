/*
 * A lazily created, process-wide singleton that implements ServiceConnection. Callers reach it
 * only through getInstance, because the constructor is private. The registration, scroll and
 * service-connection methods take no action in the code here.
 */
package com.android.email.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class EyeRecognitionController implements ServiceConnection {
    /**
     * Holds the single instance; it stays null until the first getInstance call.
     */
    private static EyeRecognitionController mEyeRecognitionController = null;

    private EyeRecognitionController() {

    }

    /**
     * Synchronized on the class so that two threads calling this at the same time cannot each see
     * null and build separate instances.
     */
    public static synchronized EyeRecognitionController getInstance() {
        if (mEyeRecognitionController == null) {
            mEyeRecognitionController = new EyeRecognitionController();
        }
        return mEyeRecognitionController;
    }

    public void register(UIControllerBase mUIController,
            EmailActivity mEmailActivity) {
    }

    public void unRegister() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public void startScroll() {
    }

    public void stopScroll() {
    }
}
