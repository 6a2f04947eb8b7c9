package com.android.email.view.kk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The border line between two messages of the conversation list ({@link ConversationViewAdapter}'s border item).
 */
public class DummyConversationBorderView extends View {
    public DummyConversationBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ConversationViewAdapter.DummyConversationMessageBoaderItem item, boolean measureOnly) {
    }
}
