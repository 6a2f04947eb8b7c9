package com.android.emailcommon.utility;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.email.EmailApplication;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.EmailContent;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The layout of the attachment files: the file of attachment ID of account A is
 * {@code <databases>/A.db_att/ID}, named by {@code content://com.android.email.attachmentprovider/A/ID/RAW}.
 */
public class AttachmentUtilities {

    /** The types the attachment pickers ask for: images first (the gallery), then any file. */
    public static final String[] ATTACHMENT_INTENT_TYPES = {"image/*", "*/*"};
    private static final String TAG = "AttachmentUtilities";
    public static final String AUTHORITY = "com.android.email.attachmentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String FORMAT_RAW = "RAW";
    private static final String ATTACHMENT_DIRECTORY_SUFFIX = ".db_att";
    /** The uiState of an attachment whose download failed (AttachmentState.fromStatus). */
    private static final int UI_STATE_FAILED = 1;
    /** The uiState of an attachment whose file is saved. */
    private static final int UI_STATE_SAVED = 3;

    /** The folder of attachments saved to the device's shared storage: the app's Download folder there. */
    public static File getAttachmentDirectoryExternal(Context context) {
        File directory = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        return directory != null ? directory : new File(context.getFilesDir(), "Download");
    }

    /** A file of the name in the folder that does not exist yet ("a.pdf", else "a-1.pdf", "a-2.pdf", ...). */
    public static File createUniqueAttachmentFilename(File directory, String fileName) {
        if (directory == null || fileName == null || (!directory.isDirectory() && !directory.mkdirs())) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : "";
        File file = new File(directory, fileName);
        for (int i = 1; file.exists(); i++) {
            file = new File(directory, base + "-" + i + extension);
        }
        return file;
    }

    /**
     * Whether the attachment was handed to the WPS office suite to open (the WPS build's push);
     * the program hands attachments to no suite, so the caller's viewer intent opens it.
     */
    /** A screen that opens an attachment itself once the office suite's push of it is done (the WPS build's archive viewer). */
    public interface PushWpsOfficeCallback {
        void openAttachmentAfterPushWPS(Context context, com.android.email.providers.Attachment attachment,
                String attachmentSavePath, String mimeType);
    }

    public static boolean isPushWpsAttachment(Context context, android.content.Intent intent,
            com.android.email.providers.Attachment attachment, String accountAddress, String subject) {
        return false;
    }

    /** The HTML without the img tags that show the part of this Content-ID (src="cid:..."). */
    public static String removeImgTag(String html, String contentId) {
        if (html == null || contentId == null) {
            return html;
        }
        return html.replaceAll("(?i)<img[^>]*src=\"cid:" + java.util.regex.Pattern.quote(contentId)
                + "\"[^>]*>", "");
    }

    /** Opens the app store's page of the office suite that opens the attachment's documents. */
    public static void openMarket(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=cn.norvavio.moffice_eng")));
        } catch (ActivityNotFoundException e) {
            LogUtils.info(TAG, "openMarket: no app store");
        }
    }

    /**
     * The Meizu attachment list's refresh of the storage's state when it shows again: the program reads the
     * storage's state each time it saves, so nothing is kept to refresh.
     */
    public static void refreshStorageState() {
    }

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

    /**
     * The file that a prepared copy of an attachment (compressed or turned upright before it is
     * sent) is kept in, under the application's cache; create makes its folder.
     */
    public static File getAttachmentCacheFile(Context context, long accountId, long attachmentId,
            boolean create) {
        File dir = new File(context.getCacheDir(), "attachments/" + accountId);
        if (create) {
            dir.mkdirs();
        }
        return new File(dir, Long.toString(attachmentId));
    }

    public static File getAttachmentFilename(Context context, long accountId, long attachmentId) {
        return new File(getAttachmentDirectory(context, accountId), Long.toString(attachmentId));
    }

    public static File getAttachmentFile(Context context, long accountId, long id) {
        return getAttachmentFilename(context, accountId, id);
    }

    /** The path of the attachment's file. */
    public static String getAttachmentFullPath(Context context, long accountId, long attachmentId) {
        return getAttachmentFilename(context, accountId, attachmentId).getAbsolutePath();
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

    /**
     * The package of the office app that opens documents: WPS Office when it is installed, else
     * its lite version, else null.
     */
    public static String getWpsOfficeAppPackageName(Context context) {
        if (com.android.email.utils.WpsManager.isWpsEngInstalled()) {
            return "cn.norvavio.moffice_eng";
        }
        if (com.android.email.utils.WpsManager.isWpsLiteInstalled()) {
            return "cn.norvavio.moffice.lite";
        }
        return null;
    }

    /** Deletes the saved files of the message's attachments (their rows stay). */
    public static void deleteAllAttachmentFiles(Context context, long accountId, long messageId) {
        try (Cursor cursor = context.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                new String[] {EmailContent.AttachmentColumns.ID},
                EmailContent.AttachmentColumns.MESSAGE_KEY + "=?",
                new String[] {Long.toString(messageId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                getAttachmentFilename(context, accountId, cursor.getLong(0)).delete();
            }
        }
    }

    /** Deletes the saved attachment files of every message in the mailbox (each under its message's account). */
    public static void deleteAllMailboxAttachmentFiles(Context context, long accountId, long mailboxId) {
        try (Cursor cursor = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                new String[] {EmailContent.MessageColumns.ID, EmailContent.MessageColumns.ACCOUNT_KEY},
                EmailContent.MessageColumns.MAILBOX_KEY + "=?", new String[] {Long.toString(mailboxId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                deleteAllAttachmentFiles(context, cursor.getLong(1), cursor.getLong(0));
            }
        }
    }

    /** Deletes the account's attachment folder with every file in it. */
    public static void deleteAllAccountAttachmentFiles(Context context, long accountId) {
        final File directory = getAttachmentDirectory(context, accountId);
        final File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        directory.delete();
    }

    /**
     * The attachment's image, read from the uri given (its content or thumbnail) or else from its
     * saved file, scaled down by powers of two to about the size given; null when it is no
     * image or cannot be read.
     */
    public static android.graphics.Bitmap getPreviewImage(Context context, long accountId,
            long attachmentId, String uri, int width, int height) {
        final android.graphics.BitmapFactory.Options options =
                new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodePreview(context, accountId, attachmentId, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decodePreview(context, accountId, attachmentId, uri, options);
    }

    private static android.graphics.Bitmap decodePreview(Context context, long accountId,
            long attachmentId, String uri, android.graphics.BitmapFactory.Options options) {
        try (InputStream in = uri != null
                ? context.getContentResolver().openInputStream(Uri.parse(uri))
                : new FileInputStream(getAttachmentFilename(context, accountId, attachmentId))) {
            return android.graphics.BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            LogUtils.warn(TAG, "no preview of attachment #%d: %s", attachmentId, e.getMessage());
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

    public static boolean attachmentExists(String contentUri, String fileName) {
        if (contentUri == null) {
            return false;
        }
        final File file = getCachedFile(Uri.parse(contentUri), fileName);
        return file != null && file.exists();
    }

    /** Whether an attachment of the message has no saved file yet. */
    public static boolean hasUnloadedAttachments(Context context, long messageId) {
        try (Cursor cursor = context.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                new String[] {EmailContent.AttachmentColumns.ID},
                EmailContent.AttachmentColumns.MESSAGE_KEY + "=? AND "
                        + EmailContent.AttachmentColumns.UI_STATE + "!=?",
                new String[] {Long.toString(messageId), Integer.toString(UI_STATE_SAVED)}, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /** Deletes the prepared copies (getAttachmentCacheFile) of the message's attachments, once it is sent. */
    public static void deleteAllCachedAttachmentFiles(Context context, long messageId) {
        try (Cursor cursor = context.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                new String[] {EmailContent.AttachmentColumns.ID, EmailContent.AttachmentColumns.ACCOUNT_KEY},
                EmailContent.AttachmentColumns.MESSAGE_KEY + "=?", new String[] {Long.toString(messageId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                getAttachmentCacheFile(context, cursor.getLong(1), cursor.getLong(0), false).delete();
            }
        }
    }

    /** Writes the stream into the attachment's file and marks the attachment saved. */
    public static void saveAttachment(Context context, InputStream in,
            EmailContent.Attachment attachment) throws IOException {
        final File file = getAttachmentFilename(context, attachment.mAccountKey, attachment.mId);
        file.getParentFile().mkdirs();
        final long size;
        try (OutputStream out = new FileOutputStream(file)) {
            size = IOUtils.copyLarge(in, out);
        } finally {
            in.close();
        }
        markSaved(context, attachment, size);
    }

    /**
     * Saves the stream as the attachment's content (saveAttachment) and tells the caller: the status of the load, 0
     * when saved (at full progress), else 32 (the stream or file failed), which is also answered.
     */
    public static int saveAttachment(Context context, InputStream in, EmailContent.Attachment attachment,
            com.android.emailcommon.service.IEmailServiceCallback callback) {
        int status;
        try {
            saveAttachment(context, in, attachment);
            status = 0;
        } catch (IOException e) {
            status = 32;
        }
        if (callback != null) {
            try {
                callback.loadAttachmentStatus(attachment.mMessageKey, attachment.mId, status, status == 0 ? 100 : 0);
            } catch (android.os.RemoteException e) {
                // The caller is gone
            }
        }
        return status;
    }

    /** Gives the attachment targetId a copy of the source attachment's file (a forwarded one). */
    public static void copyAttachment(Context context, long targetId,
            EmailContent.Attachment source) {
        final EmailContent.Attachment target =
                EmailContent.Attachment.restoreAttachmentWithId(context, targetId);
        if (target == null || source == null) {
            return;
        }
        try {
            saveAttachment(context, new FileInputStream(
                    getAttachmentFilename(context, source.mAccountKey, source.mId)), target);
        } catch (IOException e) {
            LogUtils.warn(TAG, "copyAttachment #%d to #%d failed: %s", source.mId, targetId,
                    e.getMessage());
        }
    }

    private static void markSaved(Context context, EmailContent.Attachment attachment, long size) {
        final ContentValues values = new ContentValues();
        values.put(EmailContent.AttachmentColumns.SIZE, size);
        values.put(EmailContent.AttachmentColumns.UI_DOWNLOADED_SIZE, size);
        values.put(EmailContent.AttachmentColumns.CONTENT_URI,
                getAttachmentUri(attachment.mAccountKey, attachment.mId).toString());
        values.put(EmailContent.AttachmentColumns.UI_STATE, UI_STATE_SAVED);
        attachment.update(context, values);
    }

    /** Whether the type is an image's (the program's MimeType check). */
    /** The type of the content at the uri: its provider's, else the one its file name's extension stands for. */
    public static String inferMimeTypeForUri(Context context, Uri uri) {
        String type = "content".equals(uri.getScheme()) ? context.getContentResolver().getType(uri) : null;
        if (type == null) {
            String name = uri.getLastPathSegment();
            String extension = name == null ? null : getFilenameExtension(name);
            type = extension == null ? null
                    : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type != null ? type : "application/octet-stream";
    }

    public static boolean isImage(String mimeType) {
        return com.android.email.utils.MimeType.isImageMimeType(mimeType);
    }

    /** Whether the type is sound or video. */
    public static boolean isMedia(String mimeType) {
        return com.android.email.utils.MimeType.isAudioMimeType(mimeType)
                || com.android.email.utils.MimeType.isVideoMimeType(mimeType);
    }

    /** Whether the extension is a document's (a text, PDF, word processor, spreadsheet or slides file). */
    public static boolean isDocType(String extension) {
        return extension != null && com.android.email.utils.MimeType.isDocumentMimeType(
                android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()));
    }

    /** The file name's extension in lower case, or null (the program's MimeType form). */
    public static String getFilenameExtension(String fileName) {
        return com.android.email.utils.MimeType.getFileExtension(fileName);
    }

    /**
     * The uri the attachment's data is read from: its row's content uri (the file a download or save wrote), else
     * the attachment's provider uri as given.
     */
    public static Uri resolveAttachmentIdToContentUri(android.content.ContentResolver resolver, Uri attachmentUri) {
        final List<String> segments = attachmentUri.getPathSegments();
        if (segments.size() > 1) {
            try (Cursor c = resolver.query(android.content.ContentUris.withAppendedId(
                            EmailContent.Attachment.CONTENT_URI, Long.parseLong(segments.get(1))),
                    new String[] {EmailContent.AttachmentColumns.CONTENT_URI}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null) {
                    return Uri.parse(c.getString(0));
                }
            }
        }
        return attachmentUri;
    }

    /**
     * The uri a cached image's thumbnail is decoded from: the image itself, as the attachment provider serves
     * files and no scaled copies (the decoder's caller scales it).
     */
    public static Uri getAttachmentThumbnailUriForCacheImage(String contentUri, int width, int height) {
        return Uri.parse(contentUri);
    }

    /**
     * The types an attachment's preview icon is picked by, in the order of the icons: png, gif, jpeg, bmp, any
     * video (a prefix), a file of no known type (its extension decides), Word, PowerPoint, Excel and PDF.
     */
    public static final String[] ACCEPTABLE_ATTACHMENT_ICON_TYPES = {"image/png", "image/gif", "image/jpeg",
            "image/bmp", "video/", "application/octet-stream", "application/msword",
            "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "application/pdf"};

    /**
     * The attachment's thumbnail uri, .../ACCOUNT/ID/THUMBNAIL/WIDTH/HEIGHT: the provider opens it as the
     * attachment's file (it keeps no scaled copies).
     */
    public static Uri getAttachmentThumbnailUri(long accountId, long attachmentId, int width, int height) {
        return CONTENT_URI.buildUpon().appendPath(Long.toString(accountId))
                .appendPath(Long.toString(attachmentId)).appendPath("THUMBNAIL")
                .appendPath(Integer.toString(width)).appendPath(Integer.toString(height)).build();
    }

    /** The types an attachment may be taken in as: any type. */
    public static final String[] ACCEPTABLE_ATTACHMENT_DOWNLOAD_TYPES = {"*/*"};


    /** The file name's extension, else the usual extension of the type (null: none known). */
    public static String getFilenameExtension(String fileName, String mimeType) {
        String extension = fileName == null ? null : getFilenameExtension(fileName);
        return extension != null ? extension
                : android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * An attachment of the data, kept in a new file of the account's attachment folder (null when the file cannot
     * be written); it is not stored until its message is.
     */
    public static EmailContent.Attachment createAttachment(String fileName, String mimeType, byte[] data,
            long accountKey) {
        if (data == null) {
            return null;
        }
        File file = createUniqueAttachmentFilename(
                getAttachmentDirectory(EmailApplication.getInstance(), accountKey), fileName);
        if (file == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            LogUtils.warn(TAG, "Cannot write attachment %s: %s", file.getName(), e.getMessage());
            return null;
        }
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.mFileName = fileName;
        attachment.mMimeType = mimeType;
        attachment.mSize = data.length;
        attachment.mContentUri = Uri.fromFile(file).toString();
        attachment.mAccountKey = accountKey;
        return attachment;
    }

    /** An attachment of the image as a PNG file of the name (null for no image). */
    public static EmailContent.Attachment createImageAttachment(android.graphics.Bitmap bitmap, String name,
            long accountKey) {
        if (bitmap == null) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return createAttachment(name + ".png", "image/png", out.toByteArray(), accountKey);
    }

    /** Whether MIUI's gallery app, which opens a picture for editing, is installed. */
    public static boolean isGalleryExist() {
        return com.velberia.mail.utils.ActionBarUtils.isPackageInstalled(EmailApplication.getApplication(), "com.miui.gallery");
    }

    /*
     * The Samsung builds' upload limits. This program is no carrier build, so no carrier sets a
     * limit; without one from the server an account's uploads take the program's default
     * (MzUtility's limit of an account of no special kind).
     */
    public static int getCarrierSpecificMaxAttachmentUploadSize() {
        return 0;
    }

    public static int getMaxAttachmentUploadSize(Context context, boolean isSnc) {
        return com.android.email.MzUtility.getAccountAttachmentSizeLimit(null, null);
    }

    /** The largest attachment whose base64 form (4 bytes for every 3) fits the encoded limit. */
    public static long getRawAttachmentSize(long encodedSize) {
        return encodedSize * 3 / 4;
    }

    /** The SMTP server's SIZE limit among its EHLO capabilities, or 0 when it names none. */
    public static long parseSizeAttributeOfCapabilities(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        String[] tokens = capabilities.trim().split("[\\s\\r\\n]+");
        for (int i = 0; i < tokens.length - 1; i++) {
            if ("SIZE".equalsIgnoreCase(tokens[i])) {
                try {
                    return Long.parseLong(tokens[i + 1]);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }
}
