package com.android.email;

import android.content.Context;

/**
 * The carrier customization hook of the application, written from its carrier's implementation
 * {@link HwCustEmailApplicationImpl}: the base has no carrier, so its hook does nothing.
 */
public class HwCustEmailApplication {
    public void startAccountsValidationActivityIfNeeded(Context context) {
    }
}
