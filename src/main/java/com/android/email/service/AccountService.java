/*
 * Serves a bound IAccountService binder that returns the device id, an account color for a message
 * id, and a Bundle of Exchange configuration flags. onBind fills the shared mContext field before
 * it hands out the binder. The binder methods read that field through getServiceContext, so they
 * depend on onBind having run first. getDeviceId also passes a task to EmailAsyncTask.runAsync
 * that starts remote services and updates debug service flags, then reads the id without waiting
 * on it.
 */
package com.android.email.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.email.DebugUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.emailcommon.Device;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.emailcommon.service.IAccountService;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.IOException;

public class AccountService extends Service {
    private Context mContext;

    private final IAccountService.Stub mBinder = new IAccountService.Stub() {

        @Override
        public String getDeviceId() {
            try {
                EmailAsyncTask.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        EmailServiceUtils.startRemoteServices(getServiceContext());
                        DebugUtils.updateServiceFlags(getServiceContext());
                    }
                });
                return Device.getDeviceId(getServiceContext());
            } catch (IOException e) {
                // Callers get null when the device id cannot be read.
                return null;
            }
        }

        @Override
        public int getAccountColor(long messageId) {
            return ResourcesUtils.getAccountColor(messageId);
        }

        @Override
        public Bundle getConfigurationData(String emailAddress) {
            Bundle b = new Bundle();
            b.putBoolean("com.android.email.EXCHANGE_CONFIGURATION_USE_ALTERNATE_STRINGS",
                    VendorPolicyLoader.getInstance(getServiceContext()).useAlternateExchangeStrings());
            return b;
        }
    };

    /**
     * Returns null until onBind has set mContext.
     */
    private Context getServiceContext() {
        return mContext;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mContext == null) {
            mContext = AccountService.this;
        }
        try {
            // Reads the id once at bind time. The value and any IOException are thrown away.
            Device.getDeviceId(AccountService.this);
        } catch (IOException ignore) {
        }
        return mBinder;
    }

}
