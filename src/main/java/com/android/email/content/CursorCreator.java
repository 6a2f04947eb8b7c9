package com.android.email.content;

import android.database.Cursor;

/**
 * Builds one object of type T from the current row of a cursor.
 */
public interface CursorCreator<T> {

    T createFromCursor(Cursor cursor);
}
