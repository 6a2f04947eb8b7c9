/*
 * Base RecyclerView adapter that inflates each row through data binding, keeps its rows in an
 * observable list and turns that list's change events into the matching RecyclerView
 * notifications. Attaching to a RecyclerView registers ListChangedCallback on the items list and
 * stores the view; the row click handlers later use that view to find adapter positions. Detaching
 * undoes both steps. Each change event first swaps the stored list for the sender and then calls
 * the matching notify method. Subclasses supply the layout for each view type and fill bindings in
 * bindItem or bindItemWithPayloads.
 */
package com.android.email.ui.attachment.mvvm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.utils.LogUtils;
import com.android.email.widget.AttachmentStateButton;

import java.util.List;

/**
 * M is the row model type and B is the binding class of the row layouts; the binding found on a
 * row view is taken to be B.
 */
public abstract class BaseBindingAdapter<M, B extends ViewDataBinding>
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @VisibleForTesting
    public Context context;

    @VisibleForTesting
    public ObservableArrayList<M> items;

    protected RecyclerView recyclerView;

    /**
     * Kept in a field so that onDetachedFromRecyclerView can remove the same instance that
     * onAttachedToRecyclerView added.
     */
    protected ListChangedCallback listChangedCallback;

    /**
     * Null until setOnItemClickListener is called. createItemView installs click handlers only
     * when it is non-null, so it must be set before any rows are created.
     */
    private OnItemClickListener itemClickListener;

    public BaseBindingAdapter(Context context) {
        this.context = context;
        this.items = new ObservableArrayList<>();
        this.listChangedCallback = new ListChangedCallback();
    }

    /**
     * Empty by default; subclasses override it to copy the item into the binding. It runs for
     * plain binds and for payload binds whose payload list is empty.
     */
    protected void bindItem(B binding, M item) {
    }

    /**
     * Empty by default, and reached only when the payload list is non-empty, so a subclass can
     * update part of a row without a full rebind.
     */
    protected void bindItemWithPayloads(
        RecyclerView.ViewHolder holder, B binding, M item, @NonNull List payloads) {
    }

    /**
     * Inflates the layout for viewType without attaching it to parent. When a listener is set, the
     * row gets click and long-click handlers. A btn_attachment_state button inside the row, if
     * present, gets its own handler, which reports the button's tag rather than the row position.
     */
    public View createItemView(ViewGroup parent, int viewType) {
        View view = DataBindingUtil.inflate(LayoutInflater.from(this.context),
            this.getLayoutResId(viewType), parent, false).getRoot();
        if (itemClickListener != null) {
            view.setOnClickListener(clickedBtn -> this.onViewClick(clickedBtn));
            view.setOnLongClickListener(clickedBtn -> this.onViewLongClick(clickedBtn));
            AttachmentStateButton attachmentStateBtn = view.findViewById(
                R.id.btn_attachment_state);
            if (attachmentStateBtn != null) {
                attachmentStateBtn.setOnClickListener(
                    clickedBtn -> this.onStateButtonClick(clickedBtn));
            }
        }

        return view;
    }

    @LayoutRes
    protected abstract int getLayoutResId(int viewType);

    private void onViewClick(View view) {
        // Reads the current adapter position of the row holding the clicked view.
        int viewTag = this.recyclerView.getChildAdapterPosition(
            this.recyclerView.findContainingItemView(view));
        // A row that is being removed or is not yet laid out has no position, so the click is
        // dropped.
        if (viewTag == RecyclerView.NO_POSITION) {
            return;
        }
        this.itemClickListener.onItemClick(view, viewTag);
    }

    /**
     * Returns true on every path, including when no position is found, so the long press always
     * counts as consumed.
     */
    private boolean onViewLongClick(View view) {
        int viewTag = this.recyclerView.getChildAdapterPosition(
            this.recyclerView.findContainingItemView(view));
        if (viewTag == RecyclerView.NO_POSITION) {
            return true;
        }
        this.itemClickListener.onItemLongClick(view, viewTag);
        return true;
    }

    private void onStateButtonClick(View v) {
        Object tag = v.getTag();
        if (tag == null) {
            LogUtils.info("BaseBindingAdapter",
                "BaseBindingAdapter stateBtn viewTag is null");
            return;
        }
        // The tag must be an Integer position; a tag of any other type throws ClassCastException
        // here.
        int viewTag = (Integer) tag;
        this.itemClickListener.onStateButtonClick(v, viewTag);
    }

    /**
     * Stores the sender before notifying, so getItemCount and later binds read the list that
     * raised the event.
     */
    protected void onItemRangeInserted(ObservableArrayList<M> data, int positionStart,
        int itemCount) {
        this.setItems(data);
        this.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Handles moves with a whole-data refresh instead of per-item move notifications.
     */
    protected void onItemsChanged(ObservableArrayList<M> items) {
        this.setItems(items);
        this.notifyDataSetChanged();
    }

    protected void onItemRangeRemoved(ObservableArrayList<M> data, int positionStart,
        int itemCount) {
        this.setItems(data);
        this.notifyItemRangeRemoved(positionStart, itemCount);
    }

    protected void setItems(ObservableArrayList<M> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Bounds-checked lookup; for example, with three items, positions -1 and 3 return null instead
     * of throwing.
     */
    public M getItem(int position) {
        return position < items.size() && position >= 0 ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows above it are inserted or
        // removed.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The callback is registered on the list held at attach time; a list installed later
        // through setItems is not registered here.
        this.items.addOnListChangedCallback(this.listChangedCallback);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A view that was not inflated through data binding has no binding, so it is left unbound.
        B binding = DataBindingUtil.getBinding(holder.itemView);
        if (binding == null) {
            return;
        }
        // The root is tagged with the position at bind time.
        binding.getRoot().setTag(position);
        this.bindItem(binding, this.items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseBindingViewHolder(createItemView(parent, viewType));
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.items.removeOnListChangedCallback(this.listChangedCallback);
        this.recyclerView = null;
    }

    /**
     * Called for a generic onChanged event, where no range is known, so everything is refreshed.
     */
    protected void onItemsReset(ObservableArrayList<M> items) {
        this.setItems(items);
        this.notifyDataSetChanged();
    }

    protected void onItemRangeChanged(ObservableArrayList<M> items, int positionStart,
        int itemCount) {
        this.setItems(items);
        this.notifyItemRangeChanged(positionStart, itemCount);
    }

    /**
     * RecyclerView calls this payload-aware bind in place of the two-argument version; an empty
     * payload list means a full rebind.
     */
    @Override
    public void onBindViewHolder(
        @NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        B binding = DataBindingUtil.getBinding(holder.itemView);
        if (binding == null) {
            return;
        }
        // Same tagging as the bind without payloads.
        binding.getRoot().setTag(position);
        if (payloads.isEmpty()) {
            this.bindItem(binding, this.items.get(position));
            return;
        }
        this.bindItemWithPayloads(holder, binding, this.items.get(position), payloads);
    }


    /**
     * Positions passed to these callbacks are adapter positions, except for the state button,
     * whose position comes from its view tag.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onStateButtonClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    /**
     * No-op defaults let callers override only the events they need; long clicks return false by
     * default.
     */
    public abstract static class SimpleItemClickListener implements OnItemClickListener {


        @Override
        public void onStateButtonClick(View view, int position) {

        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            return false;
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    /**
     * Forwards each list event to a protected adapter hook, so subclasses can override those hooks
     * to change how updates are shown.
     */
    class ListChangedCallback extends ObservableList.OnListChangedCallback<ObservableArrayList<M>> {

        ListChangedCallback() {
        }

        @Override
        public void onChanged(ObservableArrayList<M> sender) {
            BaseBindingAdapter.this.onItemsReset(sender);
        }

        @Override
        public void onItemRangeChanged(ObservableArrayList<M> sender, int positionStart,
            int itemCount) {
            BaseBindingAdapter.this.onItemRangeChanged(sender, positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(ObservableArrayList<M> sender, int positionStart,
            int itemCount) {
            BaseBindingAdapter.this.onItemRangeInserted(sender, positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(ObservableArrayList<M> sender, int fromPosition,
            int toPosition,
            int itemCount) {
            BaseBindingAdapter.this.onItemsChanged(sender);
        }

        @Override
        public void onItemRangeRemoved(ObservableArrayList<M> sender, int positionStart,
            int itemCount) {
            BaseBindingAdapter.this.onItemRangeRemoved(sender, positionStart, itemCount);
        }
    }

    /**
     * The holder stores nothing; each bind fetches the binding again from itemView.
     */
    public class BaseBindingViewHolder extends RecyclerView.ViewHolder {

        public BaseBindingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
