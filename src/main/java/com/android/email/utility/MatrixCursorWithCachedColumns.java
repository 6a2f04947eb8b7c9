package com.android.email.utility;

import android.database.MatrixCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Extend a {@link MatrixCursor} to cache column indices.
 */
public class MatrixCursorWithCachedColumns extends MatrixCursor {
    private final Map<String, Integer> mColumnNameMap;

    public MatrixCursorWithCachedColumns(String[] columnNames, int initialCursorSize) {
        super(columnNames, initialCursorSize);

        // MatrixCursor already does this in {@link #getColumnIndex(String)}.
        // We do it here to avoid O(n^2) initialization when used with large cursors.
        //
        // It's possible that we should consider sharing this map across cursors with an identical
        // set of columns.  This would avoid both the memory and linear construction cost of this
        // map.
        final int count = columnNames.length;
        // Capacity equals the column count with load factor 1, so filling the map never triggers a
        // rehash.
        mColumnNameMap = new HashMap<String, Integer>(count, 1);
        for (int i = 0; i < count; i++) {
            String columnName = columnNames[i];
            // With duplicate column names the later index overwrites the earlier one.
            mColumnNameMap.put(columnName, i);
        }
    }

    /**
     * Equal to {@link #MatrixCursorWithCachedColumns(String[], int)} with 16 as capacity.
     */
    public MatrixCursorWithCachedColumns(String[] columnNames) {
        this(columnNames, 16);
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Lookup is an exact, case-sensitive match; unknown names return -1 as the Cursor contract
        // requires.
        Integer i = mColumnNameMap.get(columnName);
        return i != null ? i.intValue() : -1;
    }
}
