/*
 * Drives a RecyclerView that lists one message's attachments, followed by a footer row that
 * collapses or expands the list. Attachment rows are view type 0 and the footer is type 1. While
 * collapsed with more than two attachments, only the first two rows and the footer are shown, and
 * the footer flips the shared expanded flag and rebinds the whole list. Taps on a row or on its
 * state button go through onItemOrButtonClick, which picks an action from the attachment's state:
 * open or show a popup, queue a download, cancel, or resume. A listener registered with
 * AttachmentDownloadManager updates the shared Attachment objects and posts button redraws to the
 * conversation fragment's handler. Each open records a timestamp, and a thread-pool job writes the
 * pending timestamps to the attachment provider in one batch.
 */
package com.android.email.browse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.bitmap.util.ImageUtils;
import com.android.email.drag.AttachmentsDragHelper;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.threadpool.ThreadPool;
import com.android.email.ui.AbstractConversationViewFragment;
import com.android.email.ui.AttachmentBitmapHolder;
import com.android.email.ui.AttachmentTile;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.PhotoViewerActivity;
import com.android.email.ui.attachment.LocalAttachmentPopupWindow;
import com.android.email.utils.AttachmentUtils;
import com.android.email.utils.ClickEventUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.NetworkUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.StorageUtils;
import com.android.email.utils.Utils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.utils.helper.AttachmentHelper;
import com.android.email.widget.AttachmentStateButton;
import com.android.email.widget.EmailAlertDialogBuilder;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentDownloadManager;
import com.android.emailcommon.utility.AttachmentDownloadProgressListener;
import com.android.emailcommon.utility.TextUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garberex.appcompat.rotateview.COUIRotateView;
import com.google.common.collect.Maps;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AttachmentAdapter";
    /**
     * Does the queueing, opening and cancel-toggling work. Its companion fragment reference also
     * supplies the Handler that progress updates and refreshes are posted to.
     */
    @VisibleForTesting
    final AttachmentActionHandler actionHandler;
    @VisibleForTesting
    List<Attachment> attachments;
    @VisibleForTesting
    Context context;
    @VisibleForTesting
    RecyclerView recyclerView;
    @VisibleForTesting
    Dialog dialog;
    @VisibleForTesting
    Toast toast;
    /**
     * Thumbnail bitmaps keyed by attachment URI string. Every PreviewCache created in
     * onCreateViewHolder reads and writes this one map, so all rows share the thumbnails.
     */
    private final HashMap<String, ConversationAttachmentView.AttachmentPreview> previews = Maps.newHashMap();
    private final AttachmentDownloadProgressListener downloadListener = new AttachmentDownloadProgressListener() {
        /**
         * attachmentId is the id of attachment which will to update progress,
         * progress is the value to which the progress bar to be set.
         */
        @Override
        public void onProgressChanged(long attachmentId, int progress) {
            // Events for attachment ids that are not in this adapter's list are ignored.
            Attachment attachment = findAttachmentById(attachmentId);
            if (attachment == null) {
                return;
            } else if (progress == -1) {
                LogUtils.debug(TAG, "updateProgress download failed");
                postFragmentRefresh();
                attachment.setState(Attachment.STATE_FAILED);
                attachment.progress = 0;
                return;
            }
            // Only rows on screen have a state button. For an off-screen attachment, nothing is
            // stored here either; updateStatus reads the manager's progress again when the row is
            // bound.
            AttachmentStateButton button = findStateButton(attachment);
            if (button == null) {
                LogUtils.debug(TAG, "failed find state button for att#%d, maybe is invisible.", attachmentId);
                return;
            }
            // The progress is written to the model on the calling thread. The button itself is
            // only touched inside the runnable posted to the fragment's handler, and nothing is
            // drawn if the fragment has already been collected.
            attachment.progress = progress;
            AbstractConversationViewFragment fragment = actionHandler.getAttachmentCompanion().get();
            if (fragment != null) {
                fragment.getHandler().post(() -> {
                    updateButtonProgress(button, attachment, progress);
                });
            }
        }

        /**
         * Update UI state button progress.
         */
        private void updateButtonProgress(AttachmentStateButton button, Attachment attachment, int progress) {
            button.setStateAndProgress(attachment, false, progress);
        }

        /**
         * attachmentId is the id of attachment which will to update state,
         * state is the value to which the state of the attachment is set,
         * destination is the download destination.
         */
        @Override
        public void onStatusChanged(long attachmentId, int state, String destination) {
            // Only the model is updated here; the row picks up the change the next time it is
            // bound.
            Attachment attachment = findAttachmentById(attachmentId);
            if (attachment == null) {
                return;
            }
            attachment.setState(state);
            // Resetting both counters keeps updateStatus's fallback percentage, derived from
            // downloadedSize, from showing stale progress after a failure or cancel.
            if (state == Attachment.STATE_NOT_SAVED || state == Attachment.STATE_FAILED) {
                attachment.progress = 0;
                attachment.downloadedSize = 0;
            }
            if (state == Attachment.STATE_SAVED) {
                // On success the download destination becomes the content URI that is opened
                // later. An empty destination leaves the URI null.
                attachment.contentUri = TextUtils.isEmpty(destination) ? null : Uri.parse(destination);
            }
        }
    };
    /**
     * When true, tapping the row (not the button) of an attachment that is not present locally
     * opens it in an external app instead of showing the redownload toast.
     */
    @VisibleForTesting
    boolean isEmlAttachment = false;
    /**
     * Controls getItemCount, getItemViewType and the footer's text and arrow.
     */
    private boolean expanded = false;
    /**
     * Read by autoDownloadAttachments and the footer. When true, only attachments that are already
     * downloading are toggled through the action handler, and the footer shows the stop-all label.
     */
    private boolean downloadingAll = false;
    /**
     * The footer's download-all label is built only while this is false.
     */
    private boolean canDownloadAll = true;
    private LayoutInflater inflater;
    private AttachmentAdapterOperationListener operationListener;
    private ConversationMessage message;
    @VisibleForTesting
    Account account;
    private BidiFormatter bidiFormatter;
    /**
     * Maps attachment id to the time it was last opened, in milliseconds. Every access
     * synchronizes on the map because saveBrowseTimes runs on a pool thread; an entry is removed
     * once its value has been persisted.
     */
    private HashMap<Long, Long> browseTimes;
    /**
     * The most recent popup made by createPopupWindow.
     */
    private LocalAttachmentPopupWindow popupWindow = null;

    /**
     * The account comes from the message and is passed to the action handler only when it is
     * non-null. The handler gets null for its second argument.
     */
    public AttachmentAdapter(@NonNull Context context,
                             List<Attachment> attachments,
                             @NonNull BidiFormatter bidiFormatter,
                             @NonNull AttachmentAdapterOperationListener operationListener,
                             ConversationMessage message, WeakReference<AbstractConversationViewFragment> fragmentRef) {
        this.attachments = attachments;
        this.bidiFormatter = bidiFormatter;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.actionHandler = new AttachmentActionHandler(getContext(), null, fragmentRef);
        this.operationListener = operationListener;
        this.message = message;
        this.account = ConversationMessage.getAccount(message);
        this.browseTimes = new HashMap<>();
        if (account != null) {
            this.actionHandler.setAccount(account);
        }
    }

    public void setEmlAttachment(boolean isEmlAttachment) {
        this.isEmlAttachment = isEmlAttachment;
    }

    /**
     * Entries already downloaded are skipped. In normal mode each remaining attachment is queued
     * with an index that counts up from 1. Example: with entries [downloaded, not downloaded, not
     * downloaded], the last two are queued with indexes 1 and 2. When downloadingAll is true, only
     * downloading entries are toggled and nothing new is queued.
     */
    private void autoDownloadAttachments() {
        int index = 0;
        for (Attachment attachment : attachments) {
            if (attachment.isDownloaded()) {
                continue;
            } else if (downloadingAll && attachment.isDownloading()) {
                actionHandler.updateDownloadState(attachment);
            } else if (!downloadingAll) {
                downloadAttachment(attachment, ++index, true);
            }
        }
    }

    /**
     * Reached from the cancel dialog's confirm button. The position is checked again because the
     * list can change while the dialog is open. An attachment that has finished, or is already
     * being canceled, gets a toast instead of a state toggle.
     */
    private void cancelDownloadAttachment(int position) {
        if (isValidPosition(position)) {
            Attachment attachment = attachments.get(position);
            if (attachment.isDownloaded()) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = TextUtilities.showToast(ResourcesUtils.getString(R.string.download_complete_not_cancel));
            } else if (attachment.isCanceling()) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = TextUtilities.showToast(ResourcesUtils.getString(R.string.attachment_canceling));
            } else {
                actionHandler.updateDownloadState(attachment);
            }
        } else {
            LogUtils.debug(TAG, "cancelDownloadAttachment isNotPositionCorrect");
        }
    }

    /**
     * Linear scan that returns the first attachment with a matching id, or null.
     */
    private Attachment findAttachmentById(long attachmentId) {
        for (Attachment attachment : attachments) {
            if (attachment.id == attachmentId) {
                return attachment;
            }
        }
        return null;
    }

    private Account getAccount() {
        return account;
    }

    private Context getContext() {
        return context;
    }

    public AttachmentActionHandler getActionHandler() {
        return actionHandler;
    }

    /**
     * Adds one entry per image attachment, in list order. Images that are not downloaded, or that
     * have no content URI, get a placeholder string, so entry k is always the k-th image in the
     * list.
     */
    private ArrayList<String> collectImageUris(List<Attachment> attachments) {
        ArrayList<String> result = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (attachment.getContentType().contains("image")) {
                if (attachment.contentUri != null && attachment.isDownloaded()) {
                    result.add(attachment.contentUri.toString());
                } else {
                    result.add("imageCanNotShow");
                }
            }
        }
        return result;
    }

    /**
     * The photo viewer needs the message's attachment list URI, so without a message it falls back
     * to the action handler.
     */
    private boolean canPreviewInPhotoViewer(Attachment attachment) {
        return actionHandler.isImageType(attachment) && message != null && message.attachmentListUri != null;
    }

    private void onCancelConfirmed(int position, DialogInterface dialog, int which) {
        cancelDownloadAttachment(position);
    }

    /**
     * The cached URI string is preferred over the content URI, and the result can still be null.
     * Both paths then record the open time and schedule a save.
     */
    private void openAttachment(Attachment attachment) {
        if (canPreviewInPhotoViewer(attachment)) {
            final String uriString;
            if(!TextUtils.isEmpty(attachment.getCachedUriString())) {
                uriString = attachment.getCachedUriString();
            } else {
                uriString = attachment.contentUri != null ? attachment.contentUri.toString() : null;
            }

            PhotoViewerActivity.launchForUri(context, getAccount(), message.id,
                    uriString, message.attachmentListUri, collectImageUris(attachments));

        } else {
            // The flag is cleared before delegating, so this counts as a normal open.
            actionHandler.setOpenByOtherWay(false);
            actionHandler.openAttachment(attachment, getAccount());
        }
        synchronized (browseTimes) {
            browseTimes.put(attachment.id, System.currentTimeMillis());
        }
        scheduleBrowseTimeUpdate(attachment.id);
    }

    /**
     * Copies the pending map under the lock and builds one provider update per id, setting the
     * attachmentViewed column. It writes the whole batch in one applyBatch call with the lock
     * released, then removes only the entries whose stored time still equals the copied one.
     * Example: id 7 is copied with time 1000 and reopened at 2000 before removal; 2000 differs
     * from 1000, so the entry stays for the next save. If the write fails, the exception is logged
     * and every entry stays pending. The job result is always null.
     */
    private Object saveBrowseTimes(ThreadPool.JobContext jc) {
        try {
            HashMap<Long, Long> temp = new HashMap<Long, Long>();
            synchronized (browseTimes) {
                temp.putAll(browseTimes);
            }
            Set keysOfBrowse = temp.keySet();
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            for (Iterator iter = keysOfBrowse.iterator(); iter.hasNext();) {
                long attachmentId = (long) iter.next();
                operationList.add(ContentProviderOperation
                        .newUpdate(EmailContent.Attachment.CONTENT_URI)
                        .withValue("attachmentViewed", temp.get(attachmentId))
                        .withSelection("_id = ? ", new String[] {
                                String.valueOf(attachmentId) })
                        .withYieldAllowed(true)
                        .build());
            }
            ResourcesUtils.INSTANCE.getContentResolver().applyBatch(EmailContent.AUTHORITY, operationList);
            LogUtils.debug(TAG,"updateBrowseTime finished attachmentId ：" + temp.toString());
            synchronized (browseTimes) {
                for (Iterator iter = keysOfBrowse.iterator(); iter.hasNext();) {
                    long attachmentId = (long) iter.next();
                    if (temp.get(attachmentId).equals(browseTimes.get(attachmentId))) {
                        browseTimes.remove(attachmentId);
                    }
                }
                // keysOfBrowse is temp's key view, so clearing it also empties temp; neither is
                // shared outside this method.
                keysOfBrowse.clear();
                temp.clear();
                operationList.clear();
                LogUtils.debug(TAG, "new updateBrowseTime attachment will be remove next time：" + browseTimes.toString());
            }
        } catch (RuntimeException | RemoteException | OperationApplicationException e) {
            LogUtils.error(TAG, "updateBrowseTime Exception: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Queues the fragment's refresh runnable. Nothing happens if the fragment reference has
     * already been collected.
     */
    private void postFragmentRefresh() {
        if (actionHandler == null) {
            return;
        }
        final AbstractConversationViewFragment abstractConversationFragment =
                actionHandler.getAttachmentCompanion().get();
        if (abstractConversationFragment == null) {
            return;
        }
        abstractConversationFragment.getHandler().post(abstractConversationFragment.getRefreshRunnable());
    }

    /**
     * Each call submits a job that writes every pending entry, not just this id. The id only
     * appears in the job's name.
     */
    private void scheduleBrowseTimeUpdate(long id) {
        // Don't schedule an update when nothing was browsed
        if (browseTimes.isEmpty()) {
            return;
        }
        ThreadPool.getInstance()
                .submit(jc -> saveBrowseTimes(jc), null,
                        "AttachmentManagerRecyclerAdapter-updateBrowseTime" + id, true);
    }

    /**
     * Image MIME types open in the in-app photo viewer using the content URI. Other types are sent
     * as ACTION_VIEW with a read grant on the URI and a new-document flag. If no app can handle
     * the intent, the failure is only logged.
     */
    @SuppressLint("all")
    private void openWithExternalApp(Attachment attachment) {
        String contentType = Utils.normalizeMimeType(attachment.getContentType());
        if (ImageUtils.isImageMimeType(contentType)) {
            // Viewing an image
            PhotoViewerActivity.launchForUri(context, getAccount(), message.id,
                    attachment.contentUri.toString(),
                    message.attachmentListUri,
                    collectImageUris(attachments));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            Utils.setIntentDataAndType(intent, attachment.contentUri, contentType);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No activity found to open this attachment.
                LogUtils.error(TAG, "Couldn't find Activity for intent", e.getMessage());
            }
        }
    }


    /**
     * isClickOnly is true for a tap on the state button and false for a tap on the row. For a file
     * present locally, a button tap shows the popup (only when the context is a
     * ControllableActivity), and a row tap logs an event and opens the file. For a file that is
     * missing, the app either opens it externally or shows a toast and marks it not saved.
     */
    @VisibleForTesting
    void onAttachmentClicked(boolean isClickOnly, Attachment attachment, View anchorView) {
        if (attachment.isPresentLocally()) {
            if (isClickOnly) {
                if (context instanceof ControllableActivity) {
                    ControllableActivity activity = (ControllableActivity) context;
                    // Anchors the popup to the tapped view, or else to the row's state button.
                    View view = anchorView != null ? anchorView : findStateButton(attachment);
                    createPopupWindow(activity, account, attachment).show(view);
                }
            } else {
                String type = attachment.getContentType();
                final Map<String, String> params = new ArrayMap<>();
                params.put("type", type);
                DcsUtils.trackEvent("Attachment", "att_click_item_open", params);
                // find view by position when anchor view is null
                if (anchorView == null) {
                    // indexOf gives the adapter position because attachment rows come before the
                    // footer. The view found here can be null when the row is off screen.
                    int position = attachments.indexOf(attachment);
                    anchorView = recyclerView.getLayoutManager().findViewByPosition(position);
                }
                actionHandler.setContentView(anchorView);
                openAttachment(attachment);
            }
        } else {
            LogUtils.debug(TAG, "actionForPresentFile isBtnClicked: %s mIsEmlAttachment: %s", isClickOnly, isEmlAttachment);
            if (!isClickOnly && isEmlAttachment) {
                openWithExternalApp(attachment);
            } else {
                if (toast != null) {
                    toast.cancel();
                }
                toast = TextUtilities.showToast(ResourcesUtils.getString(R.string.file_not_found_redownload));
                // Marks the attachment not saved by id so that it can be downloaded again.
                AttachmentHelper.setAttachmentNotSavedById(attachment.id);
            }
        }
    }

    /**
     * Adds this adapter's single listener instance to the shared manager. Call
     * unregisterProgressListener to remove that same instance.
     */
    public void registerProgressListener() {
        AttachmentDownloadManager.getInstance().addDownloadListener(downloadListener);
    }

    /**
     * A new popup is built on every call and kept in popupWindow.
     */
    @VisibleForTesting
    LocalAttachmentPopupWindow createPopupWindow(ControllableActivity activity,
                                                 Account account,
                                                 Attachment attachment) {
        popupWindow = new LocalAttachmentPopupWindow(activity, account,
                attachment, actionHandler, null, false);
        return popupWindow;
    }

    public void unregisterProgressListener() {
        AttachmentDownloadManager.getInstance().removeDownloadListener(downloadListener);
    }

    /**
     * When offline, this shows the network dialog, but only if the context is an Activity and the
     * dialog is not already showing. When online, it queues the download; manual taps pass index
     * 0, and autoDownloadAttachments passes a count that starts at 1.
     */
    @VisibleForTesting
    void downloadAttachment(Attachment attachment, int index, boolean isAutoDownload) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (context instanceof Activity) {
                if (dialog != null && dialog.isShowing()) {
                    LogUtils.debug(TAG, "downloadAttachment dialog is showing");
                } else {
                    dialog = AttachmentHelper.showNetworkUnavailableDialog((Activity) context);
                }
            }
        } else {
            getActionHandler().queueDownload(attachment, 0, 1, index, isAutoDownload);
        }
    }

    /**
     * Returns null in each case where the row cannot be reached: not attached, no layout manager,
     * attachment not in the list, position belongs to the footer, or row not laid out.
     */
    @VisibleForTesting
    AttachmentStateButton findStateButton(Attachment attachment) {
        if (recyclerView == null) {
            LogUtils.warn(TAG, "adapter has not attached to recycler view.");
            return null;
        }

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            LogUtils.warn(TAG, "Can not get layout manager for recycler view.");
            return null;
        }

        int position = attachments.indexOf(attachment);
        // While the list is collapsed with more than two attachments, index 2 and beyond map to
        // the footer type, so those attachments have no button here.
        if (position < 0 || getItemViewType(position) == 1) {
            LogUtils.warn(TAG, "Illegal position during find attachment state button.");
            return null;
        }

        View attachmentView = null;
        try {
            attachmentView = manager.findViewByPosition(position);
        } catch (Exception e){
            LogUtils.warn(TAG, "findViewByPosition failed at position(%d) and message: %s",
                    position, e.getMessage());
        }
        if (attachmentView == null) {
            LogUtils.warn(TAG, "Can not get attachment item view at position(%d).", position);
            return null;
        }

        // The cast holds because footer positions were excluded above.
        AttachmentViewHolder viewHolder =
                (AttachmentViewHolder) recyclerView.getChildViewHolder(attachmentView);
        if (viewHolder == null) {
            LogUtils.warn(TAG, "Can not get attachment view holder at position(%d).", position);
            return null;
        }

        return viewHolder.stateButton;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Checks bounds against the attachment list, not the item count. While expanded, the footer's
     * position equals size and fails this check. The collapsed footer at position 2 can still
     * pass, so callers also check the view type.
     */
    @VisibleForTesting
    boolean isValidPosition(int position) {
        return position >= 0 && position < attachments.size();
    }

    /**
     * Taps that come too quickly are dropped. Otherwise the state picks the action: downloaded
     * opens or shows the popup, not downloaded queues, and downloading toggles from the button or
     * asks for confirmation from the row. Canceling shows a toast, and paused resumes through
     * markDownloadDestination when online.
     */
    @VisibleForTesting
    void onItemOrButtonClick(boolean isClickButton, View button, int position) {
        if (ClickEventUtils.isRapidClick()) {
            LogUtils.debug(TAG, "itemOrButtonClickEvent isFastClick");
        } else if (!isValidPosition(position)) {
            LogUtils.error(TAG, "itemOrButtonClickEvent the attachment is not correct position!");
        } else {
            Attachment attachment = attachments.get(position);
            LogUtils.debug(TAG, "itemOrButtonClickEvent the attachment's state is: %d", attachment.state);
            if (attachment.isDownloaded()) {
                onAttachmentClicked(isClickButton, attachment, button);
            } else if (attachment.isNotDownloaded()) {
                downloadAttachment(attachment, 0, false);
            } else if (attachment.isDownloading()) {
                if (isClickButton) {
                    actionHandler.updateDownloadState(attachment);
                } else {
                    showCancelDownloadDialog(position);
                }
            } else if (attachment.isCanceling()) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = TextUtilities.showToast(ResourcesUtils.getString(R.string.attachment_canceling));
            } else if (attachment.isPaused()) {
                if (!NetworkUtils.isNetworkConnected(context)) {
                    if (context instanceof Activity) {
                        if (dialog != null && dialog.isShowing()) {
                            LogUtils.debug(TAG, "itemOrButtonClickEvent dialog is showing");
                        } else {
                            dialog = AttachmentHelper.showNetworkUnavailableDialog((Activity) context);
                        }
                    }
                } else {
                    getActionHandler().markDownloadDestination(attachment);
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The negative button only closes it,
     * and the positive button cancels the download at the captured position.
     */
    private void showCancelDownloadDialog(int position) {
        new EmailAlertDialogBuilder(getContext())
                .setTitle(R.string.download_cancel_confirm_title)
                .setMessage(R.string.download_cancel_confirm_message)
                .setNegativeButton(R.string.downlaod_cancel_continue_download, null)
                .setPositiveButton(R.string.downlaod_cancel_confirm_download,
                        (dialog, which) -> onCancelConfirmed(position, dialog, which))
                .setCancelable(false)
                .show();
    }

    public void setCanDownloadAll(boolean canDownloadAll) {
        this.canDownloadAll = canDownloadAll;
    }

    /**
     * Hides the divider under the last attachment row. When the item count differs from the list
     * size, the footer takes the last slot, so that row is at count-2. Example: 5 attachments
     * collapsed gives count 3, and row 1 hides its divider. With 2 attachments, count is 2, and
     * row 1 hides it.
     */
    @VisibleForTesting
    boolean shouldShowDivider(int position) {
        if (getItemCount() != attachments.size()) {
            return position != getItemCount() - 2;
        } else {
            return position != getItemCount() - 1;
        }
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Expanded adds one footer after all rows. Collapsed with more than two attachments gives two
     * rows plus the footer. Example: 5 attachments give 3 items collapsed and 6 expanded; 2
     * attachments give 2 items with no footer.
     */
    @Override
    public int getItemCount() {
        return expanded ? attachments.size() + 1 :
                (attachments.size() > 2 ? 3 : attachments.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Because && binds tighter than ||, a position is a row if there are at most two attachments,
     * or if it is below size while expanded, or below 2 while collapsed. Example with 5
     * attachments: collapsed, positions 0 and 1 are rows and 2 is the footer; expanded, positions
     * 0 to 4 are rows and 5 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // 0: attachment item, 1: bottom expand/collapse item
        return attachments.size() <= 2 || expanded && position < attachments.size() ||
                !expanded && position < 2 ?
                0 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
    }

    /**
     * Uses the holder's adapter position rather than the parameter. It stores that position on the
     * holder for its click handlers, then fills in the text, thumbnail, state button and divider.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        position = holder.getAdapterPosition();
        if (getItemViewType(position) == 0) {
            if (!isValidPosition(position)) {
                LogUtils.warn(TAG, "onBindViewHolder position is not correct and position: %d", position);
                return;
            }

            AttachmentViewHolder attachmentHolder = (AttachmentViewHolder) holder;
            Attachment attachment = attachments.get(position);
            attachmentHolder.bindFileInfo(attachment);
            AttachmentViewHolder.setPosition(attachmentHolder, position);
            AttachmentViewHolder.applyThumbnail(attachmentHolder, attachment);
            attachmentHolder.updateStatus(attachment);
            attachmentHolder.setDividerVisible(shouldShowDivider(position));
        } else if (getItemViewType(position) == 1) {
            AttachmentBottomHolder.bindHolder((AttachmentBottomHolder) holder);
        }
    }

    /**
     * Each attachment holder gets its own PreviewCache, and all of them write into the shared
     * previews map. An unknown view type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.conversation_recycle_attachment_item, parent, false);
            AttachmentViewHolder attachmentHolder = new AttachmentViewHolder(view);
            AttachmentViewHolder.applyPreviewCache(attachmentHolder, new PreviewCache());
            viewHolder = attachmentHolder;
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.conversation_recycle_attachment_bottom_item, parent, false);
            viewHolder = new AttachmentBottomHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        recyclerView = null;
    }

    /**
     * Callbacks from the footer. onListRefreshed fires after a toggle has rebound the list,
     * followed by onExpandStateChanged with the message id and the new state.
     */
    public interface AttachmentAdapterOperationListener {
        void onExpandStateChanged(long messageId, boolean expanded);

        void onListRefreshed();
    }

    /**
     * Footer row. The container toggles expansion, and the size label triggers
     * autoDownloadAttachments, but only while the list is expanded.
     */
    class AttachmentBottomHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView summaryView;
        ConstraintLayout container;
        COUIRotateView rotateView;
        TextView downloadSizeView;

        public AttachmentBottomHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_attachment);
            summaryView = itemView.findViewById(R.id.tv_show_close_attachment);
            rotateView = itemView.findViewById(R.id.crv_direction);
            downloadSizeView = itemView.findViewById(R.id.tv_downloadSize);
            container.setOnClickListener(this);
            downloadSizeView.setOnClickListener(this);
        }

        static void bindHolder(AttachmentBottomHolder holder) {
            holder.updateViewData();
        }

        /**
         * Expanded, the footer shows the hide label and, when canDownloadAll is false, the
         * stop-all or download-all label, which adds up the sizes of every attachment. Collapsed,
         * it shows how many attachments are hidden. Example: 5 attachments give a remaining count
         * of 3.
         */
        private void updateViewData() {
            String summary;
            String downloadSize = "";

            if (expanded) {
                LogUtils.debug(TAG, "setViewData attachments size: " + attachments.size());
                rotateView.startExpandAnimation();
                summary = getContext().getString(R.string.hide_all_expand_atts);

                int size = 0;
                for (Attachment attachment : attachments) {
                    size += attachment.size;
                }
                boolean isNeedShowDownloadAll = !canDownloadAll;
                if (isNeedShowDownloadAll) {
                    downloadSize = downloadingAll ? getContext().getString(R.string.attachment_stop_all) :
                            getContext().getString(R.string.attachment_download_all_size,
                                    bidiFormatter.unicodeWrap(StorageUtils.formatHumanReadableSize(size)));
                }
            } else {
                rotateView.startCollapseAnimation();
                int more = attachments.size() - 2;
                summary = getContext().getResources().getQuantityString(
                        R.plurals.more_atts_remaining, more, more);
            }
            summaryView.setText(summary);
            downloadSizeView.setText(downloadSize);
        }

        /**
         * The flag flips first, then notifyDataSetChanged recounts the rows, the text updates
         * right away, and the listener is told the new state.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_attachment) {
                expanded = !expanded;
                notifyDataSetChanged();
                updateViewData();
                operationListener.onListRefreshed();
                operationListener.onExpandStateChanged(message.id, expanded);
            } else if (id == R.id.tv_downloadSize && expanded) {
                autoDownloadAttachments();
            }
        }
    }

    /**
     * Attachment row. The container handles taps and long presses. The state button has only a
     * touch listener, which turns short touches into taps through handleClick.
     */
    class AttachmentViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            View.OnTouchListener,
            AttachmentBitmapHolder,
            View.OnLongClickListener {
        @VisibleForTesting
        AttachmentStateButton stateButton;
        @VisibleForTesting
        float touchDownX = 0;
        @VisibleForTesting
        float touchDownY = 0;
        private ViewGroup itemContainer;
        private ImageView thumbnailView;
        private TextView nameView;
        private TextView sizeView;
        private View dividerView;
        private AttachmentTile.AttachmentPreviewCache previewCache;
        private boolean thumbnailLoading = false;
        /**
         * Stays -1 until onBindViewHolder sets it. The thumbnail paths check it with
         * isValidPosition.
         */
        private int position = -1;

        public AttachmentViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.viewGroup);
            thumbnailView = itemView.findViewById(R.id.iv_Thumbnail);
            nameView = itemView.findViewById(R.id.tv_attachmentName);
            sizeView = itemView.findViewById(R.id.tv_attachmentSize);
            stateButton = itemView.findViewById(R.id.btn_attachment_state);

            itemContainer.setOnClickListener(this);
            itemContainer.setOnLongClickListener(this);
            stateButton.setOnTouchListener(this);
            dividerView = itemView.findViewById(R.id.conv_attach_item_div);
        }

        static void setPosition(AttachmentViewHolder holder, int position) {
            holder.position = position;
        }


        static void applyPreviewCache(AttachmentViewHolder holder, AttachmentTile.AttachmentPreviewCache cache) {
            holder.setPreviewCache(cache);
        }

        private void setPreviewCache(AttachmentTile.AttachmentPreviewCache cache) {
            this.previewCache = cache;
        }

        static void applyThumbnail(AttachmentViewHolder holder, Attachment attachment) {
            holder.loadThumbnail(attachment);
        }

        /**
         * A Glide thumbnail, center-cropped with rounded corners, is loaded only for downloaded
         * image attachments whose display type matches the image label, excluding Photoshop files,
         * and only while the position is valid. The source is the cached URI string, or else the
         * content URI. Every other attachment shows its type icon.
         */
        private void loadThumbnail(Attachment attachment) {
            String fileName = bidiFormatter.unicodeWrap(AttachmentUtils.getDisplayType(getContext(), attachment));
            Context context = getContext();
            int iconDrawableID = AttachmentUtils.getIconResource(attachment.getName(), attachment.getContentType());
            boolean isRetrieved = attachment.isDownloaded();

            if (AttachmentUtils.isImageIcon(iconDrawableID) && !TextUtils.isEmpty(fileName)
                    && fileName.equals(context.getString(R.string.attachment_image))
                    // Photoshop images get no thumbnail
                    && !attachment.getContentType().contains("photoshop")
                    && isRetrieved
                    && isValidPosition(position)) {

                int radius = ResourcesUtils.getDimensionPixelSize(
                        R.dimen.attachment_manager_item_thumbnail_radius);
                RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                        new CenterCrop(), new RoundedCorners(radius)));
                Glide.with(AttachmentAdapter.this.context)
                        .load(TextUtils.isEmpty(attachment.getCachedUriString()) ?
                                (attachment.contentUri != null ? attachment.contentUri.toString() : null)
                                : attachment.getCachedUriString())
                        .apply(options)
                        .into(thumbnailView);
            } else {
                thumbnailView.setImageResource(iconDrawableID);
            }
        }

        @Override
        public void onClick(View view) {
            handleClick(view);
        }

        /**
         * A row tap passes no anchor view; a button tap passes the button as the anchor.
         */
        @VisibleForTesting
        void handleClick(View view) {
            int id = view.getId();
            if (id == R.id.viewGroup) {
                AttachmentAdapter.this.onItemOrButtonClick(false, null, position);
            } else if (id == R.id.btn_attachment_state) {
                AttachmentAdapter.this.onItemOrButtonClick(true, view, position);

                // Send ACTION_UP so the state button leaves its pressed state.
                MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
                view.onTouchEvent(event);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press so that no tap follows it.
            handleLongClick(view);
            return true;
        }

        /**
         * Does the same state dispatch as a row tap, except that a downloaded attachment starts a
         * drag instead of opening.
         */
        @VisibleForTesting
        void handleLongClick(View view) {
            Attachment attachment = attachments.get(position);
            if (attachment.isDownloaded()) {
                AttachmentsDragHelper.INSTANCE.startDragAttachmentItem(context, attachment, view);
            } else if (attachment.isNotDownloaded()) {
                AttachmentAdapter.this.downloadAttachment(attachment, 0, false);
            } else if (attachment.isDownloading()) {
                AttachmentAdapter.this.showCancelDownloadDialog(position);
            } else if (attachment.isCanceling()) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = TextUtilities.showToast(ResourcesUtils.getString(R.string.attachment_canceling));
            } else if (attachment.isPaused()) {
                if (!NetworkUtils.isNetworkConnected(AttachmentAdapter.this.context)) {
                    if (AttachmentAdapter.this.context instanceof Activity) {
                        if (dialog != null && dialog.isShowing()) {
                            LogUtils.debug(TAG, "itemOrButtonClickEvent dialog is showing");
                        } else {
                            dialog = AttachmentHelper.showNetworkUnavailableDialog((Activity) AttachmentAdapter.this.context);
                        }
                    }
                } else {
                    AttachmentAdapter.this.getActionHandler().markDownloadDestination(attachment);
                }
            }
        }

        /**
         * Shows the cached bitmap for the bound attachment, or else the default image icon.
         * Nothing changes while the position is unbound.
         */
        @Override
        public void clearThumbnail() {
            thumbnailLoading = false;

            if (isValidPosition(position)) {
                Attachment attachment = attachments.get(position);

                Bitmap bitmap = previewCache.get(attachment);
                if (bitmap != null) {
                    thumbnailView.setImageBitmap(bitmap);
                } else {
                    showDefaultThumbnail();
                }
            }
        }


        @Override
        public void setThumbnail(Bitmap bitmap) {
            thumbnailView.setImageBitmap(bitmap);
        }

        @Override
        public ContentResolver getResolver() {
            return context.getContentResolver();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return handleTouch(view, event);
        }

        /**
         * Records the ACTION_DOWN point. An UP or CANCEL within 50 px of it on both axes counts as
         * a tap and is consumed. Example: a down at (10,10) and an up at (40,55) give offsets 30
         * and 45, which is a tap; an up at (70,10) gives 60 on x, so false is returned and the
         * button handles the event itself.
         */
        @VisibleForTesting
        boolean handleTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (Math.abs(event.getX() - touchDownX) < 50 &&
                            Math.abs(event.getY() - touchDownY) < 50) {
                        handleClick(v);
                        return true;
                    }
                    break;
            }
            return false;
        }

        public void bindFileInfo(Attachment attachment) {

            // When bit 0x400 of flags is set, the load-more label replaces the file name.
            String name = (attachment.flags & 0x400) != 0
                    ? getContext().getResources().getString(R.string.load_more)
                    : attachment.getName();
            String size = bidiFormatter.unicodeWrap(StorageUtils.formatHumanReadableSize(attachment.size));
            // Downloaded attachments show their size inside the saved string; all others show the
            // bare size.
            String sizeString = attachment.isDownloaded()
                    ? getContext().getResources().getString(R.string.saved, size) : size;

            nameView.setText(name);
            sizeView.setText(sizeString);
        }

        /**
         * A negative size returns without touching the button. A progress of zero or less falls
         * back to downloadedSize as a percentage of size; for example, 250 of 1000 gives 25. While
         * downloading, a positive value from the manager takes priority. Every other state is
         * drawn with progress 0.
         */
        @VisibleForTesting
        void updateStatus(Attachment attachment) {
            long totalProgress = attachment.size;
            if (totalProgress < 0) {
                LogUtils.warn(TAG, "setAttachmentStatus the size of attachment is less than 0");
                return;
            }
            int currentProgress = attachment.progress;
            currentProgress =
                    currentProgress <=0 ? (int) (1.0f * attachment.downloadedSize / totalProgress * 100) : currentProgress;
            LogUtils.debug(TAG, "setAttachmentStatus(state:%s, currentProgress:%s)", attachment.state, currentProgress);
            if (attachment.isDownloading()) {
                int progress = AttachmentDownloadManager.getInstance().getDownloadProgress(attachment.id);
                currentProgress = progress > 0 ? progress : currentProgress;
                stateButton.setStateAndProgress(attachment, false, currentProgress);
            } else {
                stateButton.setStateAndProgress(attachment, false, 0);
            }
        }

        public void setDividerVisible(boolean visible) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void showDefaultThumbnail() {
            thumbnailView.setImageDrawable(ResourcesUtils.getDrawable(R.drawable.attachment_icon_type_image));
        }
    }

    /**
     * Keys are the attachment URI as a string. An empty key is never stored or looked up, so get
     * returns null for it.
     */
    private class PreviewCache implements AttachmentTile.AttachmentPreviewCache {

        @Override
        public Bitmap get(Attachment attachment) {
            String uri = attachment.getUri().toString();
            if (!TextUtils.isEmpty(uri)) {
                final ConversationAttachmentView.AttachmentPreview preview = previews.get(uri);
                if (preview != null) {
                    return preview.bitmap;
                }
            }
            return null;
        }

        @Override
        public void set(Attachment attachment, Bitmap bitmap) {
            String uri = attachment.getUri().toString();
            if (!TextUtils.isEmpty(uri)) {
                previews.put(uri, new ConversationAttachmentView.AttachmentPreview(attachment, bitmap));
            }
        }
    }
}
