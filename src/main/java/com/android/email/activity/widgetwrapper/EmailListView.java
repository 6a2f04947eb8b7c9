/*
 * Wraps TwListView so that callers use listener interfaces typed to EmailListView instead of the
 * Tw ones. Each public setter wraps the caller's listener in a private connecter class, which
 * forwards the Tw callback and casts the view argument back to EmailListView; a null listener is
 * passed on as null. Every constructor runs init, which creates one add/delete animator bound to
 * this view and installs it, and setInsert, setDelete and setOnAddDeleteListener all forward to
 * that animator. ListStateSaver captures the view's saved instance state so it can travel through
 * a Parcel and be reapplied to a list later.
 */
package com.android.email.activity.widgetwrapper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.sec.android.touchwiz.animator.TwAddDeleteListAnimator;
import com.sec.android.touchwiz.widget.TwAbsListView;
import com.sec.android.touchwiz.widget.TwAdapterView;
import com.sec.android.touchwiz.widget.TwListView;

import java.util.ArrayList;

/**
 * This is a wrapper class of TwListView.<br />
 */
public class EmailListView extends TwListView {

    /**
     * Created once in init and never reassigned, so setInsert, setDelete and
     * setOnAddDeleteListener rely on a constructor having run.
     */
    TwAddDeleteListAnimator mAddDeleteListAnimator;

    public EmailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EmailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmailListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Called by every constructor right after the superclass constructor, so the animator exists
     * before any setter can use it; the same instance is both kept in the field and registered
     * with the base class.
     */
    private void init(Context context) {

        mAddDeleteListAnimator = new TwAddDeleteListAnimator(context, this);
        setAddDeleteListAnimator(mAddDeleteListAnimator);
    }

    /**
     * Forwards the inserted item positions unchanged to the shared animator; callers learn of add
     * events through setOnAddDeleteListener.
     */
    public void setInsert(ArrayList<Integer> insertedItemPositions) {
        mAddDeleteListAnimator.setInsert(insertedItemPositions);
    }

    /**
     * Forwards the deleted item positions unchanged to the same animator that setInsert uses.
     */
    public void setDelete(ArrayList<Integer> deletingItemPositions) {
        mAddDeleteListAnimator.setDelete(deletingItemPositions);
    }

    /**
     * Rejects a raw TwAdapterView listener, so the EmailListView.OnItemClickListener overload is
     * the only way a click listener reaches the base class.
     */
    @Override
    public void setOnItemClickListener(com.sec.android.touchwiz.widget.TwAdapterView.OnItemClickListener listener) {
        throw new UnsupportedOperationException("use ElListView.OnItemClickListener");
    }

    /**
     * A non-null listener is wrapped in OnItemClickConnecter before registration; null is cast to
     * the TwAdapterView type and handed to the base setter.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (listener == null)
            super.setOnItemClickListener((TwAdapterView.OnItemClickListener) null);
        else
            super.setOnItemClickListener(new OnItemClickConnecter(listener));
    }

    /**
     * Rejects a raw long-click listener for the same reason as the click setter above.
     */
    @Override
    public void setOnItemLongClickListener(com.sec.android.touchwiz.widget.TwAdapterView.OnItemLongClickListener listener) {
        throw new UnsupportedOperationException("use ElListView.OnItemLongClickListener");
    }

    /**
     * Same wrapping as setOnItemClickListener, using OnItemLongClickConnecter.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        if (listener == null)
            super.setOnItemLongClickListener((TwAdapterView.OnItemLongClickListener) null);
        else
            super.setOnItemLongClickListener(new OnItemLongClickConnecter(listener));
    }

    /**
     * Rejects a raw Tw scroll listener, so scroll callbacks only arrive through OnScrollConnecter.
     */
    @Override
    public void setOnScrollListener(com.sec.android.touchwiz.widget.TwAbsListView.OnScrollListener l) {
        throw new UnsupportedOperationException("use ElListView.OnScrollListener");
    }

    /**
     * Wraps a non-null listener in OnScrollConnecter; null goes to the base setter cast to the
     * TwAbsListView type.
     */
    public void setOnScrollListener(OnScrollListener l) {
        if (l == null)
            super.setOnScrollListener((TwAbsListView.OnScrollListener) null);
        else
            super.setOnScrollListener(new OnScrollConnecter(l));
    }

    /**
     * Same wrapping pattern, but the target is the animator rather than the base list view; null
     * is passed straight to the animator.
     */
    public void setOnAddDeleteListener(OnAddDeleteListener l) {
        if (l == null)
            mAddDeleteListAnimator.setOnAddDeleteListener(null);
        else
            mAddDeleteListAnimator.setOnAddDeleteListener(new OnAddDeleteConnecter(l));
    }

    @Override
    public void setEnableDoubleFling(boolean enable) {
        super.setEnableDoubleFling(enable);
    }

