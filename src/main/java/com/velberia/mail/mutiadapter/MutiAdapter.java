package com.velberia.mail.mutiadapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapter of a list of several kinds of rows, which hands its rows the list's selection. Each kind of row has
 * its provider (which makes and fills the holders of one view type); a new data set passes the registered filters
 * (which add placeholder, header and load-more rows) and is compared with the shown one, so that only the changed
 * rows are redrawn and the update callbacks hear of each change.
 */
public class MutiAdapter extends RecyclerView.Adapter<MutiViewHolder> implements ISelectable<IItem> {

    /** Changes a new data set before it is shown; it may change the list it is given and return it. */
    public interface Filter {
        List<IItem> filter(List<IItem> items);
    }

    private ISelectionTracker<?> selectionTracker;
    private final List<IViewProvider> providers = new ArrayList<>();
    private final List<Filter> filters = new ArrayList<>();
    private final List<ListUpdateCallback> updateCallbacks = new ArrayList<>();
    private List<IItem> items = new ArrayList<>();

    public MutiAdapter() {
    }

    public MutiAdapter(ISelectionTracker<?> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    public ISelectionTracker<?> getSelectionTracker() {
        return selectionTracker;
    }

    public void attachSelectionTracker(ISelectionTracker<?> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    public void registerProviders(IViewProvider... viewProviders) {
        Collections.addAll(providers, viewProviders);
    }

    public void registerFilters(Filter... dataFilters) {
        Collections.addAll(filters, dataFilters);
    }

    public void addListUpdateCallback(ListUpdateCallback callback) {
        updateCallbacks.add(callback);
    }

    public void removeListUpdateCallback(ListUpdateCallback callback) {
        updateCallbacks.remove(callback);
    }

    /** Shows the data set after the filters, redrawing only what differs from the rows shown. */
    public void setUpDataSet(List<IItem> dataSet) {
        List<IItem> newItems = new ArrayList<>(dataSet);
        for (Filter filter : filters) {
            newItems = filter.filter(newItems);
        }
        final List<IItem> oldItems = items;
        final List<IItem> shownItems = newItems;
        final ItemDiffCallback itemCallback = new ItemDiffCallback();
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return shownItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                IItem oldItem = oldItems.get(oldItemPosition);
                IItem newItem = shownItems.get(newItemPosition);
                return oldItem.getViewType() == newItem.getViewType() && itemCallback.areItemsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return itemCallback.areContentsTheSame(oldItems.get(oldItemPosition), shownItems.get(newItemPosition));
            }
        });
        items = shownItems;
        result.dispatchUpdatesTo(this);
        for (ListUpdateCallback callback : new ArrayList<>(updateCallbacks)) {
            result.dispatchUpdatesTo(callback);
        }
    }

    /** The item shown at the position, or null outside the list. */
    public IItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The position of the item (an equal one) in the list, or -1. */
    public int getPosition(IItem item) {
        return item == null ? -1 : items.indexOf(item);
    }

    /** The position of the item among the rows of its own kind (placeholder and load-more rows not counted), or -1. */
    public int getPositionByType(IItem item) {
        if (item == null) {
            return -1;
        }
        int position = 0;
        for (IItem shown : items) {
            if (shown.getViewType() == item.getViewType()) {
                if (shown.equals(item)) {
                    return position;
                }
                position++;
            }
        }
        return -1;
    }

    /** The shown items that can be selected (not the placeholder and load-more rows). */
    @Override
    public List<IItem> getSelectableKeys() {
        List<IItem> keys = new ArrayList<>();
        for (IItem item : items) {
            if (item.supportSelected()) {
                keys.add(item);
            }
        }
        return keys;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    @NonNull
    @Override
    public MutiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return providerOf(viewType).createViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull MutiViewHolder holder, int position) {
        providerOf(holder.getItemViewType()).bindViewHolder(holder, items.get(position));
    }

    private IViewProvider providerOf(int viewType) {
        for (IViewProvider provider : providers) {
            if (provider.supportViewType(viewType)) {
                return provider;
            }
        }
        throw new IllegalStateException("No provider registered for view type " + viewType);
    }
}
