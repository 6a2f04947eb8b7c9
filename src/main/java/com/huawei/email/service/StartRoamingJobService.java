/*
 * Schedules the network change job only while the device is roaming. On each intent it asks
 * ConnectivityManager for the active network, and calls NetworkChangeJobService.scheduleJob when
 * that network reports roaming. With no active network, or when it isn't roaming, nothing is
 * scheduled.
 */
package com.huawei.email.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;

public class StartRoamingJobService extends IntentService {

    public StartRoamingJobService() {
        super("RoamingJobService");
    }

    public StartRoamingJobService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        LogUtils.i("RoamingJobService", "onHandleIntent");

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        //Only if in roaming
        if (networkInfo != null && networkInfo.isRoaming()) {
            NetworkChangeJobService.scheduleJob(StartRoamingJobService.this);
            LogUtils.i("RoamingJobService", "Job scheduled");
        }
    }
}
