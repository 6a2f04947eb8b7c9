package com.android.email.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The header of the reading screen above the messages; its delete and move actions go to the
 * callbacks that the screen hands it.
 */
public class ConversationViewHeader extends LinearLayout {
    /** Receives the header's actions on the conversation. */
    public interface ConversationViewHeaderCallbacks {
        void onDeleteRequested();

        void onMoveRequested(View anchor);
    }

    public ConversationViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
