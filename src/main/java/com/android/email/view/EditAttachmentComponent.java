/*
 * Manages the attachment list of a message being composed. It turns local attachments, content
 * URIs and attachments reused from another message into attachment records, shows a view for each,
 * saves them and reports counts and sizes to a listener. Each add method funnels into
 * AddAttachmentTask. That task drops attachments that would push the total past maxTotalSize and
 * saves the rest in the background. It then appends them to the shared attachments list with their
 * views, and finally compresses, thumbnails and re-saves each one. Large images from URIs first
 * pass through a dialog asking whether to compress. Removed attachments are kept so that
 * updateAttachmentFlags and deleteRemovedAttachments can act on them later.
 */
package com.android.email.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.email.Controller;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import flyme.support.v7.app.AlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Serves as every EditAttachmentView's action listener, so open, remove and download-finished
 * events from the views arrive here.
 */
public class EditAttachmentComponent implements EditAttachmentView.EditAttachmentActionListener {

    /**
     * Both ids stay -1 until setAccountId and setMessageId are called. prepareAttachment copies
     * messageId only once it is not -1, while the other creators copy it even while it is -1.
     */
    private long accountId = -1;
    private long messageId = -1;
    /**
     * Set by getSourceAttachmentCount from the message body or, failing that, from a reused
     * attachment's original row; -1 means no source message has been found.
     */
    private long sourceMessageId = -1;
    /**
     * Package-private, like attachments below, so the runnable in EditAttachmentComponent$1 can
     * reach both.
     */
    Controller controller;
    /**
     * Attachments accepted so far, in the order processAttachments appended them; writers lock on
     * the list itself.
     */
    ArrayList<EmailContent.Attachment> attachments;
    /**
     * Attachments the user took out, held until updateAttachmentFlags and deleteRemovedAttachments
     * act on them; guarded by its own lock.
     */
    private ArrayList<EmailContent.Attachment> removedAttachments;
    /**
     * Cap on the combined size in bytes; it is Long.MAX_VALUE until setMaxTotalSize, so by default
     * nothing is rejected as too big.
     */
    private long maxTotalSize;
    /**
     * The compress dialog; while it is showing, both task classes and showTooBigMessage hold back
     * their toasts.
     */
    private AlertDialog dialog;
    private Activity activity;
    private EditAttachmentListView listView;
    private AttachmentsStateChangeListener stateListener;
    /**
     * Pixel width handed to createAttachmentThumbnail by both task classes.
     */
    private int thumbnailWidth;
    /**
     * True while AddAttachmentTask.doInBackground runs; read through isAdding.
     */
    private boolean adding;
    /**
     * Becomes the regex image/.* searched with find and without case, so a MIME type such as
     * IMAGE/PNG matches.
     */
    private static Pattern imageTypePattern = Pattern.compile(
            "image/*".replaceAll("\\*", "\\.\\*"),
            Pattern.CASE_INSENSITIVE);
    /**
     * Static, so the value from the most recently constructed component applies to every instance
     * and to both task classes.
     */
    private static long compressSizeLimit;

    /**
     * Receives dirty, count and size updates plus per-attachment add and remove events; callers
     * use it without a null check.
     */
    public interface AttachmentsStateChangeListener {
        public void onDirtyChanged(boolean dirty);

        public void onTotalChanged(int size, long totalSize);

        public void onAttachmentAdded(EmailContent.Attachment att);

        public void onAttachmentRemoved(EmailContent.Attachment att);
    }

    public EditAttachmentComponent(Activity activity, EditAttachmentListView listView) {
        this.controller = Controller.getInstance();
        this.activity = activity;
        this.listView = listView;
        SharedPreferences mPrefs = activity.getSharedPreferences(
                "com.android.email_preferences", Activity.MODE_PRIVATE);
        // The preference is stored as a string; a value that is not a number makes Integer.valueOf
        // throw NumberFormatException out of the constructor.
        int compressLevel = Integer.valueOf(mPrefs.getString(
                "auto_compression_picture", "2"));
        // Levels 1 to 4 map to 500 KiB, 1 MiB, 2 MiB and 3 MiB. Any other level, such as 0 or 5,
        // sets no limit, which makes shouldCompress false for every size.
        switch (compressLevel) {
            case 1:
                compressSizeLimit = 512000L;
                break;
            case 2:
                compressSizeLimit = 1048576L;
                break;
            case 3:
                compressSizeLimit = 2097152L;
                break;
            case 4:
                compressSizeLimit = 3145728L;
                break;
            default:
                compressSizeLimit = Long.MAX_VALUE;
                break;
        }
        this.maxTotalSize = Long.MAX_VALUE;
        this.thumbnailWidth =
            this.activity.getResources().getDimensionPixelSize(R.dimen.attachment_list_thumbnail_width);
        this.attachments = new ArrayList<EmailContent.Attachment>();
        this.removedAttachments = new ArrayList<>();
    }

