/*
 * Appends an EmptyItem placeholder to an adapter item list with no real content, meaning a list
 * that is empty or holds only a LoadMoreItem.
 */
package com.velberia.mail.ui.recycler.filter;

import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.velberia.mail.ui.recycler.item.EmptyItem;
import com.velberia.mail.ui.recycler.item.LoadMoreItem;

import java.util.List;

public class EmptyFilter implements MutiAdapter.Filter {

    @Override
    public List<IItem> filter(List<IItem> src) {
        // Mutates and returns src itself, so src must be modifiable. For example, [LoadMoreItem]
        // becomes [LoadMoreItem, EmptyItem].
        if (src.isEmpty()) {
            src.add(new EmptyItem());
        } else if (src.size() == 1) {
            IItem iItem = src.get(0);
            if (iItem instanceof LoadMoreItem) {
                src.add(new EmptyItem());
            }
        }
        return src;
    }

}
