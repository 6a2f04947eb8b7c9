/*
 * Sets swipe and drag rules for RecyclerView items: swiping toward the start or end edge is
 * allowed, dragging is not, and onMove refuses any reorder.
 */
package com.norvavio.multiwindow.main.ui.list;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    private ItemTouchHelper touchHelper;

    public ItemTouchCallback() {
        // no drag, swipe toward start or end
        super(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // SimpleCallback builds these flags from the constructor's arguments, here drag 0 and
        // swipe START|END.
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // False reports that no move took place; with drag directions at 0, dragging never
        // triggers this call.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }
}
