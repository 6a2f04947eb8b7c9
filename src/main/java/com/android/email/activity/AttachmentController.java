package com.android.email.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.platform.DemoModeHelper;
import com.amazon.pim.platform.api.DemoModeInterface;
import com.amazon.pim.platform.api.MetricsManager;
import com.amazon.pim.platform.widget.PlatDialogBuilder;
import com.amazon.pim.utils.CommonConnectivityManager;
import com.android.email.AttachmentInfo;
import com.huawei.email.activity.AttachmentInfoDialog;
import com.android.email.R;
import com.android.email.service.AttachmentDownloadService;
import com.android.email.service.ServiceController;
import com.android.email.util.MessageUtils;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceCallback;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Controller class for handling downloading and viewing of attachments.
 */
public class AttachmentController {

    /**
     * This subfolder of the public Downloads directory receives saved attachments.
     */
    private final static String ATTACHMENTS_SAVE_DIRECTORY = "Attachments";

    // Keep track of pending open requests
    private static AttachmentInfo sPendingOpenAttachment = null;

    /**
     * Callbacks used when loading, opening and saving attachments.
     */
    public interface OpenAttachmentCallback {
        /**
         * Called before attachment load occurs
         */
        void prepareLoad(AttachmentInfo attachment);

        /**
         * Called after attachment has been saved
         */
        void onSaved(AttachmentInfo attachment);
    }

    public interface ControllerCallback {
        long getAccountId();
    }

    /**
     * An interface for receiving progress and completion on Attachment views
     */
    public interface LoadAttachmentCallback {
        /**
         * Progress runs from 0 to MAX_PROGRESS, and success always reports exactly this value.
         */
        public final static int MAX_PROGRESS = 100;

        /**
         * Called when the UI should be updated based on a download that successfully completes
         *
         * @param messageId the message
         * @param attachmentId the attachment
         */
        void onAttachmentLoaded(long messageId, long attachmentId);

        /**
         * Called when we are in the process of downloading an attachment and wish to advise the UI
         */
        void onAttachmentProgress(long attachmentId, int progress);

        /**
         * Called when we get an error when downloading an attachment
         *
         * @param messageId is the message with the error
         * @param attachmentId is the attachment id that has an error
         * @param statusCode is the status code from EmailServiceStatus or the EAS provider class
         * @param progress a value 0 to 100
         */
       void onError(long messageId, long attachmentId, int statusCode, int progress,
               boolean isBackground);

       /** Used to determine whether a callback is the correct type */
       boolean isAccepted(long messageId, long attachmentId, int statusCode, int progress,
               boolean isBackground);
    }
    private final List<LoadAttachmentCallback> mCallbacks = new ArrayList<LoadAttachmentCallback>();

    // Controller Dialog listeners
    private static final Map<Long, DialogInterface.OnClickListener> sDialogListeners =
        new HashMap<Long, DialogInterface.OnClickListener>();

    /**
     * A no-argument Handler binds to the constructing thread, which must have a Looper.
     */
    private final Handler mHandler = new Handler();

    private Activity mActivity;

