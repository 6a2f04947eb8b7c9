/*
 * Resolves email attachments to readable files and FileProvider content URIs, and drives the
 * share, save-as, compose-forward and delete or download confirmation flows built on them.
 * Attachment bytes are copied into a "tempAtts" folder under the external cache or the external
 * Pictures directory, and the copy is exposed through the app's FileProvider authority so other
 * apps can read it. Work that touches files or the provider runs off the UI thread, either on
 * ThreadPool jobs or on EmailAsyncTask instances, whose onSuccess then starts the chooser or shows
 * a toast. Attachment state resets go to the email provider as single updates or as one batch, and
 * the dialogs are returned so callers can dismiss them later.
 */
package com.android.email.utils.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.compose.ComposeActivity;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.threadpool.ThreadPool;
import com.android.email.utils.ActExtends;
import com.android.email.utils.AppUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.MediaScannerUtils;
import com.android.email.utils.ObjectConstructInjector;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.widget.EmailAlertDialogBuilder;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;

/**
 * This class is for attachment helper
 *
 */
public final class AttachmentHelper {
    /**
     * The constructor throws, so even reflective construction fails and the class is used only
     * through its static helpers.
     */
    private AttachmentHelper() {
        throw new UnsupportedOperationException(
                "AttachmentHelper is a helper class,can't be initialized");
    }

    private static final String TAG = "AttachmentHelper";

    /**
     * Used as a child folder name under two roots: the external cache directory (getAttachmentFile
     * and clearAttachmentFileCache) and the external Pictures files directory (copyStreamToCache
     * and copyDragPicToCache).
     */
    private static final String TEMP_ATTACHMENTS_PATH = "/tempAtts";

    /**
     * Attachment column that both reset paths set to null, so a reset attachment no longer points
     * at downloaded content.
     */
    private static final String COLUMN_ATTACHMENT_CONTENT_URI = "contentUri";

    /**
     * get the attachment file, copying it into the external cache when needed
     *
     * @param attachment att
     * @return attachment file
     */
    public static File getAttachmentFile(Attachment attachment) {
        // getCacheFileName never returns an empty name, and it gives image attachments a usable
        // extension.
        String newFileName = getCacheFileName(attachment);
        File tempPath = ObjectConstructInjector.newFileInParent(
                EmailApplication.getInstance().getExternalCacheDir(),
                TEMP_ATTACHMENTS_PATH);
        // The result of mkdirs is not checked; if the folder cannot be made, opening the output in
        // copyFile throws, the exception is caught there and this method returns null.
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        // Null means the name resolved outside the temp folder, for example a name containing
        // "../".
        File copyFile = newFileInDirectory(tempPath, newFileName);
        if (copyFile == null) {
            LogUtils.debug(TAG, "getAttachmentFile file name outside of cache folder");
            return null;
        }
        // A cache hit depends on the file name alone: a file already present under that name is
        // returned without comparing its content or size.
        if (copyFile.exists()) {
            return copyFile;
        } else {
            // A non-empty cached file URI takes priority over contentUri, the same choice
            // getContentUri makes.
            final Uri contentUri = getContentUri(attachment);
            // shallow copy not support, copy privateFile to externalFile
            final File privateFile = AttachmentUtilities.getAttachmentFile(contentUri,
                    attachment.getFileName());

            if (privateFile != null && privateFile.exists()) {
                try {
                    final String canonicalPath = privateFile.getCanonicalPath();
                    // If the private file's canonical path already contains the attachment name,
                    // for example name "a.pdf" and a path ending in "/a.pdf", the private file is
                    // returned directly and nothing is copied. The copy below runs only when the
                    // name is not found in the path, or when canonicalization throws.
                    if (canonicalPath != null && canonicalPath.contains(attachment.getFileName())) {
                        return privateFile;
                    }
                } catch (IOException e) {
                    LogUtils.debug(TAG, "copyAttachmentFile getCanonicalPath exception: %s",
                            e.getMessage());
                }
                // Copies the private file into the external cache folder. A null result means the
                // copy failed or wrote zero bytes.
                final File externalFile = copyFile(privateFile, copyFile);
                if (externalFile != null && externalFile.exists()) {
                    return externalFile;
                }
                LogUtils.debug(TAG, "copyAttachmentFile externalFile is null: %s by contentUri: %s",
                        externalFile == null, contentUri);
            } else {
                LogUtils.debug(TAG, "copyAttachmentFile privateFile is null: %s by contentUri: %s",
                        privateFile == null, contentUri);
            }
        }
        // Every failure path above ends here with null, after logging which step failed.
        return null;
    }

