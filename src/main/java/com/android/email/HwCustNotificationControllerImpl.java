/*
 * Overrides the notification hooks: both send flags are looked up by key through
 * HwUtility.settingExGetString with the application context on every call, and vibration setup is
 * handed to HwCustNotificationUtility.
 */
package com.android.email;

import android.content.Context;
import androidx.core.app.NotificationCompat;

import com.android.mail.utils.HwCustNotificationUtility;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

public class HwCustNotificationControllerImpl extends HwCustNotificationController {

    @Override
    public boolean isEnableSendRetryFail() {
        // Only the exact string "true" enables this; null or any other value gives false, and
        // calling equals on the literal avoids dereferencing null.
        return "true".equals(HwUtility.settingExGetString(HwUtils.getAppContext(),
                "email_send_retry"));
    }

    @Override
    public boolean isEnableSendTooLarge() {
        return "true".equals(HwUtility.settingExGetString(HwUtils.getAppContext(),
                "showSendMailfailToast"));
    }

    @Override
    public boolean isEnableSendTooLargeOrSendRetryFail() {
        // Short-circuits, so the retry setting is read only when the too-large setting is not
        // "true".
        return isEnableSendTooLarge() || isEnableSendRetryFail();
    }

    @Override
    public boolean setNotificationVibrate(Context context, NotificationCompat.Builder noti) {
        return HwCustNotificationUtility.setNotificationVibrate(context, noti);
    }
}
