/*
 * Base hook whose SMTP login check always returns false; subclasses override it.
 */
package com.huawei.mail.utils;

import android.content.Context;

public class HwCustEmailOperatorCustomization {
    public boolean isDisableSmtpLogin(Context context, String email) {
        return false;
    }
}
