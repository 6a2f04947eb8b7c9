package com.android.email.util;

import android.content.Context;
import android.widget.Toast;

import com.android.email.R;
import com.android.emailcommon.utility.Utility;

/**
 *  Utility for MDM policy related checks.
 */
public class EmailPolicyUtility {

    // Shows a toast if MDM policy restricts email settings changes; allowed by default
    public static boolean isEmailSettingsChangeAllowed(Context context, Long id) {
        // A null id becomes the string "null".
        String accountId= String.valueOf(id);
        String[] accountIdArray = {accountId};
        boolean isEmailSettingsChangeAllowed = Utility.getBooleanFromSecContentProvider(
                context, Utility.getEmailPolicy(), accountIdArray,
                "isEmailSettingsChangesAllowed", true);
        // Only a refusal shows a toast. The result is returned whether or not the toast could be
        // shown.
        if (!isEmailSettingsChangeAllowed) {
            try {
                int resourceID = R.string.mdm_toast_email_settings_change_disable;
                Toast.makeText(context, resourceID, Toast.LENGTH_SHORT).show();
            } catch(RuntimeException e) {
                // Ignored: the toast is only informational
            }
        }
        return isEmailSettingsChangeAllowed;
    }




}
