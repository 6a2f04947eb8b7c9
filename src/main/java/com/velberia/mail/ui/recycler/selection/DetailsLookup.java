package com.velberia.mail.ui.recycler.selection;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.MutiAdapter;

/**
 * The row under a touch of the provider's list: its adapter position and its item, the selection key.
 */
public class DetailsLookup extends ItemDetailsLookup<IItem> {

    private final IDetailsProvider provider;

    public DetailsLookup(IDetailsProvider provider) {
        this.provider = provider;
    }

    @Nullable
    @Override
    public ItemDetails<IItem> getItemDetails(@NonNull MotionEvent e) {
        RecyclerView recyclerView = provider.getRecyclerView();
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || !(recyclerView.getAdapter() instanceof MutiAdapter)) {
            return null;
        }
        final int position = recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        final IItem item = ((MutiAdapter) recyclerView.getAdapter()).getItem(position);
        return new ItemDetails<IItem>() {
            @Override
            public int getPosition() {
                return position;
            }

            @Nullable
            @Override
            public IItem getSelectionKey() {
                return item;
            }
        };
    }
}
