// Stand-in for the customer feedback SDK's HeaderInfoHelper (served by no registry): the device facts that a feedback
// request's header carries.
package com.customer.feedback.sdk.util;

import android.os.Build;

public class HeaderInfoHelper {
    /** The OS version, as FeedbackHelper reports it. */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }
}
