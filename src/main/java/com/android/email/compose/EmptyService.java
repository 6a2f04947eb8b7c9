/*
 * A bare Android service that allows no binding: onBind only logs and returns null, and onCreate
 * only logs.
 */
package com.android.email.compose;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.email.utils.LogUtils;

public class EmptyService extends Service {
    private static final String TAG = "EmptyService";

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.info(TAG, "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.verbose(TAG, "onCreate()");
    }
}
