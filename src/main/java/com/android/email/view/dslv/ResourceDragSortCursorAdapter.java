package com.android.email.view.dslv;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.ArrayList;

/**
 * The drag-sort list's cursor adapter whose rows are inflated from a layout resource. Its rows can be split into
 * partitions, each shown after a header view of its own; a drag moves a row and a drop puts it at its new place,
 * so the rows show in the dropped order until the cursor is changed (the subclass writes that order back).
 */
public abstract class ResourceDragSortCursorAdapter extends CursorAdapter {
    private final int mLayout;

    /** The first row of each partition, in order; a partition's header shows before that row. */
    private final ArrayList<Integer> mPartitionStarts = new ArrayList<Integer>();

    /** A moved row's cursor position by its shown position (none: the cursor's order). */
    private final SparseIntArray mPositions = new SparseIntArray();

    public ResourceDragSortCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mLayout = layout;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Starts a partition at the row (its header shows before it); its rows may be removed by a swipe or dragged by
     * a handle as the flags say, which the list reads. Returns the partition's index.
     */
    public int addPartition(boolean removeOnSwipe, boolean enableDragHandle, int position) {
        mPartitionStarts.add(position);
        return mPartitionStarts.size() - 1;
    }

    /** A row is being dragged from one shown position over another: nothing moves until the drop. */
    public void drag(int from, int to) {
    }

    /** The row shown at from is put at to; the rows between move one place toward from. */
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        int moved = cursorPosition(from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                mPositions.put(i, cursorPosition(i + 1));
            }
        } else {
            for (int i = from; i > to; i--) {
                mPositions.put(i, cursorPosition(i - 1));
            }
        }
        mPositions.put(to, moved);
        notifyDataSetChanged();
    }

    private int cursorPosition(int shownPosition) {
        return mPositions.get(shownPosition, shownPosition);
    }

    /** A new cursor shows in its own order. */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        mPositions.clear();
        return super.swapCursor(newCursor);
    }

    /** The section's header view, made once (virtualPosition: its place in the list). */
    public abstract View newHeaderView(Context context, int section, int virtualPosition, ViewGroup parent);

    /** Fills a section's header; initialSection is the index of the list's first section. */
    public abstract void bindHeaderView(View view, Context context, int section, int initialSection);

    /** Fills a row: its section, its place in the section, the cursor at its row, its place in the list. */
    public abstract void bindView(View view, Context context, int section, int itemPosition, Cursor cursor,
            int virtualPosition, int numItems);

    /** The partition a row belongs to (0 without partitions). */
    private int sectionOf(int row) {
        int section = 0;
        for (int i = 0; i < mPartitionStarts.size(); i++) {
            if (mPartitionStarts.get(i) <= row) {
                section = i;
            }
        }
        return section;
    }

    @Override
    public int getCount() {
        return super.getCount() + mPartitionStarts.size();
    }

    /** The row of a list position, or -1 - the section's index where a header shows. */
    private int rowAt(int position) {
        int headersBefore = 0;
        for (int i = 0; i < mPartitionStarts.size(); i++) {
            int headerPosition = mPartitionStarts.get(i) + i;
            if (position == headerPosition) {
                return -1 - i;
            }
            if (headerPosition < position) {
                headersBefore++;
            }
        }
        return position - headersBefore;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rowAt(position) < 0 ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        int row = rowAt(position);
        return row < 0 ? null : super.getItem(cursorPosition(row));
    }

    @Override
    public long getItemId(int position) {
        int row = rowAt(position);
        return row < 0 ? -1 : super.getItemId(cursorPosition(row));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int row = rowAt(position);
        if (row < 0) {
            int section = -1 - row;
            View header = convertView != null ? convertView : newHeaderView(mContext, section, position, parent);
            bindHeaderView(header, mContext, section, 0);
            return header;
        }
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToPosition(cursorPosition(row))) {
            throw new IllegalStateException("couldn't move cursor to position " + row);
        }
        View view = convertView != null ? convertView : newView(mContext, cursor, parent);
        int section = sectionOf(row);
        int sectionStart = mPartitionStarts.isEmpty() ? 0 : mPartitionStarts.get(section);
        bindView(view, mContext, section, row - sectionStart, cursor, position, super.getCount());
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mLayout, parent, false);
    }

    /** Rows are filled by the partitioned form through getView. */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int row = cursor.getPosition();
        int section = sectionOf(row);
        bindView(view, context, section, row, cursor, row, super.getCount());
    }
}
