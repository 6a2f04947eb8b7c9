package com.android.common.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Subclass of ArrayAdapter that holds a single contact entry and shows
 * its name and address in a view.
 */

public class GeneratedRecipientAdapter extends ArrayAdapter<ContactEntry> {
    private final LayoutInflater mLayoutInflater;
    private int mLayoutId;

    /**
     * Constructor
     * @param context Activity context
     * @param layoutResId layout id for the item
     * @param entry Contact entry
     */
    public GeneratedRecipientAdapter(Context context, int layoutResId,
            ContactEntry entry) {
        // The adapter always holds exactly one item, the given entry, which may be null.
        super(context, layoutResId, new ContactEntry[] { entry });
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutId = layoutResId;
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        final View view;

        if (recycledView == null) {
            final int layoutId = mLayoutId;
            // The layout must contain views with IDs text1 and text2; the Holder caches them for
            // reuse.
            view = mLayoutInflater.inflate(layoutId, parent, false);

            // Create a view holder so that we don't have to do the same
            // lookups again and again.
            final Holder holder = new Holder();
            holder.nameView = (TextView)view.findViewById(R.id.text1);
            holder.dataView = (TextView)view.findViewById(R.id.text2);
            view.setTag(holder);
        } else {
            // A recycled view must come from this adapter, since bindView expects its tag to be a
            // Holder.
            view = recycledView;
        }

        bindView(view, view.getContext(), getItem(position));

        return view;
    }

  /**
   * Invoked to bind a view to data
   * @param view View to which data is to be bound
   * @param context Context of the view
   * @param entry Contact entry to show
   */
    private void bindView(View view, Context context,
            ContactEntry entry) {
        final Holder holder = (Holder)view.getTag();

        final TextView nameView = holder.nameView;
        final TextView dataView = holder.dataView;

        // Name and address are shown as stored, with no fallback when either is empty.
        nameView.setText(entry == null ? null : entry.mDisplayName);
        dataView.setText(entry == null ? null : entry.mContentData);
    }

    private static final class Holder {
        TextView nameView;
        TextView dataView;
    }

}
