package com.velberia.mail.maillist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The bottom bar of actions on the selected conversations or attachments. */
public class ConversationListBottomMenuView extends LinearLayout {
    public ConversationListBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
