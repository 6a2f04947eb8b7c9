package com.android.email.ui;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Filters a cursor-backed adapter: the query for a constraint runs on the filter's worker thread,
 * and the cursor it returns replaces the adapter's cursor on the main thread.
 */
public class CursorFilter extends Filter {

    /** The adapter side of the filter. */
    public interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);

        Cursor runQueryOnBackgroundThread(CharSequence constraint);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }

    private final CursorFilterClient client;

    public CursorFilter(CursorFilterClient client) {
        this.client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return client.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = client.runQueryOnBackgroundThread(constraint);
        FilterResults results = new FilterResults();
        results.count = cursor != null ? cursor.getCount() : 0;
        results.values = cursor;
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor current = client.getCursor();
        if (results.values != null && results.values != current) {
            client.changeCursor((Cursor) results.values);
        }
    }
}
