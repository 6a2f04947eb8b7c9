package com.android.email.content;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.SparseArray;

/**
 * A cursor that also hands out the row it is on as a model object, made by its CursorCreator
 * once per row and kept until the cursor closes.
 */
public class ObjectCursor<T> extends CursorWrapper {
    private final SparseArray<T> cache;
    private final CursorCreator<T> factory;

    public ObjectCursor(Cursor cursor, CursorCreator<T> factory) {
        super(cursor);
        this.factory = factory;
        this.cache = cursor != null ? new SparseArray<>(cursor.getCount()) : null;
    }

    /** The object of the current row, or null when the cursor is not on a row. */
    public final T getModel() {
        final Cursor cursor = getWrappedCursor();
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }
        final int position = cursor.getPosition();
        T model = cache.get(position);
        if (model == null) {
            model = factory.createFromCursor(cursor);
            cache.put(position, model);
        }
        return model;
    }

    @Override
    public void close() {
        super.close();
        if (cache != null) {
            cache.clear();
        }
    }
}
