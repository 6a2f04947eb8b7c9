/*
 * Turns horizontal drags on list rows into a swipe that reveals two buttons, with the intercept
 * and touch callbacks sharing pointer, position and target state. onInterceptTouchEvent claims a
 * gesture once the list is idle and the pointer has moved horizontally past the touch slop over a
 * SwipeAttachmentItemView. onTouchEvent then moves the row's content by per-event deltas, capped
 * at twice the delete-button width. On release, onActionUp picks the snap target and a
 * velocity-based duration for snapOrDismissTarget, which arms the buttons when the row ends fully
 * open. A button tap stores an operation type and runs a closing animation whose end reports that
 * type to the host. attachToRecyclerView must be called before any events arrive.
 */
package com.velberia.email.mail.attachment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.velberia.email.provider.Utilities;
import com.velberia.log.utils.LogUtils;

/**
 * Adds swipe-to-reveal actions to attachment rows. It intercepts horizontal drags and translates
 * the row's attachmentItemView. On release the row snaps open or back. After the closing
 * animation, the chosen button's operation goes to mAdapterHost.onItemClicked.
 */
public class AttachmentItemTouchHelper extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {
    public static final String TAG = "ItemTouchEventDelegate";
    /**
     * Provides the context and the CAB-mode flag, and receives the chosen operation once the
     * closing animation ends.
     */
    private AttachmentItemTouchConsumer mAdapterHost;
    private RecyclerView mRecyclerView;
    /**
     * Only one settle animation runs at a time; starting a new one cancels the previous set.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Horizontal distance, in pixels scaled for the screen, that a move must exceed before a drag
     * starts.
     */
    private final int mTouchSlop;
    private GestureDetector mDetector;

    private final int SUPPORT_DELETE_MAX_OFFSET;
    /**
     * The full open width shows both buttons, so it is twice the single-button width: with a 60 px
     * button the row opens to 120 px.
     */
    private final int SUPPORT_STAR_MAX_OFFSET;
    private final int PX370;
    /**
     * Converts the density-independent velocity cap into pixels.
     */
    private float mDensityScale;

    //Animation duration
    private final int MAX_ESCAPE_ANIMATION_DURATION;
    private final int DEFAULT_ESCAPE_ANIMATION_DURATION;
    private final int SWIPE_ESCAPE_VELOCITY;
    /**
     * Cap on the tracked velocity in density-independent units, multiplied by mDensityScale before
     * use.
     */
    private final int MAX_DISMISS_VELOCITY;

    /**
     * Pointer whose coordinates drive the drag; it is replaced when that pointer lifts or a new
     * one goes down.
     */
    private int mActivePointerId;
    /**
     * Obtained lazily on the first event and cleared, not recycled, at the end of each gesture so
     * it can be reused.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Row being dragged in the current gesture; it is null between gestures and after resetSwipe.
     */
    private SwipeAttachmentItemView mTargetView;
    /**
     * Row dragged in an earlier gesture, kept so that starting a drag on a different row slides
     * the old one closed.
     */
    private SwipeAttachmentItemView lastTargetView;

    /**
     * The last positions give the per-event delta while dragging; the initial positions give the
     * total movement used to decide whether to drag.
     */
    private int mLastTouchX;
    private int mLastTouchY;
    private int mInitialTouchX;
    private int mInitialTouchY;

    /**
     * Set when a drag starts and cleared on up or cancel; the intercept callback returns it so the
     * RecyclerView sends the rest of the gesture to onTouchEvent.
     */
    private boolean mIsDragging;

    /**
     * 0 means no pending operation; the deletion button sets 1 and the toMail button sets 3, and
     * it goes back to 0 after it is reported.
     */
    private int mOperationType;

