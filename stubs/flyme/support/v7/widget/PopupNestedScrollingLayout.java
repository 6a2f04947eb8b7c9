// Stand-in for the pop-up card's scrolling layout of Flyme's support library (flyme.support.v7, Meizu's UI library
// that no registry serves): a ViewGroup that takes its children's nested scrolls (AndroidX's NestedScrollingParent3)
// and holds the card's settings that a subclass lays out, scrolls and dismisses by.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;

import flyme.support.v7.app.LitePopup;

public abstract class PopupNestedScrollingLayout extends ViewGroup implements NestedScrollingParent3 {

    /** Told of the card's scroll offset as it moves. */
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private final NestedScrollingParentHelper mParentHelper = new NestedScrollingParentHelper(this);
    private boolean mDismissedOnTouchOutside = true;
    private boolean mScrollToDismissEnabled = true;
    private int mMaxHeight;
    private int mStyle;
    private int mUncollapsibleHeight;
    private LitePopup.OnDismissedListener mOnDismissedListener;
    private OnScrollListener mScrollListener;

    public PopupNestedScrollingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the child (or, with checkV, a view inside it) can scroll on up. */
    protected boolean canScroll(View child, boolean checkV) {
        return child.canScrollVertically(-1);
    }

    /** A drag of the card under way is given up. */
    public void cancelDrag() {
    }

    public void setDismissedOnTouchOutside(boolean dismissedOnTouchOutside) {
        mDismissedOnTouchOutside = dismissedOnTouchOutside;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    public void setOnDismissedListener(LitePopup.OnDismissedListener listener) {
        mOnDismissedListener = listener;
    }

    public void setScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setScrollToDismissEnabled(boolean enabled) {
        mScrollToDismissEnabled = enabled;
    }

    public void setStyle(int style) {
        mStyle = style;
        requestLayout();
    }

    public void setUncollapsibleHeight(int height) {
        mUncollapsibleHeight = height;
        requestLayout();
    }

    public int getUncollapsibleHeight() {
        return mUncollapsibleHeight;
    }

    /** How far the card's content is scrolled. */
    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        mParentHelper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        mParentHelper.onStopNestedScroll(target, type);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type) {
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type, @NonNull int[] consumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
    }

    @Override
    public int getNestedScrollAxes() {
        return mParentHelper.getNestedScrollAxes();
    }
}
