/*
 * Creates and binds the view holder for the load-more footer. It inflates item_load_more and hands
 * the stored host to each holder, which uses it both to read sync state and to trigger loadMore.
 * The adapter matches this provider by the id that ViewTypePool assigns to LoadMoreItem.
 */
package com.velberia.mail.ui.recycler.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.email.R;
import com.velberia.mail.mutiadapter.IViewProvider;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.mutiadapter.ViewTypePool;
import com.velberia.mail.ui.recycler.IAdapterHost;
import com.velberia.mail.ui.recycler.holder.LoadMoreViewHolder;
import com.velberia.mail.ui.recycler.item.LoadMoreItem;

public class LoadMoreViewProvider implements IViewProvider<LoadMoreViewHolder, LoadMoreItem> {
    private IAdapterHost mAdapterHost;

    public LoadMoreViewProvider(IAdapterHost adapterHost) {
        mAdapterHost = adapterHost;
    }

    @Override
    public LoadMoreViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // provides layout params.
        return new LoadMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false), mAdapterHost);
    }

    @Override
    public void bindViewHolder(LoadMoreViewHolder holder, LoadMoreItem item) {
        // Each bind makes the holder re-read the folder's sync state, so spinner and text stay
        // current.
        holder.bindItem(item);
    }

    @Override
    public boolean supportViewType(int viewType) {
        // True only for the LoadMoreItem.class id, the item type that FooterFilter appends.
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
