/*
 * Serves S/MIME cache files for messages through a content provider. The first path segment of
 * each URI is a message id. Reads open either the message's saved S/MIME file (tag "ENCODE") or a
 * file in the account's db_smime directory, while writes recreate a file in the account's S/MIME
 * directory. The account id for a URI is found by querying that same URI, which query answers with
 * a one-row cursor built from the message row when its security column is positive. Each entry
 * point clears the Binder calling identity for its work and restores it in a finally block.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.baseutils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * A simple content provider that exposes file URIs to cached SMIME files.
 */
public class SmimeProvider extends ContentProvider {

    /**
     * Columns read from the message row by query, in this order: id at index 0, account key at 1,
     * security at 2.
     */
    private static final String[] PROJECTION_QUERY = new String[] {
            EmailContent.RECORD_ID,
            EmailContent.MessageColumns.ACCOUNT_KEY,
            "security"
        };

    @Override
    public boolean onCreate() {
        // Delete leftover temporary and smime files from the cache directory.
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        // Runs at provider start, before any file is served, so stale temporary and smime_ files
        // from an earlier run are cleared. A missing context, cache directory or listing returns
        // false, reporting a failed start.
        final File smimeCacheDir = context.getCacheDir();
        if (smimeCacheDir == null) {
            return false;
        }
        final File[] files = smimeCacheDir.listFiles();
        if (files == null) {
            return false;
        }

        for (final File file : files) {
            final String filename = file.getName();
            // Only delete files that end in ".tmp" or start with "smime_"
            if (filename.endsWith(".tmp") || filename.startsWith("smime_")) {
                boolean isSuccess = file.delete();
                if (isSuccess) {
                    LogUtils.w("SmimeProvider", "Delete file success");
                }
            }
        }

        return true;
    }

