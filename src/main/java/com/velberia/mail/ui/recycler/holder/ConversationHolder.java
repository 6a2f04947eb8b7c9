/*
 * Binds one conversation row. It marks the row activated when the host's selection tracker reports
 * the conversation as selected, then passes the conversation, the host and the contact-edit flag
 * to the swipeable item view for rendering.
 */
package com.velberia.mail.ui.recycler.holder;

import android.view.View;

import com.velberia.mail.browse.SwipeableConversationItemView;
import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.android.email.providers.Conversation;
import com.velberia.mail.ui.recycler.IAdapterHost;

public class ConversationHolder extends MutiViewHolder<Conversation> {

    private IAdapterHost mAdapterHost;
    /**
     * Set once at construction; the provider passes its isContactList value here.
     */
    private boolean isContactEdit;

    public ConversationHolder(View itemView, IAdapterHost adapterHost,boolean isContactEdit) {
        super(itemView);
        mAdapterHost = adapterHost;
        this.isContactEdit = isContactEdit;
    }

    @Override
    public void bindItem(Conversation item) {
        SwipeableConversationItemView conversationItemView = (SwipeableConversationItemView)itemView;
        ISelectionTracker selectionTracker = mAdapterHost.getSelectionTracker();
        // A missing tracker counts as not selected. Activation is set on every bind, so a recycled
        // row never keeps the selection state of the item it showed before.
        boolean isSelected = (selectionTracker != null) && selectionTracker.isSelected(item);
        itemView.setActivated(isSelected);
        conversationItemView.bind(item, mAdapterHost,isContactEdit);
    }
}
