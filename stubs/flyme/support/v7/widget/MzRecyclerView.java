// Stand-in for Flyme's recycler view (flyme.support.v7.widget, Meizu's UI library that no registry serves):
// AndroidX's RecyclerView with what the Meizu screens use of Flyme's: a tap and a long press on a row reported to a
// listener, ListView's choice modes (in the modal ones a long press, or startMultiChoice, starts an action mode whose
// listener hears each row that is checked or unchecked; unchecking the last ends it), header and footer rows given
// as view holders, and the visible range. Positions are the list's own: headers, the adapter's rows, footers. The over-scroll switch is the
// view's over-scroll mode; Flyme's drag selection and hold-press effect are switches that change nothing here.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MzRecyclerView extends RecyclerView {

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;
    public static final int CHOICE_MODE_MULTIPLE_MODAL = 3;
    /** Flyme's modal mode that its lists use: as {@link #CHOICE_MODE_MULTIPLE_MODAL}. */
    public static final int CHOICE_MODE_MULTIPLE_MODAL_SELECT = 4;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    /** An adapter whose rows show whether the list has them checked. */
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        private MzRecyclerView mRecyclerView;

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (recyclerView instanceof MzRecyclerView) {
                mRecyclerView = (MzRecyclerView) recyclerView;
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            if (mRecyclerView != null) {
                mRecyclerView.showChecked(holder.itemView,
                        mRecyclerView.isItemChecked(position + mRecyclerView.getHeaderViewsCount()));
            }
        }
    }

    private final List<ViewHolder> mHeaders = new ArrayList<>();
    /** The headers that taps and choices reach (as the adapter's rows). */
    private final List<ViewHolder> mSelectableHeaders = new ArrayList<>();
    private final List<ViewHolder> mFooters = new ArrayList<>();
    private flyme.support.v7.widget.PinnedHeader.RecyclerPinnedHeaderDecoration mPinnedHeaderDecoration;
    private RecyclerView.Adapter mInnerAdapter;
    private OnItemClickListener mOnItemClickListener;
    private MultiChoiceModeListener mMultiChoiceModeListener;
    private ActionMode mChoiceActionMode;
    private int mChoiceMode = CHOICE_MODE_NONE;
    private final SparseBooleanArray mCheckStates = new SparseBooleanArray();

    public MzRecyclerView(Context context) {
        super(context);
        init();
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Each row, as it is attached, reports its taps and long presses to the list. */
    private void init() {
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                final ViewHolder holder = getChildViewHolder(view);
                if (holder == null || mFooters.contains(holder)
                        || (mHeaders.contains(holder) && !mSelectableHeaders.contains(holder))) {
                    return;
                }
                view.setOnClickListener(v -> performItemClick(v));
                view.setOnLongClickListener(v -> performItemLongClick(v));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** Over-scroll effects on, where the content scrolls, or off. */
    public void setOverScrollEnable(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        mMultiChoiceModeListener = listener;
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        if (mChoiceActionMode != null) {
            mChoiceActionMode.finish();
        }
        clearChoices();
    }

    public int getChoiceMode() {
        return mChoiceMode;
    }

    public void setEnableDragSelection(boolean enable) {
    }

    public void setEnableHoldPress(boolean enable) {
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        clearChoices();
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    /** Adds a row after the adapter's rows; {@code isSelectable} false keeps it out of taps and choices. */
    public void addFooterView(ViewHolder holder, boolean isSelectable) {
        mFooters.add(holder);
        RecyclerView.Adapter adapter = super.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Adds a row before the adapter's rows, which taps and choices reach. */
    public void addHeaderView(ViewHolder holder) {
        addHeaderView(holder, true);
    }

    /** Adds a row before the adapter's rows; {@code isSelectable} false keeps it out of taps and choices. */
    public void addHeaderView(ViewHolder holder, boolean isSelectable) {
        mHeaders.add(holder);
        if (isSelectable) {
            mSelectableHeaders.add(holder);
        }
        RecyclerView.Adapter adapter = super.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void removeHeaderView(ViewHolder holder) {
        mHeaders.remove(holder);
        mSelectableHeaders.remove(holder);
        RecyclerView.Adapter adapter = super.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewsCount() {
        return mHeaders.size();
    }

    /** The decoration whose pinned header is drawn over the list's top. */
    public void setPinnedHeaderDecoration(
            flyme.support.v7.widget.PinnedHeader.RecyclerPinnedHeaderDecoration decoration) {
        mPinnedHeaderDecoration = decoration;
    }

    /** In a modal choice mode: the action mode starts now, with no row checked yet. */
    public void startMultiChoice() {
        if (isModal() && mChoiceActionMode == null && mMultiChoiceModeListener != null) {
            mChoiceActionMode = startActionMode(new ModeWrapper());
        }
    }

    /** Whether taps and choices reach the row: a selectable header or one of the adapter's rows. */
    private boolean isChoosable(int position) {
        int headers = mHeaders.size();
        if (position < headers) {
            return position >= 0 && mSelectableHeaders.contains(mHeaders.get(position));
        }
        return mInnerAdapter != null && position - headers < mInnerAdapter.getItemCount();
    }

    /** The adapter's id of the row, none for a header. */
    private long idAt(int position) {
        int inner = position - mHeaders.size();
        return inner >= 0 && mInnerAdapter != null ? mInnerAdapter.getItemId(inner) : NO_ID;
    }

    public int getFooterViewsCount() {
        return mFooters.size();
    }

    /** All rows, footers included. */
    public int getCount() {
        return mHeaders.size() + (mInnerAdapter != null ? mInnerAdapter.getItemCount() : 0) + mFooters.size();
    }

    public int getFirstPosition() {
        LayoutManager layout = getLayoutManager();
        return layout instanceof LinearLayoutManager
                ? Math.max(((LinearLayoutManager) layout).findFirstVisibleItemPosition(), 0) : 0;
    }

    public int getLastPosition() {
        LayoutManager layout = getLayoutManager();
        return layout instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layout).findLastVisibleItemPosition() : getChildCount() - 1;
    }

    /** The child at the index, or null past the children. */
    public View getChildAtExt(int index) {
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    public boolean isItemChecked(int position) {
        return mCheckStates.get(position);
    }

    public int getCheckedItemCount() {
        int count = 0;
        for (int i = 0; i < mCheckStates.size(); i++) {
            if (mCheckStates.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return mCheckStates;
    }

    public long[] getCheckedItemIds() {
        long[] ids = new long[getCheckedItemCount()];
        int n = 0;
        for (int i = 0; i < mCheckStates.size(); i++) {
            if (mCheckStates.valueAt(i)) {
                ids[n++] = idAt(mCheckStates.keyAt(i));
            }
        }
        return ids;
    }

    public void setItemChecked(int position, boolean checked) {
        if (mChoiceMode == CHOICE_MODE_NONE || !isChoosable(position)) {
            return;
        }
        if (isModal() && checked && mChoiceActionMode == null) {
            if (mMultiChoiceModeListener == null) {
                return;
            }
            mChoiceActionMode = startActionMode(new ModeWrapper());
            if (mChoiceActionMode == null) {
                return;
            }
        }
        if (mChoiceMode == CHOICE_MODE_SINGLE && checked) {
            mCheckStates.clear();
        }
        boolean old = mCheckStates.get(position);
        if (checked) {
            mCheckStates.put(position, true);
        } else {
            mCheckStates.delete(position);
        }
        showCheckedRows();
        if (old != checked && mChoiceActionMode != null && mMultiChoiceModeListener != null) {
            mMultiChoiceModeListener.onItemCheckedStateChanged(mChoiceActionMode, position,
                    idAt(position), checked);
            if (getCheckedItemCount() == 0 && mChoiceActionMode != null) {
                mChoiceActionMode.finish();
            }
        }
    }

    /** Checks every row of the adapter. */
    public void checkedAll() {
        if (mInnerAdapter == null) {
            return;
        }
        for (int position = mHeaders.size(); position < mHeaders.size() + mInnerAdapter.getItemCount(); position++) {
            if (!mCheckStates.get(position)) {
                setItemChecked(position, true);
            }
        }
    }

    /** Unchecks every row, keeping an action mode open. */
    public void unCheckedAll() {
        for (int i = mCheckStates.size() - 1; i >= 0; i--) {
            int position = mCheckStates.keyAt(i);
            mCheckStates.delete(position);
            if (mChoiceActionMode != null && mMultiChoiceModeListener != null) {
                mMultiChoiceModeListener.onItemCheckedStateChanged(mChoiceActionMode, position,
                        idAt(position), false);
            }
        }
        showCheckedRows();
    }

    public void clearChoices() {
        mCheckStates.clear();
        showCheckedRows();
    }

    private boolean isModal() {
        return mChoiceMode >= CHOICE_MODE_MULTIPLE_MODAL;
    }

    private boolean performItemClick(View view) {
        int position = getChildAdapterPosition(view);
        if (position == NO_POSITION || !isChoosable(position)) {
            return false;
        }
        if (mChoiceMode == CHOICE_MODE_SINGLE || mChoiceMode == CHOICE_MODE_MULTIPLE
                || (isModal() && mChoiceActionMode != null)) {
            setItemChecked(position, !isItemChecked(position));
            return true;
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(this, view, position, idAt(position));
        }
        return true;
    }

    private boolean performItemLongClick(View view) {
        int position = getChildAdapterPosition(view);
        if (!isModal() || mChoiceActionMode != null || position == NO_POSITION) {
            return false;
        }
        setItemChecked(position, true);
        return mChoiceActionMode != null;
    }

    void showChecked(View view, boolean checked) {
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        view.setActivated(checked);
    }

    private void showCheckedRows() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION && isChoosable(position)) {
                showChecked(child, mCheckStates.get(position));
            }
        }
    }

    /** Hands the action mode's calls on to the listener, and clears the choices when it ends. */
    private class ModeWrapper implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return mMultiChoiceModeListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return mMultiChoiceModeListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mMultiChoiceModeListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mMultiChoiceModeListener.onDestroyActionMode(mode);
            mChoiceActionMode = null;
            clearChoices();
        }
    }

    /** The headers, the adapter's rows, then the footers. */
    private class FooterAdapter extends RecyclerView.Adapter<ViewHolder> {
        private static final int FOOTER_TYPE = Integer.MIN_VALUE;
        private static final int HEADER_TYPE = Integer.MIN_VALUE / 2;
        private final RecyclerView.Adapter mInner;

        FooterAdapter(RecyclerView.Adapter inner) {
            mInner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + mHeaders.size(), count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + mHeaders.size(), count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + mHeaders.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + mHeaders.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mInner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + mInner.getItemCount() + mFooters.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mHeaders.size()) {
                return HEADER_TYPE + position;
            }
            int footer = position - mHeaders.size() - mInner.getItemCount();
            return footer >= 0 ? FOOTER_TYPE + footer : mInner.getItemViewType(position - mHeaders.size());
        }

        @Override
        public long getItemId(int position) {
            if (position < mHeaders.size()) {
                return Long.MIN_VALUE / 2 + position;
            }
            int footer = position - mHeaders.size() - mInner.getItemCount();
            return footer >= 0 ? Long.MIN_VALUE + footer : mInner.getItemId(position - mHeaders.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int header = viewType - HEADER_TYPE;
            int footer = viewType - FOOTER_TYPE;
            if ((header >= 0 && header < mHeaders.size()) || (footer >= 0 && footer < mFooters.size())) {
                ViewHolder holder = header >= 0 && header < mHeaders.size() ? mHeaders.get(header) : mFooters.get(footer);
                if (holder.itemView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
                }
                return holder;
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int inner = position - mHeaders.size();
            if (inner >= 0 && inner < mInner.getItemCount()) {
                mInner.onBindViewHolder(holder, inner);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            if (!mFooters.contains(holder) && !mHeaders.contains(holder)) {
                mInner.onViewRecycled(holder);
            }
        }
    }
}
