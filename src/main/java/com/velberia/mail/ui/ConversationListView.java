package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The WPS conversation list (absent; written from its callers): a list that remembers a tap made
 * while one of its rows was swiped open, so that the tap puts the row back instead of opening it.
 */
public class ConversationListView extends ListView {
    private boolean mDraftOpenClickAgain;

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDraftOpenClickAgain() {
        return mDraftOpenClickAgain;
    }

    public void setDraftOpenClickAgain(boolean clickAgain) {
        mDraftOpenClickAgain = clickAgain;
    }

    /** Puts a swiped row back in its place. */
    public void snapChild(View child) {
        child.animate().translationX(0);
    }
}
