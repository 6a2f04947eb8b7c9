/*
 * Supplies the add-account row for a multi-type list adapter. It inflates the row layout and wires
 * one click handler that navigates through the owner's activity NavController and reports a
 * statistics event. It binds AddAccountItem data into AddAccountViewHolder. The adapter picks this
 * provider when supportViewType matches the id ViewTypePool gives AddAccountItem.
 */
package com.norvavio.multiwindow.main.ui.accountlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.mail.mutiadapter.IViewProvider;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.mutiadapter.ViewTypePool;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

public class AddAccountViewProvider implements IViewProvider<AddAccountViewHolder, AddAccountItem> {
    /**
     * Read at click time, not when the holder is created, so the owner must still be able to
     * return a NavController whenever the row is tapped.
     */
    private LifecycleStoreOwner owner;
    public AddAccountViewProvider(LifecycleStoreOwner owner) {
        this.owner = owner;
    }

    @Override
    public AddAccountViewHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflate = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so the list, not the inflater, adds the row to the parent.
        View itemView = inflate.inflate(getLayoutId(), parent, false);
        // Set once per holder rather than on each bind; the handler does not use the bound item,
        // so recycled holders need no rewiring.
        itemView.setOnClickListener(v -> {
            owner.getActivityNavController().navigate(R.id.action_main_to_account_add);
            KingsoftAgent.onEventHappened("WPSMAIL_DRAWER_0C");
        });
        return new AddAccountViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(AddAccountViewHolder holder, AddAccountItem item) {
        holder.bindItem(item);
    }

    @Override
    public boolean supportViewType(int viewType) {
        // The id comes from ViewTypePool keyed by AddAccountItem.class, so it matches only rows
        // the adapter typed through the same pool for that class.
        int itemType = ViewTypePool.obtainType(AddAccountItem.class);
        return itemType == viewType;
    }

    @Override
    public Class<? extends MutiViewHolder> getViewHolderClass() {
        return AddAccountViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_add_account;
    }
}
