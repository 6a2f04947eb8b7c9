/*
 * Creates and binds LoadMoreViewHolder rows for LoadMoreItem entries in the MutiAdapter. It keeps
 * the owner and the click deliverer, inflates the item_load_more layout for each holder it creates
 * and hands both values to that holder.
 */
package com.norvavio.multiwindow.main.ui.list.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.velberia.mail.mutiadapter.IViewProvider;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.mutiadapter.ViewTypePool;
import com.velberia.mail.ui.recycler.item.LoadMoreItem;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.selection.OnClickDeliver;

public class LoadMoreViewProvider
        implements IViewProvider<LoadMoreViewHolder, LoadMoreItem> {
    private OnClickDeliver<LoadMoreItem> onClickDeliver;
    private LifecycleStoreOwner owner;

    public LoadMoreViewProvider(LifecycleStoreOwner owner) {
        this.owner = owner;
    }

    /**
     * Holders take the deliverer when they are created, so it must be set before the adapter
     * creates them; later calls do not reach existing holders.
     */
    public void setOnClickDeliver(OnClickDeliver<LoadMoreItem> onClickDeliver) {
        this.onClickDeliver = onClickDeliver;
    }

    @Override
    public LoadMoreViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching, because RecyclerView adds it to the parent
        // itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        LoadMoreViewHolder holder = new LoadMoreViewHolder(rootView, owner);
        holder.setOnClickDeliver(onClickDeliver);
        return holder;
    }

    @Override
    public void bindViewHolder(LoadMoreViewHolder holder, LoadMoreItem item) {
        holder.bindItem(item);
    }

    @Override
    public boolean supportViewType(int viewType) {
        // Matches only the view type that ViewTypePool assigns to LoadMoreItem.
        return ViewTypePool.obtainType(LoadMoreItem.class) == viewType;
    }

    @Override
    public Class<? extends MutiViewHolder> getViewHolderClass() {
        return LoadMoreViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_load_more;
    }
}
