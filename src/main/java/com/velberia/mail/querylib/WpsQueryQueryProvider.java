/*
 * Content provider with no-op data operations. delete and update report zero rows, while insert,
 * query and getType return null. onCreate only saves the provider's Context in a static field for
 * other code to read.
 */
package com.velberia.mail.querylib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class WpsQueryQueryProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Stays null until the system calls onCreate.
     */
    public static Context context;
    @Override
    public boolean onCreate() {
        context = getContext();
        // The return value tells the platform whether the provider loaded.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