    /**
     * copy file for share or forward
     *
     * @param source source
     * @param dest   dest
     * @return dest file
     */
    public static File copyFile(final File source, final File dest) {

        // A missing source returns null before the destination is opened, so no empty destination
        // file is created in that case.
        if (source == null || !source.exists()) {
            LogUtils.debug(TAG, "copy failed by %s null source file.", source == null);
            return null;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        long size = 0;
        try {
            inputStream = ObjectConstructInjector.newFileInputStreamFromFile(source);
            // Opening a FileOutputStream creates the destination or truncates it, even if the copy
            // later fails.
            outputStream = ObjectConstructInjector.newFileOutputStream(dest);
            // IOUtils.copy returns the number of bytes copied as an int, or -1 when the count
            // exceeds Integer.MAX_VALUE. A stream larger than 2 GB therefore also counts as a
            // failure below.
            size = IOUtils.copy(inputStream, outputStream);
        } catch (Exception ie) {
            LogUtils.warn(TAG, "copyAttachmentFile failed: %s", ie.getMessage());
            // -1 marks an exception so that the size > 0 test below rejects the result.
            size = -1;
        } finally {
            // Each stream is closed in its own try block, so an error while closing the input
            // still lets the output be closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exe) {
                    LogUtils.error(TAG, "copyAttachmentFile close input stream failed by %s.",
                            exe.getMessage());
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exe) {
                    LogUtils.error(TAG, "copyAttachmentFile close output stream failed by %s.",
                            exe.getMessage());
                }
            }
        }
        // Only a positive byte count is a success. An empty source returns null, although the
        // destination file now exists with zero bytes.
        if (size > 0) {
            return dest;
        } else {
            LogUtils.warn(TAG, "copy failed by copied 0 size.");
            return null;
        }
    }

    /**
     * copy input stream to cache
     *
     * @param attachment  attachment
     * @param inputStream input stream
     * @return Uri
     */
    public static Uri copyStreamToCache(Attachment attachment, final InputStream inputStream) {
        // Returns null for a null stream; nothing is created on disk.
        if (inputStream == null) {
            LogUtils.debug(TAG, "copy inputStream by  null source file.");
            return null;
        }
        String newFileName = getCacheFileName(attachment);

        LogUtils.debug(TAG, "copyDocAttachmentFile  fileName: %s", newFileName);

        // Unlike getAttachmentFile, this writes under the external Pictures files directory, which
        // clearAttachmentFileCache does not clean.
        File tempPath = ObjectConstructInjector.newFileInParent(
                EmailApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                TEMP_ATTACHMENTS_PATH);
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        // There is no reuse check here: an existing file with the same name is truncated and
        // overwritten by the stream's content.
        File copyFile = newFileInDirectory(tempPath, newFileName);
        if (copyFile == null) {
            LogUtils.debug(TAG, "copyDocAttachmentFile file name outside of cache folder");
            // This method owns the stream, so it closes it on this early return as well as in the
            // finally block below.
            try {
                inputStream.close();
            } catch (IOException exe) {
                LogUtils.error(TAG, "copyDocAttachmentFile close input stream failed by %s.",
                        exe.getMessage());
            }
            return null;
        }
        OutputStream outputStream = null;
        long size = 0;
        try {
            outputStream = ObjectConstructInjector.newFileOutputStream(copyFile);
            size = IOUtils.copy(inputStream, outputStream);
        } catch (Exception ie) {
            LogUtils.warn(TAG, "copyAttachmentFile failed: %s", ie.getMessage());
            size = -1;
        } finally {
            // The input stream is closed whether the copy succeeded or threw.
            try {
                inputStream.close();
            } catch (IOException exe) {
                LogUtils.error(TAG, "copyDocAttachmentFile close input stream failed by %s.",
                        exe.getMessage());
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exe) {
                    LogUtils.error(TAG, "copyDocAttachmentFile close output stream failed by %s.",
                            exe.getMessage());
                }
            }
        }
        // The threshold here is >= 0, so an empty stream still yields a URI. Only -1, from an
        // exception or an oversized count, gives null.
        if (size >= 0) {
            LogUtils.warn(TAG, "copy fileSize by copied  size." + size);
            try {
                // The authority string must match the FileProvider declared for the app.
                // getUriForFile throws IllegalArgumentException when the file lies outside that
                // provider's configured paths, and that case returns null.
                return FileProvider.getUriForFile(EmailApplication.getInstance(),
                        "com.android.email.fileprovider", copyFile);
            } catch (IllegalArgumentException exception) {
                LogUtils.debug(TAG, "getCopyCacheAttachmentUri getUriForFile exception: %s",
                        exception.getMessage());
            }
            return null;
        } else {
            LogUtils.warn(TAG, "copy failed by copied 0 size.");
            return null;
        }
    }

    /**
     * copy drag pic uri to cache
     *
     * @param attachment     picAttachment
     * @param privateFileUri srcUri
     */
    public static File copyDragPicToCache(Attachment attachment, String privateFileUri) {
        // Uses the same naming and Pictures-folder layout as copyStreamToCache, so a drag copy and
        // a stream copy of the same attachment end up at the same path.
        String newFileName = getCacheFileName(attachment);
        File tempPath = ObjectConstructInjector.newFileInParent(
                EmailApplication.getInstance()
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                TEMP_ATTACHMENTS_PATH);
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        File copyFile = newFileInDirectory(tempPath, newFileName);
        if (copyFile == null) {
            LogUtils.debug(TAG, "copyDragPicCacheFile file name outside of cache folder");
            return null;
        }

        // An existing file with that name is reused as is, the same name-only cache rule that
        // getAttachmentFile uses.
        if (copyFile.exists()) {
            LogUtils.debug(TAG, "copyDragPicCacheFile exists: %s", copyFile.getPath());
            return copyFile;
        } else {
            final File privateFile = new File(privateFileUri);
            if (!privateFile.exists()) {
                LogUtils.debug(TAG, "copyDragPicCacheFile privateFile is null");
                return null;
            } else {
                // Delegates to copyFile, which returns null for a zero-byte source.
                final File externalFile = copyFile(privateFile, copyFile);
                if (externalFile != null && externalFile.exists()) {
                    return externalFile;
                }
                LogUtils.error(TAG, "copyDragPicCacheFile externalFile is null");
                return null;
            }
        }
    }

    /**
     * Joins the directory and name, then accepts the file only if its canonical path starts with
     * the directory's canonical path plus a separator. Appending the separator stops a sibling
     * such as "tempAttsOld/x" from matching the prefix "tempAtts". For example, "../x.pdf"
     * resolves to the parent folder and returns null. An IOException from canonicalization also
     * returns null.
     */
    private static File newFileInDirectory(File directory, String fileName) {
        final File file = ObjectConstructInjector.newFile(
                directory.getAbsolutePath() + "/" + fileName);
        try {
            final String directoryPath = directory.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(directoryPath)) {
                return file;
            }
        } catch (IOException e) {
            LogUtils.debug(TAG, "newFileInDirectory getCanonicalPath exception: %s",
                    e.getMessage());
        }
        return null;
    }

    /**
     * Returns null only to fit the ThreadPool job signature; the job context is not consulted.
     */
    private static Object setAttachmentNotSaved(final Uri attachmentUri, ThreadPool.JobContext jc) {
        final ContentValues values = new ContentValues();
        // Marks the attachment as not saved: uiState 0, no content location and zero downloaded
        // bytes.
        values.put("uiState", 0);
        values.putNull(COLUMN_ATTACHMENT_CONTENT_URI);
        values.put("uiDownloadedSize", 0);
        // Updates the single row addressed by the id-appended URI. The returned row count is
        // ignored, so a missing row goes unnoticed apart from the log.
        ResourcesUtils.getContentResolver().update(attachmentUri, values, null, null);
        LogUtils.debug(TAG, "setAttachmentNotSave attachmentUri#%s", attachmentUri.toString());
        return null;
    }

    private static Object applyAttachmentsState(List<Long> attList, int flags,
            ThreadPool.JobContext jc) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (final long id : attList) {
            // Builds one update per id, selected by _id. withYieldAllowed lets the provider yield
            // its transaction between operations when the batch is long.
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    EmailContent.Attachment.CONTENT_URI).withSelection("_id = ? ",
                            new String[] {String.valueOf(id)}).withYieldAllowed(true);
            // A flag of 1 sets uiState to 1 and a flag of 0 sets it to 0. Any other value leaves
            // uiState unchanged, but the content location and downloaded size below are still
            // cleared.
            switch (flags) {
                case 1:
                    builder.withValue("uiState", 1);
                    break;
                case 0:
                    builder.withValue("uiState", 0);
                    break;
                default:
                    break;
            }
            builder.withValue(COLUMN_ATTACHMENT_CONTENT_URI, null);
            builder.withValue("uiDownloadedSize", 0);
            operations.add(builder.build());
        }
        try {
            // All updates go in one applyBatch call under EmailContent.AUTHORITY. Failures are
            // only logged and never reach the caller.
            ResourcesUtils.getContentResolver().applyBatch(EmailContent.AUTHORITY, operations);
        } catch (OperationApplicationException e) {
            LogUtils.debug(TAG, "updateAttachmentsState operationApplicationException error: %s",
                    e.getMessage());
        } catch (RemoteException e) {
            LogUtils.debug(TAG, "updateAttachmentsState remoteException error: %s", e.getMessage());
        } finally {
            // Clears the caller's own list, because updateAttachmentsState passes it by reference.
            // After the job runs, that list is empty.
            operations.clear();
            attList.clear();
        }
        return null;
    }

    /**
     * set Attachment Not Saved
     *
     * @param attachmentId attachment id
     */
    public static void setAttachmentNotSavedById(long attachmentId) {
        // Ids of zero or below are ignored, so no job is submitted for them.
        if (attachmentId <= 0) {
            return;
        }
        final Uri attachmentUri = ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI,
                attachmentId);
        // The update runs on the thread pool, and this method returns before the provider is
        // changed.
        ThreadPool.getInstance().submit(
                jc -> AttachmentHelper.setAttachmentNotSaved(attachmentUri, jc),
                "flag_attachment_update_state", true);
    }

    /**
     * update attachment state by atts id
     *
     * @param attachmentIds attachmentIds
     * @param flags         flags
     */
    public static void updateAttachmentsState(final List<Long> attachmentIds, int flags) {
        // Null or empty lists do nothing. The list must be mutable and should not be reused by the
        // caller, because the job empties it in applyAttachmentsState.
        if (attachmentIds != null && !attachmentIds.isEmpty()) {
            ThreadPool.getInstance().submit(
                    jc -> AttachmentHelper.applyAttachmentsState(attachmentIds, flags, jc),
                    "flag_attachments_update_state", true);
        }
    }

    /**
     * show Delete Confirm Dialog
     *
     * @param onClickListener listener
     * @param context         context
     * @param canDelAttaNum   max num
     */
    public static AlertDialog showDeleteConfirmDialog(
            DialogInterface.OnClickListener onClickListener,
            Context context, boolean isSelectAll, int canDelAttaNum, final View view) {
        // A null context yields no dialog and a null return.
        if (context == null) {
            LogUtils.debug(TAG, "context is  null");
            return null;
        }
        // All three texts depend only on isSelectAll and canDelAttaNum; isSelectAll wins over the
        // count in each helper.
        final String buttonText = getDeleteButtonText(isSelectAll);
        final String title = getDeleteAttachmentsMessage(isSelectAll, canDelAttaNum);
        final String tip = getDeleteAttachmentsTips(isSelectAll, canDelAttaNum);
        // The listener is bound to the neutral button, not the positive one, with the message set
        // to the tip text.
        return DialogHelper.showDialogWithStyle(context, builder -> {
            setupConfirmDialog(title, tip, buttonText, onClickListener, builder);
        }, R.style.EmailDeleteAlertDialogStyle);
    }

    /**
     * show cancel download dialog
     *
     * @param dialogOnClickListener listener
     * @param context               context
     */
    public static AlertDialog showDownloadCancelDialog(
            DialogInterface.OnClickListener dialogOnClickListener, Context context) {
        // The positive button runs the caller's listener to confirm the cancel, and the negative
        // button has no listener, so it only closes the dialog. Because the dialog is cancelable,
        // Back also closes it without calling the listener.
        final Dialog builder = new EmailAlertDialogBuilder(context)
                .setTitle(R.string.download_cancel_confirm_title).setMessage(
                        context.getResources()
                                .getString(R.string.download_cancel_confirm_message))
                .setPositiveButton(R.string.downlaod_cancel_confirm_download,
                        dialogOnClickListener).setNegativeButton(
                                R.string.downlaod_cancel_continue_download, null)
                .setCancelable(true).show();
        // The shown dialog is returned so the caller can later close it, for example through
        // cancelLastDialog.
        return (AlertDialog) builder;
    }

    /**
     * show network unavailable dialog
     */
    public static AlertDialog showNetworkUnavailableDialog(final Activity activity) {
        // Not cancelable, so the user must pick a button. The positive button opens the system
        // Wi-Fi settings screen.
        final Dialog builder = new EmailAlertDialogBuilder(activity)
                .setTitle(R.string.network_not_available).setPositiveButton(
                        R.string.set_network, (dialog, which) -> {
                            openWifiSettings(activity, dialog, which);
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            boolean inNetworkSetting = false;

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                this.inNetworkSetting = true;
                            }
                        }).setCancelable(false).show();
        return (AlertDialog) builder;
    }

    /**
     * show download for send dialog
     *
     * @param dialogOnClickListener listener
     * @param context               context
     */
    public static AlertDialog showDownloadSendDialog(DialogInterface.OnClickListener dialogOnClickListener,
                                                     Context context,
                                                     int num) {
        // The plural form and the inserted number both come from num; for num 3 the "3" form of
        // the plural is used, with 3 filled in.
        final Dialog dialog = new EmailAlertDialogBuilder(context)
                .setTitle(R.string.attachment_no_download_share_title).setMessage(
                        ResourcesUtils.getQuantityStringWithArgs(
                                R.plurals.attachment_manager_download_send_message, num, num))
                .setPositiveButton(R.string.attachment_manager_download_positive,
                        dialogOnClickListener).setNegativeButton(R.string.cancel, null)
                .setCancelable(false).show();
        return (AlertDialog) dialog;
    }

    /**
     * show download confirm dialog
     *
     * @param onClickListener listener
     * @param activity        activity
     * @param num             num
     * @param count           num
     */
    public static AlertDialog showDownloadConfirmDialog(DialogInterface.OnClickListener
                                                                onClickListener,
                                                        Context activity, int num, int count) {
        final COUIAlertDialogBuilder builder = new EmailAlertDialogBuilder(activity);
        String message = ResourcesUtils
                .getString(R.string.attachment_manager_one_download_message);
        // When count is above 1 the plural text is formatted with num; otherwise the
        // single-attachment text is used and num is ignored. For count 4 and num 2, the plural for
        // 2 is shown.
        if (count > 1) {
            message = ResourcesUtils.getQuantityStringWithArgs(
                    R.plurals.attachment_manager_download_message, num, num);
        }

        final Dialog dialog = builder
                .setTitle(R.string.attachment_no_download_share_title).setMessage(message)
                .setPositiveButton(R.string.attachment_manager_download_positive,
                        onClickListener).setNegativeButton(R.string.cancel, null)
                .setCancelable(false).show();
        return (AlertDialog) dialog;
    }

    /**
     * save as
     *
     * @param sAttachment att
     * @param saveToUri   uri
     * @return boolean
     */
    @VisibleForTesting
    static boolean doSaveAs(Attachment sAttachment, Uri saveToUri) {
        // Checks run in order: external storage must be mounted, then both arguments must be
        // non-null. Each failure returns false without opening any stream.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.debug(TAG, "Failed save as attachment by media unmounted.");
            return false;
        }
        if (sAttachment == null) {
            LogUtils.debug(TAG, "Failed save as attachment by null srcAttachment.");
            return false;
        }
        if (saveToUri == null) {
            LogUtils.debug(TAG, "Failed save as attachment by null destUri.");
            return false;
        }

        final Uri contentUri;
        // Same source choice as getContentUri: a non-empty cached file URI wins over contentUri.
        if (TextUtils.isEmpty(sAttachment.getCachedFileUri())) {
            contentUri = sAttachment.contentUri;
        } else {
            contentUri = Uri.parse(sAttachment.getCachedFileUri());
        }

        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        long size = 0;
        try {
            // Any exception here, whether from resolving the file, opening it or opening the
            // destination through the resolver, returns false. The finally block still closes
            // whatever was opened.
            final File file = AttachmentUtilities.getAttachmentFile(contentUri,
                    sAttachment.getFileName());
            inputStream = ObjectConstructInjector.newFileInputStreamFromFile(file);
            outputStream = ResourcesUtils.getContentResolver()
                    .openOutputStream(saveToUri);
            size = IOUtils.copy(inputStream, outputStream);
        } catch (Exception e) {
            LogUtils.warn(TAG, "do save as failed by %s.", e.getMessage());
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exe) {
                    LogUtils.error(TAG, "close input stream failed by %s.", exe.getMessage());
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exe) {
                    LogUtils.error(TAG, "close output stream failed by %s.", exe.getMessage());
                }
            }
        }
        String path = saveToUri.getPath();
        // Zero copied bytes or a URI without a path counts as failure, so no media scan is
        // requested.
        if (size > 0 && path != null) {
            // strip the "/root" prefix from the saved path
            if (path.startsWith("/root")) {
                path = path.replaceFirst("/root", "");
            }
            MediaScannerUtils.requestMediaScan(saveToUri, path);
            LogUtils.debug(TAG, "save as to %s success.", path);
            return true;
        }
        LogUtils.debug(TAG, "save as to %s failed.", path);
        return false;
    }

    /**
     * share multiple attachments
     *
     * @param attachmentList attachment uri list
     */
    @VisibleForTesting
    static void shareMultipleAttachments(List<Attachment> attachmentList,
            ArrayList<Uri> fileUrisList, Context context) {
        // A null or empty attachment list means nothing to share.
        if (attachmentList == null || attachmentList.isEmpty()) {
            LogUtils.debug(TAG, "shareMultipleAttachments attachmentList is empty");
            return;
        }
        // An empty URI list stops the share, for example when no attachment could be resolved to a
        // file.
        if (fileUrisList.isEmpty()) {
            LogUtils.debug(TAG, "shareMultipleAttachments content is empty");
            return;
        }
        boolean allImages = true;
        for (final Attachment attachment : attachmentList) {
            String type = getTypeFromMimeType(attachment.mimeType);
            if (!TextUtils.equals("image", type)) {
                allImages = false;
                break;
            }
        }
        Intent sendMultipleIntent = ObjectConstructInjector.newIntentWithAction(
                Intent.ACTION_SEND_MULTIPLE);
        // The read grant lets the receiving app open the FileProvider content URIs.
        sendMultipleIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendMultipleIntent.setType(allImages ? "image/*" : "*/*");
        final String customizedKey = "send_entrance";
        sendMultipleIntent.putExtra(customizedKey, context.getPackageName());
        sendMultipleIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUrisList);
        Intent chooserIntent = Intent.createChooser(sendMultipleIntent, null);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooserIntent);
    }

    /**
     * compose new email again
     *
     * @param context           context
     * @param senderAccount     uri sender
     * @param validAttachments  attachment
     */
    public static void composeWithAttachments(Context context, final Account senderAccount,
                                              ArrayList<Attachment> validAttachments) {
        DcsUtils.trackEvent("Attachment", "att_sent_attachment", null);
        final Intent intent = ObjectConstructInjector.newIntent(context, ComposeActivity.class);
        intent.putExtra("fromemail", true);
        intent.putExtra("action", -1);
        intent.putExtra("account", senderAccount);
        intent.putExtra("doAttachment", false);
        // The attachments bundle is added only for a non-empty list; otherwise compose opens with
        // no attachments.
        if (validAttachments != null && validAttachments.size() > 0) {
            final Bundle extras = ObjectConstructInjector.newBundle();
            extras.putBoolean("add-saved-attachments", true);
            extras.putParcelableArrayList("attachments", validAttachments);
            intent.putExtras(extras);
        }
        intent.putExtra("doSchedule", false);
        context.startActivity(intent);
    }

    /**
     * share single attachment
     *
     * @param attachment attachment
     * @param context    context
     * @param tipView    showLayout
     */
    public static void shareSingleAttachment(Attachment attachment, Context context, View tipView) {
        DcsUtils.trackEvent("Attachment", "att_share_att", null);
        // The URI is resolved in the background, because getAttachmentFileUri may copy the file,
        // and onSuccess starts the share. A null URI makes startShareIntent return with nothing
        // shown.
        new EmailAsyncTask<Attachment, Integer, Uri>(
                new EmailAsyncTask.Tracker()) {
            // Written in doInBackground and read in onSuccess. It stays "" if the mime type is
            // empty.
            String type = "";

            @Override
            protected Uri doInBackground(Attachment... params) {
                // Only the first parameter is used; executeSerial passes exactly the one
                // attachment.
                Attachment attach = params[0];
                type = AttachmentHelper.getTypeFromMimeType(attach.mimeType);
                // Always resolves through getAttachmentFile, unlike getAttachmentUri, which may
                // return an existing FileProvider URI directly.
                return AttachmentHelper.getAttachmentFileUri(attach);
            }

            @Override
            protected void onSuccess(Uri shareUri) {
                LogUtils.debug(TAG, "shareSingleAttachment type: %s shareUri: %s", type, shareUri);
                startShareIntent(shareUri, type, context, tipView);
            }
        }.executeSerial(attachment);
    }

    /**
     * multiple attachments whether can be shared
     *
     * @param attachmentList attachment list
     * @param context        context
     */
    public static void shareAttachments(List<Attachment> attachmentList, Context context) {
        DcsUtils.trackEvent("Attachment", "att_share_att", null);
        new EmailAsyncTask<List<Attachment>, Integer, ArrayList<Uri>>(
                new EmailAsyncTask.Tracker()) {

            // Set on the background thread and read in onSuccess. The task framework orders
            // these, so no extra synchronization is used.
            List<Attachment> attachments = null;

            @Override
            protected ArrayList<Uri> doInBackground(List<Attachment>... uriList) {
                attachments = uriList[0];
                // Attachments that cannot be resolved are left out, so the URI list can be shorter
                // than the attachment list.
                return AttachmentHelper.getMultipleAttachmentsUri(attachments);
            }

            @Override
            protected void onSuccess(ArrayList<Uri> fileUrisList) {
                shareMultipleAttachments(attachments, fileUrisList, context);
            }
        }.executeSerial(attachmentList);
    }

    /**
     * clear attachment cache
     */
    public static void clearAttachmentCache() {
        // Clearing runs on the thread pool, so files may still exist right after this call
        // returns.
        ThreadPool.getInstance().submit(
                jc -> AttachmentHelper.clearAttachmentFileCache(jc),
                "AttachmentManagerRecyclerAdapter-clearCache", true);
    }

    @VisibleForTesting
    static void launchFileManagerSave(final Activity activity, final Attachment attachment) {
        // Uses a file-manager save action with its own extras, including the attachment's file
        // name. Request code 4096 matches launchDocumentSaver, so one result handler can serve
        // both paths.
        final Intent intent = ObjectConstructInjector.newIntentWithAction(
                "oplus.intent.action.ACTION_FILEMANAGER_SAVE");
        final String isFromOtherApp = "isFromOtherApp";
        intent.putExtra(isFromOtherApp, true);
        final String isFromSafe = "isFromSafe";
        intent.putExtra(isFromSafe, true);
        final String saveType = "CurrentAppType";
        intent.putExtra(saveType, 2);
        final String name = "file_name";
        intent.putExtra(name, attachment.getFileName());
        ActExtends.startOutActivityForResult(activity, intent, 4096);
    }

    @VisibleForTesting
    static void launchDocumentSaver(final Activity activity, final Attachment attachment) {
        final Intent intent = ObjectConstructInjector.newIntentWithAction(
                Intent.ACTION_CREATE_DOCUMENT);
        // Asks the system document UI to create an openable document, using the attachment's MIME
        // type and its file name as the suggested title.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setType(attachment.mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, attachment.getFileName());
        ActExtends.startOutActivityForResult(activity, intent, 4096);
    }

    private static void openWifiSettings(final Activity activity, final DialogInterface dialog,
                                         final int which) {
        // Starts the system Wi-Fi settings screen from the given activity.
        final Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        activity.startActivity(wifiIntent);
    }

    /**
     * cancel last dialog
     *
     * @param dialog dialog
     */
    public static void cancelLastDialog(@Nullable Dialog dialog) {
        // Does nothing for a null dialog or one that is not showing; otherwise cancel also
        // triggers any cancel listener set on the dialog.
        if (dialog == null) {
            LogUtils.debug(TAG, "cancelLastDialog dialog is null");
            return;
        }
        if (!dialog.isShowing()) {
            LogUtils.debug(TAG, "cancelLastDialog dialog is not showing");
            return;
        }
        dialog.cancel();
    }

    /**
     * Get the "Delete all" or "Delete [x] attachments" message to show in the Delete confirm
     * dialog. If canDelAttaNum is 1, then confirm_delete_one_attachment will be shown, else
     * an appropriate plural string will be shown based on number of canDelAttaNum.
     *
     * @param isSelectAll true if is all selected.
     * @param canDelAttaNum the number of canDelAttaNum selected.
     * @return the String message according to number selected.
     */
    public static String getDeleteAttachmentsMessage(boolean isSelectAll, int canDelAttaNum) {
        // For example, (true, 5) gives the "delete all" text, (false, 3) gives the plural
        // formatted with 3, and (false, 1), 0 or a negative count gives the single-attachment
        // text.
        if (isSelectAll) {
            return ResourcesUtils.getString(R.string.confirm_delete_all_attachment);
        } else if (canDelAttaNum > 1) {
            return ResourcesUtils.getQuantityStringWithArgs(
                    R.plurals.confirm_delete_num_attachment_plural,
                    canDelAttaNum, canDelAttaNum);
        } else {
            return ResourcesUtils.getString(R.string.confirm_delete_one_attachment);
        }
    }

    /**
     * Get the "Only the first [x] attachments are selected" message to show in the Delete confirm
     * dialog. If canDelAttaNum is 1, then confirm_delete_one_attachment_tips will be shown, else
     * an appropriate plural string will be shown based on number of canDelAttaNum.
     *
     * @param isSelectAll true if is all selected.
     * @param canDelAttaNum the number of canDelAttaNum selected.
     * @return the String message according to number selected.
     */
    public static String getDeleteAttachmentsTips(boolean isSelectAll, int canDelAttaNum) {
        // Uses the same branch rules as getDeleteAttachmentsMessage, so the title and tip in the
        // dialog always agree.
        if (isSelectAll) {
            return ResourcesUtils.getString(R.string.confirm_delete_all_attachment_tips);
        } else if (canDelAttaNum > 1) {
            return ResourcesUtils.getQuantityStringWithArgs(
                    R.plurals.confirm_delete_num_attachment_tips,
                    canDelAttaNum, canDelAttaNum);
        } else {
            return ResourcesUtils.getString(R.string.confirm_delete_one_attachment_tips);
        }
    }

    @VisibleForTesting
    static ArrayList<Uri> getMultipleAttachmentsUri(List<Attachment> attachmentList) {
        // Entries whose URI is null are skipped, so positions in the result do not line up with
        // positions in attachmentList.
        final ArrayList<Uri> uriList = new ArrayList<>();
        for (int i = 0; i < attachmentList.size(); i++) {
            final Attachment attachment = attachmentList.get(i);
            final Uri shareUri = getAttachmentUri(attachment);
            if (shareUri != null) {
                uriList.add(shareUri);
            } else {
                LogUtils.debug(TAG, "getMultipleAttachmentsUri file is null,"
                                + " and content: %s cachedFile: %s",
                        attachment.contentUri, attachment.getCachedFileUri());
            }
        }
        return uriList;
    }

    @VisibleForTesting
    static void startShareIntent(Uri fileUri, String type, Context activity, View tipView) {
        // A null URI returns without any share UI.
        if (fileUri == null) {
            return;
        }
        final Intent intent = ObjectConstructInjector.newIntentWithAction(Intent.ACTION_SEND);

        if (TextUtils.equals(type, "image")) {
            intent.setType("image/*");
        } else if (TextUtils.equals(type, "text")) {
            intent.setType("text/plain");
        } else if (TextUtils.equals(type, "audio")) {
            intent.setType("audio/*");
        } else {
            intent.setType("application/octet-stream");
        }
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        final String customizedKey = "send_entrance";
        intent.putExtra(customizedKey, activity.getPackageName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser title comes from the sharing string resource.
        Intent chooserIntent = Intent.createChooser(intent, ResourcesUtils.getString(
                R.string.sharing));
        if (!(activity instanceof Activity)) {
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(chooserIntent);
    }

    /**
     * Get the "delete" string for the positive button of the delete confirm dialog. If
     * isSelectAll is true, then string "All delete", otherwise the single delete text.
     *
     * @param isSelectAll true if is all selected.
     * @return the String message according to number selected.
     */
    public static String getDeleteButtonText(boolean isSelectAll) {
        // Select-all uses the "all delete" label; every other case uses the single delete label.
        return isSelectAll ? ResourcesUtils.getString(R.string.all_delete) :
                ResourcesUtils.getString(R.string
                .login_input_dropdown_delete_doalog_btn_delete_text);
    }

    /**
     * Set up the dialog: fill items, set them up and show the listener of onclick item
     *
     * @param title                title
     * @param neutralButtonText    neutralButtonText
     * @param clickListener        clickListener
     * @param builder              builder
     */
    private static void setupConfirmDialog(
            String title,
            String tips,
            String neutralButtonText,
            DialogInterface.OnClickListener clickListener,
            COUIAlertDialogBuilder builder) {
        // The clickListener is attached to the neutral button along with the supplied text.
        builder.setTitle(title);
        builder.setMessage(tips)
                .setNeutralButton(neutralButtonText, clickListener);
    }

    /**
     * get attachment uri
     *
     * @param attachment attachment
     * @return uri
     */
    @VisibleForTesting
    public static Uri getAttachmentUri(Attachment attachment) {
        final Uri contentUri = attachment.contentUri;
        // A content URI that already contains the app's FileProvider authority is returned as is,
        // skipping the file lookup and the copy.
        if (contentUri != null && contentUri.toString().contains(
                "com.android.email.fileprovider")) {
            LogUtils.debug(TAG, "getSingleAttachmentUri contentUri: %s", contentUri);
            return contentUri;
        }
        // Otherwise this follows the same path as getAttachmentFileUri: resolve or copy the file,
        // then wrap it in a FileProvider URI.
        final File attachmentFile = getAttachmentFile(attachment);
        if (attachmentFile == null || !attachmentFile.exists()) {
            LogUtils.debug(TAG, "getSingleAttachmentUri attachmentFile is null: %b content: %s" +
                            " cachedFile: %s", attachmentFile == null, contentUri,
                    attachment.getCachedFileUri());
            return null;
        }

        try {
            return FileProvider.getUriForFile(EmailApplication.getInstance(),
                    "com.android.email.fileprovider", attachmentFile);
        } catch (IllegalArgumentException e) {
            LogUtils.debug(TAG, "getSingleAttachmentUri getUriForFile exception: %s",
                    e.getMessage());
        }
        return null;
    }

    /**
     * get attachment file uri
     *
     * @param attachment attachment
     * @return uri
     */
    @VisibleForTesting
    public static Uri getAttachmentFileUri(Attachment attachment) {
        final Uri contentUri = attachment.contentUri;
        // There is no authority shortcut here, so the file is always located or copied before the
        // URI is made.
        final File attachmentFile = getAttachmentFile(attachment);
        if (attachmentFile == null || !attachmentFile.exists()) {
            LogUtils.debug(TAG, "getSingleAttachmentUri attachmentFile is null: %b content: %s" +
                            " cachedFile: %s", attachmentFile == null, contentUri,
                    attachment.getCachedFileUri());
            return null;
        }

        try {
            return FileProvider.getUriForFile(EmailApplication.getInstance(),
                    "com.android.email.fileprovider", attachmentFile);
        } catch (IllegalArgumentException e) {
            LogUtils.debug(TAG, "getSingleAttachmentUri getUriForFile exception: %s",
                    e.getMessage());
        }
        return null;
    }

    /**
     * get type mime type
     *
     * @param mimeType mime type
     * @return type
     */
    public static String getTypeFromMimeType(String mimeType) {
        // Returns the part before the first "/": "image/png" gives "image" and "text" gives
        // "text". An empty or null value returns "".
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        }
        final String[] types = mimeType.split("/");
        // String.split drops trailing empty strings, so "/" or "//" yields a zero-length array and
        // returns "". "/png" yields "" as its first element.
        if (types.length == 0) {
            LogUtils.info(TAG, "getTypeFromMimeType mimeType: " + mimeType);
            return "";
        }
        return types[0];
    }

    private static Object clearAttachmentFileCache(ThreadPool.JobContext jc) {
        try {
            // Only the external cache "tempAtts" folder is cleared; copies under the Pictures
            // files directory are not touched.
            final File fileParent = new File(
                    EmailApplication.getInstance().getExternalCacheDir(),
                    AttachmentHelper.TEMP_ATTACHMENTS_PATH);
            if (!fileParent.exists()) {
                LogUtils.debug(TAG, "clearAttachmentFileCache fileParent is null: %s",
                        fileParent == null);
                return null;
            }
            final File[] files = fileParent.listFiles();
            if (files == null || files.length <= 0) {
                return null;
            }
            final int length = files.length;
            int index = 0;
            // Deletes direct children only, and the delete results are ignored. A child folder
            // with content stays, and then the folder delete below also fails.
            while (index < length) {
                final File file = files[index];
                file.delete();
                index++;
            }
            fileParent.delete();
        } catch (Exception e) {
            LogUtils.error(TAG, "clearAttachmentFileCache error: %s",
                    e.getMessage());
        }
        return null;
    }

    @VisibleForTesting
    static Uri getContentUri(Attachment attachment) {
        final String cacheUri = attachment.getCachedFileUri();
        // An empty or null cached file URI falls back to contentUri, which may itself be null.
        return TextUtils.isEmpty(cacheUri) ? attachment.contentUri : Uri.parse(cacheUri);
    }

    @VisibleForTesting
    static String getCacheFileName(Attachment attachment) {
        // With a name present, only image types are adjusted: "photo" becomes "photo.jpg",
        // "photo." becomes "photo.jpg", and "photo.png" or "a.b" stay unchanged. With no name, the
        // current time in milliseconds plus ".jpg" for images, or ".attachment" otherwise, becomes
        // the name.
        String newFileName = attachment.getFileName();
        if (TextUtils.isEmpty(newFileName)) {
            if ("image".equals(
                    AttachmentHelper.getTypeFromMimeType(attachment.mimeType))) {
                newFileName = AttachmentHelper.getCurrentTimeMillis() + ".jpg";
            } else {
                newFileName = AttachmentHelper.getCurrentTimeMillis() + ".attachment";
            }
        } else if ("image".equals(
                AttachmentHelper.getTypeFromMimeType(attachment.mimeType))) {
            final String symbol = ".";
            final int index = newFileName.lastIndexOf(symbol);
            if (index < 0) {
                newFileName = newFileName + ".jpg";
            } else if (index == newFileName.length() - 1) {
                newFileName = newFileName + "jpg";
            }
        }
        return newFileName;
    }

    @VisibleForTesting
    static Long getCurrentTimeMillis() {
        // Returns a boxed Long; getCacheFileName concatenates it to build time-based names.
        return System.currentTimeMillis();
    }

    /**
     * get copy cache attachment uri
     *
     * @param attachment     picAttachment
     * @param privateFileUri srcUri
     * @return Uri
     */
    public static Uri getCopyCacheAttachmentUri(Attachment attachment,
                                                String privateFileUri) {
        final Uri contentUri = attachment.contentUri;
        // Copies into the Pictures "tempAtts" folder, or reuses an existing copy, before wrapping
        // it in a FileProvider URI.
        final File externalFile = copyDragPicToCache(attachment, privateFileUri);
        if (externalFile == null || !externalFile.exists()) {
            LogUtils.debug(TAG, "getCopyCacheAttachmentUri attachmentFile is null:"
                            + " %b content: %s cachedFile: %s",
                    externalFile == null, contentUri, attachment.getCachedFileUri());
            return null;
        }

        try {
            return FileProvider.getUriForFile(EmailApplication.getInstance(),
                    "com.android.email.fileprovider", externalFile);
        } catch (IllegalArgumentException e) {
            LogUtils.debug(TAG, "getCopyCacheAttachmentUri getUriForFile exception: %s",
                    e.getMessage());
        }
        return null;
    }

    /**
     * launch folder picker
     *
     * @param activity activity
     * @param attachment attachment
     */
    public static void launchFolderPicker(Activity activity, Attachment attachment) {
        final String fileName = attachment.getFileName();
        // Without a file name, no save picker is started.
        if (TextUtils.isEmpty(fileName)) {
            LogUtils.debug(TAG, "launchFolderPicker fileName is empty");
            return;
        }
        final String folderKey = "FolderPickSaveFile";
        // Reads a boolean meta-data flag from another installed package, defaulting to false.
        // False opens the system document saver and true opens the file-manager save screen.
        if (!AppUtils.getBooleanMetaData("com.coloros.filemanager", folderKey,
                false)) {
            launchDocumentSaver(activity, attachment);
        } else {
            launchFileManagerSave(activity, attachment);
        }
    }

    public static void saveAttachmentAs(Attachment attachment, Uri contentUri) {
        // The copy runs in the background, and onSuccess shows a save success or failure toast
        // with the application context.
        new EmailAsyncTask<Attachment, Integer, Boolean>(
                new EmailAsyncTask.Tracker()) {
            @Override
            protected Boolean doInBackground(Attachment... params) {
                // doSaveAs returns a non-null Boolean on every path, so unboxing in onSuccess
                // is safe.
                return AttachmentHelper.doSaveAs(attachment, contentUri);
            }

            @Override
            protected void onSuccess(Boolean success) {
                // A false result, including every early return in doSaveAs, shows the failure
                // toast.
                int toastId = success ? R.string.save_success : R.string.save_failed;
                Utility.showToastResource(EmailApplication.getInstance(), toastId);
            }
        }.executeSerial(attachment);
    }
}
