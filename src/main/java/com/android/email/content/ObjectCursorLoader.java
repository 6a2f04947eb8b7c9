package com.android.email.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads the rows of a uri as an ObjectCursor of model objects, and loads them again whenever the
 * rows change.
 */
public class ObjectCursorLoader<T> extends AsyncTaskLoader<ObjectCursor<T>> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final Uri uri;
    private final String[] projection;
    private final CursorCreator<T> factory;
    private ObjectCursor<T> objectCursor;

    public ObjectCursorLoader(Context context, Uri uri, String[] projection,
            CursorCreator<T> factory) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.factory = factory;
    }

    @Override
    public ObjectCursor<T> loadInBackground() {
        final Cursor cursor = getContext().getContentResolver()
                .query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        // Fills the window here, off the main thread.
        cursor.getCount();
        cursor.registerContentObserver(observer);
        return new ObjectCursor<>(cursor, factory);
    }

    @Override
    public void deliverResult(ObjectCursor<T> cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        final ObjectCursor<T> old = objectCursor;
        objectCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (objectCursor != null) {
            deliverResult(objectCursor);
        }
        if (takeContentChanged() || objectCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ObjectCursor<T> cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (objectCursor != null && !objectCursor.isClosed()) {
            objectCursor.close();
        }
        objectCursor = null;
    }
}
