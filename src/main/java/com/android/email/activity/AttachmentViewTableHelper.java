/*
 * Builds the attachment section of a message view as a table of tappable cells and keeps each cell
 * in step with download progress, cancellation, errors and completion. render sorts the
 * attachments: inline images of a message with a body are only tracked, while the others become
 * image rows followed by generic rows. Each cell's view is tagged with a MessageViewAttachmentInfo
 * that holds its widgets, so click handlers and controller callbacks can find and redraw that
 * cell. The attachment controller reports progress through the load callback, keyed by attachment
 * id, and findAttachmentInfo resolves those ids against the map that the most recent render built.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.amazon.kcp.pim.commonui.ScaleUtils;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.android.email.AttachmentInfo;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on attachment cells and controller callbacks for the message view's attachments,
 * drawing them into a TableLayout whose rows each hold up to a resource-defined number of cells.
 */
public class AttachmentViewTableHelper extends AbstractAttachmentViewHelper {
    /** A map of MessageViewAttachmentInfo indexed by their corresponding attachment ID */
    private LongSparseArray<MessageViewAttachmentInfo> mAttachmentViews = new LongSparseArray<>();
    /**
     * Resolves a drawable for a file extension when a downloaded attachment's icon is refreshed.
     */
    private final AttachmentImageHelper mAttachmentImageHelper =
        new AttachmentImageHelper(mActivity);
    private LayoutInflater mInflater;

    /**
     * Grid width used to turn a running cell index into a row index; read from an integer
     * resource.
     */
    private final int mNumberOfAttachmentsPerRow;

    /**
     * Row heights, margins and preview bounds below are resource dimensions scaled by ScaleUtils
     * once, at construction.
     */
    private final int mAttachmentImageHeight;
    private final int mAttachmentGenericHeight;
    private final int mAttachmentRowMarginTop;
    private final int mAttachmentRowMarginTopFistRow;
    private final int mAttachmentRowMarginBottom;
    /**
     * Together with mAttachmentMaxHeight, bounds the preview bitmap that UpdatePreviewIconTask
     * loads; the max height is read from the same dimension as the image row height.
     */
    private final int mAttachmentMaxWidth;
    private final int mAttachmentMaxHeight;


    /**
     * Reads every layout size up front and registers this helper with Email's event subscription,
     * so the final fields are fixed for the helper's lifetime.
     */
    public AttachmentViewTableHelper(Activity activity,
                                     AttachmentViewContainer container,
                                     TouchInterceptInterface touchIntercept) {
        super(activity, container, touchIntercept);
        mInflater = LayoutInflater.from(activity);
        Resources res = mActivity.getResources();
        mNumberOfAttachmentsPerRow =
                res.getInteger(R.integer.message_view_number_of_attachments_per_row);
        mAttachmentImageHeight = ScaleUtils.getScaledPixelSize(res,
                R.dimen.message_view_attachment_image_height);
        mAttachmentGenericHeight = ScaleUtils.getScaledPixelSize(res,
                R.dimen.message_view_attachment_generic_height);
        mAttachmentRowMarginTop = ScaleUtils.getScaledPixelSize(res,
                R.dimen.message_view_attachment_row_margin_top);
        mAttachmentRowMarginTopFistRow = ScaleUtils.getScaledPixelSize(res,
                R.dimen.message_view_attachment_row_margin_top_first_row);
        mAttachmentRowMarginBottom = ScaleUtils.getScaledPixelSize(res,
                R.dimen.message_view_attachment_row_margin_bottom);
        mAttachmentMaxWidth = ScaleUtils.getScaledPixelSize(res,
                R.dimen.message_view_attachment_width);
        mAttachmentMaxHeight = ScaleUtils.getScaledPixelSize(res,
                R.dimen.message_view_attachment_image_height);

        Email.subscribeEvent(this);
    }

