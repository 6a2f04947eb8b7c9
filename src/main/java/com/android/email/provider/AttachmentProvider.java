package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves the attachment files by the uris that AttachmentUtilities gives them,
 * content://com.android.email.attachmentprovider/ACCOUNT/ID/RAW: the Exchange download writes
 * the file through it, compose and the sent message read it. Its type is the attachment's.
 */
public class AttachmentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = AttachmentUtilities.getCachedFile(uri, null);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        if (!"r".equals(mode)) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        EmailContent.Attachment attachment = segments.size() < 2 ? null
                : EmailContent.Attachment.restoreAttachmentWithId(getContext(),
                        Long.parseLong(segments.get(1)));
        return attachment == null ? null : attachment.mMimeType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Deletes the files of the message's attachments (AttachmentUtilities.deleteAllAttachmentFiles). */
    public static void deleteAllAttachmentFiles(android.content.Context context, long accountId, long messageId) {
        com.android.emailcommon.utility.AttachmentUtilities.deleteAllAttachmentFiles(context, accountId, messageId);
    }

    /** Deletes the files of the attachments of the mailbox's messages. */
    public static void deleteAllMailboxAttachmentFiles(android.content.Context context, long accountId,
            long mailboxId) {
        try (android.database.Cursor cursor = context.getContentResolver().query(
                com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI,
                com.android.emailcommon.provider.EmailContent.ID_PROJECTION,
                com.android.emailcommon.provider.EmailContent.MessageColumns.MAILBOX_KEY + "=?",
                new String[] {Long.toString(mailboxId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                deleteAllAttachmentFiles(context, accountId, cursor.getLong(0));
            }
        }
    }
}