    /**
     * True only for an image with a content URI whose size is strictly above the limit. With the 1
     * MiB limit, a 1,048,576-byte image is not flagged but a 1,048,577-byte one is.
     */
    private boolean shouldCompress(EmailContent.Attachment attachment) {
        return MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, MzUtility.imageMimeTypes)
                && attachment.mContentUri != null
                && attachment.mSize > compressSizeLimit;
    }


    /**
     * Readies a local attachment in place. sourceType 1 makes createAttachmentView report dirty
     * and makes doInBackground skip compression.
     */
    private EmailContent.Attachment prepareAttachment (EmailContent.Attachment att) {
        att.sourceType = 1;
        // Available only when neither bit 0x800 nor 0x2000 is set in mFlags; for example, flags of
        // 0x2000 give false.
        att.available = (att.mFlags & (0x800 | 0x2000)) == 0;
        att.mAccountKey = accountId;
        // Keeps the attachment's own message key while this component has no message id yet.
        if (messageId != -1) {
            att.mMessageKey = messageId;
        }
        att.needsCompress = false;
        att.iconRes = MzUtility.getAttachmentIconRes(att.mMimeType);
        return att;
    }

    /**
     * Turns another message's attachment into a new one for this message. The old id moves to
     * sourceAttachmentId, which countSourceAttachments, hasNewImage and getNewAttachmentsSize use
     * to tell reused attachments apart.
     */
    private EmailContent.Attachment prepareForReuse (EmailContent.Attachment att) {
        att.sourceType = 0;
        att.sourceAttachmentId = att.mId;
        // Must follow the copy into sourceAttachmentId; swapping the two lines would lose the
        // original id.
        att.mId = -1;
        att.mAccountKey = accountId;
        att.mMessageKey = messageId;
        att.needsCompress = false;
        att.iconRes = MzUtility.getAttachmentIconRes(att.mMimeType);
        return att;
    }

    /**
     * Builds a sourceType 2 attachment from a content URI. If the file name or size lookup throws,
     * the exception is printed and null is returned, which addAttachmentsFromUris skips.
     */
    private EmailContent.Attachment createAttachmentFromUri(Parcelable uri) {
        EmailContent.Attachment attachment = null;
        try {
            String fileName = Utility.getContentFileName(activity, (Uri) uri);
            long fileSize = com.android.email.compose.attachment.AttachmentHelper.INSTANCE.getFileSize((Uri) uri, activity.getContentResolver());
            attachment = new EmailContent.Attachment();
            attachment.mId = -1L;
            attachment.sourceType = 2;
            attachment.mFileName = fileName;
            attachment.mContentUri = ((Uri) uri).toString();
            attachment.mSize = fileSize;
            attachment.available = true;
            attachment.mAccountKey = accountId;
            attachment.mMessageKey = messageId;
            String mimeType = activity.getContentResolver().getType((Uri) uri);
            String mimes = com.android.email.utils.MimeType.resolveMimeType(fileName, mimeType);
            attachment.mMimeType = mimes ;
            // Images get a random content id, which markRemovedByContentId later matches against.
            if (MimeUtility.mimeTypeMatchesAny(mimes, MzUtility.imageMimeTypes)) {
                attachment.mContentId = UUID.randomUUID().toString();
            }
            // Must come after mMimeType, mContentUri and mSize are set, since shouldCompress reads
            // all three.
            attachment.needsCompress = shouldCompress(attachment);
            attachment.iconRes = MzUtility.getAttachmentIconRes(mimes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    /**
     * Hands updateFlag to EmailAsyncTask's parallel runner so the provider write does not block
     * the caller.
     */
    public static void updateFlagAsync(final EmailContent.Attachment attachment, final boolean clear,
            final Context context) {
        EmailAsyncTask.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                updateFlag(attachment, clear, context);
            }
        });
    }

    /**
     * Sets or clears the removed-image flag of a saved image attachment.
     *
     * @param isClear true when the user removed the image attachment.
     * */
    public static void updateFlag(EmailContent.Attachment attachment, boolean isClear,
            Context context) {
        // Non-image and unsaved attachments are left untouched and nothing is written for them.
        if (MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, MzUtility.imageMimeTypes)) {
            if (attachment.isSaved()) {
                if (isClear) {
                    attachment.mFlags |= 0x400;
                } else {
                    attachment.mFlags &= ~0x400;
                }
                // Only the flags column is written back; the other columns of the row stay as
                // stored.
                ContentValues cv = new ContentValues();
                cv.put("flags", attachment.mFlags);
                attachment.update(context, cv);
            }
        }
    }

    /**
     * Connects the compress dialog to its task. The positive button approves compression; the
     * negative button and cancel continue without approval.
     */
    private final class CompressImageDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnCancelListener {
        private AddAttachmentTask task;

        public CompressImageDialogListener(AddAttachmentTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // processAttachments sets finished at its start, so this guard keeps a second dialog
            // event from adding the same batch twice.
            if (task != null && !task.isFinished()) {
                task.processAttachments();
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (task != null) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Set before processAttachments so doInBackground sees the approval when it
                    // compresses later.
                    task.compressApproved = true;
                }
                if (!task.isFinished()) {
                    task.processAttachments();
                }
            }
        }
    }

    /**
     * Lists the chosen file names comma-separated, for example a.jpg, b.png. The dialog cannot be
     * dismissed by touching outside it.
     */
    private void showCompressDialog(final List<EmailContent.Attachment> attachments,
            AddAttachmentTask task) {
        StringBuffer displayAttachments = new StringBuffer();
        for (EmailContent.Attachment attachment : attachments) {
            if (displayAttachments.length() > 0) {
                displayAttachments.append(", ");
            }
            displayAttachments.append(attachment.mFileName);
        }

        final CompressImageDialogListener listener = new CompressImageDialogListener(task);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.message_compose_compress_picture_dialog_title);
        builder.setMessage(displayAttachments.toString());
        builder.setPositiveButton(R.string.message_compose_compress_picture_accept, listener);
        builder.setNegativeButton(R.string.message_compose_compress_picture_decline, listener);
        builder.setOnCancelListener(listener);

        // Kept in the field so the tasks can check whether the dialog is showing before posting a
        // toast.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Only attachments built from URIs can have needsCompress set, because the other preparation
     * paths clear it. If any do, the dialog decides on compression; otherwise the batch is
     * processed at once without approval.
     */
    private void addAttachments(ArrayList<EmailContent.Attachment> attachments) {
        ArrayList<EmailContent.Attachment> toCompress = new ArrayList<>();
        for (EmailContent.Attachment attachment : attachments) {
            if (attachment.needsCompress) {
                toCompress.add(attachment);
            }
        }
        // The task is built before the dialog so the dialog's listener can start it later.
        AddAttachmentTask addAttachmentTask = new AddAttachmentTask(attachments, this);
        if (toCompress.size() > 0) {
            showCompressDialog(toCompress, addAttachmentTask);
        } else {
            addAttachmentTask.processAttachments();
        }
    }

    /**
     * Attachments are prepared in place, so the caller's own objects are the ones added and later
     * saved.
     */
    public void addLocalAttachments(ArrayList<EmailContent.Attachment> attachments) {
        ArrayList<EmailContent.Attachment> toAdd = new ArrayList<EmailContent.Attachment>();
        for (EmailContent.Attachment attachment : attachments) {
            prepareAttachment(attachment);
            toAdd.add(attachment);
        }
        addAttachments(toAdd);
    }

    public void addAttachmentsFromUris(ArrayList<Parcelable> uris) {
        ArrayList<EmailContent.Attachment> toAdd = new ArrayList<EmailContent.Attachment>();
        for (Parcelable uri : uris) {
            // Each element must be a Uri; any other Parcelable fails this cast.
            EmailContent.Attachment attachment = createAttachmentFromUri((Uri) uri);
            if (attachment != null) {
                // Marks each attachment created from a URI with bit 0x1000.
                attachment.mFlags |= 0x1000;
                toAdd.add(attachment);
            }
        }
        addAttachments(toAdd);
    }

    public void addExistingAttachments(ArrayList<EmailContent.Attachment> attachments) {
        ArrayList<EmailContent.Attachment> toAdd = new ArrayList<EmailContent.Attachment>();
        for (EmailContent.Attachment attachment : attachments) {
            // Skip attachments that are already shown in the list
            if (listView.containsAttachment(attachment.mId)) {
                continue;
            }
            // The containment check above uses the original mId, so it must run before
            // prepareForReuse sets the id to -1.
            prepareForReuse(attachment);
            toAdd.add(attachment);
        }
        addAttachments(toAdd);
    }

    /**
     * Like addExistingAttachments, but it skips the compress dialog and passes createViews false,
     * so no list views are created for these attachments.
     */
    public void addExistingAttachmentsNow(ArrayList<EmailContent.Attachment> attachments) {
        ArrayList<EmailContent.Attachment> toAdd = new ArrayList<EmailContent.Attachment>();
        for (EmailContent.Attachment attachment : attachments) {
            // Skip attachments that are already shown in the list
            if (listView.containsAttachment(attachment.mId)) {
                continue;
            }
            prepareForReuse(attachment);
            toAdd.add(attachment);
        }
        AddAttachmentTask addAttachmentTask = new AddAttachmentTask(toAdd, false, this);
        addAttachmentTask.processAttachments();
    }

    /**
     * Adds a view keyed by the attachment's current mId. It reports dirty only for local
     * attachments (sourceType 1), and false for reused and URI ones.
     */
    private EditAttachmentView createAttachmentView(EmailContent.Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        EditAttachmentView view = new EditAttachmentView(activity, attachment, this);
        this.listView.addAttachmentView(view, attachment.mId);
        stateListener.onDirtyChanged(attachment.sourceType == 1);
        return view;
    }

    /**
     * Adds attachments in two phases. processAttachments filters by size and saves on a helper
     * task; that task's onSuccess registers the attachments and their views, then runs this task
     * with the resulting requests to compress, thumbnail and re-save each one. The component is
     * held weakly, and the entry points return early once it is gone.
     */
    private static class AddAttachmentTask extends EmailAsyncTask<Object, Void, Void> {
        private ArrayList<EmailContent.Attachment> attachments;
        private boolean finished = false;
        private boolean createViews = true;
        /**
         * Stays false unless the dialog's positive button was pressed; it is passed to
         * compressAttachmentToFile.
         */
        private boolean compressApproved;
        private final WeakReference<EditAttachmentComponent> componentRef;

        public AddAttachmentTask(ArrayList<EmailContent.Attachment> attachments, boolean createViews,
                EditAttachmentComponent comp) {
            super(null);
            this.attachments = attachments;
            this.createViews = createViews;
            componentRef = new WeakReference<>(comp);
        }

        public AddAttachmentTask(ArrayList<EmailContent.Attachment> attachments,
                EditAttachmentComponent comp) {
            super(null);
            this.attachments = attachments;
            componentRef = new WeakReference<>(comp);
        }

        @Override
        protected void onSuccess(Void result) {

        }

        /**
         * Builds one toast for rejected attachments: addError 0 means too big and 1 means not
         * loaded. A too-big message takes precedence over a not-loaded one.
         */
        private void showTooBigMessage(ArrayList<EmailContent.Attachment> attachments) {
            ArrayList<EmailContent.Attachment> tooBig = new ArrayList<>();
            ArrayList<EmailContent.Attachment> notLoaded = new ArrayList<>();
            final EditAttachmentComponent component = componentRef.get();
            if (component == null) {
                return;
            }
            for (EmailContent.Attachment attachment : attachments) {
                if (attachment.addError == 0) {
                    tooBig.add(attachment);
                }
                if (attachment.addError == 1) {
                    notLoaded.add(attachment);
                }
            }
            int tooBigSize = tooBig.size();
            int notLoadedSize = notLoaded.size();
            String msg = "";
            // Several too-big files show their count and the limit in whole MiB by integer
            // division; for example, a limit of 10,485,760 bytes shows 10.
            if (tooBigSize > 1) {
                msg = String.format(component.activity.getString(
                        R.string.message_compose_attachment_size_toobig_show_count),
                        String.valueOf(tooBig.size()),
                        Long.valueOf(component.maxTotalSize / (1024 * 1024)));
            } else if (tooBigSize > 0) {
                int length =  tooBig.get(0).mFileName.length();
                String fileNameDisplay = tooBig.get(0).mFileName;
                // Names longer than 25 characters keep their first and last 11 characters around
                // two dots. A 30-character name becomes 24 characters: characters 0-10, then ..,
                // then characters 19-29.
                if (length > 25) {
                    fileNameDisplay = fileNameDisplay.substring(0, 11) + ".." + fileNameDisplay.substring((length - 11), length);
                    msg = String.format(
                            component.activity.getString(R.string.message_compose_attachment_size_toobig),
                            fileNameDisplay,
                            Long.valueOf(component.maxTotalSize / (1024 * 1024)));
                } else {
                    msg = String.format(
                            component.activity.getString(R.string.message_compose_attachment_size_toobig),
                            fileNameDisplay,
                            Long.valueOf(component.maxTotalSize / (1024 * 1024)));
                }
            } else if (notLoadedSize > 0) {
                msg = component.activity
                        .getString(R.string.message_compose_attachment_not_loaded_for_add_count);
            }
            if (component.dialog == null || !component.dialog.isShowing()) {
                Utility.showToast(component.activity, msg);
            }
        }

        @Override
        protected Void doInBackground(Object... params) {
            final EditAttachmentComponent component = componentRef.get();
            if (component == null) {
                return null;
            }
            component.adding = true;
            if (params != null && params.length > 0 && params[0] != null) {
                // params[0] is the request list passed by executeParallel in processAttachments,
                // the only place this task is started.
                ArrayList<AddAttachmentRequest> requests = (ArrayList<AddAttachmentRequest>) params[0];
                for (AddAttachmentRequest request : requests) {
                    EmailContent.Attachment attachment = request.attachment;
                    EditAttachmentView view = request.view;
                    if (attachment.mContentUri != null) {
                        try {
                            // Local attachments (sourceType 1) keep their size. The others are
                            // compressed according to compressApproved and compressSizeLimit, and
                            // take the length of the resulting file.
                            if (attachment.sourceType != 1) {
                                attachment.mSize = MzUtility
                                        .compressAttachmentToFile(component.activity, attachment, compressApproved, compressSizeLimit, attachment.mContentUri)
                                        .length();
                            }
                            attachment.thumbnail = MzUtility.createAttachmentThumbnail(
                                    component.activity, attachment, component.thumbnailWidth);
                            // From here on, mContentUri holds the stored attachment URI built from
                            // the account key and mId, no longer the URI the attachment was added
                            // from.
                            attachment.mContentUri = AttachmentUtilities.getAttachmentUri(attachment.mAccountKey, attachment.mId)
                                    .toString();
                            // A re-added image loses the removed-image bit 0x400 that updateFlag
                            // sets.
                            if (MimeUtility.mimeTypeMatchesAny(attachment.mMimeType,
                                    MzUtility.imageMimeTypes) && ((attachment.mFlags & 0x400) != 0)) {
                                attachment.mFlags &= ~0x400;
                            }

                            // Sort keys: the sender key is the pinyin of the account's trimmed
                            // display name, or of its e-mail address when the name is empty. The
                            // file name's pinyin gives orderFileName and fileNameIndex.
                            Account account = Account.restoreAccountWithId(component.activity, attachment.mAccountKey);
                            if (account != null) {
                                String str = account.mDisplayName.trim();
                                if (TextUtils.isEmpty(str)) {
                                    str = account.mEmailAddress.trim();
                                }
                                if (!TextUtils.isEmpty(str)) {
                                    attachment.orderSenderName = Utility.getPinYin(str);
                                }
                            }
                            attachment.orderFileName = Utility.getPinYin(attachment.mFileName);
                            attachment.fileNameIndex = Utility.getFirstLetterNumber(Utility.getPinYin(attachment.mFileName));
                            // Saved again so the new size, URI, flags and sort keys are stored
                            // before the listener is told.
                            attachment.save(component.activity);
                            component.stateListener.onAttachmentAdded(attachment);
                            component.stateListener.onTotalChanged(component.getViewCount(),
                                    component.getTotalSize());
                            if (view != null) {
                                view.onLoadSucceeded();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure the view is marked failed and the controller deletes the
                            // attachment. The message names the file only for a compression error,
                            // and the toast is posted through runOnUiThread.
                            final String msg;
                            if (e instanceof MzUtility.ImageCompressException) {
                                msg = component.activity.getString(R.string.message_compose_compress_failed,
                                    attachment.mFileName);
                            } else {
                                msg = component.activity.getString(R.string.message_compose_attachment_read_failed);
                            }
                            if (view != null) {
                                view.onLoadFailed();
                            }
                            component.controller.deleteAttachment(attachment);
                            e.printStackTrace();
                            if (component.dialog == null || !component.dialog.isShowing()) {
                                component.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.showToast(component.activity, msg);
                                    }
                                });
                            }
                        }
                    }

                    if (view != null) {
                        view.onLoadFinished();
                    }
                }
            }
            component.adding = false;
            return null;
        }

        /**
         * True once processAttachments has begun; the dialog listener checks it.
         */
        public boolean isFinished() {
            return finished;
        }

        /**
         * First phase: drops attachments that would push the running total past maxTotalSize and
         * orders the rest, with existing ones ahead of new ones.
         */
        private void processAttachments() {
            final EditAttachmentComponent component = componentRef.get();
            if (component == null) {
                return;
            }
            finished = true;
            // An empty or null batch still counts as finished but does nothing.
            if (attachments == null || attachments.size() == 0) {
                return;
            }
            ArrayList<EmailContent.Attachment> tooBigAtts = new ArrayList<Attachment>();
            ArrayList<EmailContent.Attachment> existAtts = new ArrayList<Attachment>();
            ArrayList<EmailContent.Attachment> newAtts = new ArrayList<Attachment>();
            long existingSize = component.getTotalSize();
            for (EmailContent.Attachment attachment : attachments) {
                // The running total includes earlier accepted attachments of the same batch. With
                // a 10 MB cap, 6 MB attached and two 3 MB files, the first file is accepted at 9
                // MB and the second rejected at 12 MB. A total exactly equal to the cap passes.
                if (attachment.mSize + existingSize > component.maxTotalSize) {
                    attachment.addError = 0;
                    tooBigAtts.add(attachment);
                    continue;
                }
                existingSize += attachment.mSize;
                // Same split as getAttachmentSizes. URI attachments (sourceType 2), or any
                // attachment with a content URI, count as existing; sourceType 0 or 1 without a
                // content URI counts as new.
                if ((attachment.sourceType != 0
                        && attachment.sourceType != 1)
                        || attachment.mContentUri != null) {
                    existAtts.add(attachment);
                } else {
                    newAtts.add(attachment);
                }
            }
            if (tooBigAtts.size() > 0) {
                showTooBigMessage(tooBigAtts);
            }
            // Existing attachments come first, so views and requests follow this order rather than
            // the caller's.
            final ArrayList<EmailContent.Attachment> ordered = new ArrayList<Attachment>();
            ordered.addAll(existAtts);
            ordered.addAll(newAtts);
            // Saves unsaved attachments on a parallel task. When that task succeeds, onSuccess
            // appends them under the list lock, creates views if asked, reports totals and then
            // starts this task's doInBackground with the requests.
            new EmailAsyncTask<Void, Void, Void>(null) {

                @Override
                protected Void doInBackground(Void... params) {
                    for (EmailContent.Attachment attachment : ordered) {
                        // Only unsaved attachments are saved here; doInBackground saves each
                        // processed one again later.
                        if (!attachment.isSaved()) {
                            attachment.save(component.activity);
                        }
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Void result) {
                    ArrayList<AddAttachmentRequest> requests = new ArrayList<AddAttachmentRequest>();
                    // Holding the list lock keeps onRemoveAttachment and the setters from changing
                    // attachments while the batch is appended.
                    synchronized (component.attachments) {
                        for (EmailContent.Attachment attachment : ordered) {
                            component.attachments.add(attachment);
                            EditAttachmentView view = null;
                            if (createViews) {
                                view = component.createAttachmentView(attachment);
                            }
                            requests.add(new AddAttachmentRequest(attachment, view));
                        }
                        component.stateListener.onTotalChanged(component.getViewCount(),
                                component.getTotalSize());
                    }
                    AddAttachmentTask.this.executeParallel(requests);
                }

            }.executeParallel();
        }

        /**
         * Pairs an attachment with its view; the view is null when createViews is false, and
         * doInBackground checks for that.
         */
        private class AddAttachmentRequest {

            private EmailContent.Attachment attachment;
            private EditAttachmentView view;

            private AddAttachmentRequest(EmailContent.Attachment attachment, EditAttachmentView view) {
                this.attachment = attachment;
                this.view = view;
            }
        }
    }

    /**
     * Counts attachments reused from another message, meaning those that prepareForReuse gave a
     * positive sourceAttachmentId.
     */
    public int countSourceAttachments() {
        int sourceAttCount = 0;
        for (Attachment attachment : attachments) {
            if (attachment.sourceAttachmentId > 0) {
                sourceAttCount++;
            }
        }
        return sourceAttCount;
    }

    /**
     * Finds the message this draft was built from and returns how many attachment rows it has, or
     * 0 if no source message is found.
     */
    public int getSourceAttachmentCount(Context context) {
        int count = 0;
        String[] projection = new String[] {"sourceMessageKey"};
        String selection = "messageKey=?";
        String[] selectionArray = new String[] {Long.toString(messageId)};
        // Reads sourceMessageKey from the body row of the current messageId; a missing row or a
        // null column leaves sourceMessageId unchanged.
        String[] results = Utility.queryColumns(context, EmailContent.Body.CONTENT_URI, projection, selection,
                selectionArray);
        if (results == null || results[0] == null) {
        } else {
            sourceMessageId = Long.parseLong(results[0]);
        }

        // Falls back to the message of the first reused attachment whose original row still
        // exists.
        if (sourceMessageId == -1) {
            for (Attachment attachment : attachments) {
                if (attachment.sourceAttachmentId > 0) {
                    Attachment svcAttach = EmailContent.Attachment.restoreAttachmentWithId(context,
                            attachment.sourceAttachmentId);
                    if (svcAttach != null) {
                        sourceMessageId = svcAttach.mMessageKey;
                        break;
                    }
                }
            }
        }
        if (sourceMessageId > 0) {
            selection = "messageKey =? ";
            selectionArray = new String[] {Long.toString(sourceMessageId)};
            count = EmailContent.count(context,
                    EmailContent.Attachment.CONTENT_URI, selection, selectionArray);
        }
        return count;
    }

    /**
     * True when any attachment with sourceAttachmentId exactly 0 has a MIME type matching
     * image/.*; for example, a new image/jpeg attachment gives true.
     */
    public boolean hasNewImage () {
        for (Attachment attachment : attachments) {
            if (attachment.sourceAttachmentId == 0) {
               if (imageTypePattern.matcher(attachment.mMimeType).find()) {
                  return true;
               }
            }
        }
        return false;
    }

    @Override
    public void onOpenAttachment(EmailContent.Attachment att) {
        if (att != null) {
            MzUtility.openAttachment(activity, att);
        }
    }

    /**
     * Finishes an attachment that a view has downloaded. It compresses the downloaded file without
     * approval, points mContentUri at the stored attachment URI, builds the thumbnail and saves.
     * The view must be non-null; a null fileName skips straight to onLoadFinished.
     */
    private static class AddDownloadedAttachmentTask extends
            EmailAsyncTask<Object, Void, Void> {

        private WeakReference<EditAttachmentComponent> componentRef;
        private Attachment attachment;
        private EditAttachmentView view;
        private String fileName;

        public AddDownloadedAttachmentTask(EditAttachmentComponent component, Attachment attachment,
                EditAttachmentView view, String fileName) {
            super(null);
            componentRef = new WeakReference<>(component);
            this.attachment = attachment;
            this.view = view;
            this.fileName = fileName;
        }

        @Override
        protected Void doInBackground(Object... params) {
            final EditAttachmentComponent component = componentRef.get();
            if (component == null) {
                return null;
            }
            if (fileName != null) {
                try {
                    File file = MzUtility
                            .compressAttachmentToFile(component.activity, attachment, false, compressSizeLimit, fileName);
                    attachment.mSize = file.length();
                    attachment.mContentUri = AttachmentUtilities.getAttachmentUri(
                            attachment.mAccountKey, attachment.mId).toString();
                    attachment.thumbnail = MzUtility.createAttachmentThumbnail(
                            component.activity, attachment, component.thumbnailWidth);
                    attachment.save(component.activity);
                    component.stateListener.onAttachmentAdded(attachment);
                    component.stateListener.onTotalChanged(component.getViewCount(),
                            component.getTotalSize());
                    view.onLoadSucceeded();
                } catch (Exception e) {
                    e.printStackTrace();
                    final String msg;
                    if (e instanceof MzUtility.ImageCompressException) {
                        msg = component.activity.getString(R.string.message_compose_compress_failed,
                            attachment.mFileName);
                    } else {
                        msg = component.activity.getString(R.string.message_compose_attachment_read_failed);
                    }
                    view.onLoadFailed();
                    component.controller.deleteAttachment(attachment);
                    e.printStackTrace();
                    if (component.dialog == null || !component.dialog.isShowing()) {
                        component.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showToast(component.activity, msg);
                            }
                        });
                    }
                }
            }
            view.onLoadFinished();
            return null;
        }

    }

    /**
     * Called by a view once its download ends; the work runs on a parallel task.
     */
    @Override
    public void onAttachmentDownloaded(final EditAttachmentView view, Attachment attachment,
            String fileName) {
        new AddDownloadedAttachmentTask(this, attachment, view, fileName).executeParallel();

    }

    @Override
    public void onRemoveAttachment(EmailContent.Attachment att) {
        if (att != null) {
            listView.removeAttachmentView(att.mId);
            synchronized (attachments) {
                // Removes only the first entry with a matching id.
                for (int i = 0; i < attachments.size(); i++) {
                    if (attachments.get(i).mId == att.mId) {
                        attachments.remove(i);
                        break;
                    }
                }
                stateListener.onDirtyChanged(false);
                stateListener.onTotalChanged(getViewCount(), getTotalSize());
                stateListener.onAttachmentRemoved(att);
            }
            // Kept for updateAttachmentFlags and deleteRemovedAttachments.
            synchronized (removedAttachments) {
                removedAttachments.add(att);
            }
            // Sets the removed-image flag in the background, then recycles the thumbnail here.
            updateFlagAsync(att, true, activity.getApplicationContext());
            if (att.thumbnail != null) {
                att.thumbnail.recycle();
                att.thumbnail = null;
            }
        }
    }

    public boolean isAdding() {
        return adding;
    }

    /**
     * Drops every view before recycling the thumbnails; the attachments stay in the list with null
     * thumbnails.
     */
    public void clearBitmaps() {
        listView.clearAttachmentViews();
        for (EmailContent.Attachment attachment : attachments) {
            if (attachment.thumbnail != null) {
                attachment.thumbnail.recycle();
                attachment.thumbnail = null;
            }
        }
    }

    /**
     * Returns the new and existing byte totals, in that order, over attachments the list view
     * holds. New means sourceType 0 or 1 with no content URI, the complement of the existing group
     * in processAttachments.
     */
    public long[] getAttachmentSizes() {
        long newAttsSize = 0;
        long existingAttsSize = 0;
        for (EmailContent.Attachment attachment : attachments) {
            if (!listView.containsAttachment(attachment.mId)) {
                continue;
            }
            if ((attachment.sourceType == 0
                    || attachment.sourceType == 1)
                    && attachment.mContentUri == null) {
                newAttsSize += attachment.mSize;
            } else {
                existingAttsSize += attachment.mSize;
            }
        }
        return new long[]{newAttsSize, existingAttsSize};
    }

    /**
     * Counts views, not entries in attachments.
     */
    public int getViewCount() {
        return listView.getAttachmentViewCount();
    }

    /**
     * Sum of both groups from getAttachmentSizes; for example, {2048, 4096} gives 6144.
     */
    public long getTotalSize() {
        long[] fileSizes = getAttachmentSizes();
        return fileSizes[0] + fileSizes[1];
    }

    /**
     * Returns a shallow copy: the list can be changed freely, but the attachment objects are
     * shared.
     */
    public ArrayList<EmailContent.Attachment> getAttachments() {
        return attachments != null ? (ArrayList<Attachment>) attachments.clone() : null;
    }

    /**
     * Stores the id for later attachments and rewrites and saves every held one under the list
     * lock, so each save runs on the calling thread.
     */
    public void setAccountId(long accountId) {
        this.accountId = accountId;
        if (attachments != null) {
            synchronized (attachments) {
                for (EmailContent.Attachment attachment : attachments) {
                       attachment.mAccountKey = accountId;
                       attachment.save(activity);
                }
            }
        }
    }

    /**
     * Works like setAccountId for the message key; afterwards prepareAttachment also copies it,
     * since it is no longer -1.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
        if (attachments != null) {
            synchronized (attachments) {
                for (EmailContent.Attachment attachment : attachments) {
                     attachment.mMessageKey = messageId;
                     attachment.save(activity);
                }
            }
        }
    }

    /**
     * Applies only to later adds; attachments already held are not checked again.
     */
    public void setMaxTotalSize(long maxTotalSize) {
        this.maxTotalSize = maxTotalSize;
    }

    /**
     * Must be set before any add or removal, since those call the listener without a null check.
     */
    public void setStateChangeListener(AttachmentsStateChangeListener listener) {
        this.stateListener = listener;
    }

    /** Whether the user took out attachments the message had. */
    public boolean hasRemovedAttachments() {
        synchronized (removedAttachments) {
            return !removedAttachments.isEmpty();
        }
    }

    /** The saved images' removed flags: set on those taken out, cleared on those kept. */
    public void updateAttachmentFlags() {
        synchronized (removedAttachments) {
            for (EmailContent.Attachment attachment : removedAttachments) {
                updateFlag(attachment, true, activity);
            }
        }
        // Walks a copy from getAttachments; updateFlag skips non-images and unsaved rows.
        ArrayList<EmailContent.Attachment> kept = getAttachments();
        if (kept != null) {
            for (EmailContent.Attachment attachment : kept) {
                updateFlag(attachment, false, activity);
            }
        }
    }

    /**
     * Saves each held attachment under the list lock.
     */
    public void saveAttachments() {
        if (attachments != null) {
            synchronized (attachments) {
                for (EmailContent.Attachment attachment : attachments) {
                    attachment.save(activity);
                }
            }
        }
    }

    /**
     * Deletes each attachment through the controller. The list is not emptied, so a later call
     * deletes the same attachments again and hasRemovedAttachments stays true.
     */
    public void deleteRemovedAttachments() {
        synchronized (removedAttachments) {
            for (EmailContent.Attachment attachment : removedAttachments) {
                controller.deleteAttachment(attachment);
            }
        }
    }

    /**
     * Queues every attachment with the given content id for deletion.
     */
    public void markRemovedByContentId(String contentId) {
        // A null id matches nothing, and an attachment with a null mContentId never matches.
        if (contentId == null) {
            return;
        }
        synchronized (removedAttachments) {
            // Reads attachments while holding only the removedAttachments lock; an attachment
            // already in the removed list can be added again.
            for (EmailContent.Attachment attachment : attachments) {
                if (contentId.equals(attachment.mContentId)) {
                    removedAttachments.add(attachment);
                }
            }
        }
    }

    /**
     * Updates the cached "accountKey" for attachments related to an email.
     */
    public void updateAttachmentAccounts(long newAccountId) {
        // Updates only attachments whose key differs, both in memory and with one provider update
        // over their ids. The sender sort key is refreshed from the new account.
        synchronized (attachments) {
            if (attachments == null || attachments.size() == 0) return;

            StringBuffer bf = new StringBuffer();
            bf.append("(");
            for (EmailContent.Attachment attachment : attachments) {
                if (attachment.mAccountKey != newAccountId) {
                    attachment.mAccountKey = newAccountId;
                     bf.append(attachment.mId).append(",");
                }
            }
             // Drops the trailing comma: ids 42 and 43 give (42,43, and then (42,43). With no
             // changed ids the lone ( is deleted, leaving ) with length 1, which skips the update.
             int nIndex = bf.length();
             bf.delete(nIndex - 1, nIndex);
             bf.append(")");
             if (bf.length() > 2) {
                 ContentValues values = new ContentValues();
                 values.put("accountKey", newAccountId);
                 Account account = Account.restoreAccountWithId(activity, newAccountId);
                 if (account != null) {
                     String displayName = account.mDisplayName;
                     String str = displayName.trim();
                     if (TextUtils.isEmpty(str)) {
                         str = account.mEmailAddress.trim();
                     }
                     if (!TextUtils.isEmpty(str)) {
                         values.put("order_SenderName", Utility.getPinYin(str));
                     }
                 }
                 activity.getContentResolver().update(Attachment.CONTENT_URI,
                     values, "_id IN " + bf.toString(), null);
             }
        }
    }

    /**
     * Sums the sizes of attachments not reused from another message into an int. The compound +=
     * narrows each step, so a total above Integer.MAX_VALUE bytes wraps.
     */
    public int getNewAttachmentsSize() {
        int size = 0;

        for (EmailContent.Attachment attachment : attachments) {
            if (attachment.sourceAttachmentId <= 0) {
                size += attachment.mSize;
            }
        }

        return size;
    }
}
