package com.android.emailcommon;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The application's queries of the email providers, through one manager for the process:
 * each query goes to the application's content resolver.
 */
public class CursorManager {
    private static CursorManager sInstance;

    private final ContentResolver mResolver;

    private CursorManager(Context context) {
        mResolver = context.getApplicationContext().getContentResolver();
    }

    public static synchronized CursorManager inst(Context context) {
        if (sInstance == null) {
            sInstance = new CursorManager(context);
        }
        return sInstance;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
