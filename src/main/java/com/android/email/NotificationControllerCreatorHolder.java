package com.android.email;

import android.content.Context;

/**
 * Holds the creator of the NotificationController, which EmailApplication sets on start.
 */
public final class NotificationControllerCreatorHolder {

    private static NotificationControllerCreator creator;

    private NotificationControllerCreatorHolder() {
    }

    public static void setNotificationControllerCreator(NotificationControllerCreator newCreator) {
        creator = newCreator;
    }

    /** The controller, or null before a creator is set. */
    public static NotificationController getNotificationController(Context context) {
        return creator == null ? null : creator.create(context);
    }
}
