package com.velberia.email.mail.attachment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.velberia.email.mail.attachment.utils.UIAttachmentUtils;
import com.velberia.log.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The older attachment manager's list adapter (AttachmentManagerActivity's FlingListView): a row
 * (att_mgr_group_layout, held by the folder's ViewHolder) per attachment row of the cursor, its
 * name and sender bound from the columns, its size, receive time, type icon and save state set
 * here. In selection mode (mode 1) each row shows its check box, checked when the page's checked
 * positions hold it; the row whose check changed last animates, the others show their state at
 * once. The row's save icon posts the page's download (257) or cancel (258) command, its to-mail
 * button opens the attachment's mail. Written from its callers; the list of the newer page is
 * AttachmentManagerAdapter.
 */
public class AttachmentManagerCursorAdapter extends SimpleCursorAdapter {
    private static final String TAG = "AttachmentManager";
    /** The page's attachment states: not saved, download failed, downloading, saved. */
    private static final int STATE_NOT_SAVED = 0;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_SAVED = 3;

    private final Set<Integer> mCheckedMap;
    /** The rows that have shown their check box since selection mode began. */
    private final Set<Integer> mCabSet = new HashSet<Integer>();
    private Handler mHandler;
    private int mMode;
    private int mCheckedPos = -1;
    private int mRemovedPos = -1;

    public AttachmentManagerCursorAdapter(Context context, int layout, Cursor cursor, String[] from,
            int[] to, int flags, Set<Integer> checkedMap) {
        super(context, layout, cursor, from, to, flags);
        mCheckedMap = checkedMap;
    }

    /** The page's handler, which takes the rows' commands. */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** 0 the plain list, 1 selection mode. */
    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    /** The row just checked (-1 none). */
    public void setCheckedPos(int position) {
        mCheckedPos = position;
    }

    /** The row just unchecked (-1 none). */
    public void setRemovedPos(int position) {
        mRemovedPos = position;
    }

    /** No row's check changed last: every row shows its state at once. */
    public void clearPosition() {
        mCheckedPos = -1;
        mRemovedPos = -1;
    }

    /** Selection mode begins or ends: the check boxes appear anew. */
    public void clearCabSet() {
        mCabSet.clear();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setTag(new ViewHolder((SwipeAttachmentItemView) view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ViewHolder holder = (ViewHolder) view.getTag();
        int position = cursor.getPosition();
        holder.attId = (int) getLong(cursor, "_id");
        holder.messageKey = (int) getLong(cursor, "messageKey");
        holder.mailboxKey = (int) getLong(cursor, "mailboxKey");
        holder.accountKey = getLong(cursor, "accountKey");
        holder.state = (int) getLong(cursor, "uiState");
        holder.tempState = holder.state;
        // A reused row comes back closed, its attachment part in place.
        holder.swipeAttachmentItemView.resetButtons();
        holder.attachmentContainer.setTranslationX(0);
        holder.attachmentContainer.setVisibility(View.VISIBLE);
        holder.mail.setVisibility(View.GONE);

        AttachmentItemView item = holder.attachmentItemView;
        String fileName = getString(cursor, "fileName");
        long size = getLong(cursor, "size");
        item.sizeView.setText(UIAttachmentUtils.INSTANCE.formatFileSize(context, size));
        item.receiveTimeView.setText(DateUtils.formatDateTime(context,
                getLong(cursor, AttachmentContants.JOINT_MESSAGE_COLUMN_ALIAS_RECV_TIME),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        if (item.thumbnailView != null) {
            item.thumbnailView.setImageResource(UIAttachmentUtils.INSTANCE.getAttachmentIconRes(
                    getString(cursor, "mimeType"), fileName == null ? "" : fileName));
        }
        item.saveIcon.setDownloadState(holder.state);
        if (size > 0) {
            item.saveIcon.setProgress((int) (getLong(cursor, "uiDownloadedSize") * 100 / size));
        }
        item.saveIcon.setVisibility(holder.state == STATE_SAVED || mMode == 1 ? View.GONE : View.VISIBLE);

        if (item.checkBox != null) {
            boolean selecting = mMode == 1;
            item.checkBox.setVisibility(selecting ? View.VISIBLE : View.GONE);
            item.checkBox.setActivated(selecting && mCheckedMap.contains(position));
            if (selecting && mCabSet.add(position)) {
                item.checkBox.setAlpha(0f);
                item.checkBox.animate().alpha(1f).start();
            } else if (position != mCheckedPos && position != mRemovedPos) {
                item.checkBox.jumpDrawablesToCurrentState();
            }
        }
    }

    /** The save icon's tap: an attachment not saved (or failed) downloads, one downloading stops. */
    public void clickSaveIcon(ViewHolder holder) {
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage(holder.tempState == STATE_DOWNLOADING ? 258 : 257);
        message.getData().putInt("attId", holder.attId);
        message.sendToTarget();
        if (holder.tempState != STATE_DOWNLOADING) {
            holder.tempState = STATE_DOWNLOADING;
        } else {
            holder.tempState = STATE_NOT_SAVED;
        }
    }

    /** The to-mail button's tap: the attachment's mail opens, and the row closes. */
    public void clickToMail(ViewHolder holder) {
        Context context = holder.itemView.getContext();
        Intent intent = AttachmentManagerUtilities.buildConversationIntent(context, holder.mailboxKey,
                (int) holder.accountKey, holder.messageKey);
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.w(TAG, "clickToMail failed: %s", e.getMessage());
            }
        }
        if (mHandler != null) {
            mHandler.obtainMessage(772).sendToTarget();
        }
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }
}