    /**
     * set recyclerview
     *
     * @param recyclerView
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Attaching the same view again does nothing.
        if (mRecyclerView == recyclerView) {
            return;  // nothing to do
        }
        mRecyclerView = recyclerView;
        // Removing before adding keeps the listener registered only once on the new view.
        mRecyclerView.removeOnItemTouchListener(this);
        mRecyclerView.addOnItemTouchListener(this);
    }

    public AttachmentItemTouchHelper(AttachmentItemTouchConsumer callback) {
        mAdapterHost = callback;
        Context context = callback.getContext();

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Fed every event from both touch callbacks.
        mDetector = new GestureDetector(context, this);

        Resources resources = context.getResources();

        SUPPORT_DELETE_MAX_OFFSET = resources.getDimensionPixelOffset(R.dimen.conversation_delete_star_width);
        SUPPORT_STAR_MAX_OFFSET = SUPPORT_DELETE_MAX_OFFSET * 2;
        PX370 = resources.getDimensionPixelOffset(R.dimen.swipe_px_370);
        mDensityScale = resources.getDisplayMetrics().density;


        MAX_ESCAPE_ANIMATION_DURATION = resources.getInteger(R.integer.max_escape_animation_duration);
        DEFAULT_ESCAPE_ANIMATION_DURATION = resources.getInteger(R.integer.escape_animation_duration);
        SWIPE_ESCAPE_VELOCITY = resources.getInteger(R.integer.swipe_escape_velocity);
        MAX_DISMISS_VELOCITY = resources.getInteger(R.integer.max_dismiss_velocity);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // While the CAB is shown no swipe starts, and returning false leaves the events to the
        // list and its children.
        if (mAdapterHost.isInCabMode())
            return false;
        mDetector.onTouchEvent(e);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(e);
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = e.getPointerId(0);
                // Adding 0.5 before truncating rounds non-negative coordinates to the nearest
                // pixel, so 10.6 becomes 11.
                mInitialTouchX = mLastTouchX = (int) (e.getX() + 0.5f);
                mInitialTouchY = mLastTouchY = (int) (e.getY() + 0.5f);
                // A new gesture forgets the previous target so findTargetItemView hit-tests again.
                mTargetView = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newest pointer takes over and the movement is measured from where it went
                // down.
                mActivePointerId = e.getPointerId(actionIndex);
                mInitialTouchX = mLastTouchX = (int) (e.getX(actionIndex) + 0.5f);
                mInitialTouchY = mLastTouchY = (int) (e.getY(actionIndex) + 0.5f);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(mActivePointerId);
                // If the active pointer is missing from this event, the move is skipped.
                if (index < 0) {
                    LogUtils.e(TAG, "Error processing scroll; pointer index for id "
                            + mActivePointerId + " not found. Did any MotionEvents get skipped?");
                    break;
                }
                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                // A drag only starts while the list is idle, so a vertical scroll in progress
                // never turns into a swipe.
                if (!mIsDragging && rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    // Find corresponding SwipeAttachmentItemView to this motion event.
                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;

                    findTargetItemView(rv, x, y);
                    // The move must be more horizontal than vertical and longer than the slop:
                    // with a 16 px slop, dx 20 and dy 5 starts a drag, while dx 20 and dy 25 does
                    // not.
                    boolean canDrag = Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > mTouchSlop && mTargetView != null;
                    if (canDrag) {
                        mIsDragging = true;
                        // Keeps the list's parents from taking the gesture away mid-swipe.
                        mRecyclerView.requestDisallowInterceptTouchEvent(true);
                        resetState();
                        // Restarting the last position here makes the first delta in onTouchEvent
                        // count from the drag start, so the row does not jump by the slop
                        // distance.
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                }

                if (mIsDragging) {
                    //处理多次触摸情景
                    if (lastTargetView != null && lastTargetView != mTargetView) {
                        final SwipeAttachmentItemView item = lastTargetView;
                        lastTargetView = null;
                        // A different row left open from an earlier gesture slides closed over 100
                        // ms.
                        if (item.attachmentItemView.getTranslationX() != 0) {
                            resetView(item, 0, 100);
                        }
                    }
                    // Cleared whenever a drag is under way, so each stored row is checked against
                    // only the next drag.
                    lastTargetView = null;
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(e);
            }
            break;

            case MotionEvent.ACTION_UP:
                //fall through
            case MotionEvent.ACTION_CANCEL:
                // Up or cancel before a drag ends the gesture here and clears the target.
                resetSwipe();
                break;
        }

        // Returning true makes the RecyclerView deliver the rest of the gesture to onTouchEvent.
        return mIsDragging;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Does the same pointer bookkeeping as the intercept callback, but a down here leaves the
        // target untouched.
        mDetector.onTouchEvent(e);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(e);

        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = e.getPointerId(0);
                mInitialTouchX = mLastTouchX = (int) (e.getX() + 0.5f);
                mInitialTouchY = mLastTouchY = (int) (e.getY() + 0.5f);
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                mActivePointerId = e.getPointerId(actionIndex);
                mInitialTouchX = mLastTouchX = (int) (e.getX(actionIndex) + 0.5f);
                mInitialTouchY = mLastTouchY = (int) (e.getY(actionIndex) + 0.5f);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    LogUtils.e(TAG, "Error processing scroll; pointer index for id "
                            + mActivePointerId + " not found. Did any MotionEvents get skipped?");
                    return;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                // The delta is measured from the last processed event, so each move adds to the
                // row's current translation.
                final int dx = x - mLastTouchX;
                if (mIsDragging) {
                    // do swipe animation
                    swipeItemView(mTargetView, dx);
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(e);
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real drag settles the row. resetSwipe always runs, which stores a dragged
                // row as lastTargetView.
                if (mIsDragging && mTargetView != null) {
                    onActionUp();
                }
                resetSwipe();
                break;
        }
    }

    private void onActionUp() {
        if (mTargetView == null) {
            return;
        }
        // The open direction depends on layout: negative translation in left-to-right layouts,
        // positive in right-to-left.
        boolean isRTL = Utilities.isLayoutDirectionRTL(mTargetView);
        float deltaX = mTargetView.attachmentItemView.getTranslationX();
        boolean isSwipeDelete = (isRTL && deltaX > 0) || (!isRTL && deltaX < 0);
        // computeCurrentVelocity with 1000 yields pixels per second, capped at the density-scaled
        // maximum.
        final float maxVelocity = MAX_DISMISS_VELOCITY * mDensityScale;
        mVelocityTracker.computeCurrentVelocity(1000, maxVelocity);
        final float xVelocity = mVelocityTracker.getXVelocity(mActivePointerId);

        float finalTranslation = 0;
        // Snap open past 70% of the full offset, otherwise snap back
        if (isSwipeDelete) {
            if (isRTL) {
                // The row snaps open past 70% of the full width: with a 120 px width in
                // left-to-right, -90 is beyond -84 and snaps to -120, while -80 snaps back to 0. A
                // swipe the other way keeps 0.
                finalTranslation = deltaX > SUPPORT_STAR_MAX_OFFSET * 0.7 ? SUPPORT_STAR_MAX_OFFSET : 0;
            } else {
                finalTranslation = deltaX < -(SUPPORT_STAR_MAX_OFFSET * 0.7) ? -SUPPORT_STAR_MAX_OFFSET : 0;
            }
        }

        // The duration comes from the remaining distance and the release speed.
        int duration = determineDuration(mTargetView.attachmentItemView, finalTranslation, xVelocity);
        // Passing isSwipeDelete means a swipe in the open direction arms the buttons when it ends;
        // other releases take the reporting branch.
        snapOrDismissTarget(mTargetView, finalTranslation, duration, isSwipeDelete);
    }

    private void onPointerUp(MotionEvent e) {
        final int actionIndex = e.getActionIndex();
        // Only matters when the pointer being followed lifts.
        if (e.getPointerId(actionIndex) == mActivePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newIndex = actionIndex == 0 ? 1 : 0;
            mActivePointerId = e.getPointerId(newIndex);
            mInitialTouchX = mLastTouchX = (int) (e.getX(newIndex) + 0.5f);
            mInitialTouchY = mLastTouchY = (int) (e.getY(newIndex) + 0.5f);
        }
    }

    private void resetView(View childHolder, float endX, final int duration) {
        if (childHolder == null) {
            return;
        }
        // The holder must be a SwipeAttachmentItemView; only its content view is translated.
        final AttachmentItemView view = ((SwipeAttachmentItemView) childHolder).attachmentItemView;
        final SwipeAttachmentItemView swipeAttachmentItemView = (SwipeAttachmentItemView) childHolder;
        float startX = view.getTranslationX();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
        animator.setDuration(duration);
        animator.start();
        // The buttons are hidden as soon as the slide starts, not when it finishes.
        swipeAttachmentItemView.toMail.setVisibility(View.GONE);
        swipeAttachmentItemView.deletion.setVisibility(View.GONE);
    }

    /**
     * The final movement function
     *
     * @param animView        SwipeListItemView
     * @param endX            final x value
     * @param duration        time span of coord change
     * @param isUiSuspend     whether the item was swiped open
     */
    private void snapOrDismissTarget(final SwipeAttachmentItemView animView, float endX, final int duration,
                                     boolean isUiSuspend) {
        final SwipeAttachmentItemView itemView = animView;
        final AttachmentItemView translationTarget = itemView.attachmentItemView;
        // Animates a height property from full to collapsed through ViewDelegate.setHeight;
        // mTargetView is wrapped when it is set, otherwise itemView.
        ObjectAnimator itemTransition = ObjectAnimator.ofFloat(mTargetView == null
                ? new ViewDelegate(itemView) : new ViewDelegate(mTargetView), "height", 1f, 0f);
        itemTransition.setDuration(duration);

        // An ease-in-out curve used only for the collapse.
        TimeInterpolator pathInterpolator = new PathInterpolator(0.42f, 0f, 0.58f, 1f);
        itemTransition.setInterpolator(pathInterpolator);

        ObjectAnimator scrollTransition = ObjectAnimator.ofFloat(translationTarget, "translationX",
                translationTarget.getTranslationX(), endX);
        scrollTransition.setDuration(duration);
        if (mAnimatorSet != null) {
            // Canceling the earlier set keeps two animations from driving the same translation.
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        // Type 1 slides the row closed and then collapses its height; any other type only slides.
        if (mOperationType == 1) {
            mAnimatorSet.playSequentially(scrollTransition, itemTransition);
        } else {
            mAnimatorSet.play(scrollTransition);
        }

        if (isUiSuspend) {
            //for target collection or deletion
            float diff = Math.abs(endX);
            // The buttons are armed only when the row ends at one or two button widths; snapping
            // back to 0 clears their clicks instead. With a 60 px button, an end of -120 gives
            // 120, which matches.
            final boolean isUISuspend = diff == SUPPORT_DELETE_MAX_OFFSET || diff == SUPPORT_STAR_MAX_OFFSET;
            //long star or delete
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isUISuspend) {
                        // Tapping a button closes the row with the default duration and
                        // isUiSuspend false, so the closing animation's end listener reports the
                        // stored type.
                        itemView.toMail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                itemView.clearClick();
                                mOperationType = 3;
                                snapOrDismissTarget(itemView, 0, DEFAULT_ESCAPE_ANIMATION_DURATION, false);
                            }
                        });
                        itemView.deletion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                itemView.clearClick();
                                mOperationType = 1;
                                snapOrDismissTarget(itemView, 0, DEFAULT_ESCAPE_ANIMATION_DURATION, false);
                            }
                        });
                    } else {
                        itemView.clearClick();
                    }
                }
            });
        } else {
            //execute the operation
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A close without a button tap leaves the type at 0, so nothing is reported.
                    if (mOperationType != 0) {
                        // Resetting after the report keeps later animations from repeating the
                        // operation.
                        mAdapterHost.onItemClicked(translationTarget, mOperationType);
                        mOperationType = 0;
                    }
                }
            });
        }
        mAnimatorSet.start();
    }

    private void resetSwipe() {
        // A row that was really dragged is remembered before the target is cleared.
        if (mIsDragging && mTargetView != null) {
            lastTargetView = mTargetView;
        }
        mIsDragging = false;
        mTargetView = null;
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
    }

    private void resetState() {

    }

    /**
     * Requests to stop intercepting are ignored, and the swipe state stays as it is.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Do nothing
    }

    private void findTargetItemView(RecyclerView rv, float x, float y) {
        // A target already found in this gesture is kept; ACTION_DOWN in the intercept callback
        // clears it.
        if (mTargetView == null) {
            View child = rv.findChildViewUnder(x, y);
            // Rows of other view types give no target, so no drag can start on them.
            if (child instanceof SwipeAttachmentItemView) {
                mTargetView = (SwipeAttachmentItemView) child;
            }
        }
    }

    private void swipeItemView(View targetView, float deltaX) {
        if (targetView instanceof SwipeAttachmentItemView) {
            SwipeAttachmentItemView itemView = (SwipeAttachmentItemView) targetView;
            boolean isRTL = Utilities.isLayoutDirectionRTL(targetView);
            performSwipe(itemView.attachmentItemView, isRTL, deltaX, itemView.toMail, itemView.deletion);
        }
    }

    private void performSwipe(AttachmentItemView translatedView, boolean isRTL, float deltaX, View toMail, View deletion) {
        // Adding the current translation makes deltaX the proposed new position rather than a
        // step.
        deltaX += translatedView.getTranslationX();
        // Only positions on the open side are applied: in left-to-right, a row at -10 moved by +15
        // would reach 5, so it stays at -10.
        boolean isSwipeDelete = (isRTL && deltaX > 0) || (!isRTL && deltaX < 0);

        LogUtils.d(TAG, "performSwipe deltaX: %f,isSwipeDelete: %b", deltaX, isSwipeDelete);

        if (isSwipeDelete) {
            deletion.setVisibility(View.VISIBLE);
            toMail.setVisibility(View.VISIBLE);
            if (isRTL) {
                // The position is clamped at the full open width of two buttons.
                deltaX = deltaX > SUPPORT_STAR_MAX_OFFSET ? SUPPORT_STAR_MAX_OFFSET : deltaX;
            } else {
                deltaX = deltaX < -SUPPORT_STAR_MAX_OFFSET ? -SUPPORT_STAR_MAX_OFFSET : deltaX;
            }
            translatedView.setTranslationX(deltaX);
        }
    }

    /**
     * adjust the animation time of item movement
     *
     * @param child
     * @param animateXValue
     * @param velocity
     * @return
     */
    private int determineDuration(View child, float animateXValue, float velocity) {
        // Duration is the distance divided by the speed: 120 px at 1200 px/s gives 100 ms, capped
        // at the maximum. No recorded velocity uses the default.
        if (velocity != 0) {
            return Math.min(MAX_ESCAPE_ANIMATION_DURATION,
                    (int) (Math.abs(animateXValue - child.getTranslationX()) * 1000 / Math.abs(velocity)));
        } else {
            return DEFAULT_ESCAPE_ANIMATION_DURATION;
        }
    }


    /**
     * Used for changing height of a {@link View} during animation.
     */
    public static class ViewDelegate {
        /**
         * default element height
         */
        private int defaultHeight = -1;

        /**
         * target view
         */
        private View target;

        /**
         * Measures the target once so the collapse has a full height to scale from.
         */
        public ViewDelegate(View target) {
            this.target = target;
            if (target.getMeasuredHeight() == 0) {
                // An unmeasured view is measured with two unspecified specs, so the default height
                // is the height it wants.
                target.measure(0, 0);
            }
            defaultHeight = target.getMeasuredHeight();
        }

        /**
         * Set the height at the given percentage.
         *
         * @param scale 1 is expanded, 0 is collapsed
         */
        public void setHeight(float scale) {
            // ObjectAnimator finds this method through the property name height, so it must stay
            // public and take a float.
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            if (lp != null) {
                // Scales the captured height, so 0.5 of 200 px gives 100 px; without layout params
                // only a layout pass is requested.
                lp.height = (int) (defaultHeight * scale);
            }
            target.requestLayout();
        }
    }
}
