/*
 * Supplies contact rows to the multi-type adapter. The adapter asks supportViewType whether a view
 * type belongs here, then calls createViewHolder to inflate the row and bindViewHolder to fill it.
 * The host given to the constructor is handed to every holder this provider creates.
 */
package com.norvavio.multiwindow.contact.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.email.R;
import com.velberia.mail.mutiadapter.IViewProvider;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.mutiadapter.ViewTypePool;
import com.velberia.mail.ui.recycler.item.ContactItem;
import com.norvavio.multiwindow.main.ui.watcher.ViewProviderHost;

public class ContactViewProvider implements IViewProvider<ContactViewHolder, ContactItem> {
    private ViewProviderHost viewProviderHost;
    public ContactViewProvider(ViewProviderHost host) {
        viewProviderHost = host;
    }
    @NonNull
    @Override
    public ContactViewHolder createViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent supply layout params while the
        // RecyclerView, not the inflater, adds the row.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new ContactViewHolder(itemView, viewProviderHost);
    }

    @Override
    public void bindViewHolder(@NonNull ContactViewHolder holder, @NonNull ContactItem item) {
        holder.bindItem(item);
    }

    @Override
    public boolean supportViewType(int viewType) {
       // Matches only the type number ViewTypePool assigns to ContactItem, so the adapter routes
       // just ContactItem rows here.
       return ViewTypePool.obtainType(ContactItem.class) == viewType;
    }

    @Override
    public Class<? extends MutiViewHolder> getViewHolderClass() {
        return ContactViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.conversation_contact_item_view;
    }
}
