/*
 * Starts ValidateAccountActivity when HwCustUtilityImpl.IS_ATT is set and MailPrefs reports that
 * accounts need validating on launch, as an override of the HwCustEmailApplication hook.
 */
package com.android.email;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.android.baseutils.LogUtils;
import com.android.email.preferences.MailPrefs;
import com.huawei.email.activity.setup.snt.ValidateAccountActivity;

public class HwCustEmailApplicationImpl extends HwCustEmailApplication {
    private static final String TAG = "HwCustEmailApplicationImpl";

    @Override
    public void startAccountsValidationActivityIfNeeded(Context context) {
        // A null context also returns early, so neither the MailPrefs lookup nor the Intent below
        // is ever given null.
        if (!HwCustUtilityImpl.IS_ATT || context == null)
            return;

        // Skipping when the context already is a ValidateAccountActivity keeps the activity from
        // launching another copy of itself.
        if (!(context instanceof ValidateAccountActivity)
                && MailPrefs.get(context).needValidateAccountOnLaunch()) {
            Intent act = new Intent(context, ValidateAccountActivity.class);
            // A missing activity is only logged; the exception does not reach the caller.
            try {
                context.startActivity(act);
            } catch (ActivityNotFoundException e) {
                LogUtils.e(TAG, "Activity not found exception");
            }
        }
    }
}