    /**
     * The service callback that notifies the UI when attachment load progress/errors occurs.
     */
    private final EmailServiceCallback mServiceCallback = new EmailServiceCallback(mHandler) {
        @Override
        public void loadAttachmentStatus(final long messageId, final long attachmentId,
                final int statusCode, int progress, final boolean isBackground) {
            // Each callback decides through isAccepted whether a status is its own. Statuses that
            // are not progress, success or error are dropped.
            for (final LoadAttachmentCallback cb: mCallbacks) {
                if (cb.isAccepted(messageId, attachmentId, statusCode, progress, isBackground)) {
                    if (statusCode == 1) { // in progress
                        cb.onAttachmentProgress(attachmentId, progress);
                    } else if (statusCode == 0) { // success
                        // Success first forces progress to MAX_PROGRESS, so the view is full
                        // before it is told the load finished.
                        cb.onAttachmentProgress(attachmentId,
                                LoadAttachmentCallback.MAX_PROGRESS);
                        cb.onAttachmentLoaded(messageId, attachmentId);
                    } else if (EmailServiceStatus.isError(statusCode)) {
                        cb.onError(messageId, attachmentId, statusCode, progress, isBackground);
                    }
                }
            }

            boolean complete = statusCode == 0;
            // Only a success for the attachment the user asked to open triggers an automatic open.
            // The pending entry is cleared at once, before the task runs, so a later success for
            // the same id does not open it again.
            if (complete && sPendingOpenAttachment != null &&
                    attachmentId == sPendingOpenAttachment.mId) {
                // The row is re-read off the UI thread so the open uses the content URI stored by
                // the finished load, not the info captured before the load.
                new AsyncTask<Void, Void, Attachment>() {
                    @Override
                    protected Attachment doInBackground(Void... params) {
                        return Attachment.restoreAttachmentWithId(mActivity, attachmentId);
                    }
                    @Override
                    protected void onPostExecute(Attachment attachment) {
                        // A missing row or one without a content URI is not opened.
                        if (attachment != null && mActivity != null) {
                            AttachmentInfo info = new AttachmentInfo(mActivity, attachment);
                            if (attachment.mContentUri != null) {
                                // No callback is passed. Every path in openAttachment and
                                // saveAttachment checks for null before using one.
                                openAttachment(info, null);
                            }
                        }
                    }
                }.execute();
                sPendingOpenAttachment = null;
            }
        }
    };

    /**
     * Construct an attachment controller.
     */
    public AttachmentController(Activity activity) {
        mActivity = activity;
    }

    /**
     * The service callback is attached only when the first listener arrives, so it is registered
     * at most once.
     */
    public void registerCallback(final LoadAttachmentCallback loadAttachmentCallback) {
        if (mCallbacks.isEmpty()) {
            ServiceController.addCallback(mServiceCallback);
        }
        mCallbacks.add(loadAttachmentCallback);
    }

    /**
     * If the list ends up empty, the service callback is detached, even when the removed callback
     * was never registered.
     */
    public void unregisterCallback(final LoadAttachmentCallback loadAttachmentCallback) {
        mCallbacks.remove(loadAttachmentCallback);
        if (mCallbacks.isEmpty()) {
            ServiceController.removeCallback(mServiceCallback);
        }
    }

    /**
     * Primary entry point from the UI when "clicking" on an attachment.
     */
    public void handleUIClick(final AttachmentInfo info,
            final OpenAttachmentCallback callback) {
        // Any nonzero deny flag wins over load state: denied attachments are never loaded or
        // opened.
        if (info.mDenyFlags != 0) {
            // The attachment is denied; explain why to the user.
            showInfoDialog(info);
        } else if (!info.isLoaded()) { // Checking whether the attachment is loaded

            // If we're in demo mode, prevent the load
            DemoModeInterface dm = DemoModeHelper.getInstance(mActivity);
            // In demo mode no download is started; the warning is the only effect.
            if (dm.isDemo()) {
                dm.invokeWarning();
            } else {
                // Confirmed downloads go through showSizeWarningDialog, which never sets
                // sPendingOpenAttachment. Such a download is therefore not opened automatically
                // when it finishes.
                if (info.shouldWarnOverWAN() && CommonConnectivityManager.isOnWan(mActivity)) {
                    showSizeWarningDialog(info, callback);
                } else {
                    ActivityHelper.checkConnectivity(mActivity,
                            new ActivityHelper.ConnectivityCheckCallback() {
                        @Override
                        public void execute() {
                            // This is set before the load request so the service callback can open
                            // the file when its success arrives. Only one attachment can be
                            // pending, and a newer click replaces it.
                            sPendingOpenAttachment = info;
                            loadAttachment(info, callback);
                        }
                    }
                    );
                }
            }

        } else { // Attachment is already loaded; we simple want to open it

            openAttachment(info, callback);
        }
    }

