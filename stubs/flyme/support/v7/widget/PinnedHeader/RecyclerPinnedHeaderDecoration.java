// Stand-in for the pinned-header decoration of Flyme's support library (flyme.support.v7, Meizu's UI library that
// no registry serves): the header of the top row's section is drawn over the list's top edge; a listener hears when
// that section changes.
package flyme.support.v7.widget.PinnedHeader;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerPinnedHeaderDecoration extends RecyclerView.ItemDecoration {
    private final RecyclerPinnedHeaderAdapter mAdapter;
    private RecyclerView.ViewHolder mHeader;
    private OnPinnedHeaderChangeListener mListener;
    private long mPinnedHeaderId = RecyclerView.NO_ID;

    /** Told the pinned header and the top row when the top row's section changes. */
    public interface OnPinnedHeaderChangeListener {
        void OnPinnedHeaderChange(RecyclerView recyclerView, View pinnedHeaderView, int pinnerHeaderID,
                long pinnerHeaderDisplayID, View currentView, int currentID, long currentDisplayID);
    }

    public void setPinnedHeaderListener(OnPinnedHeaderChangeListener listener) {
        mListener = listener;
    }

    public RecyclerPinnedHeaderDecoration(RecyclerPinnedHeaderAdapter adapter) {
        mAdapter = adapter;
    }

    public RecyclerPinnedHeaderAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerPinnedHeaderAdapter adapter = getAdapter();
        if (adapter == null || parent.getChildCount() == 0 || adapter.getItemCount() == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
            return;
        }
        if (mHeader == null) {
            mHeader = adapter.onCreateHeaderViewHolder(parent);
            if (mHeader == null) {
                return;
            }
        }
        adapter.onBindHeaderViewHolder(mHeader, position);
        View header = mHeader.itemView;
        header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop());
        header.draw(canvas);
        canvas.restore();
        long headerId = adapter.getHeaderId(position);
        if (mListener != null && headerId != mPinnedHeaderId) {
            mListener.OnPinnedHeaderChange(parent, header, position, headerId, parent.getChildAt(0), position,
                    headerId);
        }
        mPinnedHeaderId = headerId;
    }
}
