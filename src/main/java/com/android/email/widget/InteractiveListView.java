package com.android.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

/**
 * Extension of ListView that supports touch interactions such as
 * {@link ListViewPullInteraction} and {@link ListViewLeftSwipeInteraction}.
 */
public class InteractiveListView extends ListView {

    // Constants

    /**
     * Velocity measured by the amount of pixels travels per second
     */
    private static final int VELOCITY_UNITS = 1000;

    /**
     * A ListInteraction
     */
    interface ListInteraction {

        /**
         * Called when the InteractiveListView has it's adapter set. This allows the
         * ListInteraction to wrap around the given adapter to add additional functionality.
         * @param adapter the adapter set to the InteractiveListView
         * @return the adapter that should be used for the ListView
         */
        public ListAdapter getAdapterWrapper(final ListAdapter adapter);

        /**
         * Unwrap a wrapped view.
         * ListInteractions should override this if they implemented the getAdapterWrapper function
         * such that an inner View can be retrieved from the wrapped View.
         * Must handle (i.e. can used the wrapped View) recycled views.
         * @param view wrapped view.
         * @return If wrapped by this interaction, returns the inner view. Otherwise returns the
         *          given view.
         */
        public View unwrapView(final View view);

        /**
         * Called when the user touches down. Returns if the interaction handled the event.
         * @return whether this interaction handled the event
         */
        public boolean onTouchDown();

        /**
         * Called when the user touches up. Returns if the interaction handled the event.
         * @param touchPosition the position of the downed touch
         * @param velocityX the current velocity of the finger on the x axis.
         * @param velocityY the current velocity of the finger on the y axis.
         * @return whether this interaction handled the event
         */
        public boolean onTouchUp(final int touchPosition, final float velocityX,
                final float velocityY);

        /**
         * Called when the user touches move. Returns if the interaction handled the event.
         * @param event MotionEvent in interactive events
         * @param touchPosition the position of the current touch
         * @param movementX the absolute difference along the x axis
         * @param movementY the absolute difference along the y axis
         * @param changeX the change from the previous x movement to the current x movement
         * @param changeY the change from the previous y movement to the current y movement
         * @return whether this interaction handled the event
         */
        public boolean onTouchMove(final MotionEvent event, final int touchPosition,
                final float movementX, final float movementY, final float changeX,
                final float changeY);

        /**
         * Resets the ListInteraction, animating the action if desired
         * @param animate whether the action should be animated
         */
        public void reset(final boolean animate);

        /**
         * Resets the ListInteraction UI for the given position
         * @param positions list of positions to reset
         */
        public void resetPositions(List<Integer> positions);

        /**
         * Called to enable/disable the interaction.
         * @param on whether to turn on or off.
         */
        public void setState(final boolean on);

        /**
         * Tells the caller whether it should intercept the entire touch event from being dispatched
         * by ListView to children.
         * @param event The touch event being dispatched to the view
         * @return true to consume the touch event
         */
        public boolean shouldInterceptTouchEvent(MotionEvent event);

        /**
         * Request this interaction to display a demo of this interaction (if applicable)
         * @param demoState true to show the demo. false to reset the demo and show original UI.
         */
        public void demoInteraction(final boolean demoState);

