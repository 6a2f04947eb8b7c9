package com.android.email.view.kk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The space under a message of the conversation list ({@link ConversationViewAdapter}'s footer item): shown while the
 * message's header is expanded, gone while it is collapsed.
 */
public class DummyConversationFooterView extends View {
    public DummyConversationFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ConversationViewAdapter.MessageHeaderItem headerItem, boolean measureOnly) {
        setVisibility(headerItem != null && headerItem.isExpanded() ? VISIBLE : GONE);
    }
}
