// Stand-in for the Amazon PIM utilities' filtering cursor (served by no registry): a cursor over the rows of another
// whose ids (getRowId) its IdFilterProvider does not exclude; when the provider hides more ids, the rows are counted
// again and the cursor's observers are told.
package com.amazon.pim.utils;

import android.database.Cursor;
import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class IdFilterCursor extends CursorWrapper {

    private final Cursor mCursor;
    private IdFilterProvider mProvider;
    private final List<Integer> mRows = new ArrayList<>();
    private int mPosition = -1;
    private boolean mFiltered;
    private final ContentObservable mObservers = new ContentObservable();

    private final IdFilterProvider.IdFilterListener mListener = new IdFilterProvider.IdFilterListener() {
        @Override
        public void onFilter(Set<Long> ids) {
            synchronized (IdFilterCursor.this) {
                mFiltered = false;
            }
            onChange(false);
        }
    };

    public IdFilterCursor(Cursor cursor, IdFilterProvider provider) {
        super(cursor);
        mCursor = cursor;
        mProvider = provider;
        if (provider != null) {
            provider.addListener(mListener);
        }
    }

    /** The id of the underlying cursor's current row, as the provider knows it. */
    protected abstract long getRowId(Cursor cursor);

    /** Stops filtering: the provider's later changes no longer reach this cursor. */
    public synchronized void resetIdFilterProvider() {
        if (mProvider != null) {
            mProvider.removeListener(mListener);
            mProvider = null;
        }
    }

    private synchronized void filter() {
        if (mFiltered) {
            return;
        }
        mRows.clear();
        int saved = mCursor.getPosition();
        for (int i = 0; mCursor.moveToPosition(i); i++) {
            if (mProvider == null || !mProvider.isExcluded(getRowId(mCursor))) {
                mRows.add(i);
            }
        }
        mCursor.moveToPosition(saved);
        mFiltered = true;
    }

    @Override
    public int getCount() {
        filter();
        return mRows.size();
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean moveToPosition(int position) {
        filter();
        int count = mRows.size();
        if (position >= count) {
            mPosition = count;
            mCursor.moveToPosition(mCursor.getCount());
            return false;
        }
        if (position < 0) {
            mPosition = -1;
            mCursor.moveToPosition(-1);
            return false;
        }
        mPosition = position;
        return mCursor.moveToPosition(mRows.get(position));
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPosition + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPosition + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    @Override
    public boolean isFirst() {
        return mPosition == 0 && getCount() > 0;
    }

    @Override
    public boolean isLast() {
        int count = getCount();
        return mPosition == count - 1 && count > 0;
    }

    @Override
    public boolean isBeforeFirst() {
        return getCount() == 0 || mPosition == -1;
    }

    @Override
    public boolean isAfterLast() {
        int count = getCount();
        return count == 0 || mPosition == count;
    }

    @Override
    public void close() {
        resetIdFilterProvider();
        super.close();
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        super.registerContentObserver(observer);
        mObservers.registerObserver(observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);
        try {
            mObservers.unregisterObserver(observer);
        } catch (IllegalStateException notRegistered) {
            // not registered here
        }
    }

    /** Tells the content observers of this cursor that the visible rows changed. */
    private void onChange(boolean selfChange) {
        mPosition = -1;
        mObservers.dispatchChange(selfChange, null);
    }
}
