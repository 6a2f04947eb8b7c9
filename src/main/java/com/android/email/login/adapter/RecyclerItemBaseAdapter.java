/*
 * Generic RecyclerView adapter over a list of IRecyclerType items. Each item's getType becomes its
 * view type, subclasses map that type to a layout id and a holder, and onBindViewHolder passes the
 * item and its position to the holder's bind. setItems and removeItem change the list in place and
 * notify the RecyclerView. The click listener is held for subclasses to pass on to their holders.
 */
package com.android.email.login.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.utils.CollectionUtils;

import java.util.List;

public abstract class RecyclerItemBaseAdapter<T extends IRecyclerType, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected OnClickViewListener clickListener;
    protected List<T> items;
    private RecyclerView recyclerView;

    public abstract VH createViewHolder(int viewType, View view, RecyclerItemBaseAdapter recyclerItemBaseAdapter);

    public abstract int getLayoutId(int viewType);

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        List<T> list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes items is set. RecyclerView only asks for positions below getItemCount.
        return this.items.get(position).getType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing. For example, position 3 in a
        // 3-item list gives null.
        if (position >= this.items.size() || position < 0) {
            return null;
        }
        return this.items.get(position);
    }

    public List<T> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int type) {
        // Inflates with the parent's layout params but without attaching, since RecyclerView
        // attaches the view itself.
        return createViewHolder(type, LayoutInflater.from(parent.getContext()).inflate(getLayoutId(type), parent, false), this);
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
    }

    public T removeItem(int position) {
        List<T> list = this.items;
        // A missing list or a bad position returns null without notifying, so no change is
        // reported.
        if (list == null || list.size() <= position || position < 0) {
            return null;
        }
        T removed = this.items.remove(position);
        // Notifying only this position lets RecyclerView update or animate that single row.
        notifyItemRemoved(position);
        return removed;
    }

    public void setItems(List<T> t) {
        // Empty or null input clears the existing list in place. If no list exists yet, nothing
        // changes and nothing is notified.
        if (CollectionUtils.isCollectionEmpty(t)) {
            List<T> list = this.items;
            if (list != null) {
                list.clear();
                notifyDataSetChanged();
                return;
            }
            return;
        }
        List<T> current = this.items;
        if (current == null) {
            // The first non-empty list is kept by reference. Later clear, addAll and remove calls
            // then also change the caller's list.
            this.items = t;
        } else if (!current.equals(t)) {
            this.items.clear();
            this.items.addAll(t);
        }
        // Notifies on every non-empty call, even when the content was equal.
        notifyDataSetChanged();
    }

    public final void setClickListener(OnClickViewListener listener) {
        this.clickListener = listener;
    }
}
