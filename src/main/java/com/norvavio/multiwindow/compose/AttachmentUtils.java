/*
 * Two static helpers read facts about content behind a Uri through a ContentResolver. One queries
 * a single column and hands the cursor back. The other opens the content read-only to measure its
 * byte size and closes the descriptor it opened whether or not that succeeds.
 */
package com.norvavio.multiwindow.compose;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.velberia.log.utils.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AttachmentUtils {
    /**
     * Returns null when the query throws SQLiteException or the resolver returns no cursor, so
     * callers must null-check the result and close any cursor they receive.
     */
    public static Cursor getOptionalColumn(ContentResolver resolver, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{column}, null, null, null);
        } catch (SQLiteException ignored) {
        }
        return cursor;

    }

    /**
     * Returns the size of the content at the given URI, or 0 if it cannot be opened.
     */
    public static int getSizeFromFile(Uri uri, ContentResolver resolver) {
        // Starting at -1 and clamping at the end turns both a failed open and an unknown size into
        // 0; getStatSize reports an unknown size as -1, so both give max(-1, 0) = 0.
        int result = -1;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
            result = (int) parcelFileDescriptor.getStatSize();
        } catch (FileNotFoundException e) {
            LogUtils.w(LogUtils.TAG, e, "Error opening file to obtain size.");
        } finally {
            // The descriptor is closed in finally so it is released even when reading the size
            // fails; an error on close is only logged and does not change the result.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    LogUtils.w(LogUtils.TAG, "Error closing file opened to obtain size.");
                }
            }
        }
        return Math.max(result, 0);
    }
}
