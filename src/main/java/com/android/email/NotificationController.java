package com.android.email;

import android.content.Context;
import android.content.Intent;

/**
 * Shows the program's notifications other than new mail: failed sends and updates asked for by
 * intent. NotificationControllerCreatorHolder hands out the program's one.
 */
public interface NotificationController {

    void showSendFailedNotification(long accountId, long messageId, String message);

    void updateNotification(Context context, Intent intent);
}
