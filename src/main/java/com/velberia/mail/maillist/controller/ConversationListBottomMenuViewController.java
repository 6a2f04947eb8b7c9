package com.velberia.mail.maillist.controller;

import com.android.email.R;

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
}
