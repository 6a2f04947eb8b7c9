package com.velberia.mail.maillist.controller;

import com.android.email.R;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.maillist.view.ConversationListBottomMenuView;
import com.velberia.mail.mutiadapter.ISelectionTracker;

/** Hands the bottom bar's button taps on to the screen that registered for them. */
public class ConversationListBottomMenuViewController {

    /** The screen's side of the bottom bar: one call per button. */
    public interface ConversationListBottomMenuClickListener {
        void onBottomMovetoMenuSelected();

        void onBottomDeleteMenuSelected();

        void onBottomReadMenuSelected();

        void onBottomUnreadMenuSelected();

        void onBottomStartMenuSelected();

        void onBottomUnStartMenuSelected();
    }

    private ConversationListBottomMenuClickListener mListener;

    public void registBottomMenuClickListener(ConversationListBottomMenuClickListener listener) {
        mListener = listener;
    }

    /** A tap on the button with this id goes to the registered screen; false when none handles it. */
    public boolean onButtonClicked(int id) {
        if (mListener == null) {
            return false;
        }
        if (id == R.id.bottom_btn_moveto) {
            mListener.onBottomMovetoMenuSelected();
        } else if (id == R.id.bottom_btn_delete) {
            mListener.onBottomDeleteMenuSelected();
        } else if (id == R.id.bottom_btn_read) {
            mListener.onBottomReadMenuSelected();
        } else if (id == R.id.bottom_btn_unread) {
            mListener.onBottomUnreadMenuSelected();
        } else if (id == R.id.bottom_btn_start) {
            mListener.onBottomStartMenuSelected();
        } else if (id == R.id.bottom_btn_cancel_start) {
            mListener.onBottomUnStartMenuSelected();
        } else {
            return false;
        }
        return true;
    }

    private ConversationListBottomMenuView mView;

    /** The bar whose buttons {@link #setBottomButtonForCabMode} shows. */
    public void attachView(ConversationListBottomMenuView view) {
        mView = view;
    }

    /**
     * Shows the buttons that apply to the list's selection in the folder, as the chat's bar does: read or
     * unread and star or unstar by the selected conversations, delete where the folder allows it; none
     * while the list is not selecting.
     */
    public void setBottomButtonForCabMode(boolean selectMode, Folder folder, ISelectionTracker<Conversation> tracker) {
        if (mView == null) {
            return;
        }
        boolean hasUnread = false;
        boolean hasStarred = false;
        if (tracker != null) {
            for (Conversation conversation : tracker.getSelection()) {
                hasUnread |= !conversation.read;
                hasStarred |= conversation.starred;
            }
        }
        boolean canDelete = folder == null || folder.supportsCapability(16384);
        boolean isOutbox = folder != null && folder.isOutbox();
        boolean supportsStar = folder == null || (!folder.isDraft() && !folder.isTrash() && !folder.isSpam());
        mView.setCabModeButtonVisible(selectMode, canDelete, true, !hasUnread, isOutbox, hasStarred, supportsStar);
    }
}