    /**
     * We don't do any real type handling, so this always returns null.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Clearing the caller's identity makes the resolver query in getAccountId and the file
        // opens run as this provider's own process. The token must be restored on every exit,
        // which the finally block does.
        final long token = Binder.clearCallingIdentity();
        try {
            // The files are identified by an id/tmp concept in our url.
            final List<String> segments = uri.getPathSegments();

            // Get the messageId for this file
            final String messageId = segments.get(0);

            // Only the exact mode "w" is treated as writing; any other mode, including "rw", takes
            // the read path and opens read-only.
            if ("w".equals(mode)) {
                // this file is opened for write
                final long accountId = getAccountId(uri);
                return openFileForWriting(accountId, messageId);
            } else {
                // this file is opened for read
                final String tag = segments.get(1);

                // For the "ENCODE" tag no account lookup is needed, because the message row
                // supplies the account.
                if ("ENCODE".equals(tag)) {
                    return openEncodedFile(messageId);
                }

                final long accountId = getAccountId(uri);
                // The file is looked up under the database path named "<accountId>.db_smime", so
                // account 4 gives 4.db_smime, and the message id segment is the file name inside
                // it.
                final File file = getFileInDirectory(getContext().getDatabasePath(accountId
                        + ".db_smime"), messageId);

                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        } catch (final FileNotFoundException e) {
            return null; // this will probably make the caller fail/toast/etc
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    private ParcelFileDescriptor openEncodedFile(final String messageId)
            throws FileNotFoundException {
        final Context context = getContext();
        // The message id segment must parse as a long; the message row supplies the account key
        // used to build the file name.
        final EmailContent.Message message = EmailContent.Message.restoreMessageWithId(
                context, Long.parseLong(messageId));
        if (message == null) {
            throw new FileNotFoundException("No message with id " + messageId);
        }

        File savaSmimeFile;
        try {
            savaSmimeFile = SmimeUtilities.getSmimeFilename(context, message.mAccountKey,
                    message.mId);
        } catch (final Exception ex) {
            LogUtils.e("SmimeProvider", "Failed to write SmimeWriter", ex);
            throw new FileNotFoundException();
        }

        return ParcelFileDescriptor.open(savaSmimeFile, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private ParcelFileDescriptor openFileForWriting(final long accountId, final String messageId)
            throws FileNotFoundException {
        // getAccountId returns 0 when the URI's query yields no row, so writes without a known
        // account are refused.
        if (accountId == 0L) {
            throw new FileNotFoundException();
        }

        File newFile;
        final Context context = getContext();
        final File smimeDir = SmimeUtilities.getSmimeDirectory(context, accountId);
        // A directory that cannot be created is only logged; opening the file below then fails
        // with FileNotFoundException.
        if (!smimeDir.exists() && !smimeDir.mkdirs()) {
            LogUtils.w("SmimeProvider", "Not able to create directory for " + smimeDir.getName());
        }

        newFile = getFileInDirectory(smimeDir, messageId);

        // An existing file is deleted first, and the open below also truncates, so the writer
        // always starts from an empty file.
        if (newFile.exists()) {
            boolean isSuccess = newFile.delete();
            if (isSuccess) {
                LogUtils.w("SmimeProvider", "delete newfile success ");
            }
        }

        newFile = getFileInDirectory(smimeDir, messageId);

        // Open the file in read-write mode, creating or truncating it.
        return ParcelFileDescriptor.open(newFile, ParcelFileDescriptor.MODE_READ_WRITE
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final long token = Binder.clearCallingIdentity();
        try {
            final String messageId = uri.getPathSegments().get(0);
            final long accountId = getAccountId(uri);
            // Without a known account nothing is deleted and 0 is returned.
            if (accountId == 0L) {
                return 0;
            }

            SmimeUtilities.deleteMessage(getContext(), accountId, Long.parseLong(messageId));
        } finally {
            Binder.restoreCallingIdentity(token);
        }

        // this doesn't reflect any sort of truth
        return 1;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Inserts are not supported
        return null;
    }

    /**
     * Returns a single row holding the message id, a URI from SmimeUtilities.getWriteSmimeUri, the
     * account id and the security value. The row is returned only when the message exists and its
     * security column is greater than 0; otherwise the result is null. The caller's projection,
     * selection, arguments and sort order are ignored.
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        final long token = Binder.clearCallingIdentity();
        try {
            final String messageId = uri.getPathSegments().get(0);
            final Uri messageUri = ContentUris.withAppendedId(
                    EmailContent.Message.MESSAGE_CONTENT_URI, Long.parseLong(messageId));
            final Cursor c = getContext().getContentResolver().query(messageUri,
                    PROJECTION_QUERY, "security>0", null, null);

            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        // Indexes follow the order of PROJECTION_QUERY.
                        final long colMessageId = c.getLong(0);
                        final long colAccountId = c.getLong(1);
                        final int colSecurity = c.getInt(2);

                        // Build the single-row result for the secured message
                        final String[] COLUMN_NAMES = new String[] {
                                "_id",
                                "_data",
                                "_account_id",
                                "_security"
                            };

                        final MatrixCursor ret = new MatrixCursor(COLUMN_NAMES);
                        final Object[] values = new Object[COLUMN_NAMES.length];
                        for (int i = 0, count = COLUMN_NAMES.length; i < count; ++i) {
                            final String column = COLUMN_NAMES[i];

                            if ("_id".equals(column)) {
                                values[i] = colMessageId;
                            } else if ("_data".equals(column)) {
                                values[i] = SmimeUtilities.getWriteSmimeUri(colMessageId);
                            } else if ("_account_id".equals(column)) {
                                values[i] = colAccountId;
                            } else if ("_security".equals(column)) {
                                values[i] = colSecurity;
                            }
                        }
                        ret.addRow(values);
                        return ret;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }

        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        // All updates are ignored
        return 0;
    }

    @Override
    public void shutdown() {
    }

    /**
     * Rejects any name whose canonical path does not lie strictly inside dir. For dir /d and name
     * "../x", the canonical path /x does not start with "/d/", so FileNotFoundException is thrown.
     * An empty name resolves to /d itself and is rejected too. Appending the separator keeps a
     * sibling such as /d2 from passing as inside /d.
     */
    private static File getFileInDirectory(final File dir, final String name)
            throws FileNotFoundException {
        final File file = new File(dir, name);
        final String dirPath;
        final String filePath;
        try {
            dirPath = dir.getCanonicalPath();
            filePath = file.getCanonicalPath();
        } catch (final IOException e) {
            throw new FileNotFoundException();
        }
        if (!filePath.startsWith(dirPath + File.separator)) {
            throw new FileNotFoundException();
        }
        return file;
    }

    /**
     * Queries the URI itself and reads column 2 of the first row, which in the row built by query
     * is _account_id. A null cursor or an empty one gives 0, which callers treat as an unknown
     * account.
     */
    private long getAccountId(final Uri uri) {
        final Cursor c = getContext().getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(2);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return 0L;
    }

    public static class Columns {
    }
}
