package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.email.providers.Conversation;

/**
 * The action bar of the WPS/MIUI main screen: it names the conversation shown and knows whether the
 * list above it is selecting rows (the selection mode, "CAB").
 */
public class MailActionBarView extends LinearLayout {
    private Conversation mCurrentConversation;
    private boolean mCabMode;

    public MailActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentConversation(Conversation conversation) {
        mCurrentConversation = conversation;
        setContentDescription(conversation == null ? null : conversation.subject);
    }

    public Conversation getCurrentConversation() {
        return mCurrentConversation;
    }

    public void setCabMode(boolean cabMode) {
        mCabMode = cabMode;
    }

    public boolean isInCabMode() {
        return mCabMode;
    }
}
