/*
 * Declares a factory that builds a notification controller from a given context.
 */
package com.android.email;

import android.content.Context;

public interface NotificationControllerCreator {

    NotificationController create(Context context);
}
