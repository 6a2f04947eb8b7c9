package com.velberia.email.mail.attachment;

import androidx.recyclerview.widget.RecyclerView;

class ViewHolder extends RecyclerView.ViewHolder {
    public SwipeAttachmentItemView swipeAttachmentItemView;
    public AttachmentItemView attachmentItemView;
    public int attId;
    public int messageKey;
    public int mailboxKey;
    public int state;
    public int tempState;
    public long accountKey;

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
    }
}
