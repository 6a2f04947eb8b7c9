/*
 * Hook for pad background and padding on account settings; it does nothing here.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.res.Resources;

public class HwCustAccountSettings {
    public void setBackgroundDrawableAndPaddingforPad(Resources res, Activity activity) {
    }
}
