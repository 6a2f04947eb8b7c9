/*
 * Listens for a system power-save mode broadcast and, on a background thread, stops the email
 * service's "eas" backend when saving turns on and starts it again when it turns off. A single
 * instance built on the application object owns the receiver and tracks whether it is registered,
 * so repeated register or unregister calls do nothing.
 */
package com.velberia.mail.optimize.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.velberia.email.EmailApplication;
import com.android.email.service.EmailServiceUtils;

public class MiBatterySaverModeManager {

    public static final String ACTION_POWER_SAVE_MODE_CHANGED = "miui.intent.action.POWER_SAVE_MODE_CHANGED";
    public static final String EXTRA_POWER_SAVE_MODE_OPEN = "POWER_SAVE_MODE_OPEN";
    private final Context mContext;
    private static volatile MiBatterySaverModeManager mInstance = null;
    private BatterySaverBroadcastReceiver mReceiver;
    private boolean mIsRegistered = false;

    private MiBatterySaverModeManager(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking on a volatile field creates the instance once, even when several
     * threads make the first call at the same time.
     */
    public static MiBatterySaverModeManager getInstance() {
        if (mInstance == null) {
            synchronized (MiBatterySaverModeManager.class) {
                if (mInstance == null) {
                    mInstance = new MiBatterySaverModeManager(EmailApplication.getInstance());
                }
            }
        }
        return mInstance;
    }

    public void registerBatterySaverReciever() {
        // A second call is a no-op while a receiver exists, so the same receiver is never
        // registered twice.
        if (mReceiver == null) {
            mReceiver = new BatterySaverBroadcastReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ACTION_POWER_SAVE_MODE_CHANGED);
            mContext.registerReceiver(mReceiver, mIntentFilter);
            mIsRegistered = true;
        }
    }

    public void unRegisterBatterySaverReciever() {
        // Does nothing unless registered; clearing mReceiver lets a later register call create a
        // fresh receiver.
        if (mIsRegistered) {
            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
                mIsRegistered = false;
                mReceiver = null;
            }
        }
    }

    private class BatterySaverBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Ignores any other action. The work runs on a new thread, and a missing extra reads
            // as false, which starts the service.
            if (!TextUtils.equals(intent.getAction(), ACTION_POWER_SAVE_MODE_CHANGED)) {
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    switchPowerSaveMode(context, intent.getBooleanExtra(EXTRA_POWER_SAVE_MODE_OPEN, false));
                }
            }).start();
        }
    }


    private void switchPowerSaveMode(Context context, boolean open) {
        if (open) {
            EmailServiceUtils.killService(context.getApplicationContext(), "eas");
        } else {
            EmailServiceUtils.startService(context.getApplicationContext(), "eas");
        }
    }



}
