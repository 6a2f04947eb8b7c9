/*
 * Adapts a database cursor to a RecyclerView: item count, stable ids and binding all read the
 * current cursor and fall back to empty results while dataValid is false. init and swapCursor keep
 * the cursor, its _ID column index and the optional content and data-set observers in step, and
 * changeCursor wraps swapCursor and closes the replaced cursor. Content changes go to the
 * subclass's onContentChanged, while data-set changes mark the data valid and refresh the list.
 */
package com.android.email.ui;

import static android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.provider.BaseColumns;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewCursorAdapter<T extends Cursor, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.CursorFilterClient {

    protected boolean dataValid;
    protected T cursor;
    protected Context context;

    protected int rowIdColumn;

    protected RecyclerViewCursorAdapter< T , VH>.ChangeObserver changeObserver;
    protected DataSetObserver dataSetObserver;
    protected CursorFilter cursorFilter;
    protected FilterQueryProvider filterQueryProvider;

    public RecyclerViewCursorAdapter(Context context, T cursor, int flags) {
        init(context, cursor, flags);
    }

    public void invalidateCursor() {
        notifyDataSetChanged();
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // swapCursor returns null when it keeps the current cursor, so the cursor in use is not
        // closed here.
        Cursor old = swapCursor((T) cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    public abstract void bindCursorToHolder(VH holder, T cursor);

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public Filter getFilter() {
        if (cursorFilter == null) {
            cursorFilter = new CursorFilter(this);
        }
        return cursorFilter;
    }

    public Object getItem(int position) {
        if (dataValid && cursor != null) {
            cursor.moveToPosition(position);
            return cursor;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the _ID column, which setHasStableIds in init relies on; an invalid
        // adapter or a failed move gives 0.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }
        return 0;
    }

    public abstract int toCursorPosition(int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!dataValid) return;
        final int cursorPosition = toCursorPosition(position);
        // A negative mapped position skips the move and binds the cursor wherever it already
        // points; a failed move leaves the holder unbound.
        if (cursorPosition >= 0 && !cursor.moveToPosition(cursorPosition)) {
            return;
        }
        bindCursorToHolder(holder, cursor);
    }

    void init(Context context, T cursor, int flags) {
        final boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        dataValid = cursorPresent;
        this.context = context;
        // getColumnIndex gives -1 when the cursor has no _ID column, whereas swapCursor uses
        // getColumnIndexOrThrow and throws for such a cursor.
        rowIdColumn = cursorPresent ? cursor.getColumnIndex(BaseColumns._ID) : -1;
        // Observers exist only when the flag is set; otherwise both stay null and every
        // registration step below and in swapCursor is skipped.
        if ((flags & FLAG_REGISTER_CONTENT_OBSERVER) == FLAG_REGISTER_CONTENT_OBSERVER) {
            changeObserver = new ChangeObserver();
            dataSetObserver = new MyDataSetObserver();
        } else {
            changeObserver = null;
            dataSetObserver = null;
        }

        if (cursorPresent) {
            if (changeObserver != null) cursor.registerContentObserver(changeObserver);
            if (dataSetObserver != null) cursor.registerDataSetObserver(dataSetObserver);
        }
        setHasStableIds(true);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (filterQueryProvider != null) {
            return filterQueryProvider.runQuery(constraint);
        }
        // Without a query provider the current cursor is returned unfiltered.
        return cursor;
    }

    protected abstract void onContentChanged();

    public Cursor swapCursor(T newCursor) {
        // The same non-null cursor with an unchanged count is kept as it is, with no
        // re-registration and no refresh; the same cursor with a new count still goes through the
        // full swap.
        if (newCursor == cursor && newCursor != null && newCursor.getCount() == cursor.getCount()) {
            return null;
        }
        T old = cursor;
        // Observers move from the old cursor to the new one, so a replaced cursor no longer
        // reports to this adapter.
        if (old != null) {
            if (changeObserver != null) old.unregisterContentObserver(changeObserver);
            if (dataSetObserver != null) old.unregisterDataSetObserver(dataSetObserver);
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (changeObserver != null) newCursor.registerContentObserver(changeObserver);
            if (dataSetObserver != null) newCursor.registerDataSetObserver(dataSetObserver);
            rowIdColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
            dataValid = true;
        } else {
            rowIdColumn = -1;
            dataValid = false;
        }
        invalidateCursor();
        // The old cursor is returned still open; closing it is left to the caller, as changeCursor
        // does.
        return old;
    }

    private class ChangeObserver extends ContentObserver {

        public ChangeObserver() {
            // The Handler binds to the looper of the thread that builds the adapter, so onChange
            // runs on that thread.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }

    }

    private class MyDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // Only marks the data invalid without refreshing the list; counts read 0 from then on.
            dataValid = false;
        }

    }

}
