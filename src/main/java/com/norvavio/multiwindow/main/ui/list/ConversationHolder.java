/*
 * Holds one conversation row. The item view is a SwipeableConversationItemView, and its inner
 * conversation view receives the adapter and the view-provider host. A click on that inner view
 * reports the last bound Conversation and its current adapter position to an OnClickDeliver.
 */
package com.norvavio.multiwindow.main.ui.list;

import android.view.View;

import com.velberia.mail.mutiadapter.MutiAdapter;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.android.email.providers.Conversation;
import com.norvavio.multiwindow.main.ui.selection.OnClickDeliver;
import com.norvavio.multiwindow.main.ui.watcher.ViewProviderHost;

public class ConversationHolder extends MutiViewHolder<Conversation> {
    public MutiAdapter adapter;
    private SwipeableConversationItemView innerView;
    private Conversation itemBound;
    private OnClickDeliver<Conversation> onClickDeliver;

    public ConversationHolder(View itemView, MutiAdapter adapter) {
        super(itemView);
        // Throws ClassCastException if the inflated root is not a SwipeableConversationItemView,
        // so the row layout must use that view as its root.
        this.innerView = (SwipeableConversationItemView) itemView;
        this.adapter = adapter;
        innerView.getConversationItemView().setAdapter(adapter);
        // Attached once here; the listener reads itemBound at click time, so after a rebind it
        // reports the newly bound conversation.
        buildListener(innerView.getConversationItemView());
    }

    public void setOnClickDeliver(OnClickDeliver<Conversation> onClickDeliver) {
        this.onClickDeliver = onClickDeliver;
    }

    public void setProviderHost(ViewProviderHost providerHost) {
        innerView.getConversationItemView().setProviderHost(providerHost);
    }

    private void buildListener(View view) {
        view.setOnClickListener(v -> {
            if (onClickDeliver != null) {
                // The position is looked up at click time rather than stored, so it follows later
                // changes in the adapter; itemBound stays null until bindItem first runs.
                onClickDeliver.onClick(itemBound, adapter.getPositionByType(itemBound));
            }
        });
    }

    @Override
    public void bindItem(Conversation tBound) {
        // Kept so the click listener can report the conversation this row currently shows.
        this.itemBound = tBound;
        this.innerView.bind(tBound);
    }
}
