package com.android.emailcommon.variant;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.android.exchange.controller.RecoveryPasswordController;

/**
 * The Samsung builds' device policy front. The platform's device policy manager has no rule on
 * POP3 and IMAP accounts, so they are allowed; the recovery password is the one the program's
 * Exchange recovery keeps.
 */
public class DPMWraper {
    private static DPMWraper sInstance;

    private final Context mContext;
    private final DevicePolicyManager mDpm;

    private DPMWraper(Context context) {
        mContext = context.getApplicationContext();
        mDpm = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static synchronized DPMWraper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DPMWraper(context);
        }
        return sInstance;
    }

    /** Whether the device's policy service is there. */
    public boolean isDPMExist() {
        return mDpm != null;
    }

    /** Whether POP3 and IMAP accounts are allowed (the admin given, or any). */
    public boolean getAllowPOPIMAPEmail(ComponentName admin) {
        return true;
    }

    public String getRecoveryPassword() {
        return RecoveryPasswordController.getInstance().getRecoveryPassword(mContext);
    }
    /** The admin's password expiry period in ms (any admin for null), 0 for none. */
    public long getPasswordExpirationTimeout(ComponentName admin) {
        return mDpm == null ? 0 : mDpm.getPasswordExpirationTimeout(admin);
    }

    /** When the device password expires (ms since the epoch), 0 when it does not. */
    public long getPasswordExpiration(ComponentName admin) {
        return mDpm == null ? 0 : mDpm.getPasswordExpiration(admin);
    }
}
