package com.velberia.email.mail.attachment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;

class ViewHolder extends RecyclerView.ViewHolder {
    public SwipeAttachmentItemView swipeAttachmentItemView;
    public AttachmentItemView attachmentItemView;
    public int attId;
    public int messageKey;
    public int mailboxKey;
    public int state;
    public int tempState;
    public long accountKey;
    // The older list's (FlingListView's) names for the row's views: the attachment part that slides, the mail
    // part it uncovers with its content frame, the to-mail and delete buttons, the save icon.
    public View attachmentContainer;
    public View mail;
    public android.view.ViewGroup mailContent;
    public View toMail;
    public View deletePlaceHolder;
    public View saveIcon;

    // 清空下载时的点击状态，使下次点击状态复位
    public void clearClick() {
        if (swipeAttachmentItemView != null) {
            swipeAttachmentItemView.clearClick();
        }
    }

    /**
     * itemView must be non-null. attachmentItemView is copied from it once here and is not
     * refreshed afterwards.
     */
    public ViewHolder(SwipeAttachmentItemView itemView) {
        super(itemView);
        this.swipeAttachmentItemView = itemView;
        attachmentItemView = swipeAttachmentItemView.attachmentItemView;
        attachmentContainer = attachmentItemView;
        mail = itemView.findViewById(R.id.mail_container);
        mailContent = itemView.findViewById(R.id.mail_content);
        toMail = itemView.toMail;
        deletePlaceHolder = itemView.deletion;
        saveIcon = attachmentItemView.saveIcon;
    }
}
