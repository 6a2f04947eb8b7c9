/*
 * Binds a list of items to swipeable rows, optionally led by one header row at position 0. View
 * type 1 is the header and type 2 is every item. Item rows are inflated from layoutId, which must
 * yield a SwipeItemView, and are wrapped in a SwipeItemParent. Adapter positions shift by one when
 * a header exists, both when binding and when removing.
 */
package com.android.email.ui.swipe;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SwipeRecyclerAdapter<T> extends RecyclerView.Adapter<SwipeRecyclerAdapter.ViewHolder> {

    protected List<T> items = new ArrayList<>();
    private final int layoutId;

    public SwipeRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        // A header takes one extra slot.
        return hasHeader() ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if(getItemViewType(position) == 1) {
            bindHeaderView(viewHolder);
        } else {
            // Example: with a header, adapter position 3 maps to items index 2.
            int itemIndex = hasHeader() ? position - 1 : position;
            T item = items.get(itemIndex);
            // A null item leaves the recycled row showing what it was last bound to.
            if (item == null) {
                return;
            }
            (((SwipeItemParent)viewHolder.itemView).getSwipeItemView()).bindData(item);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder;
        if(viewType == 1) {
            viewHolder = new ViewHolder(createHeaderView());
        } else {
            SwipeItemView itemView = (SwipeItemView) LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(layoutId, viewGroup, false);
            viewHolder = new ViewHolder(new SwipeItemParent(viewGroup.getContext(), itemView));
        }
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

        /**
         * Row state is reset once, when the holder is created; later binds do not reset it.
         */
        public ViewHolder(SwipeItemParent itemView) {
            super(itemView);
            itemView.getSwipeItemView().resetState();
        }
    }

    public void removeItem(int position) {
        // The adapter position is shifted to a list index for the removal, but the unshifted
        // position is what RecyclerView is notified of.
        items.remove(hasHeader() ? position - 1 : position);
        notifyItemRemoved(position);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list are not seen until setItems runs again.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    //Override and create your own header view.
    public View createHeaderView() {
        return null;
    }

    //Override and show/hide the header view.
    public boolean hasHeader() {
        return false;
    }

    //Override and implement when there is data to be shown at the header view.
    public void bindHeaderView(SwipeRecyclerAdapter.ViewHolder viewHolder) {

    }
}
