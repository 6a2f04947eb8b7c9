package com.android.email.activity.messagelist;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.android.email.Throttle;

import java.util.ArrayList;

/**
 * Used as a base class for message list UI. Sub class should implement isLoadable for its cursor
 * update policy. It basically detects environments change and update UI caused by an event happened
 * on other email or other activity which may has a effect on its own cursor.
 */
public abstract class BaseListLoader extends AsyncTaskLoader<Cursor> {
    /**
     * Collects changed URIs and hands them to the throttle, so a burst of notifications leads to
     * at most a batched isLoadable check.
     */
    private class Observer extends ContentObserver {
        ArrayList<Uri> mUris = new ArrayList<Uri>();
        private Runnable contentChange = new Runnable() {
            public void run() {
                ArrayList<Uri> uris = pop();
                // onContentChanged forces a load if the loader is started, and otherwise marks the
                // content as changed for the next start.
                if (isLoadable(uris)) {
                    onContentChanged();
                }
            }
        };
        Throttle mThrottle;

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public Observer(Handler handler) {
            super(handler);
            mThrottle = new Throttle("BaseListLoader", contentChange, handler, 100, 3500, 500);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            synchronized (mUris) {
                mUris.add(uri);
            }
            mThrottle.onEvent();
        }

        /**
         * Copies and clears under the same lock, so URIs arriving while isLoadable runs go to the
         * next batch instead of being lost.
         */
        private ArrayList<Uri> pop() {
            synchronized (mUris) {
                ArrayList<Uri> list = new ArrayList<Uri>(mUris);
                mUris.clear();
                return list;
            }
        }
    }

    Uri mUri;
    String[] mProjection;
    String mSelection;
    String[] mSelectionArgs;
    String mSortOrder;
    Cursor mCursor;
    Handler mHandler;
    Observer mObserver;
    boolean mIsObserverInstalled = false;

    /**
     * Construct a BaseListLoader object.
     * @param handler
     * @param context
     * @param uri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     */
    public BaseListLoader(Handler handler, Context context, Uri uri,
            String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mHandler = handler;
        mObserver = new Observer(mHandler);
    }

    /**
     * Set sort order.
     * @param sortOrder
     */
    public final void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Set selection to create cursor.
     * @param selection
     */
    public void setSelection(String selection) {
        this.mSelection = selection;
    }

    /**
     * Set projection columns to create cursor.
     * @param projection
     */
    public void setProjection(String[] projection) {
        this.mProjection = projection;
    }

    /**
     * Decides from a batch of changed URIs whether to reload. The batch may be empty or contain
     * duplicates.
     */
    public abstract boolean isLoadable(ArrayList<Uri> uris);

    @Override
    public Cursor loadInBackground() {
        // The observer is registered lazily on the first load while started, with descendant URIs
        // included.
        if (!mIsObserverInstalled && isStarted()) {
            getContext().getContentResolver().registerContentObserver(mUri, true,
                    mObserver);
            mIsObserverInstalled = true;
        }

        Cursor c = getContext().getContentResolver().query(mUri, mProjection, mSelection,
                mSelectionArgs, mSortOrder);
        return c;
    }

    @Override
    protected void onStartLoading() {
        // The cached cursor is shown immediately. A reload follows only if content changed while
        // stopped or nothing has been loaded yet.
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    /**
     * Unregisters the content observer when the loader is reset.
     */
    @Override
    protected void onReset() {
        super.onReset();
        if (mIsObserverInstalled) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mIsObserverInstalled = false;
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // A result arriving after reset has no receiver, so its cursor is closed here.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            Cursor oldCursor = mCursor;
            mCursor = cursor;

            if (isStarted()) {
                super.deliverResult(cursor);
            }

            // The old cursor is closed only after the new one is delivered, so the UI never holds
            // a closed cursor. The same cursor passed twice is never closed.
            if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }
}
