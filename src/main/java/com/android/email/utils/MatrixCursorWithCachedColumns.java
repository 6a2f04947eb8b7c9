/*
 * MatrixCursor whose getColumnIndex answers from a name-to-index hash map filled once at
 * construction.
 */
package com.android.email.utils;

import android.database.MatrixCursor;

import java.util.HashMap;
import java.util.Map;

public class MatrixCursorWithCachedColumns extends MatrixCursor {
    private final Map<String, Integer> columnIndexCache;
    
    public MatrixCursorWithCachedColumns(String[] columnNames, int initialCapacity) {
        super(columnNames, initialCapacity);
        int N = columnNames.length;
        // Capacity N with load factor 1.0 holds all N names without rehashing; a repeated column
        // name keeps the index of its last occurrence.
        columnIndexCache = new HashMap<>(N, 1.0F);
        for (int i = 0; i < N; ++i) {
            columnIndexCache.put(columnNames[i], i);
        }
    }
    
    public MatrixCursorWithCachedColumns(String[] columnNames) {
        this(columnNames, 16);
    }
    
    @Override
    public int getColumnIndex(String columnName) {
        // Names match exactly, case included; unknown names give -1.
        Integer i = columnIndexCache.get(columnName);
        return i != null ? i : -1;
    }
}
