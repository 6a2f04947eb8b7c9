/*
 * In-memory cursor with cached column indices that returns, from getExtras, the Bundle given at
 * construction, which may be null.
 */
package com.android.email.utils;

import android.os.Bundle;

public class MatrixCursorWithExtra extends MatrixCursorWithCachedColumns {
    private final Bundle extras;
    
    public MatrixCursorWithExtra(String[] columnNames, int initialCapacity, Bundle extras) {
        super(columnNames, initialCapacity);
        this.extras = extras;
    }
    
    @Override
    public Bundle getExtras() {
        return extras;
    }
}
