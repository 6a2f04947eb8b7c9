/*
 * Creates and binds the view holder for ContactItem entries. It inflates the contact layout and
 * hands the stored host to each new holder. The adapter matches this provider by comparing a view
 * type with the id that ViewTypePool gives the ContactItem class.
 */
package com.velberia.mail.ui.recycler.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.email.R;
import com.velberia.mail.mutiadapter.IViewProvider;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.mutiadapter.ViewTypePool;
import com.velberia.mail.ui.recycler.IAdapterHost;
import com.velberia.mail.ui.recycler.holder.ContactViewHolder;
import com.velberia.mail.ui.recycler.item.ContactItem;

public class ContactProvider implements IViewProvider<ContactViewHolder, ContactItem> {
    private IAdapterHost mAdapterHost;

    public ContactProvider(IAdapterHost adapterHost){
        mAdapterHost = adapterHost;
    }

    @Override
    public ContactViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself; parent is
        // passed only so layout params resolve.
        return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false), mAdapterHost);
    }

    @Override
    public void bindViewHolder(ContactViewHolder holder, ContactItem item) {
        // All binding logic lives in the holder; this only forwards the item.
        holder.bindItem(item);
    }

    @Override
    public boolean supportViewType(int viewType) {
        // Matches only the exact id registered for ContactItem.class, so other item types fall
        // through to other providers.
        return ViewTypePool.obtainType(ContactItem.class) == viewType;
    }

    @Override
    public Class<? extends MutiViewHolder> getViewHolderClass() {
        // Reports the holder class this provider builds, matching the type that createViewHolder
        // returns.
        return ContactViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.conversation_contact_item_view;
    }
}
