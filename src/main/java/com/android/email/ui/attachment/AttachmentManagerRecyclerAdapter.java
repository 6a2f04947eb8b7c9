/*
 * Drives a RecyclerView list of attachment rows, with an optional header row, where the user
 * opens, downloads, cancels, selects, deletes, shares, saves or forwards attachments. Row data
 * lives in the inherited items list, and selection is held as adapter positions. Downloads are
 * tracked by id in downloadingIds and pendingDownloadIds, which the host refreshes by passing
 * freshly loaded beans to refreshDownloadProgress. A listener registered with
 * AttachmentDownloadManager in the constructor pushes status and progress changes, and each view
 * update it causes is posted to the main looper; clearAttachments unregisters it. Database batches
 * and file deletion run on background tasks, results reach the host through
 * AttachmentOperateListener, and open times are buffered in browseTimes under its own lock until
 * saveBrowseTime writes them to the provider.
 */
package com.android.email.ui.attachment;

import android.text.SpannableStringBuilder;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.browse.AttachmentActionHandler;
import com.android.email.databinding.AttachmentManagerRecycleItemBinding;
import com.android.email.oplusui.utils.TextHighLightUtil;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.AttachmentBean;
import com.android.email.threadpool.Future;
import com.android.email.threadpool.ThreadPool;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.PhotoViewerActivity;
import com.android.email.ui.attachment.mvvm.BaseBindingAdapter;
import com.android.email.utils.ClickEventUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.MimeType;
import com.android.email.utils.NetworkUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.utils.helper.AttachmentHelper;
import com.android.email.utils.jsoup.OnItemSelectListener;
import com.android.email.widget.AttachmentStateButton;
import com.android.email.widget.slide.SlideViewGroup;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentDownloadManager;
import com.android.emailcommon.utility.AttachmentDownloadProgressListener;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.TextUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.garberex.appcompat.contextutil.COUIContextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Row types are per position (see getItemViewType), with type 0 reserved for the header, and
 * partial rebinds use payloads 0, 1 and 2 as read in onBindViewHolder.
 */
