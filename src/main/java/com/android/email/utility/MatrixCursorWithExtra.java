package com.android.email.utility;

import android.os.Bundle;

/**
 * Extend a {@link MatrixCursorWithCachedColumns} to store extra data.
 */
public class MatrixCursorWithExtra extends MatrixCursorWithCachedColumns {
    /**
     * Never assigned here, and being private it cannot be set elsewhere, so getExtras always
     * returns null.
     */
    private Bundle mExtras;

    @Override
    public Bundle getExtras() {
        return mExtras;
    }

    protected MatrixCursorWithExtra() {
        super(null);
    }
}
