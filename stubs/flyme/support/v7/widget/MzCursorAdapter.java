// Stand-in for the cursor adapter of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves): a list adapter over a cursor, one item a row, whose ids are the rows' _id.
package flyme.support.v7.widget;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MzCursorAdapter<VH extends RecyclerView.ViewHolder> extends MzRecyclerView.Adapter<VH> {

    protected Context mContext;
    private Cursor mCursor;
    private int mIdColumn = -1;

    public MzCursorAdapter(Context context, Cursor cursor) {
        this(context, cursor, 0);
    }

    public MzCursorAdapter(Context context, Cursor cursor, int flags) {
        mContext = context;
        setHasStableIds(true);
        swapCursor(cursor);
    }

    /** Binds the row the cursor stands on. */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
        if (mCursor != null && mCursor.moveToPosition(position)) {
            onBindViewHolder(holder, mCursor);
        }
    }

    @Override
    public int getItemCount() {
        return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (mCursor != null && mIdColumn >= 0 && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mIdColumn);
        }
        return RecyclerView.NO_ID;
    }

    /** The cursor, moved to the row, or null. */
    public Object getItem(int position) {
        return mCursor != null && mCursor.moveToPosition(position) ? mCursor : null;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /** Takes the new cursor and closes the old one. */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /** Takes the new cursor and hands back the old one, unclosed. */
    public Cursor swapCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return null;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        mIdColumn = cursor != null ? cursor.getColumnIndex("_id") : -1;
        notifyDataSetChanged();
        return old;
    }

    /** As {@link #swapCursor}; the rows change as the list's item animator shows them. */
    public Cursor swapCursorWithAnimation(Cursor cursor) {
        return swapCursor(cursor);
    }
}