    /**
     * OnAddDeleteConnecter forwards each of these four methods one to one from the animator's own
     * listener interface.
     */
    public interface OnAddDeleteListener {
        public void onDelete();
        public void onAdd();
        public void onAnimationStart(boolean isAddAnimation);
        public void onAnimationEnd(boolean isAddAnimation);
    }

    /**
     * Same arguments as the TwAdapterView callback, except the parent is typed as EmailListView,
     * which the connecter supplies by casting.
     */
    public interface OnItemClickListener {
        void onItemClick(EmailListView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(EmailListView parent, View view, int position, long id);
    }

    /**
     * Mirrors the Tw scroll callbacks with the view typed as EmailListView.
     */
    public interface OnScrollListener {
        public void onScrollStateChanged(EmailListView view, int scrollState);

        public void onScroll(EmailListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);
    }

    /**
     * Holds the caller's listener for as long as this connecter stays registered with the base
     * class.
     */
    private static class OnItemClickConnecter implements
            com.sec.android.touchwiz.widget.TwAdapterView.OnItemClickListener {

        private final OnItemClickListener mOnItemClickListener;

        @SuppressWarnings("hiding")
        private OnItemClickConnecter(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public void onItemClick(TwAdapterView<?> parent, View view, int position, long id) {
            // Only setOnItemClickListener creates this private class and registers it on an
            // EmailListView, which is what the cast relies on.
            mOnItemClickListener.onItemClick((EmailListView) parent, view, position, id);
        }

    }

    private static class OnItemLongClickConnecter implements
            com.sec.android.touchwiz.widget.TwAdapterView.OnItemLongClickListener {

        private final OnItemLongClickListener mOnItemLongClickListener;

        @SuppressWarnings("hiding")
        private OnItemLongClickConnecter(OnItemLongClickListener listener) {
            mOnItemLongClickListener = listener;
        }

        @Override
        public boolean onItemLongClick(TwAdapterView<?> parent, View view, int position, long id) {
            // The caller's boolean goes back to the base class unchanged.
            return mOnItemLongClickListener.onItemLongClick((EmailListView) parent, view, position,
                    id);
        }

    }

    private static class OnScrollConnecter implements
            com.sec.android.touchwiz.widget.TwAbsListView.OnScrollListener {

        private final OnScrollListener mOnScrollListener;

        private OnScrollConnecter(OnScrollListener l) {
            mOnScrollListener = l;
        }

        @Override
        public void onScrollStateChanged(TwAbsListView view, int scrollState) {
                // Casts the view for the same reason as the click connecter; both scroll callbacks
                // go to the same wrapped listener.
                mOnScrollListener.onScrollStateChanged((EmailListView) view, scrollState);
        }

        @Override
        public void onScroll(TwAbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            mOnScrollListener.onScroll((EmailListView) view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

    }

    /**
     * Holds the list's saved instance state: build it from a live list to capture the state, write
     * it to a Parcel or Bundle, and later call restore on a list to reapply it. CREATOR rebuilds
     * it through the private Parcel constructor.
     */
    public static class ListStateSaver implements Parcelable {

        private Parcelable mState;

        public static final Parcelable.Creator<ListStateSaver> CREATOR = new Parcelable.Creator<ListStateSaver>() {
            public ListStateSaver createFromParcel(Parcel p) {
                return new ListStateSaver(p);
            }

            public ListStateSaver[] newArray(int size) {
                return new ListStateSaver[size];
            }
        };

        private ListStateSaver(Parcel p) {
            // Reads the nested state with this class's loader; this single read must match the
            // single writeParcelable call in writeToParcel.
            mState = p.readParcelable(getClass().getClassLoader());
        }

        /**
         * If onSaveInstanceState throws, the exception is only printed and mState stays null, so a
         * later restore hands null to the list.
         */
        public ListStateSaver(EmailListView lv) {
            try {
                mState = lv.onSaveInstanceState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Any exception from onRestoreInstanceState is printed and swallowed, so a failed restore
         * never reaches the caller.
         */
        public void restore(EmailListView lv) {
            try {
                lv.onRestoreInstanceState(mState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only the nested state; the flags are passed through unchanged.
            dest.writeParcelable(mState, flags);
        }
    }

    /**
     * Relays each animator event unchanged to the EmailListView listener it wraps.
     */
    private static class OnAddDeleteConnecter implements TwAddDeleteListAnimator.OnAddDeleteListener {

        private final OnAddDeleteListener mListener;

        public OnAddDeleteConnecter(OnAddDeleteListener l) {
            mListener = l;
        }

        public void onDelete() {
            mListener.onDelete();
        }

        public void onAdd() {
            mListener.onAdd();
        }

        public void onAnimationStart(boolean isAddAnimation) {
            mListener.onAnimationStart(isAddAnimation);
        }

        public void onAnimationEnd(boolean isAddAnimation) {
            mListener.onAnimationEnd(isAddAnimation);
        }
    }

}
