package com.velberia.mail.ui.recycler.selection;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.SelectionTracker;

import com.velberia.mail.mutiadapter.IItem;

/**
 * Lets the selection hold only the items that support being selected (the list's rows, not its placeholder and
 * load-more rows); several at once.
 */
public class ItemSelectionPredicate extends SelectionTracker.SelectionPredicate<IItem> {

    private final KeyProvider keyProvider;

    public ItemSelectionPredicate(KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    @Override
    public boolean canSetStateForKey(@NonNull IItem key, boolean nextState) {
        return key.supportSelected();
    }

    @Override
    public boolean canSetStateAtPosition(int position, boolean nextState) {
        IItem item = keyProvider.getKey(position);
        return item != null && item.supportSelected();
    }

    @Override
    public boolean canSelectMultiple() {
        return true;
    }
}