    /**
     * This marks the attachment canceled, asks the service to stop an in-flight load off the UI
     * thread, and returns whether a queued request was dropped.
     */
    public boolean cancelAttachmentLoading(final AttachmentInfo attachment) {
        attachment.setCanceled(true);
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ServiceController.getInstance().cancelLoadAttachment(attachment.mId);
            }
        });
        return AttachmentDownloadService.cancelQueuedAttachment(attachment.mId);
    }


    /**
     * Attempt to load an attachment that we know is not currently loaded
     */
    public void loadAttachment(final AttachmentInfo attachment, final OpenAttachmentCallback cb) {
        sendAttachmentActionMetric(attachment, EmailMetricsLoggingHelper.Events.ATTACHMENTS_DOWNLOADED);
        // This clears the mark left by cancelAttachmentLoading before a new request. cb must be
        // non-null.
        attachment.setCanceled(false);
        cb.prepareLoad(attachment);
        ServiceController.requestLoadAttachment(mActivity, attachment.mId);
    }

    /**
     * Simple open attachment that will take whatever action is supported by the
     * {@link AttachmentInfo#getAttachmentIntent(android.content.Context, long)}
     */
    public void openAttachment(final AttachmentInfo info, final OpenAttachmentCallback callback) {
        if (info == null) {
            throw new IllegalArgumentException("AttachmentInfo cannot be null");
        }

        sendAttachmentActionMetric(info, EmailMetricsLoggingHelper.Events.ATTACHMENTS_OPENED);
        // An installable attachment must be saved to external storage first. If saving is not
        // allowed or storage is unmounted, nothing opens. After a save, this call only reports
        // onSaved and does not launch the file.
        if (info.mAllowInstall) {
            if (!info.mAllowSave || !Utility.isExternalStorageMounted()) {
                Utility.showToast(mActivity, R.string.message_view_status_attachment_not_saved);
                return;
            } else if (!info.isFileSaved()) {
                // This file is allowed to install; save it first
                new AsyncTask<Void, Void, File>() {
                    @Override
                    protected File doInBackground(Void... params) {
                        return performAttachmentSave(mActivity, info);
                    }

                    @Override
                    protected void onPostExecute(File file) {
                        if (file == null) {
                            Utility.showToast(mActivity,
                                    R.string.message_view_status_attachment_not_saved);
                        } else if (callback != null) {
                            callback.onSaved(info);
                        }
                    }
                }.execute();
                return;
            }
        }

        // An attachment openable only from external storage goes through a save prompt until it is
        // saved.
        if (info.mSupportsSdCardOnly && !info.isFileSaved()) {
            // We do not support opening a non-saved attachment on-device; we'll need to save
            // the file and open it from sdcard.
            showSaveOrCancelDialog(info, callback);
        } else {
            try {
                final Intent intent = info.getAttachmentIntent(mActivity, info.mAccountKey);
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app handles the intent, a toast is shown instead.
                Utility.showToast(mActivity, R.string.message_view_display_attachment_toast);
            }
        }
    }

    public void saveAttachment(final AttachmentInfo info, final OpenAttachmentCallback callback) {
        sendAttachmentActionMetric(info, EmailMetricsLoggingHelper.Events.ATTACHMENTS_SAVED);

        // The metric above is sent even when nothing is saved.
        if (!Utility.isExternalStorageMounted()) {
            Utility.showToast(mActivity, R.string.message_view_status_attachment_not_saved);
        } else {
            // If the attachment is already saved there is nothing to do
            if (!info.isFileSaved()) {
                // A save that is not allowed shows the deny explanation instead.
                if (!info.mAllowSave) {
                    showInfoDialog(info);
                } else {
                    new AsyncTask<Void, Void, File>() {
                        @Override
                        protected File doInBackground(Void... params) {
                            return performAttachmentSave(mActivity, info);
                        }

                        @Override
                        protected void onPostExecute(File file) {
                            if (file == null) {
                                Utility.showToast(mActivity,
                                        R.string.message_view_status_attachment_not_saved);
                            } else {
                                Utility.showToast(mActivity,
                                        String.format(mActivity.getString(
                                                        R.string.message_view_status_attachment_saved),
                                                file.getName()));
                                if (callback != null) {
                                    callback.onSaved(info);
                                }
                            }
                        }
                    }.execute();
                }
            }
        }
    }

    /** Save attachment file to external storage */
    private static File performAttachmentSave(final Context context, final AttachmentInfo info) {
        // Step 1: Prepare the destination directory.
        final Attachment attachment = Attachment.restoreAttachmentWithId(context, info.mId);
        final Uri attachmentUri =
            AttachmentUtilities.getAttachmentUri(attachment.mAccountKey, attachment.mId);
        final String downloadsRoot =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString();
        final File dir = new File(downloadsRoot);
        // mkdirs results are ignored. A missing directory shows up as an IOException when the
        // output stream opens, giving null.
        dir.mkdirs();
        final File dstDir = new File(dir, ATTACHMENTS_SAVE_DIRECTORY);
        dstDir.mkdirs();

        final ContentResolver res = context.getContentResolver();
        final Uri contentUri =
            AttachmentUtilities.resolveAttachmentIdToContentUri(res, attachmentUri);

        // Step 2: Actually save the attachment
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File dstFile = null;

        try {
            // Create a unique destination file.
            dstFile = Utility.createNewFile(dstDir, attachment.mFileName);
            // The file name comes from the attachment, so it may carry path parts. The canonical
            // check rejects any result outside dstDir, and that IOException makes the method
            // return null.
            if (!isInsideDirectory(dstDir, dstFile)) {
                throw new IOException("Attachment file name resolves outside " + dstDir);
            }

            // Write the attachment file.
            inputStream = res.openInputStream(contentUri);
            outputStream = new FileOutputStream(dstFile);
            IOUtils.copy(inputStream, outputStream);
            outputStream.flush();

            // Notify
            final String absolutePath = dstFile.getAbsolutePath();
            // First, scan the file to index it in the media database so that other applications
            // can find it immediately.
            MediaScannerConnection.scanFile(context, new String[] { absolutePath }, null, null);
            // Next, add the downloaded file to the Downloads UI.
            DownloadManager dm =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            try {
                // Not marked scannable because the file was already passed to
                // MediaScannerConnection above.
                dm.addCompletedDownload(/* title */ info.mName,
                                        /* description */info.mName,
                                        /* isMediaScannerScannable */ false,
                                        /* mimeType */ info.mContentType,
                                        /* path */ absolutePath,
                                        /* length */ info.mSize,
                                        /* showNotification */ true);
            } catch (IllegalArgumentException e) {
                // Log and treat this as a failure to save the attachment.
                Logging.exception("Email", e,
                                  "performAttachmentSave(): Failed to load " + absolutePath +
                                  ", err=");
                // Set dstFile to null so that the caller of performAttachmentSave detects failure
                // and takes the failure path.
                dstFile = null;
            }

            // Update the attachment information
            if (dstFile != null) {
                // The saved path is recorded only after both the copy and the Downloads
                // registration succeed.
                info.setSavedPath(absolutePath);
            }

        } catch (IOException ioe) {
            // No file created.
            dstFile = null;
        } finally {
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
        }
        // Null on any IOException or registration failure; callers treat null as not saved.
        return dstFile;
    }

    /** Returns whether the file resolves to a location within the given directory. */
    private static boolean isInsideDirectory(final File dir, final File file)
            throws IOException {
        // The trailing separator stops a sibling such as "Attachments2" from passing a prefix test
        // on "Attachments". Canonical paths resolve ".." and symlinks before the comparison. A
        // file equal to dir itself fails the check.
        final String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Check whether the attachment exists. Return true only if we can open an InputStream for
     * this attachment.
     */
    public static boolean attachmentExists(final Context context, final String uriString) {
        // A null or empty string gives false. Only FileNotFoundException on open means absent.
        // Other runtime failures, such as a denied URI, are logged and also give false.
        if (!TextUtils.isEmpty(uriString)) {
            try {
                final Uri uri = Uri.parse(uriString);
                InputStream inputStream = null;
                try {
                    inputStream = context.getContentResolver().openInputStream(uri);
                } catch (final FileNotFoundException e) {
                    return false;
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
                return true;
            } catch (RuntimeException re) {
                Log.w("Email", "attachmentExists RuntimeException=" + re);
            }
        }
        return false;
    }

    private void sendAttachmentActionMetric(final AttachmentInfo info,
            final EmailMetricsLoggingHelper.Events event) {
        // This runs off the UI thread because it reads the account from the database.
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Integer> counters = new HashMap<>();

                // Attachment size
                counters.put(EmailMetricsLoggingHelper.SubCounters.SIZE.getString(),
                        (int)info.mSize);

                // Attachment type
                final EmailMetricsLoggingHelper.AttachmentTypes attachmentType =
                        MessageUtils.getAttachmentType(mActivity, info.mContentType);
                // An unknown type adds no type counter.
                if (attachmentType != null) {
                    counters.put(attachmentType.getString(), 1);
                }

                // Account Provider
                Account account = Account.restoreAccountWithId(mActivity, info.mAccountKey);
                // A missing account skips the protocol and provider counters.
                if (account != null) {
                    HostAuth recvAuth = account.getOrCreateHostAuthRecv(mActivity);

                    counters.put(account.getEmailProtocol(mActivity), 1);

                    MetricsManager.ChildCounter childCounter =
                            EmailMetricsLoggingHelper.getTopProviderCounter(mActivity,
                            recvAuth.mAddress);
                    if (childCounter != null) {
                        counters.put(childCounter.getString(), 1);
                    }
                }

                EmailMetricsLoggingHelper.incrementCounters(
                        EmailMetricsLoggingHelper.Components.EMAIL_ATTACHMENTS, event,
                        counters);
            }
        });
    }


    /**
     * ***START*** Dialogs called by the Controller
     */

     /**
      * Warn users that the attachment is too large to download over the cell network.
      */
    public static class AttachmentSizeWarningFragment extends DialogFragment
        implements DialogInterface.OnClickListener {
        // Argument strings
        private static final String ARG_ATTACHMENT_ID = "attId";
        private long mId;
        private DialogInterface.OnClickListener mOnClickListener;

        // Public no-args constructor needed for fragment re-instantiation
        public AttachmentSizeWarningFragment() {}

        /**
         * Create a new dialog.
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Bundle b = getArguments();
            mId = b.getLong(ARG_ATTACHMENT_ID);
            // The listener is removed, not read, so it is handed over once. A dialog re-created
            // later finds none, and its buttons only dismiss.
            mOnClickListener = sDialogListeners.remove(mId);
            final Activity activity = getActivity();
            final PlatDialogBuilder builder = new PlatDialogBuilder(activity);
            builder.setTitle(R.string.attachment_download_warning_title);
            // The size in the message is fixed here, not taken from the attachment.
            builder.setMessage(getResources().getString(
                    R.string.attachment_download_warning_text,
                    UiUtilities.formatSize(activity, 5242880L)));
            builder.setPositiveButton(R.string.okay_action, this);
            builder.setNegativeButton(R.string.cancel_action, this);
            final Dialog alertDialog = builder.create();
            return alertDialog;
        }

        public static AttachmentSizeWarningFragment newInstance(final AttachmentInfo info) {
            AttachmentSizeWarningFragment frag = new AttachmentSizeWarningFragment();
            Bundle args = new Bundle();
            args.putLong(ARG_ATTACHMENT_ID, info.mId);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }
            this.dismiss();
        }
    }

    /**
     * Asks the user whether to save the attachment or cancel.
     */
    public static class AttachmentSaveCancelFragment extends DialogFragment
        implements DialogInterface.OnClickListener {
        // Argument strings
        private static final String ARG_ATTACHMENT_ID = "attId";
        private static final String ARG_TITLE = "title";
        // Member data
        private long mId;
        private DialogInterface.OnClickListener mOnClickListener;

        // Public no-args constructor needed for fragment re-instantiation
        public AttachmentSaveCancelFragment() {}

        /**
         * Create a new dialog.
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Extract our arguments
            final Bundle b = getArguments();
            mId = b.getLong(ARG_ATTACHMENT_ID);
            // Same one-time handover as the size warning: a re-created dialog has no listener.
            mOnClickListener = sDialogListeners.remove(mId);
            final Context context = getActivity();
            final PlatDialogBuilder builder = new PlatDialogBuilder(context);
            builder.setTitle(b.getString(ARG_TITLE));
            builder.setTitleAsSingleLine(true);
            builder.ellipsizeTitle(TextUtils.TruncateAt.MIDDLE);
            builder.setMessage(R.string.attachment_save_cancel_fragment_message);
            builder.setPositiveButton(R.string.attachment_save_cancel_fragment_save, this);
            builder.setNegativeButton(R.string.attachment_save_cancel_fragment_cancel, this);
            return builder.create();
        }

        public static AttachmentSaveCancelFragment newInstance(final AttachmentInfo info) {
            AttachmentSaveCancelFragment frag = new AttachmentSaveCancelFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, info.mName);
            args.putLong(ARG_ATTACHMENT_ID, info.mId);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }
            this.dismiss();
        }

    }
    /** ****END**** Dialogs called by the Controller */

    public void showInfoDialog(final AttachmentInfo info) {
        final AttachmentInfoDialog dialog = AttachmentInfoDialog.newInstance(mActivity,
            info.mDenyFlags);
        dialog.show(mActivity.getFragmentManager(), null);
    }

    /**
     * Put up a dialog asking the user if they would like to save or cancel
     */
    private void showSaveOrCancelDialog(final AttachmentInfo info,
        final OpenAttachmentCallback callback) {
        // The listener is kept in a static map under the attachment id, so the fragment can find
        // it without putting it in its arguments. A second dialog for the same id shown before the
        // first is built replaces it.
        sDialogListeners.put(info.mId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    saveAttachment(info, callback);
                }
            }

        });
        final DialogFragment newFragment = AttachmentSaveCancelFragment.newInstance(info);
        newFragment.show(mActivity.getFragmentManager(), null);
    }

    /**
     * Put up a dialog asking user to verify attachment download (for size > 5MB)
     */
    private void showSizeWarningDialog(final AttachmentInfo info,
            final OpenAttachmentCallback callback) {
        // The listener is keyed by attachment id and taken out by the fragment when its dialog is
        // built.
        sDialogListeners.put(info.mId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Connectivity is still checked after the user confirms. Unlike handleUIClick,
                    // no pending open is recorded.
                    ActivityHelper.checkConnectivity(mActivity,
                            new ActivityHelper.ConnectivityCheckCallback() {
                            @Override
                            public void execute() {
                                loadAttachment(info, callback);
                            }
                        });
                }
            }
        });
        final DialogFragment newFragment =
                AttachmentSizeWarningFragment.newInstance(info);
        newFragment.show(mActivity.getFragmentManager(), null);
    }

    /** Cancel all pending open/view intent. */
    public static void cancelPendingAttachmentOpen() {
        // A download that finishes after this is not opened automatically; its status callbacks
        // still run.
        sPendingOpenAttachment = null;
    }

}
