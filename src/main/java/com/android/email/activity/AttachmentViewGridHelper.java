package com.android.email.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.android.email.AttachmentInfo;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.events.ConfigurationChangedEvent;
import com.android.email.util.UiUtilities;
import com.android.email.view.AttachmentCellView;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.emailcommon.utility.AttachmentUtilities;

/**
 * This is a helper class for the AttachmentView.
 * Use grid style layout to arrange attachments.
 * Implements event listeners, and holds a group of AttachmentCellViews.
 */
public class AttachmentViewGridHelper
        extends AbstractAttachmentViewHelper
        implements View.OnClickListener, View.OnLongClickListener,
        AttachmentCellView.ContainerCallback, AttachmentCellView.OnRemoveClickListener {
    private final int mTopMargin;
    private final int mCellRightMargin;

    private boolean mHasBody; // whether we have body HTML
    private EmailContent.Attachment[] mAttachments;
    private LongSparseArray<AttachmentCellView> mAttachmentViews
        = new LongSparseArray<AttachmentCellView>();

    private boolean mRemovable;
    private View.OnClickListener mOnRemoveClickListener;

    private final AttachmentCellView.AttachmentLoaderHelper mAttachmentLoaderHelper
            = new AttachmentCellView.AttachmentLoaderHelper();

    private String mAttachmentDownloading;
    private String mAttachmentCanceledDownload;
    private String mAttachmentDownloaded;

    /**
     * Shows the attachments of a message. TableView shows 'attachment_view_column' columns.
     * mAttachmentViews keys cell views by their attachment Ids.
     */
    public AttachmentViewGridHelper(Activity activity, AttachmentViewContainer container,
            TouchInterceptInterface touchIntercept) {
        super(activity, container, touchIntercept);

        final Resources resources = mActivity.getResources();
        mTopMargin = (int) resources.getDimension(R.dimen.attachment_top_margin);
        mCellRightMargin = (int) resources.getDimension(R.dimen.attachment_cell_right_margin);

        // cache the strings for accessibility announcements
        mAttachmentDownloading = resources.getString(R.string.tte_attachment_downloading_attachment);
        mAttachmentCanceledDownload = resources.getString(R.string.tte_attachment_cancel_attachment_download);
        mAttachmentDownloaded = resources.getString(R.string.tte_attachment_download_complete);
    }

    public void setRemovable(boolean removable) {
        mRemovable = removable;
    }

    /**
     * Render message attachments into AttachmentView.
     * @param table The TableLayout to render the attachment cells into
     * @param attachments attachments to render
     * @param hasBody whether the message has HTML body or not
     * @return true if there is any inline attachment, otherwise false.
     */
    @Override
    public boolean render(TableLayout table, EmailContent.Attachment[] attachments,
            boolean hasBody) {
        // Column count and cell width are read again on every render, so a re-render after a
        // configuration change uses the values for the new configuration.
        final Resources res = mActivity.getResources();
        int column = res.getInteger(R.integer.attachment_view_column);
        int width = (int) res.getDimension(R.dimen.attachment_cell_width);

        // Clearing both the table and mAttachmentViews makes render repeatable. Without it, a
        // second call would add a second set of cells and keep stale views keyed by id.
        table.removeAllViews();

        mTableView = table;
        mAttachments = attachments;
        mHasBody = hasBody;
        boolean hasInlineAttachments = false;

        TableRow row = null;
        int j = 0; // column index
        int k = 0; // row index
        int numAttachment = 0; // number of non-inline attachments that can be displayed

        // After this, only the cells built below can be found by attachment id. Progress and load
        // callbacks for skipped inline images find no view and do nothing to the grid.
        mAttachmentViews.clear();

        // If the message has HTML body and the attachment is an inline image, we should
        // not explicitly show it. It will be automatically rendered in HTML body, so we
        // just skip inline images if there is HTML body.
        for (EmailContent.Attachment attachment : attachments) {
            AttachmentInfo info = new AttachmentInfo(mActivity, attachment);
            final boolean isImage = AttachmentUtilities.isImage(info.mContentType);

            final boolean isInline = (attachment.mContentId != null) &&
                    (attachment.mContentUri != null) &&
                    attachment.mInlined &&
                    isImage;

            // attachments flagged with 0x100 cannot be removed
            final boolean canDelete = (attachment.mFlags & 0x100) == 0;

            // Inline images are hidden only when there is an HTML body to show them. Without a
            // body, the same image gets a normal cell.
            if (hasBody && isInline) {
                hasInlineAttachments = true;
                info.setInlineImage(true);
            } else {
                AttachmentCellView c = new AttachmentCellView(mActivity, mRemovable, this);
                c.setWidth(width);
                c.load(info);

                // There are three wirings. Removable and deletable cells get only the remove
                // listener. Removable but undeletable cells get no listener at all. Non-removable
                // cells get click and long-click.
                if (mRemovable && canDelete) {
                    c.setOnRemoveClickListener(this);
                } else if (!mRemovable) {
                    c.setOnClickListener(this);
                    c.setOnLongClickListener(this);
                }

                c.setDescription(UiUtilities.formatSize(mActivity, info.mSize), R.style.attachment_cell_desc);

                // If two attachments share an id, the later cell replaces the earlier one in this
                // map. Both cells stay in the table, but only the later one receives progress
                // updates.
                mAttachmentViews.put(info.mId, c);

                if (mTouchIntercept != null) {
                    mTouchIntercept.excludeChildrenFromInterceptions(c);
                }

                // The table was emptied above and rows are added in order, so getChildAt(k)
                // returns null exactly when row k has not been created yet.
                row = (TableRow) table.getChildAt(k);
                if (row == null) {
                    // new row
                    row = new TableRow(mActivity);
                    table.addView(row);
                }

                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, mTopMargin, mCellRightMargin, 0);
                row.addView(c, params);

                // j and k walk the grid row by row. For example, with column = 3 and 7 visible
                // attachments, rows 0 to 2 are filled and j ends at 1.
                j += 1;
                if (j >= column) {
                    j = 0;
                    k += 1;
                }

                ++numAttachment;
            }
        }

        // Dummy cells are used to arrange other cells. Fill one row.
        for (; j > 0 && j < column; ++j) {
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);

            AttachmentCellView c = new AttachmentCellView(mActivity, null);
            c.setWidth(width);
            c.makeItDummy();
            row.addView(c, params);
        }

        if (hasInlineAttachments) {
            EmailMetricsLoggingHelper.incrementCounter(
                    EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
                    EmailMetricsLoggingHelper.Events.MESSAGE_DETAILS_HAS_INLINE_ATTACHMENT);
        }

        if (numAttachment > 0) {
            EmailMetricsLoggingHelper.incrementCounter(
                    EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
                    EmailMetricsLoggingHelper.Events.MESSAGE_DETAILS_HAS_ATTACHMENT);
            table.setVisibility(View.VISIBLE);
        } else {
            table.setVisibility(View.GONE);
        }

        // This counts only the cells shown, not inline images hidden in the body.
        mAttachmentCount = numAttachment;

        return hasInlineAttachments;
    }

    @Override
    public void updateAttachmentTab(){
        if(mAttachmentViews == null || mAttachmentViews.size() == 0){
            return;
        }

        // checkDenySideLoadFlag runs for every cell on a fresh thread each time this is called,
        // not on the UI thread. The cells are copied here first so the map is not read there.
        final AttachmentCellView[] views = new AttachmentCellView[mAttachmentViews.size()];
        for(int i = 0; i < views.length; ++i){
            views[i] = mAttachmentViews.valueAt(i);
        }
        new Thread(
                new Runnable(){
                    public void run(){
                        for(int i = 0; i < views.length; ++i){
                            AttachmentCellView acView
                                = views[i];

                            if(acView != null)
                                acView.checkDenySideLoadFlag();
                        }
                    }
                }
            ).start();
    }

    @Override
    public AttachmentInfo findAttachmentInfo(long attachmentId) {
        AttachmentCellView acView = mAttachmentViews.get(attachmentId);
        return acView == null ? null : acView.getAttachmentInfo();
    }

    /**
     * This is invoked when AttachmentCellView is long pressed. Show a dialog
     * if the attachment is loaded, otherwise start loading.
     * @param v A view when long click event occurs
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning true still consumes the long press, so no other long-click handling fires
        // while the message is not open.
        if (mContainer != null && !mContainer.isMessageOpen()) {
            return true; // Consume the long-click but do nothing
        }

        if (v instanceof AttachmentCellView) {
            AttachmentInfo info =
                    ((AttachmentCellView)v).getAttachmentInfo();

            // A long press on a loaded attachment shows the dialog. Otherwise it behaves like a
            // tap and starts the load.
            if (info.isLoaded()) {
                if (mContainer != null) {
                    mContainer.showAttachmentDialog(info);
                }
            } else {
                handleAttachmentClick(info, v);
            }
        }

        return true;
    }

    /**
     * This is invoked when the user taps on AttachmentCellView, or its cancel button.
     * If the AttachmentCellView is in progress, cancel loading, otherwise start loading.
     * @param v The view the user clicked
     */
    @Override
    public void onClick(View v) {
        if (!mContainer.isMessageOpen()) {
            return; // Ignore the click
        }

        if (v instanceof AttachmentCellView){
            AttachmentCellView acView = (AttachmentCellView)v;
            AttachmentInfo info = acView.getAttachmentInfo();

            if (acView.isInProgress()) {
                mAttachmentController.cancelAttachmentLoading(info);
                // The attachment loader might be running in a short time, so we need to set
                // the flag immediately.
                mAttachmentLoaderHelper.setLoading(info.mId, false);

                acView.announceForAccessibility(mAttachmentCanceledDownload);
                acView.showProgress(false, 0);
            } else {
                handleAttachmentClick(info, v);
            }
        }
    }

    private void handleAttachmentClick(AttachmentInfo info, View v){
        if (info == null) {
            return;
        }
        mAttachmentController.handleUIClick(info, mOpenAttachmentCallback);

        // The downloading announcement is made only when the attachment is still not loaded after
        // handleUIClick returns.
        if (!info.isLoaded()) {
            v.announceForAccessibility(mAttachmentDownloading);
        }
    }

    /**
     * ignoreCancelled is true when the user starts a load explicitly. Progress events pass false,
     * so late progress for a cancelled attachment does not bring its progress bar back.
     */
    private void onPrepareLoad(long attachmentId, boolean ignoreCancelled) {
        final AttachmentCellView acView = mAttachmentViews.get(attachmentId);

        if (acView != null) {
            if (ignoreCancelled || !acView.getAttachmentInfo().isCancelled()) {
                acView.showProgress(true, 0);
            }
        }
    }

    private void onSavedOrLoaded(final long attachmentId) {
        // The load is recorded in the loader helper before the view lookup, so it is kept even
        // when no cell exists for this id.
        mAttachmentLoaderHelper.setLoaded(attachmentId, true);

        final AttachmentCellView acView = mAttachmentViews.get(attachmentId);

        if (acView != null) {
            acView.showProgress(false, 0);
            acView.getAttachmentInfo().setLoaded(true);

            // The attachment row is read again off the UI thread, and the cell is reloaded on the
            // UI thread with the fresh data.
            new AsyncTask<Void, Void, EmailContent.Attachment>() {
                protected EmailContent.Attachment doInBackground(Void... params) {
                    return EmailContent.Attachment.restoreAttachmentWithId(mActivity, attachmentId);
                }

                protected void onPostExecute(EmailContent.Attachment attachment) {
                    if (attachment != null && mActivity != null) {
                        AttachmentInfo info = new AttachmentInfo(mActivity, attachment);
                        acView.load(info);

                        // An attachment with both a content id and a content uri can be referenced
                        // from the body, so the body is reloaded to show it.
                        if ((attachment.mContentId != null) && (attachment.mContentUri != null)) {
                            // After inline image is loaded, reload the body.
                            mContainer.reloadBody();
                            Logging.protocol("Email", "Load inline image and ",
                                    "refresh message body:", attachmentId, ",",
                                    attachment.mContentId, ",", attachment.mFileName);
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Inner callback used to load attachment
     */
    private class LocalLoadAttachmentCallback implements AttachmentController.LoadAttachmentCallback {

        public boolean isAccepted(long messageId, long attachmentId, int statusCode, int progress, boolean saveToSD) {
            if(Logging.isProtocolLogging()) {
                Logging.log(">> loadAttachmentStatus [MessageViewFragmentBase] ",
                        attachmentId, " ", EmailServiceStatus.toString(statusCode),
                        " ", progress,"%");
            }
            // Callbacks for any message other than the one currently shown are rejected.
            return mContainer.isCurrentMessage(messageId);
        }

        public void onAttachmentProgress(long attachmentId, int progress) {
            mAttachmentLoaderHelper.onProgress(attachmentId, progress);
            // Passing false keeps a cancelled cell from showing progress again.
            onPrepareLoad(attachmentId, false);

            Email.postEvent(new AttachmentCellView.AttachmentProgressEvent(attachmentId, progress));
        }

        public void onAttachmentLoaded(long messageId, final long attachmentId) {
            AttachmentCellView acView = mAttachmentViews.get(attachmentId);
            // The loaded announcement and the final 100 percent event happen only for
            // attachments that have a cell in the grid. Inline images without a cell are
            // recorded as loaded and the body is reloaded to show them.
            if (acView != null) {
                acView.announceForAccessibility(mAttachmentDownloaded);
                onSavedOrLoaded(attachmentId);

                Email.postEvent(new AttachmentCellView.AttachmentProgressEvent(attachmentId, 100));
            } else {
                mAttachmentLoaderHelper.setLoaded(attachmentId, true);
                mContainer.reloadBody();
            }
        }

        public void onError(long messageId, long attachmentId, int statusCode, int progress, boolean saveToSD) {
            mAttachmentLoaderHelper.setLoading(attachmentId, false);
            final AttachmentCellView acView = mAttachmentViews.get(attachmentId);
            if (acView != null) {
                acView.showProgress(false, 0);
                String msg;
                // Only status code 32 gets the generic network message. Every other code gets a
                // message naming the attachment.
                if (statusCode == 32) {
                    msg = mActivity.getString(R.string.status_network_error);
                } else {
                    msg = mActivity.getString(R.string.message_view_load_attachment_failed_toast,
                            acView.getAttachmentInfo().mName);
                }
                mContainer.onLoadMessageError(msg);

                Logging.error("Email", "Load attachment error: messageId=", Long.toString(messageId),
                        ", attachmentId=", Long.toString(attachmentId),
                        ", progress=", Integer.toString(progress),
                        ",background=", Boolean.toString(saveToSD),
                        ", error=", msg);
            }
        }
    }

    /**
     * Inner callback used to open/save attachment
     */
    private class LocalOpenAttachmentCallback implements AttachmentController.OpenAttachmentCallback {

        public void onSaved(AttachmentInfo info) {
            // Inline images have no cell, so saving one does not go through the loaded handling.
            if (!info.isInlineImage()) {
                onSavedOrLoaded(info.mId);
            }
        }

        public void prepareLoad(AttachmentInfo info) {
            onPrepareLoad(info.mId, true);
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

    @Override
    public boolean isLoading(long attachmentId) {
        return mAttachmentLoaderHelper.isLoading(attachmentId);
    }

    @Override
    public boolean isLoaded(long attachmentId, String contentUri) {
        return mAttachmentLoaderHelper.isLoaded(mActivity, attachmentId, contentUri);
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void handleConfigurationChanged(ConfigurationChangedEvent event) {
        // Only orientation changes re-render, and only after render has supplied a table. The last
        // attachments and hasBody are reused as they were.
        if (event.mType == ConfigurationChangedEvent.Type.Orientation && mTableView != null) {
            render(mTableView, mAttachments, mHasBody);
        }
    }

    public void setOnRemoveClickListener(View.OnClickListener clickListener){
        mOnRemoveClickListener = clickListener;
    }

    @Override
    public void onRemoveClick(AttachmentCellView v){
        if (mOnRemoveClickListener != null) {
            mOnRemoveClickListener.onClick(v);
        }
    }
}