        /**
         * Request accessibility event sending.
         */
        public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event);
    }

    // List touch interactions
    /**
     * Interaction to reveal view after swiping left
     */
    ListViewLeftSwipeInteraction mSwipeInteraction;
    /**
     * Interaction to reveal view after pulling down on the first view
     */
    ListViewPullInteraction mPullInteraction;

    // Touch Listening Helpers
    /**
     * Last X value of a touch down event
     */
    private float mTouchDownX;
    /**
     * Last Y value of a touch down event
     */
    private float mTouchDownY;
    /**
     * Position of the view that was last down touched
     */
    private int mTouchDownPos;
    /**
     * Previous X position of touch interaction
     */
    private float mPreviousX;
    /**
     * Previous Y position of touch interaction
     */
    private float mPreviousY;
    private VelocityTracker mVelocityTracker;
    private int mMaximumFlingVelocity;

    public InteractiveListView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public InteractiveListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InteractiveListView(final Context context) {
        super(context);
        init();
    }

    /**
     * Unwrap the given view to recover the inner view if a ListInteraction wrapped around it.
     * @param view returned view by the adapter.
     * @return inner view (if any), if the view was not wrapped, then the same view is returned.
     */
    public View unwrapView(final View view) {
        // Views are only wrapped when a swipe interaction exists, so the view passes through
        // unchanged otherwise.
        if (mSwipeInteraction != null) {
            return mSwipeInteraction.unwrapView(view);
        } else {
            return view;
        }
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        ListAdapter wrappedAdapter = adapter;
        // Only the swipe interaction wraps the adapter. It must therefore be set before
        // setAdapter, because setting it later does not rewrap an adapter that is already in
        // place.
        if (mSwipeInteraction != null) {
            wrappedAdapter = mSwipeInteraction.getAdapterWrapper(adapter);
        }

        super.setAdapter(wrappedAdapter);
    }

    /**
     * Animate the view at the given position to shrink.
     * @param position of the view to animate
     * @param duration of the animation
     * @param runnable to run when the animation completes
     */
    public void shrinkPosition(final int position, final long duration, final Runnable runnable) {
        // A single position is wrapped into a one-element list so both paths share
        // shrinkPositions.
        shrinkPositions(Arrays.asList(new Integer[]{position}), duration, runnable);
    }

    /**
     * Animate the views at the given positions to shrink.
     * @param positions of the views to animate
     * @param duration of the animation
     * @param task to run when the animation completes
     */
    public void shrinkPositions(final List<Integer> positions, final long duration,
            final Runnable task) {

        ShrinkAnimator s = new ShrinkAnimator();
        if (mSwipeInteraction != null) {
            // With a swipe interaction, the caller's task runs first, and then the swipe UI of the
            // shrunk rows is reset.
            final Runnable postTask = new Runnable() {

                @Override
                public void run() {
                    if (task != null) {
                        task.run();
                    }
                    resetPositions(positions);
                }
            };
            s.setPostTask(postTask);
        } else {
            s.setPostTask(task);
        }

        // Positions are adapter positions, and the child index is position minus first visible.
        // For example, with first visible 10, position 12 maps to child 2. Rows that are off
        // screen give null and are skipped.
        final int firstPos = getFirstVisiblePosition();
        for (int i : positions) {
            final View v = getChildAt(i - firstPos);
            if (v != null) {
                s.addView(v);
            }
        }

        s.start(duration);
    }

    private void init() {
        final ViewConfiguration conf = ViewConfiguration.get(getContext());
        // This caps velocities computed on ACTION_UP.
        mMaximumFlingVelocity = conf.getScaledMaximumFlingVelocity();
    }

    public <T extends View & ListViewLeftSwipeInteraction.RevealableView> void setLeftSwipeInteraction(
            final ListViewLeftSwipeInteraction.RevealViewAdapter<T> adapter,
            final ListViewLeftSwipeInteraction.InteractionListener listener) {
        if (adapter == null) {
            throw new IllegalArgumentException("RevealViewAdapter cannot be null.");
        } else {
            mSwipeInteraction = new ListViewLeftSwipeInteraction(this, adapter, listener);
        }
    }

    public void setPullInteraction(final View pullView,
            final ListViewPullInteraction.InteractionListener listener,
            final boolean overshoot) {
        if (pullView == null) {
            throw new IllegalArgumentException("view cannot be null.");
        } else {
            mPullInteraction = new ListViewPullInteraction(
                    this, pullView, listener, overshoot);
        }
    }

    public void setInteractionState(final Class<? extends ListInteraction> interaction,
            final boolean state) {
        // The match uses exact Class equality, so any other class is silently ignored. A null
        // class throws.
        if (interaction.equals(ListViewLeftSwipeInteraction.class)) {
            if (mSwipeInteraction != null) {
                mSwipeInteraction.setState(state);

                // When disabling, the interaction is reset without animation. The reset is skipped
                // while there is no adapter.
                if (!state && getAdapter() != null) {
                    mSwipeInteraction.reset(false);
                }
            }
        } else if (interaction.equals(ListViewPullInteraction.class)) {
            if (mPullInteraction != null) {
                mPullInteraction.setState(state);

                if (!state && getAdapter() != null) {
                    mPullInteraction.reset(false);
                }
            }
        }
    }

    /**
     * Resets customized interactions.
     * Be sure to call this whenever notifyDatasetChanged is called.
     */
    public void resetInteractions() {
        resetInteractions(false);
    }

    /**
     * Resets all customized interactions with the option of whether they should be animated
     * Be sure to call this whenever notifyDatasetChanged is called.
     * @param animated whether resetting should be animated
     */
    public void resetInteractions(boolean animated) {
        // Without an adapter nothing is reset, even if interactions exist.
        if (getAdapter() != null) {
            if (mSwipeInteraction != null) {
                mSwipeInteraction.reset(animated);
            }

            if (mPullInteraction != null) {
                mPullInteraction.reset(animated);
            }
        }
    }

    /**
     * Resets a specific interaction with the option of whether it should be animated.
     * Be sure to call this whenever notifyDatasetChanged is called.
     * @param clazz the Interaction class to reset
     * @param animated whether resetting should be animated
     */
    public void resetInteraction(final Class<? extends ListInteraction> clazz,
            boolean animated) {
        if (getAdapter() != null) {
            // At most one interaction is reset, chosen by exact class.
            if (clazz.equals(ListViewLeftSwipeInteraction.class) &&
                    mSwipeInteraction != null) {
                mSwipeInteraction.reset(animated);
            } else if (clazz.equals(ListViewPullInteraction.class) &&
                    mPullInteraction != null) {
                mPullInteraction.reset(animated);
            }
        }
    }

    /**
     * Resets UI of views at the given positions. This only resets the UI of the views.
     * See {@link #shrinkPositions(List, long, Runnable)} for example usage.
     * @param positions list of view positions to reset.
     */
    public void resetPositions(final List<Integer> positions) {
        // If there's no adapter, there's no point to perform reset.
        if (getAdapter() != null) {
            // If no swipe interaction is present, no action is taken.
            if (mSwipeInteraction != null) {
                mSwipeInteraction.resetPositions(positions);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeInteraction != null) {
            // A swipe interaction can consume the whole event before ListView or its children see
            // it.
            if (mSwipeInteraction.shouldInterceptTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is obtained lazily because ACTION_UP recycles it. Every event, including
        // ACTION_DOWN, is added to it.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // pointToPosition returns an adapter position or INVALID_POSITION (-1).
                // Subtracting the first visible position gives a child index. For example, with
                // first visible 20 and a touch on row 22, the index is 2, which is in range, so
                // mTouchDownPos becomes 22. A miss gives -1 - 20 = -21, which is out of range, so
                // it is stored as INVALID_POSITION.
                int pos = pointToPosition((int) ev.getX(), (int) ev.getY()) -
                        getFirstVisiblePosition();

                // Check if number is in range of total items
                if (0 <= pos && pos < getChildCount()) {
                    mTouchDownPos = pos + getFirstVisiblePosition();
                } else {
                    mTouchDownPos = AdapterView.INVALID_POSITION;
                }

                // X uses raw screen coordinates and Y uses view-relative coordinates. ACTION_MOVE
                // must read the same sources, or the movement and change values will mix
                // coordinate spaces.
                mTouchDownX = ev.getRawX();
                mTouchDownY = ev.getY();
                mPreviousX = ev.getRawX();
                mPreviousY = ev.getY();

                if (mPullInteraction != null) {
                    mPullInteraction.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Velocities are in pixels per second and capped at the system's scaled maximum
                // fling velocity.
                mVelocityTracker.computeCurrentVelocity(VELOCITY_UNITS, mMaximumFlingVelocity);
                // Velocity is read for the pointer at index 0 only.
                final int pointerId = ev.getPointerId(0);
                final float xVelocity = mVelocityTracker.getXVelocity(pointerId);
                final float yVelocity = mVelocityTracker.getYVelocity(pointerId);
                boolean handled = false;

                // The swipe interaction gets the first chance at the up event. The pull
                // interaction only sees it when the swipe did not handle it.
                if (mSwipeInteraction != null) {
                    handled = mSwipeInteraction.onTouchUp(mTouchDownPos, xVelocity, yVelocity);
                }

                if (!handled && mPullInteraction != null) {
                    mPullInteraction.onTouchUp(mTouchDownPos, xVelocity, yVelocity);
                }

                // The tracker is recycled and nulled so the next gesture obtains a fresh one in
                // onTouchEvent.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // This undoes the disallow request made when a swipe move was handled.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // The movement values are measured from the touch down point. The change values
                // are measured from the previous event.
                final float movementX = ev.getRawX() - mTouchDownX;
                final float movementY = ev.getY() - mTouchDownY;
                final float changeX = ev.getRawX() - mPreviousX;
                final float changeY = ev.getY() - mPreviousY;
                // Both previous positions are updated here.
                mPreviousX = ev.getRawX();
                mPreviousY = ev.getY();
                boolean swipeHandled = false;
                boolean pullHandled = false;

                if (mSwipeInteraction != null) {
                    swipeHandled = mSwipeInteraction.onTouchMove(ev, mTouchDownPos, movementX,
                            movementY, changeX, changeY);
                }

                if (!swipeHandled && mPullInteraction != null) {
                    pullHandled = mPullInteraction.onTouchMove(ev, mTouchDownPos, movementX,
                            movementY, changeX, changeY);
                }

                if (swipeHandled) {
                    // While a swipe is being handled, the parent must not intercept and take over
                    // the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    // Cancel the list item click
                    MotionEvent event = MotionEvent.obtain(ev);
                    // This builds a copy of the event with ACTION_CANCEL that keeps the pointer
                    // index bits. Passing it to super cancels the pending row press and click.
                    // Returning true keeps the original move away from ListView scrolling.
                    event.setAction((ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                            | MotionEvent.ACTION_CANCEL);

                    super.onTouchEvent(event);
                    event.recycle();
                    return true;
                } else if (pullHandled) {
                    // Clearing the down position means the following ACTION_UP reports
                    // INVALID_POSITION to both interactions.
                    mTouchDownPos = AdapterView.INVALID_POSITION;

                    // The event is not passed to super here, so the list items do not
                    // scroll while the pull interaction is active.
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Request any interactions to display a demo of this interaction (if applicable)
     * @param clazz Interaction class to demo
     * @param demoState true to show the demo. false to reset the demo and show original UI.
     */
    public void demoInteraction(final Class<? extends ListInteraction> clazz,
            final boolean demoState) {
        // Matching is by exact class, and nothing happens if the interaction was never set.
        if (clazz.equals(ListViewLeftSwipeInteraction.class) && mSwipeInteraction != null) {
            mSwipeInteraction.demoInteraction(demoState);
        } else if (clazz.equals(ListViewPullInteraction.class) && mPullInteraction != null) {
            mPullInteraction.demoInteraction(demoState);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        // If pull interaction is enabled, the first item is reserved for the pull interaction
        // view, so it is not counted.
        if (mPullInteraction != null) {
            int total = event.getItemCount();
            // The total is only decremented when positive, so the reported item count never goes
            // negative.
            if (total > 0) {
                event.setItemCount(total - 1);
            }
        }
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        boolean sendEvent = true;

        // Pass the requests to send accessibility events to the pull interaction.
        if (mPullInteraction != null) {
            // The pull interaction can suppress an event by returning false. In that case super is
            // not called and false is returned.
            sendEvent = mPullInteraction.onRequestSendAccessibilityEvent(child, event);
        }

        if (sendEvent) {
            return super.onRequestSendAccessibilityEvent(child, event);
        } else {
            return false;
        }
    }
}
