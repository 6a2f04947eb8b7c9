package com.android.email;

import android.content.Context;

/**
 * The refreshes of the mailbox and message lists that the other builds' screens start; one for
 * the application, made when com.android.email.Email starts in its main process.
 */
public class RefreshManager {

    private static RefreshManager sInstance;

    private final Context mContext;

    private RefreshManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized RefreshManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RefreshManager(context);
        }
        return sInstance;
    }
}
