/*
 * Binds a cursor of alternate rows for one recipient to list items built from a layout the caller
 * supplies, and turns a chosen row back into a ContactEntry. newView inflates the layout and
 * stores its two text views and check mark in a Holder tag. bindView reads that tag, so it relies
 * on views made by newView. The row whose column 6 equals the data id given at construction shows
 * the check mark, and only the first row shows the name.
 */
package com.android.common.contacts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AlternateRecipientAdapter extends CursorAdapter {

    private final LayoutInflater mLayoutInflater;
    private int mLayoutId;
    private long mDataId;

    /**
     * Flags 0 means CursorAdapter neither requeries automatically nor registers a content observer
     * on the cursor.
     */
    public AlternateRecipientAdapter(Context context, Cursor cursor, long dataId, int layoutId) {
        super(context, cursor, 0);
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mDataId = dataId;
    }

    /**
     * Moves the adapter's own cursor to the position, because ContactEntry.createEntry reads the
     * current row. The cursor is left on that row afterwards.
     */
    public ContactEntry createContactEntry(int position, ContactEntry.ContactEntryType entryType) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return ContactEntry.createEntry(cursor, entryType, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();

        // Mark the row whose data id is the currently selected one.
        if (cursor.getLong(6) == mDataId) {
            holder.checkmarkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkmarkView.setVisibility(View.GONE);
        }

        // Only cursor position 0 shows the name, so the name appears once, on the top row.
        final boolean showName = cursor.getPosition() == 0;

        if (showName) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(cursor.getString(0));
        } else {
            holder.nameView.setVisibility(View.GONE);
        }

        // TODO: check data type label, make this "secondary"
        holder.dataView.setText(cursor.getString(2));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false so the parent's layout params apply and the adapter view stays in
        // charge of adding the row.
        final View view = mLayoutInflater.inflate(mLayoutId, parent, false);
        final Holder holder = new Holder();
        holder.nameView = (TextView) view.findViewById(R.id.text1);
        holder.dataView = (TextView) view.findViewById(R.id.text2);
        holder.checkmarkView = (ImageView) view.findViewById(R.id.contact_selected_marker);
        view.setTag(holder);
        return view;
    }

    private static final class Holder {
        TextView nameView;
        TextView dataView;
        ImageView checkmarkView;
    }
}
