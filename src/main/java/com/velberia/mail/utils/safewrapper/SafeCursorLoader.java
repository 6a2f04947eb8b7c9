/*
 * Runs the query like CursorLoader but returns null without querying once the load is cancelled.
 * If the query throws any Exception, it prints the stack trace and returns null instead of letting
 * the exception propagate, so receivers must accept a null cursor.
 */
package com.velberia.mail.utils.safewrapper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

public class SafeCursorLoader extends CursorLoader {
    public SafeCursorLoader(Context context) {
        super(context);
    }
    public SafeCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            if (isLoadInBackgroundCanceled()) {
                return null;
            }
            cursor = super.loadInBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
