package com.meizu.commonwidget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The list adapter of the recipient suggestions: one list over several cursors, a partition each
 * (contacts, frequent recipients, directories, ...), each with a header row when it has one.
 */
public abstract class CompositeCursorAdapterMz extends BaseAdapter {

    /** One cursor of the list; showIfEmpty keeps its header when it has no rows. */
    public static class Partition {
        boolean showIfEmpty;
        boolean hasHeader;
        Cursor cursor;

        public Partition(boolean showIfEmpty, boolean hasHeader) {
            this.showIfEmpty = showIfEmpty;
            this.hasHeader = hasHeader;
        }

        int rowCount() {
            int rows = cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
            boolean header = hasHeader && (rows > 0 || showIfEmpty);
            return rows + (header ? 1 : 0);
        }
    }

    private final Context mContext;
    private final ArrayList<Partition> mPartitions = new ArrayList<Partition>();
    private boolean mNotificationsEnabled = true;
    private boolean mNotificationNeeded;

    public CompositeCursorAdapterMz(Context context, int mode) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addPartition(Partition partition) {
        mPartitions.add(partition);
        notifyDataSetChanged();
    }

    /** Gives the partition another cursor; the one it had is closed. */
    public void addPartition(boolean showIfEmpty, boolean hasHeader) {
        addPartition(new Partition(showIfEmpty, hasHeader));
    }

    public void removePartition(int partition) {
        Cursor cursor = mPartitions.remove(partition).cursor;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        notifyDataSetChanged();
    }

    /** Takes every partition away, closing its cursor. */
    public void clearPartitions() {
        for (Partition p : mPartitions) {
            if (p.cursor != null && !p.cursor.isClosed()) {
                p.cursor.close();
            }
            p.cursor = null;
        }
        mPartitions.clear();
        notifyDataSetChanged();
    }

    /** While off, changes are gathered; turned on again, one notification tells of them. */
    public void setNotificationsEnabled(boolean enabled) {
        mNotificationsEnabled = enabled;
        if (enabled && mNotificationNeeded) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mNotificationsEnabled) {
            mNotificationNeeded = false;
            super.notifyDataSetChanged();
        } else {
            mNotificationNeeded = true;
        }
    }

    public void changeCursor(int partition, Cursor cursor) {
        Partition p = mPartitions.get(partition);
        if (p.cursor != cursor) {
            if (p.cursor != null && !p.cursor.isClosed()) {
                p.cursor.close();
            }
            p.cursor = cursor;
            notifyDataSetChanged();
        }
    }

    public Partition getPartition(int partition) {
        return mPartitions.get(partition);
    }

    public int getPartitionCount() {
        return mPartitions.size();
    }

    public Cursor getPartitionCursor(int partition) {
        return mPartitions.get(partition).cursor;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Partition p : mPartitions) {
            count += p.rowCount();
        }
        return count;
    }

    /** The partition that the list position lies in, or -1. */
    public int getPartitionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < mPartitions.size(); i++) {
            int end = start + mPartitions.get(i).rowCount();
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /** The row of the position within its partition's cursor; -1 for a header. */
    public int getOffsetInPartition(int position) {
        int start = 0;
        for (Partition p : mPartitions) {
            int end = start + p.rowCount();
            if (position >= start && position < end) {
                int offset = position - start;
                return p.hasHeader ? offset - 1 : offset;
            }
            start = end;
        }
        return -1;
    }

    @Override
    public Object getItem(int position) {
        int partition = getPartitionForPosition(position);
        int offset = getOffsetInPartition(position);
        if (partition < 0 || offset < 0) {
            return null;
        }
        Cursor cursor = mPartitions.get(partition).cursor;
        return cursor != null && cursor.moveToPosition(offset) ? cursor : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /** 0 for a header row, 1 for a cursor's row. */
    @Override
    public int getItemViewType(int position) {
        return getOffsetInPartition(position) < 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int partition = getPartitionForPosition(position);
        int offset = getOffsetInPartition(position);
        Cursor cursor = mPartitions.get(partition).cursor;
        if (offset < 0) {
            View header = convertView != null ? convertView
                    : newHeaderView(mContext, partition, cursor, parent);
            bindHeaderView(header, partition, cursor);
            return header;
        }
        cursor.moveToPosition(offset);
        View view = convertView != null ? convertView
                : newView(mContext, partition, cursor, offset, parent);
        bindView(view, partition, cursor, offset);
        return view;
    }

    protected abstract View newHeaderView(Context context, int partition, Cursor cursor,
            ViewGroup parent);

    protected abstract void bindHeaderView(View view, int partition, Cursor cursor);

    protected abstract View newView(Context context, int partition, Cursor cursor, int position,
            ViewGroup parent);

    protected abstract void bindView(View view, int partition, Cursor cursor, int position);
}
