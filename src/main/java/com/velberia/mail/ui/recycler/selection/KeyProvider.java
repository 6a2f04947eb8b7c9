/*
 * Selection key provider for a MutiAdapter list where each item object is its own key; both
 * lookups delegate to the adapter.
 */
package com.velberia.mail.ui.recycler.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.selection.ItemKeyProvider;

import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.MutiAdapter;

public class KeyProvider extends ItemKeyProvider<IItem> {

    private MutiAdapter adapter;

    public KeyProvider(int scope) {
        super(scope);
    }

    public KeyProvider(int scope, MutiAdapter Iadapter){
        super(scope);
        adapter = Iadapter;
    }

    @Nullable
    @Override
    public IItem getKey(int position) {
        // Maps an adapter position to the item at that position, and getPosition maps back, so
        // keys and positions round-trip through the same adapter.
        return adapter.getItem(position);
    }

    @Override
    public int getPosition(@NonNull IItem key) {
        return adapter.getPosition(key);
    }
}
