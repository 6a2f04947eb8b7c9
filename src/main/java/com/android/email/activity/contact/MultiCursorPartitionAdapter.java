package com.android.email.activity.contact;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A list adapter over partitions, each with its own cursor, whose rows follow one another in the partitions'
 * order. Changes can be gathered (changeAutoNotify(false)) and shown as one when notifying is on again.
 */
public abstract class MultiCursorPartitionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** A part of the list: its cursor, and whether it shows when empty and has a header of its own. */
    public static class Partition {
        final boolean showIfEmpty;
        final boolean hasHeader;
        Cursor cursor;

        public Partition(boolean showIfEmpty, boolean hasHeader) {
            this.showIfEmpty = showIfEmpty;
            this.hasHeader = hasHeader;
        }

        public Cursor getCursor() {
            return cursor;
        }
    }

    private final Context mContext;
    private final ArrayList<Partition> mPartitions = new ArrayList<>();
    private boolean mAutoNotify = true;
    private boolean mChanged;

    public MultiCursorPartitionAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Binds the row at the position, its partition's cursor moved to it. */
    protected abstract void bindItemView(VH holder, int partition, Cursor cursor, int position);

    public void addPartition(Partition partition) {
        mPartitions.add(partition);
        changed();
    }

    public void addNewPartition(boolean showIfEmpty, boolean hasHeader) {
        addPartition(new Partition(showIfEmpty, hasHeader));
    }

    public int getPartitionCount() {
        return mPartitions.size();
    }

    public Partition getPartition(int index) {
        return mPartitions.get(index);
    }

    /** Drops every partition, closing their cursors. */
    public void clearPartitions() {
        for (Partition partition : mPartitions) {
            if (partition.cursor != null && !partition.cursor.isClosed()) {
                partition.cursor.close();
            }
        }
        mPartitions.clear();
        changed();
    }

    /** Gives the partition a new cursor; the old one is closed. */
    public void changeCursor(int index, Cursor cursor) {
        Partition partition = mPartitions.get(index);
        if (partition.cursor != cursor) {
            if (partition.cursor != null && !partition.cursor.isClosed()) {
                partition.cursor.close();
            }
            partition.cursor = cursor;
        }
        changed();
    }

    /** Off: changes are gathered; on again: gathered changes are shown. */
    public void changeAutoNotify(boolean autoNotify) {
        mAutoNotify = autoNotify;
        if (autoNotify && mChanged) {
            mChanged = false;
            notifyDataSetChanged();
        }
    }

    private void changed() {
        if (mAutoNotify) {
            notifyDataSetChanged();
        } else {
            mChanged = true;
        }
    }

    private static int count(Partition partition) {
        return partition.cursor != null && !partition.cursor.isClosed() ? partition.cursor.getCount() : 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Partition partition : mPartitions) {
            count += count(partition);
        }
        return count;
    }

    /** The cursor of the row's partition, moved to the row, or null past the rows. */
    public Object getItem(int position) {
        for (Partition partition : mPartitions) {
            int count = count(partition);
            if (position < count) {
                return partition.cursor.moveToPosition(position) ? partition.cursor : null;
            }
            position -= count;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int offset = position;
        for (int i = 0; i < mPartitions.size(); i++) {
            Partition partition = mPartitions.get(i);
            int count = count(partition);
            if (offset < count) {
                if (partition.cursor.moveToPosition(offset)) {
                    bindItemView(holder, i, partition.cursor, position);
                }
                return;
            }
            offset -= count;
        }
    }
}
