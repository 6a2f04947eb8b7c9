package com.android.email.photo;

import android.content.Context;

import com.android.email.utils.NotificationUtils;

/**
 * A simple contract for a contact to fetch its icon image
 */
public interface ContactFetcher {
    /**
     * Looks up one contact's icon; callers supply the size bounds and index values.
     */
    NotificationUtils.ContactIconInfo getContactIcon(Context context, String emailAddress, String displayName, int maxWidth, int maxHeight, int colorIndex, int contactLevel);
}
