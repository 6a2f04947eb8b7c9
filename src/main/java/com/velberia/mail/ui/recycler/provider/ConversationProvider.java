/*
 * Creates and binds the view holder for Conversation rows. It inflates the item_conversation
 * layout and gives each holder the host plus a contact-list flag fixed at construction. The
 * adapter picks this provider when a view type equals the id that ViewTypePool assigns to the
 * Conversation class.
 */
package com.velberia.mail.ui.recycler.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.velberia.mail.mutiadapter.IViewProvider;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.mutiadapter.ViewTypePool;
import com.android.email.providers.Conversation;
import com.velberia.mail.ui.recycler.IAdapterHost;
import com.velberia.mail.ui.recycler.holder.ConversationHolder;

public class ConversationProvider implements IViewProvider<ConversationHolder, Conversation> {

    private IAdapterHost mAdapterHost;
    /**
     * The false default is always overwritten by the constructor. The holder receives this value
     * as its isContactEdit flag.
     */
    private boolean isContactList = false;

    public ConversationProvider(IAdapterHost adapterHost, boolean isContactList) {
        this.mAdapterHost = adapterHost;
        this.isContactList = isContactList;
    }

    @Override
    public ConversationHolder createViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so RecyclerView keeps control of adding the view while the
        // parent still supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new ConversationHolder(view, mAdapterHost, isContactList);
    }

    @Override
    public void bindViewHolder(ConversationHolder holder, Conversation item) {
        // Selection state and rendering are handled inside the holder's bindItem.
        holder.bindItem(item);
    }

    @Override
    public boolean supportViewType(int viewType) {
        // True only for the Conversation.class id, so each provider claims a single item type.
        return ViewTypePool.obtainType(Conversation.class) == viewType;
    }

    @Override
    public Class<? extends MutiViewHolder> getViewHolderClass() {
        return ConversationHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conversation;
    }
}
