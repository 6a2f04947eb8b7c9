/*
 * In mode 5, inserts a contact header item at the top of the adapter's item list. If the list is
 * empty, it first adds an empty placeholder so the header does not stand alone. Any other mode
 * returns the list unchanged.
 */
package com.velberia.mail.ui.recycler.filter;

import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.velberia.mail.ui.recycler.IAdapterHost;
import com.velberia.mail.ui.recycler.item.ContactItem;
import com.velberia.mail.ui.recycler.item.EmptyItem;

import java.util.List;

public class HeaderFilter implements MutiAdapter.Filter {
    private int mode;
    private IAdapterHost adapterHost;

    public HeaderFilter(int mode, IAdapterHost adapterHost) {
        this.mode = mode;
        this.adapterHost = adapterHost;
    }

    @Override
    public List<IItem> filter(List<IItem> items) {
        if (mode == 5) {
            // The empty check has to run before the header is inserted, because afterwards the
            // list is never empty. For example, an empty list becomes [ContactItem, EmptyItem].
            if (items.isEmpty()) {
                items.add(new EmptyItem());
            }
            items.add(0, new ContactItem());
        }
        return items;
    }

    /**
     * Returns false when any step of the call chain throws, such as a null folder, as well as when
     * the folder is not the inbox.
     */
    private boolean isInbox() {
        try {
            return adapterHost.getControllableActivity().getFolderController().getFolder().isInbox();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

}
