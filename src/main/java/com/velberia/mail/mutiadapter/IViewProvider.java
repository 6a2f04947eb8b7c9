package com.velberia.mail.mutiadapter;

import android.view.ViewGroup;

/**
 * Makes and fills the rows of one kind of item in a list of several kinds: the list asks each
 * provider whether it serves a view type, then has it create the holder and bind items to it.
 */
public interface IViewProvider<VH extends MutiViewHolder, I> {

    VH createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(VH holder, I item);

    boolean supportViewType(int viewType);

    Class<? extends MutiViewHolder> getViewHolderClass();

    int getLayoutId();
}
