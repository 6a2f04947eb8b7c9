/*
 * Disables SMTP login for addresses that end with any comma-separated domain listed in a system
 * setting.
 */
package com.huawei.mail.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.emailcommon.utility.HwUtility;

import java.util.Locale;

public class HwCustEmailOperatorCustomizationImpl extends
        HwCustEmailOperatorCustomization {
    @Override
    public boolean isDisableSmtpLogin(Context context, String email) {
        if (context == null) {
            return false;
        }

        String domains = HwUtility.settingExGetString(context,
                "hw_email_smtp_nologin");
        if (TextUtils.isEmpty(domains)) {
            return false;
        }

        String[] domainList = domains.split(",");
        for (String domain : domainList) {
            if (email.toLowerCase(Locale.US).endsWith(
                    domain.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
