/*
 * Holds one contact row in a multi-type recycler list; it keeps the ViewProviderHost it was built
 * with and hands it to the row's ConversationContactItemView on every bind.
 */
package com.norvavio.multiwindow.contact.details;

import android.view.View;

import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.ui.ConversationContactItemView;
import com.velberia.mail.ui.recycler.item.ContactItem;
import com.norvavio.multiwindow.main.ui.watcher.ViewProviderHost;

public class ContactViewHolder extends MutiViewHolder<ContactItem> {
    private ViewProviderHost viewProviderHost;
    public ContactViewHolder(View itemView, ViewProviderHost host) {
        super(itemView);
        viewProviderHost = host;
    }

    /**
     * Binding takes its data from the host, and the cast requires the row's root view to be a
     * ConversationContactItemView or it throws ClassCastException.
     */
    @Override
    public void bindItem(ContactItem item) {
        ((ConversationContactItemView)itemView).bindContact(viewProviderHost);
    }
}