    /**
     * Returns true when at least one attachment is an inline image of a message with a body,
     * telling the caller the HTML needs those images, and false otherwise.
     */
    @Override
    public boolean render(TableLayout tableView, Attachment[] attachments, boolean hasBody) {
        // Clears the previous message's rows so that row indexes computed in addAttachments start
        // again from zero.
        tableView.removeAllViews();
        mTableView = tableView;

        final LongSparseArray<MessageViewAttachmentInfo> attachmentMap = new LongSparseArray
                <MessageViewAttachmentInfo>();
        final ArrayList<Attachment> imageAttachments = new ArrayList<>();
        final ArrayList<Attachment> nonImageAttachments = new ArrayList<>();
        boolean htmlChanged = false;
        for (Attachment attachment : attachments) {
            AttachmentInfo info = new AttachmentInfo(mActivity, attachment);
            boolean isImage = AttachmentUtilities.isImage(info.mContentType);
            // An inline image needs a content id, a content URI, the inlined flag and an image
            // content type; failing any of these, it is shown as an ordinary image cell.
            boolean isInlineImage = attachment.mContentId != null &&
                    attachment.mContentUri != null && attachment.mInlined && isImage;
            if (hasBody && isInlineImage) {
                htmlChanged = true;
                // Inline images get no widgets (null progress bar and container), so later UI
                // updates must skip them.
                MessageViewAttachmentInfo newInfo = new MessageViewAttachmentInfo(mActivity,
                        attachment, null, null);
                newInfo.setInlineImage(true);
                attachmentMap.put(attachment.mId, newInfo);
            } else if (isImage) {
                imageAttachments.add(attachment);
            } else {
                nonImageAttachments.add(attachment);
            }
        }

        if (attachmentMap.size() > 0) {
            EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
                    EmailMetricsLoggingHelper.Events.MESSAGE_DETAILS_HAS_INLINE_ATTACHMENT);
        }
        if ((imageAttachments.size() > 0) || (nonImageAttachments.size() > 0)) {
            EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
                    EmailMetricsLoggingHelper.Events.MESSAGE_DETAILS_HAS_ATTACHMENT);
        }

        addAttachments(imageAttachments, nonImageAttachments, tableView, attachmentMap);

        // Counts only the attachments that got a table cell; inline images tracked in the map are
        // left out.
        mAttachmentCount = imageAttachments.size() + nonImageAttachments.size();
        // Published only after every cell exists, so findAttachmentInfo never sees a half-built
        // map.
        mAttachmentViews = attachmentMap;
        return htmlChanged;
    }

    /**
     * Lays out the image cells first and the generic cells after them, using one running index so
     * that row = index / perRow; trailing spacers close a partly filled row so generic cells
     * always start on a fresh row.
     */
    private void addAttachments(final List<Attachment> imageAttachments,
                                final List<Attachment> nonImageAttachments,
                                TableLayout attachments,
                                LongSparseArray<MessageViewAttachmentInfo> attachmentMap) {
        int gridIndex = 0;
        final int gridIndexesPerRow = mNumberOfAttachmentsPerRow;

        // Render image attachments in a table
        for (int i = 0; i < imageAttachments.size(); i += 1) {
            MessageViewAttachmentInfo info = addAttachment(imageAttachments.get(i),
                    gridIndex / gridIndexesPerRow, true, attachments);
            attachmentMap.put(imageAttachments.get(i).mId, info);
            gridIndex++;
        }

        // Fill the last image row with spacers
        for (int i = 0; i < gridIndex % gridIndexesPerRow; i += 1) {
            // Spacers carry no tag, which is how updateAttachmentTab tells them apart from real
            // cells.
            final View view = mInflater.inflate(R.layout.message_view_attachment_spacer, null);

            addAttachmentView(view, gridIndex / gridIndexesPerRow, true, attachments);
            gridIndex++;
        }

        // Render non image attachments in a table
        for (int i = 0; i < nonImageAttachments.size(); i += 1) {
            MessageViewAttachmentInfo info = addAttachment(nonImageAttachments.get(i),
                    gridIndex / gridIndexesPerRow, false, attachments);
            attachmentMap.put(nonImageAttachments.get(i).mId, info);
            gridIndex++;
        }

        // Fill the last non image row with spacers
        for (int i = 0; i < gridIndex % gridIndexesPerRow; i += 1) {
            final View view = mInflater.inflate(R.layout.message_view_attachment_spacer, null);

            addAttachmentView(view, gridIndex / gridIndexesPerRow, false, attachments);
            gridIndex++;
        }
    }

    /**
     * Builds the cell and its info without inserting anything into a table, because a null table
     * skips addAttachmentView.
     */
    @VisibleForTesting
    void addAttachment(final Attachment attachment, final int rowIndex,
            final boolean isImage) {
        addAttachment(attachment, rowIndex, isImage, null);
    }

    /**
     * Inflates the image or generic cell layout, binds its widgets into a new
     * MessageViewAttachmentInfo, sets the loaded state from local storage, and returns the info
     * for the caller to index by attachment id.
     */
    @VisibleForTesting
    MessageViewAttachmentInfo addAttachment(final Attachment attachment, final int rowIndex,
            final boolean isImage, final TableLayout attachments) {
        View view;
        ImageView downLoadedIcon = null;
        if (isImage) {
            view = mInflater.inflate(R.layout.message_view_attachment_image, null);
        } else {
            view = mInflater.inflate(R.layout.message_view_attachment_generic, null);
            // Only the generic layout is looked up for a downloaded marker; image cells keep it
            // null, and later code checks for null before using it.
            downLoadedIcon = (ImageView)UiUtilities.getView(view, R.id.downloaded);
        }

        ImageView attachmentIcon = (ImageView)UiUtilities.getView(view, R.id.attachment_icon);
        TextView attachmentInfoView = (TextView)UiUtilities.getView(view, R.id.attachment_info);
        TextView attachmentName = (TextView)UiUtilities.getView(view, R.id.attachment_name);
        ImageView cancelButton = (ImageView)UiUtilities.getView(view, R.id.cancel);
        View progressContainer = UiUtilities.getView(view, R.id.progessContainer);
        ProgressBar attachmentProgress = (ProgressBar)UiUtilities.getView(view, R.id.progress);

        MessageViewAttachmentInfo attachmentInfo = new MessageViewAttachmentInfo(mActivity,
                attachment, attachmentProgress, progressContainer);
        // A file already present on the device marks the cell as loaded before
        // updateAttachmentButtons picks the icon and progress state.
        attachmentInfo.setLoaded(Utility.attachmentExists(mActivity, attachment));

        if (attachmentInfo.isLoaded()) {
            attachmentIcon.setImageResource(R.drawable.mail_icon_attachmentnotdownloaded);
            if (downLoadedIcon != null) {
                downLoadedIcon.setVisibility(View.VISIBLE);
            }
        }

        // The widgets must be bound before updateAttachmentButtons runs, because it reads
        // iconView, cancelButton and the progress container from the info.
        attachmentInfo.cancelButton = cancelButton;
        attachmentInfo.iconView = attachmentIcon;
        attachmentInfo.downLoadedView = downLoadedIcon;
        attachmentInfo.mNameView = attachmentName;
        attachmentInfo.mInfoView = attachmentInfoView;
        updateAttachmentButtons(attachmentInfo);

        // This helper is the click target for the progress container (cancel) and the cell itself
        // (open or download), and onClick tells them apart by view id.
        progressContainer.setOnClickListener(this);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        if (mTouchIntercept != null) {
            // Keeps the parent's touch interception from taking taps meant for these cells.
            mTouchIntercept.excludeChildrenFromInterceptions(progressContainer);
            mTouchIntercept.excludeChildrenFromInterceptions(view);
        }

        // The tag is how onClick, onLongClick and updateAttachmentTab get back from a view to its
        // info.
        view.setTag(attachmentInfo);
        attachmentName.setText(attachmentInfo.mName);
        attachmentInfoView.setText(UiUtilities.formatSize(mActivity, attachmentInfo.mSize));

        if (attachments != null) {
            addAttachmentView(view, rowIndex, isImage, attachments);
        }
        return attachmentInfo;
    }

    /**
     * Picks the icon, progress and cancel-button state from the info's flags, testing in order:
     * cannot download, neither viewable nor savable, loaded and not cancelled, and otherwise not
     * downloaded.
     */
    private void updateAttachmentButtons(MessageViewAttachmentInfo attachmentInfo) {
        ImageView cancelButton = attachmentInfo.cancelButton;
        View progressContainer = attachmentInfo.mProgressContainer;

        if (!attachmentInfo.canDownload()) {
            attachmentInfo.iconView.setImageResource(R.drawable.attachment_unsupported);
        } else if (!attachmentInfo.mAllowView && !attachmentInfo.mAllowSave) {
            // If attachment can neither be viewed nor saved, show the "unsupported" icon
            // and hide the cancel button
            attachmentInfo.hideProgress();
            attachmentInfo.iconView.setImageResource(R.drawable.attachment_unsupported);
            cancelButton.setVisibility(View.GONE);
        } else if (attachmentInfo.isLoaded() && !attachmentInfo.isCancelled()) {
            // Button: View.  Not cancelable.
            attachmentInfo.showProgress(100);
            if (!attachmentInfo.mAllowView) {
                attachmentInfo.iconView.setImageResource(R.drawable.attachment_unknown);
            } else {
                final String extension =
                        AttachmentUtilities.getFilenameExtension(attachmentInfo.mName);
                // With no extension the icon is left as it was, and the preview task may still
                // replace it.
                if (!TextUtils.isEmpty(extension)) {
                    Drawable d = mAttachmentImageHelper.getDrawableForAttachment(mActivity,
                            extension, R.drawable.ic_attachment_generic);
                    attachmentInfo.iconView.setImageDrawable(d);
                }
                // Runs for every viewable loaded attachment; a null preview result leaves the icon
                // as set above.
                updatePreviewIcon(attachmentInfo);
            }
            cancelButton.setVisibility(View.GONE);
        } else {
            // Not Downloaded
            attachmentInfo.iconView.setImageResource(R.drawable.mail_icon_attachmentnotdownloaded);
        }
        // Update the tag of the progressContainer
        // so we can track UI actions in the container.
        progressContainer.setTag(attachmentInfo);
    }

    /**
     * Appends a view to row rowIndex. An existing row is taken out and re-added at the end;
     * because cells are filled in row order, that row is always the last one, so the order is
     * kept. getChildAt returns null past the last row, so a new row is started.
     */
    private void addAttachmentView(View view, int rowIndex, boolean isImage,
            TableLayout attachments) {
        TableRow tr = (TableRow)attachments.getChildAt(rowIndex);
        if (tr == null) {
            tr = new TableRow(mActivity);
        } else {
            attachments.removeViewAt(rowIndex);
        }

        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                isImage ? mAttachmentImageHeight : mAttachmentGenericHeight);
        // The first row gets its own top margin, and every later row the common one.
        params.setMargins(0,
                (rowIndex != 0) ? mAttachmentRowMarginTop : mAttachmentRowMarginTopFistRow,
                0, mAttachmentRowMarginBottom);
        tr.addView(view, params);
        attachments.addView(tr);
        // Makes the table visible as soon as any cell or spacer is added, so an empty attachment
        // list leaves its visibility untouched.
        attachments.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a background task that loads the preview icon of the attachment.
     */
    private void updatePreviewIcon(MessageViewAttachmentInfo attachmentInfo) {
        // Runs on the parallel executor, so previews for several attachments load at the same
        // time.
        new UpdatePreviewIconTask(attachmentInfo).executeParallel();
    }

    /**
     * Background task for loading an attachment preview icon.
     */
    private class UpdatePreviewIconTask extends EmailAsyncTask<Void, Void, Bitmap> {
        /**
         * The cell to update once the bitmap arrives; its view references were bound in
         * addAttachment.
         */
        private final MessageViewAttachmentInfo mAttachmentInfo;

        public UpdatePreviewIconTask(MessageViewAttachmentInfo attachmentInfo) {
            // Registers with the base class's task tracker.
            super(mTaskTracker);
            mAttachmentInfo = attachmentInfo;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Loads a preview bounded by the cell width and the image row height, from the
            // attachment's account, id and content URI; a null result means no preview.
            return AttachmentUtilities.getPreviewImage(mActivity, mAttachmentInfo.mAccountKey,
                    mAttachmentInfo.mId, mAttachmentInfo.mContentUri, mAttachmentMaxWidth,
                    mAttachmentMaxHeight);
        }

        @Override
        protected void onSuccess(Bitmap result) {
            if (result != null) {
                mAttachmentInfo.iconView.setImageBitmap(result);
                // Image previews fill the cell, so the name and size labels are hidden; other file
                // types keep their labels beside the preview.
                if (AttachmentUtilities.isImage(mAttachmentInfo.mContentType)) {
                    mAttachmentInfo.mNameView.setVisibility(View.GONE);
                    mAttachmentInfo.mInfoView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the attachment dialog for a loaded attachment, and otherwise restarts the download
     * through the controller. It always returns true, so the long press is consumed and no click
     * follows.
     */
    @Override
    public boolean onLongClick(View view) {
        // Guard against long click before message open completed.
        if ((mContainer == null) || mContainer.isMessageOpen()) {
            MessageViewAttachmentInfo info = (MessageViewAttachmentInfo)view.getTag();
            if (info.isLoaded()) {
                if (mContainer != null) {
                    mContainer.showAttachmentDialog(info);
                }
            } else {
                // Show the attachment download progress.
                // This is reverting the previous loading cancel operation
                // if there exists one.
                handleAttachmentClick(info, view);
            }
        }
        return true;
    }

    /**
     * Routes taps by view id: a tap on the cell goes to the controller, and a tap on the progress
     * container asks it to cancel the download.
     */
    @Override
    public void onClick(View view) {
        // Guard against click before message open completed.
        if (mContainer.isMessageOpen()) {
            switch (view.getId()) {
                case R.id.attachment_container:
                    handleAttachmentClick((MessageViewAttachmentInfo)view.getTag(), view);
                    break;
                case R.id.progessContainer:
                    final MessageViewAttachmentInfo attachment =
                        (MessageViewAttachmentInfo)view.getTag();
                    // The UI is reset only when the controller reports that a download was
                    // actually cancelled.
                    if (mAttachmentController.cancelAttachmentLoading(attachment)) {
                        updateUIOnDownloadCancel(attachment);
                    }
                    break;
            }
        }
    }

    /**
     * Ignores views without an info tag; otherwise the controller decides whether to download,
     * open or save, reporting back through the open callback.
     */
    private void handleAttachmentClick(MessageViewAttachmentInfo info, View view) {
        if (info != null) {
            mAttachmentController.handleUIClick(info, mOpenAttachmentCallback);
        }
    }

    @Override
    public AttachmentInfo findAttachmentInfo(long id) {
        // Returns null for ids that are not in the last render.
        return mAttachmentViews.get(id);
    }

    /**
     * Redraws every tagged cell from its current flags; spacer cells have no tag and are skipped,
     * and inline images are never in the table.
     */
    @Override
    public void updateAttachmentTab() {
        TableLayout table = mTableView;
        if (table != null) {
            final int rowCount = table.getChildCount();
            for (int i = 0; i < rowCount; i++) {
                // Every child of the table was added as a TableRow by addAttachmentView, so the
                // cast holds for tables built here.
                TableRow baseView =(TableRow)table.getChildAt(i);
                final int columnCount = baseView.getChildCount();
                for (int j = 0; j < columnCount; j++) {
                    View view = baseView.getChildAt(j);
                    if (view != null) {
                        MessageViewAttachmentInfo oldInfo = (MessageViewAttachmentInfo)view.getTag();
                        if (oldInfo != null) {
                            // Update the attachment button area to reflect
                            // the status change.
                            updateAttachmentButtons(oldInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Update the UI immediately after attachment download
     * is cancelled.
     */
    private void updateUIOnDownloadCancel(MessageViewAttachmentInfo attachment) {
        // When the download is cancelled, update the UI so user can
        // initiate the download if needed.
        // Show the attachment info text (the size of the file)
        attachment.mInfoView.setText(
                UiUtilities.formatSize(mActivity, attachment.mSize));
        // Show the attachment icon.
        attachment.iconView.setImageResource(
                R.drawable.mail_icon_attachmentnotdownloaded);
        // Hide the progress icon
        attachment.hideProgress();
        // Hide the cancel button
        attachment.cancelButton.setVisibility(View.GONE);

        // Image cells have no downloaded marker, so the null check is needed.
        if (attachment.downLoadedView != null) {
            attachment.downLoadedView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the attachment loaded and redraws its cell; inline images have no widgets bound, so
     * they only get the flag.
     */
    private void doFinishLoadAttachment(long attachmentId) {
        MessageViewAttachmentInfo info = (MessageViewAttachmentInfo)findAttachmentInfo(attachmentId);
        if (info != null) {
            info.setLoaded(true);
            if (!info.isInlineImage()) {
                updateAttachmentButtons(info);
            }
        }
    }

    @Override
    protected AttachmentController.LoadAttachmentCallback getLoadAttachmentCallback() {
        return new LocalLoadAttachmentCallback();
    }

    @Override
    protected AttachmentController.OpenAttachmentCallback getOpenAttachmentCallback() {
        return new LocalOpenAttachmentCallback();
    }

    private class LocalOpenAttachmentCallback implements AttachmentController.OpenAttachmentCallback {
        @Override
        public void onSaved(AttachmentInfo info) {
            // Refreshes the cell after a save. Inline infos and any other AttachmentInfo subtype
            // are skipped, since only table cells carry widgets.
            if (!info.isInlineImage() && (info instanceof MessageViewAttachmentInfo)) {
                AttachmentViewTableHelper.this.updateAttachmentButtons((MessageViewAttachmentInfo) info);
            }
        }

        @Override
        public void prepareLoad(final AttachmentInfo info) {
            if (info instanceof MessageViewAttachmentInfo) {
                MessageViewAttachmentInfo attachment = (MessageViewAttachmentInfo) info;
                // Shows an empty bar, the cancel button and the downloading icon before any
                // progress arrives.
                attachment.showProgress(0);
                attachment.cancelButton.setVisibility(View.VISIBLE);
                attachment.iconView.setImageResource(R.drawable.mail_icon_attachmentdownloading);
            }
        }
    }


    /**
     * Turns controller download events, keyed by attachment id, into cell updates; events for ids
     * that are not in the current map are ignored.
     */
    private class LocalLoadAttachmentCallback
            implements AttachmentController.LoadAttachmentCallback {

        @Override
        public boolean isAccepted(final long messageId, final long attachmentId,
                final int status, final int progress, final boolean background) {
            // The status line is built and logged only when protocol logging is on.
            if (Logging.isProtocolLogging()) {
                Logging.log(">> loadAttachmentStatus [MessageViewFragmentBase] ",
                        attachmentId, " ", EmailServiceStatus.toString(status), " ",
                        progress, "%");
            }

            // Accepts the event only if it belongs to the message now shown, so late events for a
            // message the user has left are dropped.
            return AttachmentViewTableHelper.this.mContainer.isCurrentMessage(messageId);
        }

        @Override
        public void onAttachmentProgress(final long attachmentId, final int progress) {
            showAttachmentProgress(attachmentId, progress);
        }

        /**
         * Redraws a finished non-inline cell, marks the attachment loaded, then checks the stored
         * attachment off the UI thread and reloads the body when it has both a content id and a
         * content URI.
         */
        @Override
        public void onAttachmentLoaded(final long messageId, final long attachmentId) {
            MessageViewAttachmentInfo attachmentInfo = (MessageViewAttachmentInfo) findAttachmentInfo(attachmentId);
            if (attachmentInfo != null && !attachmentInfo.isInlineImage()) {
                // The attachment has finished downloading
                // Update the preview icon, if possible.
                // In this case, the attachment has a contentUri
                // Allow this to no-op if the attachment isn't an image
                updatePreviewIcon(attachmentInfo);
                // Show attachment size
                attachmentInfo.mInfoView.setText(UiUtilities.formatSize(
                        AttachmentViewTableHelper.this.mActivity, attachmentInfo.mSize));
                // Need to set the icon for supported and downloaded attachment
                attachmentInfo.iconView.setImageResource(R.drawable.mail_icon_attachmentnotdownloaded);

                // show downloaded icon
                if (attachmentInfo.downLoadedView != null) {
                    attachmentInfo.downLoadedView.setVisibility(View.VISIBLE);
                }
            }
            // Runs for inline images too, so their loaded flag is set even though no cell is
            // redrawn.
            doFinishLoadAttachment(attachmentId);
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    // Reads the stored row again on a background thread instead of using the
                    // in-memory info, so the content URI written by the download is seen.
                    Attachment attachment = Attachment.restoreAttachmentWithId(
                            AttachmentViewTableHelper.this.mActivity, attachmentId);
                    if (attachment != null && attachment.mContentId != null
                            && attachment.mContentUri != null) {
                        // Reloading the body lets the HTML pick up the inline image that has just
                        // been saved.
                        AttachmentViewTableHelper.this.mContainer.reloadBody();
                        Logging.protocol("Email",
                                "Load inline image and ", "refresh message body:",
                                attachmentId, ",", attachment.mContentId, ",",
                                attachment.mFileName);
                    }
                }
            });
        }

        @Override
        public void onError(final long messageId, final long attachmentId,
                final int status, final int progress, final boolean background) {

            // A null result means the attachment belongs to no rendered message, and then nothing
            // is shown or logged.
            MessageViewAttachmentInfo attachment =
                    (MessageViewAttachmentInfo) findAttachmentInfo(attachmentId);
            if (attachment != null) {
                // Inline images have no cell to reset, but the error is still reported.
                if (!attachment.isInlineImage()) {
                    updateUIOnDownloadCancel(attachment);
                }
                String error;
                // Status 32 is the only value shown as a network error; every other status gives a
                // message naming the attachment.
                if (status == 32) {
                    error = mActivity.getString(R.string.status_network_error);
                } else {
                    error = mActivity.getString(
                            R.string.message_view_load_attachment_failed_toast,
                            attachment.mName);
                }
                mContainer.onLoadMessageError(error);
                Logging.error("Email", "Load attachment error: messageId=",
                        Long.toString(messageId), ", attachmentId=",
                        Long.toString(attachmentId), ", progress=",
                        Integer.toString(progress), ",background=",
                        Boolean.toString(background), ", error=", error);
            }
        }

        /**
         * Shows "downloaded of total" text and moves the bar along. Cancelled and inline
         * attachments are ignored, so a late progress event cannot bring a cancelled cell back.
         */
        private void showAttachmentProgress(final long attachmentId, final int progress) {
            MessageViewAttachmentInfo attachment =
                    (MessageViewAttachmentInfo) findAttachmentInfo(attachmentId);
            if (attachment != null && !attachment.isCancelled() && !attachment.isInlineImage()) {
                long percentDownloaded = 0L;

                // Progress outside 1..100 shows 0 bytes. Worked example: a 2,000-byte file at 25%
                // gives 2000 * 25 / 100 = 500 bytes downloaded.
                if (progress > 0 && progress <= 100) {
                    percentDownloaded = attachment.mSize * progress / 100L;
                }

                final String downloadedString = mActivity
                        .getString(R.string.message_view_attachment_download_percentage,
                                UiUtilities.formatSize(mActivity, percentDownloaded),
                                UiUtilities.formatSize(mActivity, attachment.mSize));
                attachment.mInfoView.setText(downloadedString);
                attachment.showProgress(progress);
            }
        }
    }

    /**
     * Adds the widgets of one table cell to the attachment data; all of them stay null for inline
     * images made in render.
     */
    public static class MessageViewAttachmentInfo extends AttachmentInfo {
        private ImageView cancelButton;
        private ImageView iconView;
        private ImageView downLoadedView;
        /**
         * Final and set in the constructor; for inline images it is null, so the progress methods
         * must not be called on those.
         */
        private final ProgressBar mProgressView;
        private TextView mNameView;
        private TextView mInfoView;
        private View mProgressContainer;

        public MessageViewAttachmentInfo(Context context,
                Attachment attachment, ProgressBar progressView, View progressContainer) {
            super(context, attachment);
            mProgressView = progressView;
            mProgressContainer = progressContainer;
        }

        /**
         * Copies the widget references rather than the widgets, so the new info drives the same
         * on-screen cell.
         */
        private MessageViewAttachmentInfo(Context context, MessageViewAttachmentInfo oldInfo) {
            super(context, oldInfo);
            this.cancelButton = oldInfo.cancelButton;
            this.iconView = oldInfo.iconView;
            this.downLoadedView = oldInfo.downLoadedView;
            this.mProgressView = oldInfo.mProgressView;
            this.mNameView = oldInfo.mNameView;
            this.mInfoView = oldInfo.mInfoView;
            this.mProgressContainer = oldInfo.mProgressContainer;
        }

        public void hideProgress() {
            // Checking visibility first skips setVisibility calls that would change nothing during
            // frequent progress updates.
            if (mProgressView.getVisibility() != View.INVISIBLE) {
                mProgressView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Does nothing once the download is cancelled. The first call that shows the bar also
         * shows the cancel button and sets the downloading icon, and reaching 100 hides the bar
         * again.
         */
        public void showProgress(int progress) {
            if (!mCancelled) {
                if (mProgressView.getVisibility() != View.VISIBLE) {
                    mProgressView.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.mail_icon_attachmentdownloading);
                }
                // Leaves indeterminate mode so that the numeric progress is drawn.
                if (mProgressView.isIndeterminate()) {
                    mProgressView.setIndeterminate(false);
                }
                mProgressView.setProgress(progress);
                if (progress == 100) {
                    hideProgress();
                }
            }
        }

        /**
         * Shows a spinning bar for a download whose size is unknown; it leaves the cancel button
         * and icon alone.
         */
        public void showProgressIndeterminate() {
            if (mProgressView.getVisibility() != View.VISIBLE) {
                mProgressView.setVisibility(View.VISIBLE);
            }
            if (!mProgressView.isIndeterminate()) {
                mProgressView.setIndeterminate(true);
            }
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int by XORing its halves, matching equals, which
            // compares ids only; for example, an id with high word 1 and low word 2 hashes to 3.
            return (int) (mId ^ (mId >>> 32));
        }

        @Override
        public boolean equals(Object o) {
            // The same object is always equal to itself; null or another class is never equal; two
            // infos of the same class are equal when their ids match.
            return (o != this) && ((o == null) || (o.getClass() != getClass()))
                    ? false : (((AttachmentInfo) o).mId == mId);
        }
    }
}
