package com.android.email;

import android.content.Context;

import com.android.email.service.MailService;

/**
 * The app's unread badge on the home screen: it follows the program's new-mail notifications, so
 * a changed unread count is handed on to MailService's badge update.
 */
public class BadgeManager {
    public static void updateBadgeProvider(Context context, int unreadCount) {
        MailService.updateBadgeProvider(context);
    }
}
