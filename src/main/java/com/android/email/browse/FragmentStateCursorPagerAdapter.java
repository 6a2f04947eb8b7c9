package com.android.email.browse;

import android.database.Cursor;
import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;

import com.android.email.utils.FragmentStatePagerAdapter2;

/**
 * Pager adapter with one page per row of a cursor. The pager opens on getStartPosition; in single
 * page mode it shows one page only.
 */
public abstract class FragmentStateCursorPagerAdapter<T extends Cursor> extends FragmentStatePagerAdapter2 {
    protected T cursor;
    private int startPosition;

    public FragmentStateCursorPagerAdapter(FragmentManager fm, boolean keepStates) {
        super(fm, keepStates);
    }

    /**
     * Restores the pages saved in state, when there is one, and sets the page the pager opens on.
     */
    public void setInitialState(Parcelable state, int startPosition) {
        if (state != null) {
            restoreState(state, getClass().getClassLoader());
        }
        this.startPosition = startPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public abstract boolean isSinglePageMode();

    protected abstract void onCursorChanged();

    /**
     * Shows the rows of newCursor, which the adapter then owns, and closes the one it replaces.
     */
    public void swapCursor(T newCursor) {
        T old = cursor;
        cursor = newCursor;
        if (old != null && old != newCursor) {
            old.close();
        }
        onCursorChanged();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        return isSinglePageMode() ? Math.min(1, cursor.getCount()) : cursor.getCount();
    }

    @Override
    public boolean isSecondItemHidden() {
        return false;
    }

    @Override
    public int getClickedPosition() {
        return getStartPosition();
    }
}