public class AttachmentManagerRecyclerAdapter extends
        BaseBindingAdapter<AttachmentBean,
                AttachmentManagerRecycleItemBinding> {

    private static final String TAG = "AttachmentManagerRecyclerAdapter";

    /**
     * UI work from listener callbacks, background jobs and tracker changes made off the main
     * thread is posted here, so it runs on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Adapter positions of checked rows, counted with the header row included; they index items
     * directly and are cleared by exitSelectMode.
     */
    private final HashSet<Integer> selectedPositions = new HashSet<>();
    /**
     * Ids whose state refreshDownloadProgress copies from fresh beans. An id leaves when its
     * download has failed, or finished with flags 0, and the download manager holds no task for
     * it; untrackDownloads, restoreDownloadingIds and the clear methods also remove ids.
     */
    private final HashSet<Long> downloadingIds = new HashSet();
    /**
     * Ids marked for download by a provider batch but not yet queued. refreshDownloadingState
     * queues them once each one shows as downloading in the fresh data, then empties the list;
     * additions skip ids already present, so it holds no duplicates.
     */
    private final ArrayList<Long> pendingDownloadIds = new ArrayList();
    /**
     * Attachment id to the wall-clock millis of its last open. The ThreadPool job in
     * updateBrowseTime reads and changes it, so writes and snapshots lock the map itself.
     */
    private final HashMap<Long, Long> browseTimes = new HashMap<>();
    /**
     * Receives callbacks from AttachmentDownloadManager from the constructor until
     * clearAttachments removes it. It changes the bean in items on the calling thread and posts
     * only the view work to the main looper.
     */
    private final AttachmentDownloadProgressListener progressListener = new AttachmentDownloadProgressListener() {
        private void refreshItem(int index) {
            // Payload 2 makes onBindViewHolder redo only the download-state part of the row
            // instead of a full rebind.
            AttachmentManagerRecyclerAdapter.this.notifyItemChanged(index, 2);
        }

        private void updateButtonState(AttachmentStateButton stateButton, AttachmentBean att, int progress) {
            stateButton.setStateAndProgress(att, selectMode, progress);
        }

        @Override
        public void onStatusChanged(long attachmentId, int status, String encoding) {
            // Ids not present in the current items are ignored.
            AttachmentBean att = findAttachmentById(attachmentId);
            if (att ==null) return;
            att.setState(status);
            // Statuses 0 and 1 clear the start time and downloaded byte count kept from an earlier
            // attempt.
            if (status == 0 || status == 1) {
                att.setDownloadStartTime(0);
                att.downloadedSize = 0;
            }
            // For status 3 the encoding argument is parsed into the bean's uri; an empty string
            // leaves uri null.
            if (status == 3) {
                att.uri = TextUtils.isEmpty(encoding) ? null : Uri.parse(encoding);
            }

            int position = items.indexOf(att);
            // The view-type check skips the header: with a header, position 0 has type 0 while
            // position + 1 is 1, so the header is never refreshed. The refresh is posted so
            // notifyItemChanged runs on the main looper.
            if (getItemViewType(position) == position + 1 && position < items.size()) {
                mainHandler.post(() -> refreshItem(position));
            }
        }

        @Override
        public void onProgressChanged(long attachmentId, int progress) {
            // Only rows currently laid out have a button. For an off-screen row nothing changes
            // here, and when it is bound later updateDownloadState reads progress from
            // AttachmentDownloadManager.
            AttachmentStateButton stateButton = findStateButtonById(attachmentId);
            if (stateButton == null) {
                LogUtils.debug(TAG,
                        "failed find state button for att#%d, maybe is invisible.",
                        Long.valueOf(attachmentId));
            } else {
                AttachmentBean att = findAttachmentById(attachmentId);
                if (att != null) {
                    // Progress -1 is treated as a failure: the host hears onDownloadFailed and the
                    // bean gets state 1 with its start time cleared, while any other value is
                    // stored as the bean's progress.
                    if (progress == -1) {
                        if (operateListener != null) {
                            operateListener.onDownloadFailed();
                        }
                        att.setState(1);
                        att.setDownloadStartTime(0);
                    } else {
                        att.setProgress(progress);
                    }
                    // The bean is already changed on this thread; only the button update is
                    // posted.
                    mainHandler.post(() -> this.updateButtonState(stateButton, att, progress));
                }
            }
        }
    };
    /**
     * Performs the open, queue, cancel and reset operations for this adapter; it gets the same
     * account here and the same operate listener through setOperateListener.
     */
    private final AttachmentActionHandler actionHandler;
    /**
     * Horizontal shift given to the checkbox outside select mode, applied in updateItemLayout.
     */
    private final int checkboxMargin;
    /**
     * End margin of the state button in select mode: the download icon size plus the common item
     * margin.
     */
    private final int itemEndMargin;
    /**
     * While true, selectItem and toggleItem act and every state button is hidden.
     */
    private boolean selectMode;
    /**
     * The last toast shown; each path that shows a new one cancels this first, so messages replace
     * each other instead of queuing.
     */
    private Toast toast;
    /**
     * The last dialog shown; most paths cancel it through AttachmentHelper.cancelLastDialog before
     * showing another.
     */
    private AlertDialog alertDialog;
    private OnItemSelectListener selectListener;
    /**
     * Center-crop followed by rounded corners for image thumbnails, built once in the constructor.
     */
    private RequestOptions thumbnailOptions;
    private int listStyle;
    /**
     * True only when updateListStyle moved listStyle to 1 from another value; while true,
     * onBindViewHolder reapplies menu style and background on every bind.
     */
    private boolean styleChanged;
    @VisibleForTesting
    AttachmentOperateListener operateListener;
    @VisibleForTesting
    Account account;

    /**
     * Last query seen by isQueryUnchanged; starts empty.
     */
    private String lastQuery = "";
    /**
     * Keyword that highlightSearchText marks; empty means text is returned as is.
     */
    private String highlightText;
    /**
     * When set, position 0 is a header row and items holds a blank placeholder bean there (see
     * setItems2), so row counts subtract one.
     */
    private View headerView;
    private LocalAttachmentPopupWindow popupWindow = null;
    /**
     * True from the start of deleteSelectedAttachments until onAttachmentsDeleted or
     * exitSelectMode resets it.
     */
    private boolean deleting;
    /**
     * Set when a forward has to download attachments first (collectAttachments mode 2); callers
     * read and reset it through getForwardMode and setForwardMode.
     */
    private boolean forwardMode = false;

    /**
     * Registers the progress listener with the global AttachmentDownloadManager; clearAttachments
     * is the counterpart that removes it.
     */
    public AttachmentManagerRecyclerAdapter(Context context, Account acc) {
        super(context);
        this.account = acc;
        this.actionHandler = new AttachmentActionHandler(context, null,null);
        this.actionHandler.setAccount(this.account);
        this.selectMode = false;
        this.deleting = false;
        this.highlightText = "";

        int iconRadius = ResourcesUtils.getDimensionPixelSize(R.dimen.attachment_manager_item_icon_download_size);
        int margin = ResourcesUtils.getDimensionPixelSize(R.dimen.attachment_manager_item_common_margin);
        this.checkboxMargin = ResourcesUtils.getDimensionPixelOffset(R.dimen.attachment_manager_item_checkbox_outside_margin);
        // Example: a 24 px icon size and a 16 px common margin give a 40 px end margin in select
        // mode.
        this.itemEndMargin = iconRadius + margin;
        AttachmentDownloadManager.getInstance().addDownloadListener(this.progressListener);

        int radius = ResourcesUtils.getDimensionPixelSize(R.dimen.attachment_manager_item_thumbnail_radius);
        MultiTransformation<Bitmap> multi =
                new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius));
        this.thumbnailOptions = RequestOptions.bitmapTransform(multi);
        // listStyle starts at 0, so this first call sets styleChanged to true and the first binds
        // apply the style.
        this.updateListStyle();
    }

    /**
     * Pairs with onItemClick, which sets needRefreshList to false when it shows the popup.
     */
    private void onPopupDismissed() {
        this.operateListener.setNeedRefreshList(true);
    }

    private void onCancelConfirmed(AttachmentBean att, DialogInterface dialog, int which) {
        this.cancelDownload(att);
    }

    private void notifyDeleteFinished() {
        this.operateListener.onAttachmentsDeleted();
    }

    /**
     * Runs on a background task started by onDeleteConfirmed. Selected beans are collected,
     * in-progress downloads are handed to actionHandler.updateDownloadState (the call
     * cancelDownload uses for them), and their ids are dropped from both trackers. Each attachment
     * is then reset, and unless its account is POP3 its local file is deleted; the host is told on
     * the main looper when done.
     */
    private void deleteSelectedAttachments() {
        this.deleting = true;
        List<AttachmentBean> discarded = new ArrayList<>();
        List<Long> discardedIds = new ArrayList<>();
        for (Integer position : this.selectedPositions) {
            AttachmentBean att = this.items.get(position);
            if (att.isDownloading()) {
                this.actionHandler.updateDownloadState(att);
            }
            discardedIds.add(att.getId());
            discarded.add(att);
        }
        untrackDownloads(discardedIds);

        LogUtils.debug(TAG, "Download attachment that need to be cancelled when deleting, size = " + discarded.size());
        // For a single account the protocol is read once here; for the combined account it is read
        // below per attachment from the attachment's own account.
        boolean isPop3 = false;
        if (!account.isCombinedAccount()) {
            String accountProtocol = getAccountProtocol(account.getId());
            isPop3 = TextUtils.equals(accountProtocol,
                    ResourcesUtils.getString(
                            R.string.protocol_pop3));
            LogUtils.debug(TAG, "deleting attachments for %s account!", accountProtocol);
        }

        for (AttachmentBean att : discarded) {
            if (account.isCombinedAccount()) {
                String protocol = getAccountProtocol(att.getAccountId());
                // getAccountProtocol returns an empty string for an unknown account, which counts
                // as not POP3, so that attachment's file is deleted.
                isPop3 = TextUtils.equals(protocol, ResourcesUtils.getString(R.string.protocol_pop3));
                LogUtils.debug(TAG, "deleting att#%d for account.protocol(%s)", att.getId(), protocol);
            }

            // The second argument is true for every protocol except POP3, and only non-POP3
            // attachments have their local file removed.
            this.actionHandler.resetAttachment(att, !isPop3);
            if (!isPop3) {
                File attFile = AttachmentUtilities.getAttachmentFile(att.contentUri,
                        att.getFileName());
                if (attFile != null && attFile.exists()) {
                    try {
                        attFile.delete();
                    } catch (Exception e) {
                        LogUtils.error(TAG, "deleteAttachments error: %s", e.getMessage());
                    }
                }
            }
        }

        discarded.clear();
        if (this.operateListener != null) {
            // Posted so the host's onAttachmentsDeleted runs on the main looper; deleting stays
            // true until the host calls back into onAttachmentsDeleted here or exitSelectMode.
            this.mainHandler.post(this::notifyDeleteFinished);
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        DcsUtils.trackEvent("Attachment", "att_delete_att", null);
        if (this.operateListener != null) {
            this.operateListener.monitorBeforeDelete();
        }
        // The host's monitorBeforeDelete runs first on this thread; 100 ms later the deletion
        // starts on a parallel background task.
        mainHandler.postDelayed(() -> EmailAsyncTask.runAsyncParallel(this::deleteSelectedAttachments), 100L);
    }

    /**
     * Runs on a background task. For each bean not already in downloadingIds it builds one
     * provider update marking it for download: uiState 2, flag bit 2 added to flags (flags 1
     * becomes 3, flags 2 stays 2), uiDestination and uiDownloadedSize 0. All updates go through
     * one applyBatch, and the needDownload list is emptied on every path.
     */
    private void startDownloadingAttachments(List<AttachmentBean> needDownload) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        List<Long> addedIds = new ArrayList<>();
        LogUtils.debug(TAG, "Attachments already downloading, ids: %s", this.downloadingIds.toString());
        for (AttachmentBean att : needDownload) {
            // Ids already downloading are skipped, so a repeated confirm does not write or track
            // them twice.
            if (downloadingIds.contains(att.getId())) continue;

            addedIds.add(att.getId());

            ContentProviderOperation op = ContentProviderOperation.newUpdate(EmailContent.Attachment.CONTENT_URI)
                    .withValue("uiState", 2)
                    .withValue("flags", att.flags | 2)
                    .withValue("uiDestination", 0)
                    .withValue("uiDownloadedSize", 0)
                    .withSelection("_id = ? ", new String[]{String.valueOf(att.getId())})
                    .withYieldAllowed(true)
                    .build();

            ops.add(op);
        }

        // The trackers are read and changed on the UI thread, so the ids are added there.
        this.mainHandler.post(() -> {
            this.downloadingIds.addAll(addedIds);
            // The contains check keeps pendingDownloadIds free of duplicates.
            for (Long id : addedIds) {
                if (!this.pendingDownloadIds.contains(id)) {
                    this.pendingDownloadIds.add(id);
                }
            }
        });
        LogUtils.debug(TAG, "Attachments that need to be downloaded before sending or sharing, ids: %s",
                addedIds.toString());
        // When every bean was already downloading, nothing is written and addedIds is empty, so
        // nothing new is tracked.
        if (ops.isEmpty()) {
            needDownload.clear();
            LogUtils.info(TAG, "batch download attachments stopped by empty content provider operations.");
        } else {
            // On failure the ids added here are dropped from downloadingIds and pendingDownloadIds.
            try {
                context.getContentResolver().applyBatch(EmailContent.AUTHORITY, ops);
            } catch (OperationApplicationException e) {
                LogUtils.debug(TAG, "startDownloadingAttachments operationApplicationException: %s",
                        e.getMessage());
                // untrackDownloads posts to the same handler as the additions above, so the
                // removal runs after them.
                untrackDownloads(addedIds);
            } catch (RemoteException e) {
                LogUtils.debug(TAG, "startDownloadingAttachments remoteException: %s", e.getMessage());
                untrackDownloads(addedIds);
            } finally {
                ops.clear();
                needDownload.clear();
            }
        }
    }

    /**
     * Posted because callers run on background tasks, so both trackers are changed on the main
     * looper; it lands after any earlier posted additions.
     */
    private void untrackDownloads(List<Long> ids) {
        this.mainHandler.post(() -> {
            this.downloadingIds.removeAll(ids);
            this.pendingDownloadIds.removeAll(ids);
        });
    }

    /**
     * Without a network nothing is queued and the network dialog replaces alertDialog. Otherwise
     * the host's download monitor restarts and, after 100 ms, the batch runs on a parallel
     * background task with the list the dialog captured.
     */
    private void onDownloadConfirmed(List<AttachmentBean> needDownload, DialogInterface dialog,
                                     int which) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            this.alertDialog = AttachmentHelper.showNetworkUnavailableDialog((Activity) context);
        } else {
            if (this.operateListener != null) {
                this.operateListener.restartDownloadMonitor();
            }
            mainHandler.postDelayed(() -> EmailAsyncTask.runAsyncParallel(
                    () -> this.startDownloadingAttachments(needDownload)), 100L);
        }
    }

    /**
     * ThreadPool job. Copies browseTimes under its lock, writes each time to the attachmentViewed
     * column in one batch without holding the lock, then removes only the copied ids. An id first
     * opened during the batch keeps its entry: if the map held {5} and id 7 is opened meanwhile,
     * it afterwards holds {7} for the next save. When applyBatch throws, nothing is removed.
     * Returns null.
     */
    private Object updateBrowseTime(ThreadPool.JobContext jc) {
        try {
            HashMap<Long, Long> tempBrowseTimes = new HashMap<>();
            synchronized (this.browseTimes) {
                tempBrowseTimes.putAll(this.browseTimes);
            }
            Set<Long> keys = tempBrowseTimes.keySet();
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (Long attachmentId : keys) {
                ContentProviderOperation op = ContentProviderOperation
                        .newUpdate(EmailContent.Attachment.CONTENT_URI)
                        .withValue("attachmentViewed", tempBrowseTimes.get(attachmentId))
                        .withSelection("_id = ? ", new String[]{attachmentId.toString()})
                        .withYieldAllowed(true)
                        .build();

                ops.add(op);
            }

            ContentResolver resolver = ResourcesUtils.INSTANCE.getContentResolver();
            resolver.applyBatch(EmailContent.AUTHORITY, ops);
            LogUtils.debug(TAG, "updateBrowseTime finished attachmentId：%s", tempBrowseTimes.toString());
            synchronized (this.browseTimes) {
                for (Long id : keys) {
                    this.browseTimes.remove(id);
                }
            }

            // keys is a view of tempBrowseTimes, so clearing it empties the copy as well.
            keys.clear();
            tempBrowseTimes.clear();
            ops.clear();
            synchronized (this.browseTimes) {
                LogUtils.debug(TAG, "new updateBrowseTime attachment will be remove next time：%s", this.browseTimes.toString());
            }
        } catch (RuntimeException re) {
            LogUtils.error(TAG, "updateBrowseTime RuntimeException: %s", re.getMessage());
        } catch (RemoteException re) {
            LogUtils.error(TAG, "updateBrowseTime RemoteException: %s", re.getMessage());
        } catch (OperationApplicationException oae) {
            LogUtils.error(TAG, "updateBrowseTime OperationApplicationException: %s", oae.getMessage());
        }
        return null;
    }

    /**
     * Runs in the background after the save job; with clearBrowseTimes true it drops every entry,
     * including any added after the snapshot.
     */
    private void onBrowseTimeUpdated(boolean clearBrowseTimes) {
        if (this.operateListener != null) {
            this.operateListener.onAttachmentViewed();
        }
        if (clearBrowseTimes) {
            synchronized (this.browseTimes) {
                this.browseTimes.clear();
            }
        }
    }

    /**
     * The job result is not read; the follow-up runs through ThreadPool.runInBackground.
     */
    private void onBrowseTimeJobDone(boolean clearBrowseTimes, Future result) {
        ThreadPool.runInBackground(() -> onBrowseTimeUpdated(clearBrowseTimes));
    }

    /**
     * Sets the row's state button from the bean; a negative size returns early and leaves the
     * button as it was. Outside select mode a downloading bean shows the manager's progress when
     * it reports more than 0, else the bean's own, and any other bean shows progress 0.
     */
    private void updateDownloadState(AttachmentStateButton stateButton, AttachmentBean att){
        if (att.size < 0) {
            LogUtils.warn(TAG, "postDownloadState the size of attachment is less than 0");
            return;
        }
        long id = att.getId();
        if (att.isDownloading()) {
            // In select mode the button is hidden and disabled whatever the download state.
            if (this.selectMode) {
                stateButton.setEnabled(false);
                stateButton.setVisibility(View.GONE);
            } else {
                int progress;
                stateButton.setEnabled(true);
                // Example: manager 0 and bean 40 show 40; manager 55 and bean 40 show 55.
                if (AttachmentDownloadManager.getInstance().getDownloadProgress(id) > 0) {
                    progress = AttachmentDownloadManager.getInstance().getDownloadProgress(id);
                } else {
                    progress = att.getProgress();
                }
                stateButton.setStateAndProgress(att, selectMode, progress);
                stateButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.selectMode) {
                stateButton.setEnabled(false);
                stateButton.setVisibility(View.GONE);
            } else {
                stateButton.setEnabled(true);
                stateButton.setVisibility(View.VISIBLE);
                stateButton.setStateAndProgress(att, selectMode, 0);
            }
        }
    }

    /**
     * Records the open time before opening, so a later saveBrowseTime writes it. Image types go to
     * PhotoViewerActivity; anything else goes to actionHandler with setOpenByOtherWay(false).
     */
    private void openAttachment(AttachmentBean bean) {
        synchronized (this.browseTimes) {
            this.browseTimes.put(bean.getId(), System.currentTimeMillis());
            LogUtils.debug("AttachmentManagerRecyclerAdapter",
                    "attachmentOpenType attachmentId = " + bean.getId() + " , browseTime = " + this.browseTimes.get(bean.getId()));
        }
        if (this.actionHandler.isImageType(bean)) {
            PhotoViewerActivity.launchForBean(context, bean, this.account);
        } else {
            this.actionHandler.setOpenByOtherWay(false);
            this.actionHandler.openAttachment(bean, this.account);
        }
    }

    /**
     * Checkbox state 2 marks a selected position and 0 an unselected one.
     */
    private void updateCheckBoxState(COUICheckBox checkBox, View parentView, int position) {
        if (this.selectedPositions.contains(position)) {
            checkBox.setState(2);
        } else {
            checkBox.setState(0);
        }

    }

    /**
     * Select mode hides the button, widens its end margin to itemEndMargin and removes the
     * checkbox shift; normal mode sets margin 0, shifts the checkbox by checkboxMargin and shows
     * the button.
     */
    private void updateItemLayout(COUICheckBox checkBox, AttachmentStateButton stateButton, AttachmentBean att){
        if (this.selectMode) {
            setViewMarginEnd(stateButton, this.itemEndMargin);
            checkBox.setTranslationX(0.0F);
            stateButton.setVisibility(View.GONE);
        } else {
            setViewMarginEnd(stateButton, 0);
            checkBox.setTranslationX((float) this.checkboxMargin);
            stateButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The cast requires the view's parent to be a FrameLayout; any other parent type throws
     * ClassCastException.
     */
    private void setViewMarginEnd(View view, int marginEnd) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMarginEnd(marginEnd);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Closes any previous dialog first; confirming the new one calls cancelDownload for att.
     */
    private void showCancelDialog(AttachmentBean att) {
        AttachmentHelper.cancelLastDialog(this.alertDialog);
        this.alertDialog = AttachmentHelper.showDownloadCancelDialog((dialog, which) -> {
            this.onCancelConfirmed(att, dialog, which);
        }, context);
    }

    /**
     * Linear scan returning the first bean in items with the id, or null.
     */
    private AttachmentBean findAttachmentById(long id) {
        for (AttachmentBean att : this.items){
            if (att.getId()==id) return att;
        }
        return null;
    }

    /**
     * Same scan over the given list, used to match displayed beans with freshly loaded ones.
     */
    private AttachmentBean findAttachmentInList(long id, ObservableArrayList<AttachmentBean> atts) {
        for (AttachmentBean att : atts){
            if (att.getId()==id) return att;
        }
        return null;
    }

    /**
     * Only laid-out children are checked, so a row scrolled off screen gives null. Each child's
     * adapter position is range-checked, the header type is skipped, and the bean at that position
     * must carry the id before the holder's button is returned.
     */
    private AttachmentStateButton findStateButtonById(long id) {
        if (this.recyclerView == null) {
            LogUtils.warn(TAG, "adapter has not attached to recycler view.");
            return null;
        }

        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            LogUtils.warn(TAG, "Can not get layout manager for recycler view.");
            return null;
        }

        for (int i = 0; i < (layoutManager).getChildCount(); ++i) {
            View childAt = (layoutManager).getChildAt(i);
            int position = this.recyclerView.getChildAdapterPosition(childAt);
            if (position >= 0 && position < this.getItemCount()
                    && this.getItemViewType(position) != 0) {
                AttachmentBean att = this.items.get(position);
                if (att.id == id) {
                    AttachmentManagerHolder holder = (AttachmentManagerHolder) this.recyclerView
                            .getChildViewHolder(childAt);
                    if (holder != null) {
                        return holder.stateButton;
                    }
                }
            } else {
                LogUtils.warn(TAG, "Illegal position during find attachment state button.");
            }
        }

        return null;
    }

    //mode 为 0, 仅保存, 为1,分享,为 2, 转发
    private ArrayList<Attachment> collectAttachments(int mode) {
        // Returns the selected beans only when all are downloaded; an empty selection gives null.
        // If any is not downloaded, it shows the dialog for the mode, leaves select mode and
        // returns null, and confirming later downloads the beans captured in needDownload even
        // though the selection is cleared. Example: 3 selected with 1 not downloaded shows a
        // dialog for 1 of 3 and returns null.
        if (isSelectionEmpty()) return null;;
        ArrayList<Attachment> result = new ArrayList<>();
        List<AttachmentBean> needDownload = new ArrayList<>();
        // Result order follows HashSet iteration, not list position.
        for (Integer position : this.selectedPositions) {
            AttachmentBean attachmentBean = this.items.get(position);
            if (attachmentBean.isDownloaded()) {
                result.add(attachmentBean);
            } else {
                needDownload.add(attachmentBean);
            }
        }

        if (!needDownload.isEmpty()) {
            AttachmentHelper.cancelLastDialog(this.alertDialog);
            DialogInterface.OnClickListener listener = (dialog, which) ->
                    this.onDownloadConfirmed(needDownload, dialog, which);
            // A mode other than 0, 1 or 2 shows no dialog but still leaves select mode and returns
            // null.
            switch (mode) {
                case 0:
                    this.alertDialog = AttachmentHelper.showDownloadSendDialog(listener,
                            this.context, needDownload.size());
                    break;
                case 1:
                    this.alertDialog = AttachmentHelper.showDownloadConfirmDialog(listener,
                            this.context, needDownload.size(), this.selectedPositions.size());
                    break;
                case 2:
                    this.forwardMode = true;
                    this.alertDialog = AttachmentHelper.showDownloadConfirmDialog(listener,
                            this.context, needDownload.size(), this.selectedPositions.size());
                    break;
            }
            result.clear();
            this.exitSelectMode();
            return null;
        }

        return result;
    }

    /**
     * Reads the account row by id; an unknown id yields an empty string.
     */
    private String getAccountProtocol(long accountId) {
        com.android.emailcommon.provider.Account account =
                com.android.emailcommon.provider.Account.restoreAccountWithId(context,
                        accountId);
        return account == null ? "" : account.getProtocol(context);
    }

    public boolean isDeleting() {
        return deleting;
    }

    public boolean getForwardMode() {
        return forwardMode;
    }

    public boolean isSelectionEmpty() {
        return selectedPositions.isEmpty();
    }
    /**
     * The header's placeholder bean is never selectable, so it is left out of the count: with a
     * header and 5 attachments, items has 6 entries and 5 selected positions mean all.
     */
    public boolean isAllSelected() {
        int itemCount = this.headerView == null ? this.items.size() : this.items.size() - 1;
        return selectedPositions.size() == itemCount;
    }

    /**
     * Handles a row tap (isMenuClick false) or a menu click (true), ignoring rapid repeats. A
     * downloaded bean with non-positive size and no file re-downloads, an available file opens or
     * shows the popup, and otherwise a toast asks for re-download and the bean is marked not
     * saved. A downloading bean cancels at once on a menu click and asks first otherwise. Other
     * beans download when not started or failed and get a toast while canceling.
     */
    public void onItemClick(boolean isMenuClick, View atv, int position) {
        if (ClickEventUtils.isRapidClick()) {
            LogUtils.debug(TAG, "itemOrButtonClickEvent isFastClick");
            return;
        }

        AttachmentBean bean = items.get(position);
        if (bean == null) {
            LogUtils.debug(TAG, "itemOrButtonClickEvent attachmentBean is null");
            return;
        }

        if (bean.isDownloaded()) {
            if (bean.size <= 0 && !bean.isFileAvailable()) {
                LogUtils.debug(TAG, "itemOrButtonClickEvent re-download 01");
                this.downloadAttachment(true, bean);
            } else if (bean.isFileAvailable()) {
                if (isMenuClick) {
                    if (context instanceof ControllableActivity) {
                        // With no anchor given, the row's state button is used; it is null when
                        // the row is not laid out.
                        if (atv == null)
                            atv = findStateButtonById(bean.id);
                        this.showPopupWindow((ControllableActivity) context, this.account,
                                    bean).show(atv);
                        // onPopupDismissed sets it back to true.
                        this.operateListener.setNeedRefreshList(false);
                    }
                } else {
                    String type = bean.getType();
                    Map<String, String> extras = new ArrayMap<>();
                    extras.put("type", type);
                    DcsUtils.trackEvent("Attachment", "att_click_item_open",
                            extras);
                    this.actionHandler.setContentView(atv);
                    this.openAttachment(bean);
                }
            } else {
                LogUtils.debug(TAG, "itemOrButtonClickEvent re-download 02");
                if (toast != null) {
                    toast.cancel();
                }
                    toast = TextUtilities.showToast(ResourcesUtils.getString(
                            R.string.file_not_found_redownload));
                    AttachmentHelper.setAttachmentNotSavedById(bean.getId());
                if (this.operateListener != null) {
                    this.operateListener.restartDownloadMonitor();
                }
            }
        } else if (bean.isDownloading()) {
            if (isMenuClick) {
                this.cancelDownload(bean);
            } else {
                this.showCancelDialog(bean);
            }
        } else {
            if (bean.isNotStarted()) {
                this.downloadAttachment(true, bean);
            } else if (bean.isCanceling()) {
                if (toast != null) {
                    toast.cancel();
                }
                    toast = TextUtilities.showToast(ResourcesUtils.getString(
                            R.string.attachment_canceling));
            } else if (bean.isFailed()) {
                this.downloadAttachment(true, bean);
            }
        }
    }

    /**
     * Acts only in select mode; selecting an already selected position changes nothing but still
     * rebinds the row. The listener's onItemUnselected receives whether every row is now selected.
     */
    public void selectItem(int position) {
        if (!this.selectMode) return;
        selectedPositions.add(position);
        notifyItemChanged(position);
        if (selectListener != null) {
            this.selectListener.onItemUnselected(isAllSelected());
        }
    }

    /**
     * True only when both the query and the row count without the header match the last call;
     * otherwise stores the query and returns false. Example without a header and 4 rows: "a" after
     * "" gives false and stores "a", then "a" with 4 gives true, then "a" with 5 gives false.
     */
    public boolean isQueryUnchanged(String query, int newCount) {
        int compareCount = headerView == null ? getItemCount() : getItemCount() - 1;
        if (TextUtils.equals(this.lastQuery, query) && newCount == compareCount) {
            return true;
        }

        this.lastQuery = query;

        return false;
    }

    /**
     * Selects every position except the header at 0, or clears all when everything is already
     * selected, then rebinds the whole list and reports the new all-selected state.
     */
    public void toggleSelectAll() {
        if (!this.selectMode) return;
        if (isAllSelected()) {
            this.selectedPositions.clear();
        } else {
            for (int i = 0; i < this.getItemCount(); ++i) {
                if (this.headerView == null || i != 0) {
                    this.selectedPositions.add(i);
                }
            }
        }

        this.notifyDataSetChanged();
        if (this.selectListener != null) {
            this.selectListener.onItemUnselected(isAllSelected());
        }

    }

    /**
     * The same listener goes to actionHandler, so both report to one host.
     */
    public void setOperateListener(AttachmentOperateListener listener) {
        this.operateListener = listener;
        this.actionHandler.setOperateListener(listener);
    }

    public void dismissDialog(){
        AttachmentHelper.cancelLastDialog(this.alertDialog);
    }

    /**
     * Replaces rather than merges: previous ids are dropped first, and pendingDownloadIds is not
     * touched.
     */
    public void restoreDownloadingIds(HashSet<Long> ids) {
        this.clearDownloadingIds();
        this.downloadingIds.addAll(ids);
    }

    /**
     * Downloaded and canceling beans only get a toast; any other state is handed to
     * actionHandler.updateDownloadState.
     */
    @VisibleForTesting
    void cancelDownload(AttachmentBean att) {
        if (att.isDownloaded()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = TextUtilities.showToast(ResourcesUtils.getString(
                    R.string.download_complete_not_cancel));
        } else if (att.isCanceling()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = TextUtilities.showToast(ResourcesUtils.getString(
                    R.string.attachment_canceling));
        } else {
            this.actionHandler.updateDownloadState(att);
        }
    }

    /**
     * Set it before setItems2, which inserts the placeholder bean only when a header exists.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
    }

    public void setForwardMode(boolean isForward) {
        this.forwardMode = isForward;
    }

    /**
     * Teardown: saves buffered open times with clearing, or just clears the map, unregisters the
     * progress listener, and empties items and both download trackers; selection is left as is.
     */
    public void clearAttachments() {
        if (toast != null) {
            toast.cancel();
        }

        if (this.hasBrowseTimes()) {
            this.saveBrowseTime(true);
        } else {
            synchronized (this.browseTimes) {
                this.browseTimes.clear();
            }
        }

        // Stops the callbacks registered in the constructor.
        AttachmentDownloadManager.getInstance().removeDownloadListener(this.progressListener);
        this.items.clear();
        this.notifyDataSetChanged();
        this.pendingDownloadIds.clear();
        this.downloadingIds.clear();
    }

    public void setSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Only downloadingIds is cleared; pendingDownloadIds keeps its ids.
     */
    public void clearDownloadingIds() {
        this.downloadingIds.clear();
    }

    public void setHighlightText(String keyword) {
        this.highlightText = keyword;
    }

    /**
     * Clears items without notifying the adapter, so the caller has to refresh the view.
     */
    public void clearItems(){
        items.clear();
    }

    /**
     * Each call builds a new popup and replaces the stored one, so dismissPopupWindow reaches only
     * the latest; its dismissal calls onPopupDismissed.
     */
    @VisibleForTesting
    LocalAttachmentPopupWindow showPopupWindow(ControllableActivity activity, Account account, Attachment attachment) {
        this.popupWindow = new LocalAttachmentPopupWindow(activity, account, attachment, this.actionHandler,
                this::onPopupDismissed, false);
        return this.popupWindow;
    }

    /**
     * A null result covers both an empty selection and the download prompt; in the prompt case
     * collectAttachments has already left select mode.
     */
    public void shareSelected() {
        List<Attachment> attachments = collectAttachments(1);

        if (attachments == null || attachments.isEmpty()) {
            LogUtils.debug(TAG, "shareAttachments att is null: %b", attachments == null);
            return;
        }
        if (attachments.size() == 1) {
            AttachmentHelper.shareSingleAttachment(attachments.get(0), context, null);
        } else {
            AttachmentHelper.shareAttachments(attachments, context);
        }
        this.exitSelectMode();
    }

    /**
     * In select mode flips one position between checked and unchecked, rebinds that row and
     * reports the all-selected state.
     */
    public void toggleItem(int adapterPosition) {
        if (!this.selectMode) return;
        if (selectedPositions.contains(adapterPosition)) {
            selectedPositions.remove(adapterPosition);
        } else {
            selectedPositions.add(adapterPosition);
        }
        notifyItemChanged(adapterPosition);
        if (selectListener != null) {
            selectListener.onItemUnselected(isAllSelected());
        }
    }

    /**
     * Does nothing with an empty selection. The dialog gets whether all rows are selected and the
     * count, and confirming runs onDeleteConfirmed.
     */
    public void showDeleteDialog(View positiveButtonView) {
        if (selectedPositions.isEmpty()) return;
        AttachmentHelper.cancelLastDialog(this.alertDialog);
        this.alertDialog = AttachmentHelper.showDeleteConfirmDialog(this::onDeleteConfirmed,
                this.context, this.isAllSelected(), this.selectedPositions.size(),
                positiveButtonView);
    }

    /**
     * Host callback after deletion with freshly loaded beans. Each selected position is swapped
     * for its fresh bean only once that bean is idle; a busy one is logged and left. With 10 or
     * more selected, one full refresh replaces the per-row payload-2 updates. Ends the deleting
     * phase and leaves select mode.
     */
    public void onAttachmentsDeleted(ObservableArrayList<AttachmentBean> newMails) {
        boolean flag = this.selectedPositions.size() >= 10;
        for (Integer position : this.selectedPositions) {
            // Positions outside the current items are skipped.
            if (position >= 0 && position < this.items.size()) {
                long attachmentId = this.items.get(position).getId();

                AttachmentBean old = findAttachmentById(attachmentId);
                AttachmentBean newMail = findAttachmentInList(attachmentId,newMails);
                if (old != null && newMail != null) {
                    if (!newMail.isIdle()) {
                        LogUtils.debug(TAG, "Delete Attachments not yet complete. attachmentId: %d, state: %d", newMail.getId(), newMail.getState());
                    } else {
                        this.items.set(position, newMail);
                        if (!flag) {
                            this.notifyItemChanged(position, 2);
                        }
                    }
                }
            }
        }

        if (flag) {
            notifyDataSetChanged();
            LogUtils.debug(TAG,"RefreshAll，" + selectedPositions.size() + " attachments successfully deleted");
        }

        this.deleting = false;
        LogUtils.debug(TAG, selectedPositions.size() + " attachments successfully deleted");
        this.exitSelectMode();
    }

    public void dismissPopupWindow() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    //指定刷新数量 10 ，当待下载的列表数量不少于10时，刷新全部
    public void refreshDownloadingState(ObservableArrayList<AttachmentBean> newMails) {
        boolean flag = this.pendingDownloadIds.size() >= 10;
        // Each pending id found in both lists must be downloading in the fresh data; the first
        // that is not ends the call early, leaving pendingDownloadIds as is and nothing queued, so
        // a later call retries. Otherwise its displayed bean gets state 2, the value
        // downloadAttachment also sets.
        for (long id : pendingDownloadIds) {

            AttachmentBean old = findAttachmentById(id);
            AttachmentBean newMail = findAttachmentInList(id,newMails);
            if (old != null && newMail != null) {
                if (!newMail.isDownloading()) {
                    LogUtils.debug(TAG, "The attachment id is " + id + "， state is "
                            + newMail.getState() + ", has not started downloading");
                    return;
                }
                int position = this.items.indexOf(old);
                if (position >= 0 && position < this.items.size()) {
                    old.setState(2);
                    if (!flag) {
                        this.notifyItemChanged(position, 2);
                    }
                }
            }
        }

        if (flag) {
            notifyDataSetChanged();
            LogUtils.debug(TAG,"RefreshAll，" + selectedPositions.size() + " attachments successfully deleted");
        }

        // Reached only after every pending id passed the check above; the list is then emptied, so
        // each id is queued once.
        for (Long id : pendingDownloadIds) {
            AttachmentDownloadManager.getInstance().queueDownload(id);
        }
        this.pendingDownloadIds.clear();
    }

    public void cancelPendingActions() {
        this.actionHandler.dismissViewModeDialog();
    }

    /**
     * Skips when nothing is buffered. The job runs updateBrowseTime, and its completion moves
     * onBrowseTimeUpdated to a background thread, which notifies the host and, when
     * isClearBrowseTime is true, drops all remaining entries.
     */
    public void saveBrowseTime(boolean isClearBrowseTime) {
        if (this.browseTimes.isEmpty()) return;
        ThreadPool.getInstance().submit((jc) -> {
            return updateBrowseTime(jc);
        }, (result) -> {
            onBrowseTimeJobDone(isClearBrowseTime, result);
        }, TAG + "-updateBrowseTime", true);
    }

    /**
     * With showNetworkDialogWhenNotReachable true and no network, only the dialog is shown; with
     * it false the network is not checked. Otherwise the id is tracked, the bean gets the current
     * start time and state 2, it is queued through actionHandler, and the host's monitor restarts.
     */
    @VisibleForTesting
    void downloadAttachment(boolean showNetworkDialogWhenNotReachable,
                            AttachmentBean bean) {
        if (showNetworkDialogWhenNotReachable && !NetworkUtils.isNetworkConnected(
                context)) {
            LogUtils.warn(TAG, "downloadAttachment network is not available");
            this.alertDialog = AttachmentHelper.showNetworkUnavailableDialog((Activity) context);
        } else {
            DcsUtils.trackEvent("Attachment", "att_click_item_down", null);
            this.downloadingIds.add(bean.getId());

            long curTime = System.currentTimeMillis();
            LogUtils.warn(TAG, "downloadAttachment curTime: " + curTime);
            bean.setDownloadStartTime(curTime);
            bean.setState(2);

            this.actionHandler.queueDownload(bean, 0);
            LogUtils.warn(TAG,
                    "downloadAttachment needNetworkRemind: %b and mOperateListener is null: %b",
                    showNetworkDialogWhenNotReachable, this.operateListener == null);

            if (this.operateListener != null) {
                this.operateListener.restartDownloadMonitor();
            }

        }
    }

    /**
     * Number of ids tracked as downloading, batch ids included once their posted addition has run.
     */
    public int getDownloadingCount() {
        return this.downloadingIds.size();
    }

    /**
     * Host polling entry with freshly loaded beans; pending batch ids are handled first. For each
     * tracked id found in both lists, state, progress, size text, flags, uri and icon are copied
     * onto the displayed bean, and the row is rebound with payload 2 only when progress, state,
     * flags or icon changed; a change in size text or uri alone does not rebind.
     */
    public void refreshDownloadProgress(ObservableArrayList<AttachmentBean> newMails) {
        if (!this.pendingDownloadIds.isEmpty()) {
            refreshDownloadingState(newMails);
        }

        Iterator<Long> iterator = this.downloadingIds.iterator();
        while(iterator.hasNext()){
            long id = iterator.next();
            AttachmentBean newMail = findAttachmentInList(id, newMails);
            if (newMail == null) continue;
            AttachmentBean old = findAttachmentById(id);
            if (old == null) continue;
            int position = this.items.indexOf(old);
            if (position < 0) continue;

            int originalProgress = old.getProgress();
            int originalState = old.getState();
            int originalFlags = old.flags;
            int originalIcon = old.getIconResId();
            old.setState(newMail.getState());
            old.setProgress(newMail.getProgress());
            old.setSizeText(newMail.getSizeText());
            old.flags = newMail.flags;
            old.uri = newMail.uri;
            old.setIconResId(newMail.getIconResId());

            if (originalProgress != old.getProgress() || originalState != old.getState()
                    || originalFlags != old.flags
                    || originalIcon != old.getIconResId()) {
                this.notifyItemChanged(position, 2);
            }

            // The id stops being tracked once it failed, or is downloaded with flags 0, and the
            // manager holds no task for it; iterator.remove keeps the loop valid while removing.
            if ((old.isFailed() || (old.isDownloaded() && old.flags == 0)) && !AttachmentDownloadManager.getInstance().hasFutureTask(id)) {
                iterator.remove();
                this.pendingDownloadIds.remove(id);
                LogUtils.debug("AttachmentDownloadManager",
                        "remove downloadQueue size=" + this.downloadingIds.size() + " complete attachment, id = "
                                + old.getId() + " finish down time = " + (System.currentTimeMillis() - old.getDownloadStartTime()));
            }

        }
    }

    /**
     * The header at position 0 gets type 0 and every other position gets position + 1, so each row
     * has its own type and RecyclerView reuses a holder only for that same position. Example: with
     * a header, position 3 has type 4; without one, position 0 has type 1.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 && this.headerView != null ? 0 : position + 1;
    }

    /**
     * Ignored when already in select mode. Checks the given position and rebinds every row with
     * payload 1; if that single check already selects everything, as in a one-attachment list, the
     * listener also gets onItemUnselected(true).
     */
    public void enterSelectMode(int adapterPosition) {
        if (this.selectMode) return;
        this.selectMode = true;
        this.selectedPositions.add(adapterPosition);
        this.notifyItemRangeChanged(0, this.getItemCount(), 1);
        if (selectListener != null) {
            this.selectListener.onItemSelected(true);
            if (isAllSelected()) {
                this.selectListener.onItemUnselected(true);
            }
        }
    }

    /**
     * With a header, a blank bean is inserted at index 0 of newItems itself, so the caller's list
     * changes too and positions line up with the header row.
     */
    public void setItems2(ObservableArrayList<AttachmentBean> newItems) {
        this.items.clear();
        if (this.headerView != null) {
            newItems.add(0, new AttachmentBean());
        }

        this.items.addAll(newItems);
        this.notifyDataSetChanged();
    }

    /**
     * Ignored outside select mode. Clears selection and deleting, rebinds every row with payload
     * 1, tells the listener, asks the host to update its view-type menu, and then rebinds the
     * whole list as well.
     */
    public void exitSelectMode() {
        if (!this.selectMode) return;
        this.selectMode = false;
        this.deleting = false;
        this.selectedPositions.clear();
        this.notifyItemRangeChanged(0, this.getItemCount(), 1);
        if (this.selectListener != null) {
            selectListener.onItemSelected(false);
        }

        this.operateListener.updateViewTypeMenu();
        this.notifyDataSetChanged();
    }

    /**
     * Fixes listStyle at 1; styleChanged is true only when it was not 1 before, so only the
     * constructor's call turns it on.
     */
    public void updateListStyle() {
        this.styleChanged = this.listStyle != 1;
        this.listStyle = 1;
    }

    /**
     * Rebuilds downloadingIds from the given beans, keeping only those downloading;
     * pendingDownloadIds is not touched.
     */
    public void collectDownloadingIds(ArrayList<AttachmentBean> atts) {
        this.clearDownloadingIds();
        for (AttachmentBean att : atts) {
            if (att.isDownloading()) {
                this.downloadingIds.add(att.getId());
            }
        }
    }

    /**
     * Returns the adapter's own set, not a copy, so a caller changing it changes tracking.
     */
    public HashSet<Long> getDownloadingIds() {
        return this.downloadingIds;
    }

    /**
     * Uses holder.getAdapterPosition rather than the position argument. Without payloads the row
     * is fully rebound; with payloads only the first is read. Binding stops when no data binding
     * is attached to the root view.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int adapterPosition = holder.getAdapterPosition();
        if (getItemViewType(adapterPosition) == 0) {
            return;
        }
        AttachmentManagerHolder itemHolder = (AttachmentManagerHolder) holder;
        LinearLayout itemLayout = (LinearLayout) holder.itemView;
        // Child 0 is the AttachmentItemView added in onCreateViewHolder.
        AttachmentItemView itemView = (AttachmentItemView) itemLayout.getChildAt(0);
        // styleChanged stays true after the first change, so the menu style and background are
        // reapplied on every bind; style 2 gets the rounded background, any other the plain one.
        if (this.styleChanged) {
            itemView.setMenuItemStyle(this.listStyle);
            if (this.listStyle == 2) {
                itemHolder.rootView.setBackgroundResource(R.drawable.round_corner_conversation_item_background);
            } else {
                itemHolder.rootView.setBackgroundResource(R.drawable.conversation_item_background);
            }
        }
        itemView.setPosition(adapterPosition);
        AttachmentManagerRecycleItemBinding binding =
                (AttachmentManagerRecycleItemBinding) DataBindingUtil.getBinding(itemHolder.rootView);
        if (binding == null) {
            return;
        }
        binding.getRoot().setTag(adapterPosition);
        itemHolder.stateButton.setTag(adapterPosition);
        AttachmentBean bean = this.items.get(adapterPosition);
        if (payloads.isEmpty()) {
            binding.setAttachmentBean(bean);
            binding.setVariable(2, this);
            // holder.position is set before loadThumbnail, which loads an image only when this
            // position lies inside items.
            itemHolder.position = adapterPosition;
            itemHolder.loadThumbnail(bean);
            updateCheckBoxState(itemHolder.checkBox, itemHolder.rootView, adapterPosition);
            updateItemLayout(itemHolder.checkBox, itemHolder.stateButton, bean);
            updateDownloadState(itemHolder.stateButton, bean);
        } else {
            // payload 0: check state, 1: select mode switch, 2: download state
            int payload = (Integer) payloads.get(0);
            if (payload == 0) {
                updateCheckBoxState(itemHolder.checkBox, itemHolder.rootView, adapterPosition);
            } else if (payload == 1) {
                updateCheckBoxState(itemHolder.checkBox, itemHolder.rootView, adapterPosition);
                updateItemLayout(itemHolder.checkBox, itemHolder.stateButton, bean);
                itemHolder.stateButton.setStateAndProgress(bean, this.selectMode, bean.progress);
            } else if (payload == 2) {
                // A finished download with flags 0 also refreshes the size text and reloads the
                // thumbnail.
                if (bean.isDownloaded() && bean.flags == 0) {
                    itemHolder.sizeView.setText(bean.getSizeText());
                    itemHolder.loadThumbnail(bean);
                }
                updateDownloadState(itemHolder.stateButton, bean);
            }
        }
        // The divider under the last row is hidden.
        itemHolder.setLineVisible(adapterPosition != getItemCount() - 1);
        binding.executePendingBindings();
    }

    /**
     * Type 0 reuses the single header view. Every other type builds a vertical LinearLayout
     * holding an AttachmentItemView that wraps the item view from createItemView, followed by a
     * divider line; onBindViewHolder depends on this child order.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(this.headerView);
        }
        View itemView = createItemView(parent, viewType);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        SlideViewGroup slideView = new AttachmentItemView(context);
        slideView.setContentView(itemView);
        layout.addView(slideView);
        layout.addView(LayoutInflater.from(context).inflate(R.layout.divide_line_list, parent, false));
        return new AttachmentManagerHolder(layout);
    }

    public View getHeaderView() {
        return this.headerView;
    }

    public AlertDialog getAlertDialog() {
        return this.alertDialog;
    }

    /**
     * One layout for every row type, even though each position has its own view type.
     */
    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.attachment_manager_recycle_item;
    }

    /**
     * Returns text unchanged when it or the keyword is empty; otherwise hands a spannable copy to
     * TextHighLightUtil with the keyword and the theme's couiColorPrimary.
     */
    public CharSequence highlightSearchText(String text) {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(this.highlightText) ?
                TextHighLightUtil.highlight(new SpannableStringBuilder(text), this.highlightText,
                        COUIContextUtil.getAttrColor(this.context, com.oplus.sauaar.R.attr.couiColorPrimary,
                                0)) : text;
    }

    /**
     * Null when nothing is selected or downloads are needed first, in which case a prompt is
     * shown.
     */
    public ArrayList<Attachment> getSaveAttachments() {
        return collectAttachments(0);
    }

    public int getSelectedCount(){
        return this.selectedPositions.size();
    }

    /**
     * Null under the same conditions as getSaveAttachments; a download prompt here also sets
     * forwardMode.
     */
    public ArrayList<Attachment> getForwardAttachments() {
        return collectAttachments(2);
    }

    public boolean hasBrowseTimes() {
        return !this.browseTimes.isEmpty();
    }

    public boolean hasDownloadingIds() {
        return !this.downloadingIds.isEmpty();
    }

    public boolean getSelectMode() {
        return this.selectMode;
    }

    private class HeaderViewHolder extends BaseBindingViewHolder {

        public HeaderViewHolder(@NonNull View view) {
            super(view);
        }
    }

    /**
     * Holds the views of one attachment row, looked up once by id in the wrapped layout.
     */
    private class AttachmentManagerHolder extends BaseBindingViewHolder {
        View lineView;
        AttachmentStateButton stateButton;
        COUICheckBox checkBox;
        TextView sizeView;
        ImageView iconView;
        View rootView;
        /**
         * Adapter position from the last full bind; -1 until then.
         */
        int position;

        public AttachmentManagerHolder(View view) {
            super(view);
            this.position = -1;
            this.rootView = view.findViewById(R.id.root_attachment_manager);
            this.iconView = view.findViewById(R.id.img_attachment_manager_item_icon);
            this.stateButton = view.findViewById(R.id.btn_attachment_state);
            this.sizeView = view.findViewById(R.id.tv_attachment_manager_item_file_size);
            this.checkBox = view.findViewById(R.id.cb_attachment_manager_item);
            this.lineView = view.findViewById(R.id.line_view);
        }

        private boolean isPositionValid() {
            return this.position >= 0 && this.position < items.size();
        }

        /**
         * Downloaded images at a valid position load from the local path, or from uri when the
         * path is empty, center-cropped with rounded corners and showing the type icon while
         * loading and on error. Everything else shows the type icon untransformed.
         */
        private void loadThumbnail(AttachmentBean bean) {
            if (MimeType.isImageMimeType(bean.mimeType) && bean.isDownloaded()
                    && this.isPositionValid()) {
                Glide.with(context)
                        .load(TextUtils.isEmpty(bean.getLocalPath()) ? bean.uri.toString() : bean.getLocalPath())
                        .apply(thumbnailOptions)
                        .placeholder(bean.getIconResId())
                        .error(bean.getIconResId())
                        .into(this.iconView);
            } else {
                Glide.with(context)
                        .load(bean.getIconResId())
                        .dontTransform()
                        .into(this.iconView);
            }

        }

        public void setLineVisible(boolean isSetVisible) {
            this.lineView.setVisibility(
                    isSetVisible ? View.VISIBLE : View.GONE);
        }
    }

    public interface AttachmentPopupDismissListener {
        void onDismiss();
    }

    /**
     * Host callbacks, invoked by this adapter as follows: onDownloadFailed on progress -1,
     * onAttachmentsDeleted after the delete task, setNeedRefreshList around the popup,
     * onAttachmentViewed after browse times are saved, monitorBeforeDelete before deletion starts,
     * restartDownloadMonitor when downloads start or a file is missing, and updateViewTypeMenu
     * when select mode ends.
     */
    public interface AttachmentOperateListener {
        void onDownloadFailed();

        void onAttachmentsDeleted();

        void setNeedRefreshList(boolean needRefreshList);

        void onAttachmentViewed();

        void monitorBeforeDelete();

        void restartDownloadMonitor();

        void updateViewTypeMenu();

        /** An attachment was handed to another app to open; nothing to do unless overridden. */
        default void onAttachmentOpened() {
        }
    }

}
