package com.android.email.service.exchange;

import android.app.Application;

import com.amazon.pim.metrics.PimMetricsLoggingHelper;

/**
 * Application class of the Exchange service; sets up metrics logging on start
 */
public class Exchange extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Metrics logging is set up once per process, before any of the app's services are
        // created.
        PimMetricsLoggingHelper.init(getApplicationContext());
    }
}
