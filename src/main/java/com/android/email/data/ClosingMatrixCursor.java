package com.android.email.data;

import android.database.Cursor;
import android.database.MatrixCursor;

/** A matrix cursor built from another cursor's rows that closes that cursor as it closes itself. */
public class ClosingMatrixCursor extends MatrixCursor {
    private final Cursor mInnerCursor;

    public ClosingMatrixCursor(String[] columnNames, int initialCapacity, Cursor innerCursor) {
        super(columnNames, initialCapacity);
        mInnerCursor = innerCursor;
    }

    @Override
    public void close() {
        super.close();
        if (mInnerCursor != null) {
            mInnerCursor.close();
        }
    }
}
