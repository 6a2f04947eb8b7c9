// Stand-in for the Huawei framework's SwipeLayout (huawei.android.widget, the device's UI framework, which no registry
// serves): a row whose surface (its last child) is dragged sideways to reveal the view added for that edge, which is
// pulled in beside it; let go past half the view's width it opens, else it closes. Listeners hear the start of an
// opening, the opening and the closing, reveal listeners each move, and a denier can refuse a drag as it starts.
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /** The edge a hidden view is revealed from. */
    public enum DragEdge {
        Left, Right
    }

    /** How the hidden view shows: pulled in beside the surface. */
    public enum ShowMode {
        PullOut
    }

    /** Told of the row's opening and closing. */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    /** Told, as the row moves, how far the hidden view is revealed. */
    public interface OnRevealListener {
        void onReveal(View child, DragEdge edge, float fraction, int distance);
    }

    /** Refuses a drag that starts with the event. */
    public interface SwipeDenier {
        boolean shouldDenySwipe(MotionEvent ev);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
    private final List<SwipeDenier> mSwipeDeniers = new ArrayList<SwipeDenier>();
    private final List<int[]> mRevealIds = new ArrayList<int[]>();
    private final List<OnRevealListener> mRevealListeners = new ArrayList<OnRevealListener>();
    private final int mTouchSlop;

    private DragEdge mEdge;
    private View mDragView;
    private boolean mSwipeEnabled = true;
    private boolean mDenied;
    private boolean mDragging;
    private boolean mOpen;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    /** The surface's shift: negative to the left (the right edge's view shows), positive to the right. */
    private float mOffset;

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        // PullOut is the one mode: the hidden view moves in with the surface.
    }

    /** The view that the edge reveals (one edge per row). */
    public void addDrag(DragEdge edge, View child) {
        mEdge = edge;
        mDragView = child;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void addRevealListener(int childId, OnRevealListener listener) {
        mRevealIds.add(new int[] {childId});
        mRevealListeners.add(listener);
    }

    public void addSwipeDenier(SwipeDenier denier) {
        mSwipeDeniers.add(denier);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void close() {
        close(true);
    }

    /** Closes the row (at once; this stand-in does not animate). */
    public void close(boolean smooth) {
        boolean wasShown = mOffset != 0 || mOpen;
        mOpen = false;
        setOffset(0);
        if (wasShown) {
            for (SwipeListener listener : new ArrayList<SwipeListener>(mSwipeListeners)) {
                listener.onClose(this);
            }
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        return mDragView == null ? 0 : mDragView.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mDragView != null && mDragView != getSurfaceView()) {
            int width = mDragView.getMeasuredWidth();
            int x = mEdge == DragEdge.Right ? right - left : -width;
            mDragView.layout(x, mDragView.getTop(), x + width, mDragView.getBottom());
        }
        setOffset(mOffset);
    }

    private void setOffset(float offset) {
        mOffset = offset;
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        if (mDragView != null && mDragView != surface) {
            mDragView.setTranslationX(offset);
        }
        int distance = getDragDistance();
        float fraction = distance == 0 ? 0 : Math.abs(offset) / distance;
        for (int i = 0; i < mRevealListeners.size(); i++) {
            View child = findViewById(mRevealIds.get(i)[0]);
            if (child != null) {
                mRevealListeners.get(i).onReveal(child, mEdge, fraction, (int) Math.abs(offset));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || mDragView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = mOffset;
                mDragging = false;
                mDenied = false;
                for (SwipeDenier denier : mSwipeDeniers) {
                    if (denier.shouldDenySwipe(ev)) {
                        mDenied = true;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mDenied && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startDrag() {
        mDragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (mOffset == 0) {
            for (SwipeListener listener : new ArrayList<SwipeListener>(mSwipeListeners)) {
                listener.onStartOpen(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || mDragView == null || mDenied) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = mOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    int distance = getDragDistance();
                    float offset = mStartOffset + ev.getX() - mDownX;
                    offset = mEdge == DragEdge.Right ? Math.max(-distance, Math.min(0, offset))
                            : Math.min(distance, Math.max(0, offset));
                    setOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    int distance = getDragDistance();
                    if (distance > 0 && Math.abs(mOffset) > distance / 2f) {
                        setOffset(mEdge == DragEdge.Right ? -distance : distance);
                        mOpen = true;
                        for (SwipeListener listener : new ArrayList<SwipeListener>(mSwipeListeners)) {
                            listener.onOpen(this);
                        }
                    } else {
                        close(false);
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return true;
        }
    }
}
