/*
 * Base RecyclerView holder that caches child views by id and tags its root view with itself.
 * Subclasses implement bind to fill those views for one item at a given position.
 */
package com.android.email.login.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<B> extends RecyclerView.ViewHolder {
    protected Context context;
    private View rootView;
    private SparseArray<View> views;

    public abstract void bind(B data, int position);

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.rootView = itemView;
        this.views = new SparseArray<>();
        // Code that holds only the root view can get this holder back through getTag.
        this.rootView.setTag(this);
    }

    /**
     * The first lookup for an id calls findViewById and caches the result, and later calls return
     * the cached view. A null result is not reused, so the lookup repeats. The cast is unchecked,
     * so asking for the wrong type fails at the caller.
     */
    public <T extends View> T findView(int id) {
        View view = this.views.get(id);
        if (view == null) {
            view = this.rootView.findViewById(id);
            this.views.put(id, view);
        }
        return (T) view;
    }
}
