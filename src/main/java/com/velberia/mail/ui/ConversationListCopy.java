package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The still copy of the conversation list shown while the panes move. */
public class ConversationListCopy extends View {
    public ConversationListCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
