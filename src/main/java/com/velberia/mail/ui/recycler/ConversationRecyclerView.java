package com.velberia.mail.ui.recycler;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.RecyclerView;

/** The list of a contact's conversations. */
public class ConversationRecyclerView extends RecyclerView {
    public ConversationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
