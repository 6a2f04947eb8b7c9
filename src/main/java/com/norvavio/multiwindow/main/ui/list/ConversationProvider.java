/*
 * Creates and binds conversation rows for a multi-type list adapter. Each new ConversationHolder
 * gets the shared adapter plus the click deliverer and view-provider host held here, and binding
 * hands one Conversation to the holder. The adapter picks this provider when a row's view type
 * equals the ViewTypePool id for Conversation. Both setters must be called before holders are
 * created, because their values are copied into each holder only in createViewHolder.
 */
package com.norvavio.multiwindow.main.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.velberia.mail.mutiadapter.IViewProvider;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.mutiadapter.ViewTypePool;
import com.android.email.providers.Conversation;
import com.norvavio.multiwindow.main.ui.selection.OnClickDeliver;
import com.norvavio.multiwindow.main.ui.watcher.ViewProviderHost;

public class ConversationProvider implements IViewProvider<ConversationHolder, Conversation> {
    private static final String TAG = "ConversationProvider";
    private final MutiAdapter mutiAdapter;
    /**
     * Null until setOnClickDeliver is called; a holder given null ignores clicks.
     */
    private OnClickDeliver<Conversation> onClickDeliver;
    private ViewProviderHost providerHost;

    public ConversationProvider(MutiAdapter adapter) {
        this.mutiAdapter = adapter;
    }

    public void setOnClickDeliver(OnClickDeliver<Conversation> onClickDeliver) {
        this.onClickDeliver = onClickDeliver;
    }

    @Override
    public ConversationHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(getLayoutId(), parent, false);
        ConversationHolder holder = new ConversationHolder(view, mutiAdapter);
        // Copied at creation, so holders made before a later setOnClickDeliver keep the old
        // deliverer.
        holder.setOnClickDeliver(onClickDeliver);
        // Forwarded as is, null if setProviderHost has not been called yet; later changes do not
        // reach holders already made.
        holder.setProviderHost(providerHost);
        return holder;
    }

    @Override
    public void bindViewHolder(ConversationHolder holder, Conversation tItem) {
        holder.bindItem(tItem);
    }

    @Override
    public boolean supportViewType(int viewType) {
        // The id comes from ViewTypePool keyed by Conversation.class, so it matches only rows the
        // adapter typed through the same pool for that class.
        int type = ViewTypePool.obtainType(Conversation.class);
        return type == viewType;
    }

    @Override
    public Class<? extends MutiViewHolder> getViewHolderClass() {
        return ConversationHolder.class;
    }

    public void setProviderHost(ViewProviderHost providerHost) {
        this.providerHost = providerHost;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_n;
    }
}
