package com.android.emailcommon.utility;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.email.EmailApplication;
import com.android.emailcommon.provider.EmailContent;

import java.io.File;
import java.util.List;

/**
 * The layout of the attachment files: the file of attachment ID of account A is
 * {@code <databases>/A.db_att/ID}, named by {@code content://com.android.email.attachmentprovider/A/ID/RAW}.
 */
public class AttachmentUtilities {
    public static final String AUTHORITY = "com.android.email.attachmentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String FORMAT_RAW = "RAW";
    private static final String ATTACHMENT_DIRECTORY_SUFFIX = ".db_att";
    /** The uiState of an attachment whose download failed (AttachmentState.fromStatus). */
    private static final int UI_STATE_FAILED = 1;

    public static Uri getAttachmentUri(long accountId, long id) {
        return CONTENT_URI.buildUpon()
                .appendPath(Long.toString(accountId))
                .appendPath(Long.toString(id))
                .appendPath(FORMAT_RAW)
                .build();
    }

    public static File getAttachmentDirectory(Context context, long accountId) {
        return context.getDatabasePath(accountId + ATTACHMENT_DIRECTORY_SUFFIX);
    }

    public static File getAttachmentFilename(Context context, long accountId, long attachmentId) {
        return new File(getAttachmentDirectory(context, accountId), Long.toString(attachmentId));
    }

    public static File getAttachmentFile(Context context, long accountId, long id) {
        return getAttachmentFilename(context, accountId, id);
    }

    public static File getAttachmentFileByIds(long accountId, long id, String name) {
        return getAttachmentFile(EmailApplication.getInstance(), accountId, id);
    }

    /** The file behind an attachment uri: a file: uri names it, an attachment uri gives its ids. */
    public static File getAttachmentFile(Uri contentUri, String fileName) {
        return getCachedFile(contentUri, fileName);
    }

    public static File getCachedFile(Uri uri, String name) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        final List<String> segments = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || segments.size() < 2) {
            return null;
        }
        try {
            return getAttachmentFileByIds(Long.parseLong(segments.get(0)),
                    Long.parseLong(segments.get(1)), name);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Marks every attachment of the message as failed to load. */
    public static void markFailed(Context context, long messageId) {
        final ContentValues values = new ContentValues();
        values.put(EmailContent.AttachmentColumns.UI_STATE, UI_STATE_FAILED);
        context.getContentResolver().update(EmailContent.Attachment.CONTENT_URI, values,
                EmailContent.AttachmentColumns.MESSAGE_KEY + "=?",
                new String[] {Long.toString(messageId)});
    }
}
