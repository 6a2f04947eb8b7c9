package com.android.email.data;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;

/**
 * A throttling cursor loader that maintains a desired "query limit" on the underlying query.
 */
public class ThrottlingCursorLoaderWithLimit extends ThrottlingCursorLoader {
    /**
     * Sentinel for "no limit". setLimit maps any value below 1 to this.
     */
    public static final int NO_LIMIT = -1;

    /**
     * Kept so deliverResult can still reach the listener while the loader is stopped. Set by
     * registerListener and cleared by unregisterListener.
     */
    Loader.OnLoadCompleteListener<Cursor> mListenerCopy;

    /**
     * The URI as constructed, without a limit. unsetLimit restores it, and every limited URI is
     * built from it rather than from an earlier limited URI.
     */
    private Uri mOriginalUri;

    // The user-specified limit, or NO_LIMIT.
    private int mLimit = NO_LIMIT;

    // The limit that the query actually completed with, or NO_LIMIT.
    private int mQueriedLimit = NO_LIMIT;

    // True if the last limited query returned fewer results than the limit.
    private boolean mLimitMoreThanResults = false;

    // True if the limit has been changed but not yet delivered.
    private boolean mLimitChanged = false;

    public ThrottlingCursorLoaderWithLimit(Context context, Uri uri, String[] projection,
                                           String selection, String[] selectionArgs,
                                           String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mOriginalUri = uri;
    }

    public ThrottlingCursorLoaderWithLimit(Context context, Uri uri, String[] projection,
                                           String selection, String[] selectionArgs,
                                           String sortOrder, int minimumDelay,
                                           int maximumDelay) {
        super(context, uri, projection, selection, selectionArgs, sortOrder, minimumDelay,
                maximumDelay);
        mOriginalUri = uri;
    }

    /**
     * Set the limit you want.  A limit, or NO_LIMIT.  A value less than 1 will unset the limit.
     */
    public void setLimit(int limit) {
        // Equal values skip the reload. Zero is not equal to NO_LIMIT (-1), so setLimit(0) on an
        // unlimited loader still goes through unsetLimit and forces a load.
        if (limit == mLimit) {
            // No change.  Return.
            return;
        }

        if (limit < 1) {
            // Less than one == NO_LIMIT.
            unsetLimit();
        } else {
            mLimit = limit;
            // Built from mOriginalUri each time, so going from 50 to 100 replaces the old limit
            // rather than stacking on it.
            setUri(EmailContent.uriWithLimit(mOriginalUri, mLimit));
            mLimitChanged = true;
            forceLoad();
        }
    }

    /** Sets limit to query without limit. */
    public void unsetLimit() {
        mLimit = NO_LIMIT;
        setUri(mOriginalUri);
        mLimitChanged = true;
        forceLoad();
    }

    /** Returns the requested limit.  A value of NO_LIMIT indicates we requested no limit. */
    public int getLimit() {
        return mLimit;
    }

    /**
     * Returns true if no limit is set, or if the last limited query returned fewer
     * results than the limit.
     */
    public boolean isLimitMoreThanResults() {
        return mLimit == NO_LIMIT || mLimitMoreThanResults;
    }

    /** Returns true if the last query ran with the currently requested limit. */
    public boolean requiredLimitQueried() {
        return mLimit == mQueriedLimit;
    }

    /**
     * Runs on a worker thread, loads up data for use in the foreground.
     *
     * @return Cursor The results of the load.
     */
    @Override
    public Cursor loadInBackground() {
        final Cursor cursor = super.loadInBackground();

        // Update derived internal state.
        mQueriedLimit = NO_LIMIT;
        // mLimitMoreThanResults is only refreshed under a limit. When unlimited it may keep an old
        // value, which is harmless because isLimitMoreThanResults checks mLimit first.
        if (mLimit != NO_LIMIT) {
            // mQueriedLimit stays NO_LIMIT when the URI carries no "limit" parameter, so
            // requiredLimitQueried is then false.
            String queriedLimitStr = getUri().getQueryParameter("limit");
            if (!TextUtils.isEmpty(queriedLimitStr)) {
                mQueriedLimit = Integer.valueOf(queriedLimitStr);
            }
            // With limit 50, a 30-row cursor gives true. A null or closed cursor gives false.
            mLimitMoreThanResults =
                    (cursor != null) && (!cursor.isClosed()) && (cursor.getCount() < mLimit);
        }
        return cursor;
    }

    // We need a copy or we lose the reference when disconnecting from the outer
    // listener.  Note: we don't care if this is called more than once.
    @Override
    public void registerListener(int id, Loader.OnLoadCompleteListener<Cursor> listener) {
        super.registerListener(id, listener);
        mListenerCopy = listener;
    }

    @Override
    public void unregisterListener(Loader.OnLoadCompleteListener<Cursor> listener) {
        super.unregisterListener(listener);
        mListenerCopy = null;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // If the limit has changed but we're currently stopped (and hence won't deliver results),
        // push the cursor to the listener directly.
        if (mLimitChanged && !isStarted()) {
            if (mListenerCopy != null) {
                mListenerCopy.onLoadComplete(this, cursor);
            }
            // mLimitChanged is cleared only on this stopped-delivery path.
            mLimitChanged = false;
        }
        // The cursor is always handed to super as well, even after the direct push above.
        super.deliverResult(cursor);
    }
}
