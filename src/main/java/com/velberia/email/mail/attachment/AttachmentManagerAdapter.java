/*
 * A RecyclerView adapter that shows attachment rows and turns taps, long taps and swipe actions
 * into listener calls. An AsyncListDiffer hands it new lists through onCurrentListChanged, which
 * replaces the backing list and, when autoNotify is set, redraws every row. bindItem copies each
 * AttachmentBean's keys and download state into the ViewHolder, and the click handlers later read
 * them from there. Download actions inside a HomeActivity first ask for any denied permissions.
 * Until that result arrives, the holder waits in pendingViewHolder, and onPermissionCallback
 * replays the action once every permission is granted.
 */
package com.velberia.email.mail.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import common.ThumbnailLoader;

import com.android.email.R;
import com.email.sdk.api.AttachmentBean;
import com.email.sdk.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.mail.attachment.utils.UIAttachmentUtils;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.permissons.PermissionUtil;
import com.norvavio.multiwindow.main.HomeActivity;

import permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import miuix.appcompat.app.Fragment;
import miuix.appcompat.app.WpsAlertDialog;

import com.android.email.preferences.MailPrefs;
import com.android.email.providers.Attachment;

import ui.BodyPartHeader;

public class AttachmentManagerAdapter extends RecyclerView.Adapter
        implements PermissionCallback, AttachmentItemTouchConsumer, AsyncListDiffer.ListListener {

    // UI/Layout fields
    private Activity activity;
    /**
     * The fragment's themed context, used for inflation, strings, preferences and date formatting.
     * The activity field is used for the delete dialog and the permission request.
     */
    private Context context;

    // Diff / data state
    private List attachments;
    /**
     * The caller's set is stored as given, so changes the caller makes show up on the next bind.
     * It is checked with contains(position), so it must hold Integer adapter positions, not item
     * ids.
     */
    private Set selectedPositions;
    /**
     * When false, a new list from the differ replaces the data without any notify call, and the
     * caller has to refresh the views itself.
     */
    private boolean autoNotify;

    // 1 means the multi-select (CAB) mode is active
    private int cabMode;

    // Other state
    private long accountId;
    /**
     * Long.MIN_VALUE means no row is to be highlighted. bindItem flashes the row whose id matches
     * and then resets the field to this value. A long click sets it to the pressed item's id.
     */
    private long highlightItemId = Long.MIN_VALUE;
    /**
     * Only handleAttachmentAction writes this field, and only onPermissionCallback reads it. It is
     * not cleared after the replay.
     */
    public ViewHolder pendingViewHolder;

    // Callbacks
    private AttachmentSwipeItemClickListener swipeItemClickListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    /**
     * onDownloadToggle receives true to start a download and false to cancel one. onAttachmentOpen
     * receives the argument bundle and the message key. onAttachmentDeleted receives the bean id
     * stored in the holder.
     */
    public interface AttachmentSwipeItemClickListener {
        void onDownloadToggle(boolean download, int attachmentId);
        void onAttachmentOpen(Bundle bundle, int messageId);
        void onAttachmentDeleted(long attachmentId);
    }

    /**
     * getActivity() is read once here, so the fragment must already be attached. The list stays
     * empty until the differ delivers one.
     */
    public AttachmentManagerAdapter(Fragment fragment, Set set) {
        this.activity = fragment.getActivity();
        this.context = fragment.getThemedContext();
        this.selectedPositions = set;
        this.attachments = new ArrayList<>();
    }

    public int getItemCount() {
        return this.attachments.size();
    }

    /**
     * Returns -1 for any position outside the list, including RecyclerView.NO_POSITION (-1). The
     * click handlers check for -1 and skip their listeners in that case.
     */
    @Override
    public long getItemId(int position) {
        if (position < getItemCount() && position >= 0) {
            return ((AttachmentBean) this.attachments.get(position)).getId();
        } else {
            return -1;
        }
    }

    public void setAccountId(long id) {
        this.accountId = id;
    }

    /**
     * There is only one view type. The layout's root must be a SwipeAttachmentItemView, or the
     * cast here fails.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SwipeAttachmentItemView attachmentItem =
                (SwipeAttachmentItemView) LayoutInflater.from(this.context).inflate(
                        R.layout.att_mgr_group_layout, parent, false);
        ViewHolder holder = new ViewHolder(attachmentItem);
        return holder;
    }

    public void setSwipeItemClickListener(AttachmentSwipeItemClickListener listener) {
        this.swipeItemClickListener = listener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setHighlightItemId(long id) {
        this.highlightItemId = id;
    }

    public long getHighlightItemId() {
        return this.highlightItemId;
    }

    /**
     * Only the value 1 counts as CAB mode. Rows already on screen keep their old checkbox and
     * click setup until they are bound again.
     */
    public void setCabMode(int mode) {
        this.cabMode = mode;
    }

    public void setAutoNotify(boolean notify) {
        this.autoNotify = notify;
    }

    /**
     * actionType 1 asks to delete and 3 opens the attachment; any other value is ignored. The
     * holder comes from the tag that bindItem sets, so this only works on views that have been
     * bound.
     */
    @Override
    public void onItemClicked(AttachmentItemView attachmentView, int actionType) {
        if (actionType == 1) {
            ViewHolder holder =
                    (ViewHolder) attachmentView.getTag();
            confirmDelete(holder);
        } else if (actionType == 3) {
            ViewHolder holder =
                    (ViewHolder) attachmentView.getTag();
            openAttachment(holder);
        }
    }

    /**
     * The list is taken as the differ's current list, not copied, and getItemCount reads its size
     * directly.
     */
    @Override
    public void onCurrentListChanged(List previousList, List currentList) {
        this.attachments = currentList;
        if (this.autoNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * requestCode is not checked, so any permission result routed here replays the pending
     * holder's action.
     */
    @Override
    public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
        // Retries only when every requested permission was granted.
        if (!PermissionUtil.verifyPermissions(grantResults)) {
            return;
        }
        ViewHolder pendingHolder = this.pendingViewHolder;
        handleAttachmentAction(pendingHolder);
    }

    @Override
    public boolean isInCabMode() {
        return this.cabMode == 1;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * The swipe offset is reset before the listener is called. The constant 5 is passed to the
     * bundle builder unchanged, together with the holder's mailbox and account keys.
     */
    public void openAttachment(ViewHolder holder) {
        holder.attachmentItemView.setTranslationX(0);
        if (this.swipeItemClickListener != null) {
            Bundle args = AttachmentManagerUtilities.createArgumentsBundle(holder.mailboxKey, holder.accountKey, 5);
            this.swipeItemClickListener.onAttachmentOpen(args, holder.messageKey);
        }
    }

    /**
     * When the confirm-delete preference is on, deletion runs only from the dialog's OK button.
     * Cancel just closes the dialog and leaves the row as it is. With the preference off, deletion
     * runs at once.
     */
    public void confirmDelete(ViewHolder holder) {
        String subject;
        if (MailPrefs.get(this.context).isConfirmDelete()) {
            subject = this.getString2(R.string.confirm_delete_conversation_title);
            WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(this.activity);
            builder.setTitle(subject).setMessage(this.getString2(R.string.confirm_delete_attachment));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AttachmentManagerAdapter.this.onDeleteConfirmed(holder);
                }
            });
            builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener)null);
            builder.show();
        } else {
            this.onDeleteConfirmed(holder);
        }
    }

    /**
     * Resets the swipe offset and reports the holder's attId, not the adapter position.
     */
    public void onDeleteConfirmed(ViewHolder holder) {
        holder.attachmentItemView.setTranslationX(0);
        if (this.swipeItemClickListener != null) {
            this.swipeItemClickListener.onAttachmentDeleted(holder.attId);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ViewHolder) holder, position);
    }

    /**
     * clearClick runs before any new listeners are attached further down this method.
     */
    public void bindItem(ViewHolder holder, int position) {
        holder.clearClick();
        AttachmentBean attachment = (AttachmentBean) this.attachments.get(position);
        // This runs before bindDownloadState reads getContentUri to load the thumbnail.
        attachment.handleContentUri();
        holder.mailboxKey = attachment.getMailboxId();
        holder.messageKey = attachment.getMessageId();
        // The account key comes from the adapter, not the bean, so setAccountId must be called
        // before rows are bound.
        holder.accountKey = accountId;
        holder.tempState = attachment.getTempState();
        holder.attachmentItemView.nameView.setText(attachment.getAttachmentName());
        holder.attachmentItemView.setTranslationX(0.0f);
        holder.attId = attachment.getId();
        String receiveTimeStr = attachment.getRecTimeStr();
        // The string is parsed as epoch milliseconds for getRelativeTimeSpanString. A value that
        // isn't numeric throws NumberFormatException. The result is split on spaces and the pieces
        // are passed to joinStrings.
        if (receiveTimeStr != null) {
            long receiveTime = Long.parseLong(receiveTimeStr);
            String relativeTimeText = DateUtils.getRelativeTimeSpanString(this.context, receiveTime).toString();
            String[] s = relativeTimeText.split(" ");
            holder.attachmentItemView.receiveTimeView.setText(AttachmentUtils.INSTANCE.joinStrings(s));
        } else {
            holder.attachmentItemView.receiveTimeView.setText("");
        }

        String sender = attachment.getSenderString();
        holder.attachmentItemView.senderView.setText(sender);
        String sizeText = UIAttachmentUtils.INSTANCE.formatFileSize(this.context, attachment.getTotalSize());
        holder.attachmentItemView.sizeView.setText(sizeText);
        // In CAB mode the thumbnail container stops taking clicks, the checkbox appears and long
        // press is removed. Outside CAB mode the checkbox is hidden and long press is wired
        // instead.
        if (this.isInCabMode()) {
            holder.attachmentItemView.formatImageContainer.setClickable(false);
            holder.attachmentItemView.checkBox.setVisibility(View.VISIBLE);
            // contains autoboxes the int, so selection is keyed by the position at bind time.
            if (this.selectedPositions.contains(position)) {
                holder.attachmentItemView.checkBox.setSelected(true);
                holder.attachmentItemView.checkBox.setContentDescription(this.getString2(R.string.selected));
            } else {
                holder.attachmentItemView.checkBox.setSelected(false);
                holder.attachmentItemView.checkBox.setContentDescription(this.getString2(R.string.unselected));
            }

            holder.itemView.setOnLongClickListener((View.OnLongClickListener)null);
        } else {
            holder.attachmentItemView.checkBox.setVisibility(View.GONE);
            holder.itemView.setOnLongClickListener((view) -> this.onHolderLongClick(holder, view));
        }

        BodyPartHeader.Highlighter highlighter = BodyPartHeader.INSTANCE;
        // Suppliers are passed so the highlighter reads the CAB and selection state when it needs
        // them. The position captured here is the one from this bind.
        highlighter.bind(holder.itemView, true, () -> this.isCabModeActive(), () -> this.isSelectedPosition(position));
        // Flash the item once if it is the one to be highlighted
        if (this.getHighlightItemId() == attachment.getId()) {
            this.setHighlightItemId(Long.MIN_VALUE);
            highlighter.highlight(holder.itemView, 300L);
        }

        this.bindDownloadState(holder, attachment);
        // onItemClicked reads this tag to find the holder.
        holder.attachmentItemView.setTag(holder);
        holder.itemView.setOnClickListener((view) -> this.onHolderClick(holder, view));
    }

    private void bindDownloadState(ViewHolder holder, AttachmentBean attachment) {
        AttachmentItemView attachmentItemView = holder.attachmentItemView;
        UIAttachmentUtils attachmentUtils = UIAttachmentUtils.INSTANCE;
        int attachmentIcon = attachmentUtils.getAttachmentIconRes(attachment.getMimeType(), attachment.getAttachmentName());
        ThumbnailLoader.load(attachment.getContentUri(), attachment.getMimeType(), attachmentItemView.thumbnailView, attachmentIcon);
        ProgressImageView progressImageView = holder.attachmentItemView.saveIcon;
        // This gives a percentage. For example, 512 of 2048 bytes gives 10 × (5120 / 2048) = 25.
        // If the total size is 0, the double division yields NaN or Infinity, which the int cast
        // turns into 0 or Integer.MAX_VALUE.
        double currentProgress = 10.0 * ((double)attachment.getDownloadedSize() * 10.0 / (double)attachment.getTotalSize());
        progressImageView.setProgress((int)currentProgress);
        // Saved rows hide the progress icon and make it unclickable. Downloading and not-saved
        // rows keep it clickable. Any other state, including failed, falls through to the last
        // branch with download state 1.
        if (attachment.getTempState() == Attachment.STATE_SAVED) {
            progressImageView.setImageResource(attachmentUtils.getStorageIcon(true));
            progressImageView.setDownloadState(3);
            progressImageView.setClickable(false);
            progressImageView.setVisibility(View.GONE);
            attachmentItemView.thumbnailView.setContentDescription(this.getString2(R.string.have_download));
            holder.attachmentItemView.nameView.setText(attachment.getAttachmentName());
            attachmentItemView.thumbnailView.setAttachmentState(3);
        } else if (attachment.getTempState() == Attachment.STATE_DOWNLOADING) {
            progressImageView.setDownloadState(2);
            progressImageView.setVisibility(View.VISIBLE);
            progressImageView.setClickable(true);
            progressImageView.setContentDescription(this.getString2(R.string.downlaod_cancel_confirm_download));
            attachmentItemView.thumbnailView.setAttachmentState(2);
        } else if (attachment.getTempState() == Attachment.STATE_NOT_SAVED) {
            progressImageView.setVisibility(View.GONE);
            progressImageView.setDownloadState(0);
            progressImageView.setClickable(true);
            attachmentItemView.thumbnailView.setAttachmentState(0);
            attachmentItemView.thumbnailView.setContentDescription(this.getString2(R.string.downlaod_confirm_download));
        } else {
            progressImageView.setClickable(true);
            progressImageView.setVisibility(View.VISIBLE);
            progressImageView.setDownloadState(1);
            progressImageView.setContentDescription(this.getString2(R.string.downlaod_confirm_download));
            attachmentItemView.thumbnailView.setAttachmentState(1);
        }

        // CAB mode overrides the state branches and disables the progress icon. The container was
        // already set unclickable in bindItem for that case.
        if (this.isInCabMode()) {
            progressImageView.setClickable(false);
        } else {
            holder.attachmentItemView.formatImageContainer.setClickable(true);
        }

        // Listeners are attached only when the icon is still clickable, so saved rows and CAB rows
        // get none here. A tap on the container is forwarded to the progress icon, so both targets
        // run the same action.
        if (progressImageView.isClickable()) {
            progressImageView.setOnClickListener((view) -> {
                this.onHolderActionClick(holder, view);
            });
            holder.attachmentItemView.formatImageContainer.setOnClickListener((view) -> {
                performClickOn(progressImageView, view);
            });
        }

    }

    /**
     * The listener is called with a null AdapterView. The highlight id is set even when no
     * listener is registered. Returning true consumes the long press, so it is not also treated as
     * a click.
     */
    private boolean onHolderLongClick(ViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        long itemId = this.getItemId(position);
        if (this.itemLongClickListener != null && itemId > -1L) {
            this.itemLongClickListener.onItemLongClick((AdapterView)null, view, position, itemId);
        }

        this.setHighlightItemId(itemId);
        return true;
    }

    /**
     * The position is read at click time, not from the bind, so it reflects any moves since then.
     * A -1 from getItemId skips the listener.
     */
    private void onHolderClick(ViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        long itemId = this.getItemId(position);
        if (this.itemClickListener != null && itemId > -1L) {
            this.itemClickListener.onItemClick((AdapterView)null, view, position, itemId);
        }

    }

    /**
     * Returns Boolean objects because these methods serve as supplier lambdas for the highlighter.
     */
    private Boolean isCabModeActive() {
        return this.isInCabMode();
    }

    private Boolean isSelectedPosition(int position) {
        return this.selectedPositions.contains(position);
    }

    private static void performClickOn(ProgressImageView progressView, View v) {
        progressView.performClick();
    }



    private String getString2(int resId) {
        return this.context.getResources().getString(resId);
    }

    private void onHolderActionClick(ViewHolder holder, View view) {
        this.handleAttachmentAction(holder);
    }

    /**
     * Only a HomeActivity gets the permission check; any other activity goes straight to the
     * download toggle. If any permission is denied, the request goes out with code 1001 and the
     * method returns, and onPermissionCallback calls it again later. After that, holder.tempState
     * from the last bind decides the action. Downloading cancels, not-saved or failed starts a
     * download, and any other state does nothing.
     */
    public void handleAttachmentAction(ViewHolder holder) {
        Activity currentActivity = this.activity;
        if (currentActivity instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity)currentActivity;
            List requiredPermissions = PermissionUtils.getDeniedPermissions(currentActivity);
            if (requiredPermissions.size() > 0) {
                // Ask for the missing permissions first; the action is retried from the result callback
                activity.setPermissionCallback((PermissionCallback)this);
                this.pendingViewHolder = holder;
                Object[] permissionArray = requiredPermissions.toArray(new String[0]);
                String[] permission = (String[])permissionArray;
                String[] requestPermissions = PermissionUtils.checkPermissions(permission, this.activity);
                ActivityCompat.requestPermissions(activity, requestPermissions, 1001);
                return;
            }
        }

        if (holder.tempState == Attachment.STATE_DOWNLOADING) {
            if (this.swipeItemClickListener != null) {
                this.swipeItemClickListener.onDownloadToggle(false, holder.attId);
            }
        } else if (holder.tempState == Attachment.STATE_NOT_SAVED || holder.tempState == Attachment.STATE_FAILED) {
            if (this.swipeItemClickListener != null) {
                this.swipeItemClickListener.onDownloadToggle(true, holder.attId);
            }
        }

    }


}
