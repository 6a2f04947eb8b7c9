package com.android.emailcommon.smime;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * The file an attachment's uri names (a file: or content: uri), written from its callers (the PGP message builder):
 * null where the uri names nothing that can be read.
 */
public final class UriSchemaUtils {

    private UriSchemaUtils() {
    }

    /** A file behind a uri: its name and size. */
    public static final class UtilFile {
        public final Uri mUri;
        public final String mName;
        public final long mSize;

        UtilFile(Uri uri, String name, long size) {
            mUri = uri;
            mName = name;
            mSize = size;
        }
    }

    /** The file of the uri, named by the given name where the uri gives none; null if there is no such file. */
    public static UtilFile getFile(Context context, Uri uri, String fileName) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.isFile() ? new UtilFile(uri, !file.getName().isEmpty() ? file.getName() : fileName, file.length()) : null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String name = cursor.isNull(0) ? fileName : cursor.getString(0);
            return new UtilFile(uri, name != null ? name : fileName, cursor.isNull(1) ? -1 : cursor.getLong(1));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
