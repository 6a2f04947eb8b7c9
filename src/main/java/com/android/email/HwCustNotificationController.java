/*
 * Default notification hooks: every check returns false and setNotificationVibrate leaves the
 * builder untouched, while HwCustNotificationControllerImpl overrides each of them.
 */
package com.android.email;

import android.content.Context;
import androidx.core.app.NotificationCompat;

public class HwCustNotificationController {
    public boolean isEnableSendTooLarge() {
        return false;
    }

    public boolean isEnableSendRetryFail() {
        return false;
    }

    public boolean isEnableSendTooLargeOrSendRetryFail() {
        return false;
    }

    public boolean setNotificationVibrate(Context context, NotificationCompat.Builder noti) {
        return false;
    }
}
