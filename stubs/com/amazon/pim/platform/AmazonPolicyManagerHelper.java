// Stand-in for the Amazon PIM platform's policy manager helper (the device's parental and enterprise policy layer,
// served by no registry). This host has no such layer: no policy blocks the browser, and the device admin request
// goes to the platform's own device admin screen as it is.
package com.amazon.pim.platform;

import android.content.Context;
import android.content.Intent;

public class AmazonPolicyManagerHelper {

    private final Context mContext;

    private AmazonPolicyManagerHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AmazonPolicyManagerHelper getInstance(Context context) {
        return new AmazonPolicyManagerHelper(context);
    }

    /** Whether the device's policy blocks the browser (a sign-in page must not open then). */
    public boolean runBrowserBlockCheck() {
        return false;
    }

    /** Prepares a device admin request; the platform's screen asks the user. */
    public void grantDeviceAdmin(Intent intent) {
    }
}
