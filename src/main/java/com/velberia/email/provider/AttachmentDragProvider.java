/*
 * Serves local attachment files to other apps through content URIs. toDragProviderUri rewrites a
 * file URI under this provider's authority, and query, openFile and delete each turn the incoming
 * URI's decoded path back into a File. query reports only the display name and byte size, while
 * insert, update and getType do nothing.
 */
package com.velberia.email.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.android.email.utils.MatrixCursorWithCachedColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class AttachmentDragProvider extends ContentProvider {

    /**
     * Fixed result columns for query; the caller's projection argument is ignored.
     */
    private static final String[] projection = {
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
    };

    /**
     * Convert a file Uri (file:// => content://) to {@link AttachmentDragProvider} uri
     */
    public static Uri toDragProviderUri(Uri uri) {
        if (uri == null || uri.toString().startsWith("content://")) {
            return uri;
        }

        String uriString = uri.toString();
        if (!uriString.startsWith("file://")) {
            uriString = uri.toString();
        } else {
            uriString = uri.toString().substring(7);
        }
        if (uriString.startsWith("/")) {
            uriString = uriString.substring(1);
        }
        // appendPath encodes the string as one segment, so its slashes become %2F; getPath in the
        // other methods decodes it back to /sdcard/a.txt.
        return Uri.parse("content://com.android.email.dragprovider").buildUpon().appendPath(uriString).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File attachmentFile = new File(uri.getPath());
        return attachmentFile.delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        // The mode argument is not consulted; the descriptor is always read-only.
        File attachmentFile = new File(uri.getPath());
        return ParcelFileDescriptor.open(attachmentFile,
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Clears the caller's binder identity so the file is read under this app's own identity;
        // finally restores it even if reading throws.
        long callingId = Binder.clearCallingIdentity();
        try {
            String[] projectionArray = AttachmentDragProvider.projection;
            File attachmentFile = new File(uri.getPath());
            Object[] entry = new Object[projectionArray.length];
            MatrixCursor cursor = new MatrixCursorWithCachedColumns(projectionArray);
            entry[0] = attachmentFile.getName();
            entry[1] = attachmentFile.length();
            cursor.addRow(entry);
            return cursor;
        } finally {
            Binder.restoreCallingIdentity(callingId);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}
