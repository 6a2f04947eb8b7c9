package com.android.email.view.kk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The space above the first message of the conversation list ({@link ConversationViewAdapter}'s header item).
 */
public class DummyConversationHeaderView extends View {
    public DummyConversationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ConversationViewAdapter.DummyConversationHeaderItem item) {
    }
}
