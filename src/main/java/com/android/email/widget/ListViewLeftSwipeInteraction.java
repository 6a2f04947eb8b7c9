/*
 * Lets a list row be dragged left to uncover an extra action view at its right edge, with at most
 * one row recorded as open at a time. An adapter wrapper puts each row view and its action view
 * into a SwipeItemGroup, and it reapplies the stored open position whenever a row is bound or
 * recycled. The touch callbacks feed each drag into the current SwipeItemGroup. On release they
 * decide whether that row settles open or shut, update the stored position, and shut any other
 * open row. getAdapterWrapper must run before any touch or reset callback, because all of them
 * read the wrapper it creates.
 */
package com.android.email.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Left swipe interaction for list views, item in the listview will swipe
 * left to reveal another view on the right of current list item. The
 * currently swiped item will be canceled when another one is swiped.
 * When an item is in swipe mode, user can not trigger another interaction.
 */
public class ListViewLeftSwipeInteraction implements
        InteractiveListView.ListInteraction {

    /**
     * Callbacks to the owner. onReveal fires when a leftward drag starts on a row that was not
     * already open, or when the demo opens a row. onExitReveal fires once a shut leaves no row
     * dragged or open.
     */
    public interface InteractionListener {
        /**
         * Called when an operation is triggered on the revealable view.
         *
         * @return Whether the interaction was handled.
         */
        public boolean onRevealedViewClicked(RevealableView view,
                int position,
                int operation);
        /**
         * Called when the interaction reveals something.
         */
        public void onReveal();

        /**
         * Called when exit reveal mode.
         */
        public void onExitReveal();
    }

    /**
     * Any state other than NORMAL makes drawChild draw the shifted row and the clipped action view
     * itself. NORMAL falls back to default drawing with the action view hidden.
     */
    public enum State {
        NORMAL,
        REVEALED,
        SWIPING,
    }

    /**
     * Delegates everything to the wrapped adapter except getView, and holds the single open
     * position. Stored positions count header views, as ListView positions do, while the wrapped
     * adapter's own positions do not.
     */
    private class SwipeAdapterWrapper implements WrapperListAdapter {

        /**
         * null means that no row is recorded as open.
         */
        private Integer mRevealedPosition = null;
        private final ListAdapter mAdapter;

        public SwipeAdapterWrapper(ListAdapter adapter) {
            mAdapter = adapter;
        }

        public boolean isPositionRevealed(int pos) {
            return mRevealedPosition != null && mRevealedPosition == pos;
        }

        public boolean isItemRevealed() {
            return mRevealedPosition != null;
        }

        public void clearReveal() {
            mRevealedPosition = null;
        }

        public Integer getRevealedPosition() {
            return mRevealedPosition;
        }

        /**
         * Replace current revealed view with another position. If given position is current
         * revealed, this is a no-op. Otherwise old revealed position would be returned,
         * and current revealed position is set to new position.
         */
        public Integer replaceRevealed(int pos) {
            // Example: with 3 open, replaceRevealed(5) stores 5 and returns 3, and a second
            // replaceRevealed(5) returns null and changes nothing. With nothing open, it stores
            // pos and returns null.
            Integer previous = null;
            if (!isPositionRevealed(pos)) {
                // the old revealed position is returned so the caller can cancel that view
                previous = mRevealedPosition;
                mRevealedPosition = pos;
            }
            return previous;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int pos) {
            return mAdapter.getItem(pos);
        }

        @Override
        public long getItemId(int pos) {
            return mAdapter.getItemId(pos);
        }

        @Override
        public int getItemViewType(int pos) {
            return mAdapter.getItemViewType(pos);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            SwipeItemGroup retGroupView = null;
            View innerConvertView = null;
            View convertRevealView = null;
            // Only a SwipeItemGroup from an earlier call can hand back its inner views for reuse.
            // Any other convertView is treated as no convertView at all.
            if (convertView != null && convertView instanceof SwipeItemGroup) {
                retGroupView = (SwipeItemGroup) convertView;
                innerConvertView = retGroupView.mItem;
                convertRevealView = retGroupView.mRevealView;
            }
            // The wrapped adapter sees its own position, while the reveal adapter and the
            // operation listener get the header count added, which matches the positions used by
            // the touch handling.
            View innerView = mAdapter.getView(pos, innerConvertView, parent);
            View revealableView = (View) mRevealViewAdapter.getRevealView(mListView
                    .getHeaderViewsCount() + pos, convertRevealView);
            if (revealableView != null) {
                // A fresh listener is bound on every bind, so a recycled action view reports the
                // row it currently shows.
                OperationListener listener = new OperationListenerImpl();
                listener.setPosition(mListView.getHeaderViewsCount() + pos);
                ((RevealableView) revealableView).setOperationListener(listener);
            }
            // The group is reused only when both adapters return the same views they were given.
            // Otherwise a new group is built, because its child view fields are final.
            if (innerView != innerConvertView || convertRevealView != revealableView) {
                retGroupView = new SwipeItemGroup(innerView, revealableView);
            }
            // State is applied without animation and without onExitReveal, so a recycled group
            // never carries another row's open state. An off-screen row that was shut only by
            // clearing the stored position also comes back shut.
            if (isPositionRevealed(mListView.getHeaderViewsCount() + pos)) {
                retGroupView.reveal(false);
            } else {
                retGroupView.cancelReveal(false, false);
            }
            return retGroupView;

        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

    }

    /**
     * Draws its row shifted left by mOffsetX, which is zero or negative, and shows the action view
     * in the strip that the shift uncovers. Offsets come from touch drags through setSwipeBy and
     * from ObjectAnimator calls to setSwipeTo.
     */
    public class SwipeItemGroup extends ViewGroup {

        /**
         * ObjectAnimator finds setSwipeTo through this property name, so renaming that method
         * would stop every open and shut animation.
         */
        private static final String SWIPE_ANIMATION_PROPERTY = "swipeTo";

        private static final int SWIPE_ANIMATION_DURATION = 300;

        /**
         * Duration between end of animation to remove of view, give
         * some delay so the view will not be destroyed in the process
         * of animation.
         */
        private static final int TASK_POST_DELAY = 50;

        private static final int MAX_ALPHA = 0xFF;

        private final View mItem;

        private final View mRevealView;

        /**
         * Half the action view's measured width, recomputed on each measure. A slow release past
         * this many pixels opens the row.
         */
        private int mOffsetTrigger;

        /**
         * Current horizontal shift in pixels. It is never positive, and a reveal settles it at
         * minus the action view's width.
         */
        private int mOffsetX;

        /**
         * Offset captured when a drag starts, so that setSwipeBy can apply the total finger
         * movement on top of it.
         */
        private int mPreviousOffsetX;

        private State mState = State.NORMAL;

        /**
         * One-shot flag read by onMeasure. When set, the next measure takes the parent's height
         * size even if the spec is not EXACTLY, and then the flag clears itself.
         */
        boolean mShrinking;

        private int mRevealWidth;

        private Animator mCurrentAnimator;

        private final Handler mMainHandler;

        /**
         * The action view is added before the row, so the row comes later in child order. The
         * action view starts GONE until a drag or reveal shows it. The handler runs its delayed
         * tasks on the main looper.
         */
        public SwipeItemGroup(View item, View revealItem) {
            super(item.getContext());
            mItem = item;
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            mRevealView = revealItem;
            addView(mRevealView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(mItem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mRevealView.setVisibility(View.GONE);
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * Interpolate the offset provided by user event so area that
         * can be swiped out decreases as percentage increase.
         */
        private float deceleratedOffset(float offset) {
            // The formula p - 0.3p³ grows more slowly than p as p gets larger, so the row lags the
            // finger more the farther it travels. For a width of 1000 and an offset of -500, p is
            // -0.5 and the result is -0.4625, which gives -462.5 pixels.
            final float width = getWidth();
            final float offsetPercentage = offset / width;
            final float deceleratedPercentage = (float) (offsetPercentage - 0.3f * Math.pow(
                    offsetPercentage, 3));
            return deceleratedPercentage * width;
        }

        /**
         * Scroll the item layout to an absolute offset. This is called from the animator callback.
         */
        public void setSwipeTo(int offset) {
            mOffsetX = offset;
            invalidate();
        }

        /**
         * Scroll the item layout by an relative offset. This is called from touch move events.
         */
        public void setSwipeBy(int deltaX) {
            // deltaX is the total movement since the drag began, so it is added to the offset
            // saved at start rather than to the current one. Math.min stops the row from moving
            // right of its rest place.
            final int currentOffset = mPreviousOffsetX + deltaX;
            final int offset = (int) deceleratedOffset(currentOffset);
            setSwipeTo(Math.min(0, offset));
        }

        /**
         * Returns true only when the row was not already open, and the caller uses that to decide
         * whether to call onReveal. Any running animation is cancelled so that it does not fight
         * the finger.
         */
        public boolean startSwipe() {
            boolean ret = false;
            mRevealView.setVisibility(View.VISIBLE);
            mPreviousOffsetX = mOffsetX;
            if (mState != State.REVEALED) {
                ret = true;
            }
            mState = State.SWIPING;
            if (mCurrentAnimator != null) {
                mCurrentAnimator.cancel();
            }
            return ret;
        }

        public boolean endSwipe(float velocity) {
            // Returns true when the row ends up open.
            boolean result = true;
            // It's a fling event, trigger the reveal
            if (Math.abs(velocity) > MIN_VELOCITY) {
                if (velocity < 0) {
                    reveal(true);
                } else {
                    cancelReveal(true);
                    result = false;
                }
            } else {
                if (Math.abs(mOffsetX) > mOffsetTrigger) {
                    reveal(true);
                } else {
                    cancelReveal(true);
                    result = false;
                }
            }
            return result;
        }

        private void cancelReveal(boolean animated) {
            cancelReveal(animated, true);
        }

        /**
         * A false postExitReveal lets getView reset a recycled group without telling the listener.
         */
        private void cancelReveal(boolean animated, final boolean postExitReveal) {
            if (animated) {
                mCurrentAnimator = getSwipeAnimator(mOffsetX, 0, SWIPE_ANIMATION_DURATION);
                mCurrentAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Give some delay between the end of the close animation
                        // and hiding the reveal view.
                        mMainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRevealView.setVisibility(View.GONE);
                                        mState = State.NORMAL;
                                        if (postExitReveal && !hasSwipedViews()
                                        && mInteractionListener != null) {
                                            mInteractionListener.onExitReveal();
                                        }
                                    }
                                }, TASK_POST_DELAY);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
                mCurrentAnimator.start();
            } else {
                setSwipeTo(0);
                mRevealView.setVisibility(View.GONE);
                mState = State.NORMAL;
                if (postExitReveal && !hasSwipedViews() && mInteractionListener != null) {
                    mInteractionListener.onExitReveal();
                }
            }
        }

        private void reveal(boolean animated) {
            // The end offset is minus the action view's measured width, so the whole view is
            // uncovered. A zero duration still goes through the animator to land on that offset,
            // and the state becomes REVEALED at once.
            mRevealView.setVisibility(View.VISIBLE);
            mCurrentAnimator = getSwipeAnimator(mOffsetX, -mRevealView.getMeasuredWidth(),
                    animated ? SWIPE_ANIMATION_DURATION : 0);
            mCurrentAnimator.start();
            mState = State.REVEALED;
        }

        private Animator getSwipeAnimator(int startX, int endX, long duration) {
            return ObjectAnimator.ofInt(this, SWIPE_ANIMATION_PROPERTY, startX, endX)
                    .setDuration(duration);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row is measured with the given height only as an UNSPECIFIED hint, so it takes
            // its natural height. The action view is then forced to that height and to at most the
            // row's width.
            final int specMode = MeasureSpec.getMode(heightMeasureSpec);
            final int specSize = MeasureSpec.getSize(heightMeasureSpec);
            final int heightSpecItem = MeasureSpec.makeMeasureSpec(specSize,
                    MeasureSpec.UNSPECIFIED);

            // Measure item view
            mItem.measure(widthMeasureSpec, heightSpecItem);
            int height = mItem.getMeasuredHeight();

            // Measure reveal view
            final int heightSpecReveal = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
            final int widthSpecReveal = MeasureSpec.makeMeasureSpec(mItem.getMeasuredWidth(),
                    MeasureSpec.AT_MOST);
            mRevealView.measure(widthSpecReveal, heightSpecReveal);

            mRevealWidth = mRevealView.getMeasuredWidth();
            // If the swiped area exceeds half of the reveal view, we reveal the item
            mOffsetTrigger = mRevealWidth / 2;
            // An EXACTLY spec or the shrinking flag makes the group use the parent's height
            // instead of the row's natural height.
            if (specMode == MeasureSpec.EXACTLY || mShrinking) {
                height = specSize;
                mShrinking = false;
            }
            setMeasuredDimension(mItem.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Both children are laid out at their rest places. The shift is applied only while
            // drawing, so a drag never triggers a new layout.
            mItem.layout(0, 0, getWidth(), mItem.getMeasuredHeight());

            mRevealView.layout(getWidth() - mRevealView.getMeasuredWidth(), 0,
                    getWidth(), mItem.getMeasuredHeight());
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean handled;
            // The children are drawn directly instead of through super.drawChild, so each child's
            // layout left has to be applied by hand with translate.
            if (mState != State.NORMAL) {
                if (child == mRevealView) {
                    canvas.save();
                    // The clip is in group coordinates and covers only the strip the row has
                    // uncovered. With a width of 1000 and an offset of -200, only x from 800 to
                    // 1000 shows.
                    canvas.clipRect(getWidth() + mOffsetX, mItem.getTop(),
                            getWidth(), getHeight());
                    canvas.translate(getWidth() - mRevealView.getMeasuredWidth(), 0);
                    child.draw(canvas);
                    canvas.restore();
                } else if (child == mItem) {
                    canvas.save();
                    canvas.translate(mOffsetX, 0);
                    // The row fades as it moves: an offset of -200 on a width of 1000 gives alpha
                    // 255 × 0.8 = 204. The two restores match the save and the saveLayerAlpha.
                    final int alpha = (int) (MAX_ALPHA * (1 - (float) Math.abs(mOffsetX)
                            / getWidth()));
                    canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), alpha,
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
                    child.draw(canvas);
                    canvas.restore();
                    canvas.restore();
                }
                handled = true;
            } else {
                handled = super.drawChild(canvas, child, drawingTime);
            }
            return handled;
        }

        /**
         * Strict bounds, so a touch exactly on either edge of the action view counts as outside
         * it.
         */
        protected boolean touchInRevealView(int x) {
            return x > mRevealView.getLeft() && x < mRevealView.getRight();
        }
    }

    /**
     * Receives header-inclusive positions and the earlier action view for reuse. A non-null result
     * is cast to RevealableView by getView.
     */
    public interface RevealViewAdapter<T> {

        public T getRevealView(int position, View convertView);

    }

    public interface RevealableView {

        public void setOperationListener(OperationListener listener);

    }

    public interface OperationListener {

        public void onOperationTriggered(RevealableView view, int operation);
        public void setPosition(int position);

    }

    /**
     * Forwards operations with the row position that getView bound. Nothing happens when no
     * interaction listener was given.
     */
    private class OperationListenerImpl implements OperationListener {

        private int mPosition;

        @Override
        public void onOperationTriggered(RevealableView view, int operation) {
            if (mInteractionListener != null) {
                mInteractionListener.onRevealedViewClicked(view, mPosition, operation);
            }
        }

        @Override
        public void setPosition(int pos) {
            mPosition = pos;
        }

    }

    /**
     * Default take the third view of list to demo the swipe interaction.
     */
    private static final int DEFAULT_DEMO_POSITION = 2;

    /**
     * Minimum velocity used to trigger the reveal action.
     */
    private static final float MIN_VELOCITY = 1000.f;

    private final ListView mListView;

    /**
     * Fling velocity bounds from the platform configuration, scaled for screen density. onTouchUp
     * treats any release velocity outside them as no fling.
     */
    private final int mMinimumFlingVelocity;

    private final int mMaximumFlingVelocity;

    /**
     * Touch slop in pixels. A move must exceed it horizontally and stay under it vertically to
     * count as a horizontal swipe.
     */
    private final int mSlop;

    private final RevealViewAdapter<? extends View> mRevealViewAdapter;

    private final InteractionListener mInteractionListener;

    /**
     * Set by setState, and checked only when a move would start or continue a swipe.
     */
    private boolean mIsInteractionEnabled = true;

    /**
     * Set on ACTION_DOWN when another row is open, and held through the gesture so the list
     * consumes the touch that shuts that row.
     */
    private boolean mIntercepted = false;

    /**
     * The row being dragged, held from the first swipe move until touch up. isSwiping and
     * hasSwipedViews read it.
     */
    private SwipeItemGroup mSwipeItem;

    private SwipeAdapterWrapper mSwipeAdpter;

    /**
     * The flag to indicate if the down touch event is perform in the revealed view,
     * which will perform additional operation on the inner buttons.
     */
    private boolean mTouchDownOnRevealedView = false;

    /**
     * ViewConfiguration values are read once here, from the list's context.
     */
    ListViewLeftSwipeInteraction(ListView listView, RevealViewAdapter<? extends View> adapter,
            InteractionListener listener) {
        mListView = listView;
        mRevealViewAdapter = adapter;
        mInteractionListener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(
                listView.getContext());
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void setState(boolean enabled) {
        mIsInteractionEnabled = enabled;
    }

    /**
     * Gives the caller the adapter's own row view from inside a SwipeItemGroup, and returns any
     * other view unchanged.
     */
    @Override
    public View unwrapView(View view) {
        return view instanceof SwipeItemGroup ? ((SwipeItemGroup) view).mItem : view;
    }

    @Override
    public ListAdapter getAdapterWrapper(ListAdapter adapter) {
        // Replaces any earlier wrapper, so only the latest wrapper's open position is tracked.
        mSwipeAdpter = new SwipeAdapterWrapper(adapter);
        return mSwipeAdpter;
    }

    public boolean isSwiping() {
        return mSwipeItem != null;
    }

    /**
     * Also true during a drag, so onExitReveal is held back while any row is still being dragged.
     */
    public boolean hasSwipedViews() {
        return (mSwipeItem != null || mSwipeAdpter.isItemRevealed());
    }

    @Override
    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        // pointToPosition gives a header-inclusive position, or -1 when no row is hit. Subtracting
        // the first visible position turns it into a child index.
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        View item = null;
        final int pos = mListView.pointToPosition(x, y);
        final int itemPos = pos - mListView.getFirstVisiblePosition();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final boolean positionInSwipe = isPositionInSwipe(pos);
                // A touch down outside the open row shuts that row and intercepts, so the same
                // touch does not also click or scroll the list. A touch on the open row itself is
                // not intercepted.
                mIntercepted = mSwipeAdpter.isItemRevealed() && !positionInSwipe;
                if (mIntercepted) {
                    cancelReveal(true);
                }
                // The index check keeps getChildAt within the attached children.
                if (positionInSwipe && itemPos >= 0 && itemPos < mListView.getChildCount()) {
                    item = mListView.getChildAt(itemPos);
                    if (item instanceof SwipeItemGroup) {
                        mTouchDownOnRevealedView = ((SwipeItemGroup) item).touchInRevealView(x);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // keep the intercept state of the down event until a touch up.
                break;
            // Up, cancel and any other action end the gesture and clear both flags, so false is
            // returned for them.
            default:
                mTouchDownOnRevealedView = false;
                mIntercepted = false;
                break;
        }
        return mIntercepted;
    }

    @Override
    public boolean onTouchDown() {
        // This function is never used by this class.
        return false;
    }

    // Called as feedback from InteractiveListView when the finger is actually moved
    // It returns true if the interaction has handled the touch event
    @Override
    public boolean onTouchMove(MotionEvent down, int position, float deltaX, float deltaY,
            float velocityX, float velocityY) {
        // A touch that began on the open row's action view leaves the row still and returns true,
        // so the list does not scroll while that view handles its own buttons.
        if (mTouchDownOnRevealedView) {
            // clicked inside the revealed view, do not perform swipe.
            return true;
        }
        // if done a swipe start and the position pressed is in swipe mode, continue
        final boolean isScroll = Math.abs(deltaX) > mSlop && Math.abs(deltaY) < mSlop;
        // A move starts or continues a swipe when the interaction is enabled and one of three
        // things holds: a drag is already under way, the move is clearly horizontal, or the
        // touched row is the open one. Any other move shuts the open row.
        if (mIsInteractionEnabled && (isSwiping() || isScroll || isPositionInSwipe(position))) {
            // get the view position
            if (mSwipeItem == null) {
                // Children that are not SwipeItemGroups are skipped and cannot be swiped. onReveal
                // fires only for a leftward move on a row that was not already open.
                View item = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                if (item instanceof SwipeItemGroup) {
                    mSwipeItem = (SwipeItemGroup) item;
                    if (mSwipeItem.startSwipe() && mInteractionListener != null && deltaX < 0) {
                        mInteractionListener.onReveal();
                    }
                }
            }
            if (mSwipeItem != null) {
                // move the swiped item along with the finger
                mSwipeItem.setSwipeBy((int) deltaX);
                return true;
            }
        } else {
            // cancel all possible revealed view when swiping other areas of the list.
            cancelReveal(true);
        }

        return false;
    }

    @Override
    public boolean onTouchUp(int position, float deltaX, float deltaY) {
        boolean ret = true;
        // if velocity does not exceed current minimum, cancel the fling
        deltaX = (Math.abs(deltaX) > mMinimumFlingVelocity && Math.abs(deltaX) < mMaximumFlingVelocity
                && Math.abs(deltaY) < Math.abs(deltaX)) ? deltaX : 0.f;
        if (mSwipeItem != null) {
            if (mSwipeItem.endSwipe(deltaX)) {
                // replaceRevealed returns the old position when another row was open. Shutting
                // that row through cancelRevealAtPosition clears the stored position, so the new
                // position is stored again. Example: with row 3 open, releasing row 5 open stores
                // 5, shuts 3, and then stores 5 again.
                final Integer cancelPos = mSwipeAdpter.replaceRevealed(position);
                if (cancelPos != null) {
                    cancelRevealAtPosition(cancelPos, true);
                    mSwipeAdpter.replaceRevealed(position);
                }
            } else {
                // After a shut, no row is recorded as open.
                mSwipeAdpter.clearReveal();
            }
            // the swipe is over, drop the reference to the swiped item.
            mSwipeItem = null;
        } else {
            // With no drag in progress, returns true while some row is open, so the release counts
            // as handled.
            ret = mSwipeAdpter.isItemRevealed();
        }
        return ret;
    }

    /**
     * The stored position is cleared even when nothing was open, which leaves no row recorded as
     * open afterward.
     */
    private void cancelReveal(boolean animate) {
        if (mSwipeAdpter.isItemRevealed()) {
            cancelRevealAtPosition(mSwipeAdpter.getRevealedPosition(), animate);
        }
        mSwipeAdpter.clearReveal();
    }

    @Override
    public void reset(boolean animate) {
        cancelReveal(animate);
    }

    /**
     * The header-inclusive open position is looked up in positions by Integer equality. A match
     * shuts that row without animation.
     */
    @Override
    public void resetPositions(List<Integer> positions) {
        // Revealed position should be current revealed position if it exists
        // and it is contained in positions.
        if (mSwipeAdpter.isItemRevealed() &&
                positions.contains(mSwipeAdpter.getRevealedPosition())) {
            cancelReveal(false);
        }
    }

    private void cancelRevealAtPosition(final Integer cancelPos, boolean animate) {
        // Off-screen rows have no child view. Clearing the stored position is enough for them,
        // because getView shuts a rebound row whose position is not stored.
        final int pos = cancelPos - mListView.getFirstVisiblePosition();

        // Always need to clear the reveal position to ensure that
        // we don't keep on trying to cancel each time the list view is updated.
        mSwipeAdpter.clearReveal();

        if (pos >= 0 && pos < mListView.getChildCount()) {
            View item = mListView.getChildAt(pos);
            if (item instanceof SwipeItemGroup) {
                ((SwipeItemGroup) item).cancelReveal(animate);
            }
        }
    }

    /**
     * Always returns true, so child accessibility events are always sent on.
     */
    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        return true;
    }

    /**
     * The positions compared here are header-inclusive.
     */
    private boolean isPositionInSwipe(int pos) {
        return mSwipeAdpter.isPositionRevealed(pos);
    }

    @Override
    public void demoInteraction(boolean show) {
        if (show) {
            // Reveal the view
            final int pos = DEFAULT_DEMO_POSITION - mListView.getFirstVisiblePosition();
            if (pos >= 0 && pos < mListView.getChildCount()) {
                View item = mListView.getChildAt(pos);
                if (item instanceof SwipeItemGroup) {
                    Integer ret = mSwipeAdpter.replaceRevealed(DEFAULT_DEMO_POSITION);
                    if (ret != null) {
                        cancelRevealAtPosition(ret, true);
                        mSwipeAdpter.replaceRevealed(DEFAULT_DEMO_POSITION);
                    }
                    mInteractionListener.onReveal();
                    ((SwipeItemGroup) item).reveal(true);
                }
            }
        } else {
            // Hiding the demo shuts whatever row is open, with animation.
            reset(true);
        }

    }
}
