/*
 * Binds note rows from a cursor into NotesListItem views and tracks which note ids are checked.
 * The checked ids live in a set in the adapter, not in the views, so the check marks survive when
 * rows are recycled and rebound. Each row sends its taps to toggleSelected, which updates the icon
 * and the set and then reports the new count to the Callback.
 */
package com.android.exchange.notes;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;

import java.util.HashSet;

public class NotesListAdapter extends CursorAdapter {
    private LayoutInflater mInflater;

    // Selection
    private HashSet<Long> mSelectedSet = new HashSet<Long>();
    /**
     * Both check icons are loaded once in the constructor and shared by every row.
     */
    private Drawable mSelectedIconOn;
    private Drawable mSelectedIconOff;

    Callback mCallback = null;

    public NotesListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources resources = context.getResources();
        mSelectedIconOn = resources
                .getDrawable(R.drawable.btn_check_on_normal_holo_light);
        mSelectedIconOff = resources
                .getDrawable(R.drawable.btn_check_off_normal_holo_light);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NotesListItem listItem = (NotesListItem) view;

        // Fixed column positions: 0 note id, 2 account, 3 mailbox, 9 subject and 13 last-modified
        // time. They must match the order of the projection the cursor was queried with.
        listItem.mNoteId = cursor.getLong(0);
        listItem.mMailboxId = cursor.getLong(3);
        listItem.mAccountId = cursor.getLong(2);
        // Sets the row's check state from the set because a recycled view may still hold the state
        // of another note.
        listItem.mSelected = mSelectedSet.contains(listItem.mNoteId);
        // Gives the row its way back to toggleSelected.
        listItem.mAdapter = this;
        // set the check box
        ImageView imageView = (ImageView) listItem
                .findViewById(R.id.note_selected);
        imageView
                .setImageDrawable(listItem.mSelected ? mSelectedIconOn
                        : mSelectedIconOff);

        TextView subjectview = (TextView) view.findViewById(R.id.note_subject);
        subjectview.setText(cursor.getString(9));
        
        // Turns the stored millisecond time into a span relative to now, such as "2 hours ago".
        String itemTime = DateUtils.getRelativeTimeSpanString(context,
                cursor.getLong(13)).toString();
        TextView dateView = (TextView) view.findViewById(R.id.note_date);
        dateView.setText(itemTime);
    }

    public HashSet<Long> getSelectedSet() {
        return mSelectedSet;
    }

    /**
     * Called by a row after it flips its own mSelected; adding an id already in the set, or
     * removing one not in it, changes nothing.
     */
    public void toggleSelected(NotesListItem listItem, boolean selected) {
        ImageView imageView = (ImageView) listItem
                .findViewById(R.id.note_selected);
        imageView.setImageDrawable(selected ? mSelectedIconOn : mSelectedIconOff);

        if (selected) {
            mSelectedSet.add(listItem.mNoteId);
        } else {
            mSelectedSet.remove(listItem.mNoteId);
        }

        if (mCallback != null) {
            // The count is taken after the change, so unchecking the last row reports 0.
            mCallback.onAdapterSelectedChanged(mSelectedSet.size());
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates without attaching, because the list adds the row itself.
        return mInflater.inflate(R.layout.notes_list_item, parent, false);
    }

    public void setCallback(Callback cb) {
        mCallback = cb;
    };

    /**
     * Callback interface that owning activities must implement
     */
    public interface Callback {
    	
    	/**
         * Called when selected note changed
         * @param selectedCount
         */
        public void onAdapterSelectedChanged(int selectedCount);
    }
}
