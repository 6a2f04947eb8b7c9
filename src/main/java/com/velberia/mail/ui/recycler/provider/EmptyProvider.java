package com.velberia.mail.ui.recycler.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.email.R;
import com.velberia.mail.mutiadapter.IViewProvider;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.mutiadapter.ViewTypePool;
import com.velberia.mail.ui.recycler.holder.EmptyViewHolder;
import com.velberia.mail.ui.recycler.item.EmptyItem;

/**
 * Creates and binds the empty list's row, the item that the empty filter puts in a list with no conversations.
 */
public class EmptyProvider implements IViewProvider<EmptyViewHolder, EmptyItem> {

    @Override
    public EmptyViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void bindViewHolder(EmptyViewHolder holder, EmptyItem item) {
        holder.bindItem(item);
    }

    @Override
    public boolean supportViewType(int viewType) {
        return ViewTypePool.obtainType(EmptyItem.class) == viewType;
    }

    @Override
    public Class<? extends MutiViewHolder> getViewHolderClass() {
        return EmptyViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_empty;
    }
}
