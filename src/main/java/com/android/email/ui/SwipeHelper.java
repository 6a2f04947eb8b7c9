/*
 * Follows touch gestures on list rows that implement SwipeableItemView, moves the touched row
 * sideways with the finger, and on release either animates it off-screen to be dismissed or
 * animates it back to rest. The host passes each event to onInterceptEvent first: ACTION_DOWN
 * picks the target through the Callback, and later moves decide between a vertical scroll and a
 * swipe. Once swiping is set, handleTouchEvent moves the row and decides the outcome on release.
 * The two methods share the down position, the swiping flag, the current item and the velocity
 * tracker. Animation timings and thresholds are static and loaded from resources by the first
 * instance.
 */
package com.android.email.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.android.email.R;
import com.android.email.browse.ConversationItemView;
import com.android.email.browse.SlideConversationItemView;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.utils.Utils;
import com.android.email.utils.ViewUtils;

/**
 * This class facilitates swipe to dismiss. The swiping logic is implemented in
 * {@link #onInterceptEvent} and {@link #handleTouchEvent}.
 */
public class SwipeHelper {

    /**
     * Callback interface. All the status about swipe is notified through this interface.
     */
    public static interface Callback {
        boolean canSwipeItem(SwipeableItemView view);
        View findSwipeTarget(MotionEvent ev);

        /**
         * Called when the first {@link MotionEvent#ACTION_DOWN} is handled.
         */
        void onDownHandled();

        /**
         * Called when being swiped.
         */
        void onSwipeStart(View swipeTarget);

        /**
         * Called when the swipe is finished.
         */
        void onSwipeFinished(SwipeableItemView view);

        /**
         * Called when the dismiss animation has ended.
         */
        void onItemDismissed(SwipeableItemView view);

        /**
         * Called when vertical scroll is being detected.
         */
        void onVerticalScroll();
    }

    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    // Swipe states applied to the item when the snap back finishes.
    private static final int LEFTSIDE = 1;
    private static final int RIGHTSIDE = 2;

    // Fractions of the view size the translation is compared with on release.
    private static final double SWIPE_PROG_FADE_THRESHOLD = 0.4;
    private static final double SWIPE_PROG_COLORED_THRESHOLD = 0.2;
    private static final double FLING_PROG_THRESHOLD = 0.05;

    /**
     * Set by onInterceptEvent once the horizontal move passes touchSlop and cleared there on up or
     * cancel; handleTouchEvent does nothing while it is false.
     */
    private boolean swiping;
    /**
     * The inner view of swipeableItem that is actually translated and measured.
     */
    private View swipingView;
    private float downY;
    /**
     * After a swipe starts this is rebased to the finger x minus the view's current translation,
     * so ev.getX() - downX gives the absolute translation: a view already at -40 with the finger
     * at 300 gives downX 340, and a move to 250 then sets -90.
     */
    private float downX;
    /**
     * Chooses the axis the animators translate and which velocity and size count as along or
     * across the swipe.
     */
    private final int orientation;
    /**
     * 0 means nothing to apply; it is reset to 0 by each resetItem.
     */
    private int swipeState = 0;
    private SwipeableItemView swipeableItem;
    private ObjectAnimator animator;
    /**
     * Multiplies the dp-based velocity limits and the 56 start offset into pixels.
     */
    private float density;
    /**
     * Horizontal distance in pixels from the down point that turns a move into a swipe.
     */
    private float touchSlop;

    private final VelocityTracker velocityTracker;
    private final Callback callback;

    // -1 until the resource values below have been loaded.
    private static int swipeEscapeVelocity = -1;
    // ms. Duration of the dismiss animation when there is no release velocity.
    private static int escapeAnimationDuration;
    // in ms. Max time the fling animation is allowed to take.
    private static int maxEscapeAnimationDuration;
    // dp/sec. Upper limit for the velocity computed on release.
    private static int maxDismissVelocity;
    // ms. Duration of the snap back animation.
    private static int snapAnimationDuration;
    private static DecelerateInterpolator interpolator = new DecelerateInterpolator(1f);
    // Moves shorter than this distance do not translate the view.
    private static float minSwipe;

    /**
     * Set to -1 on up or cancel; the vertical-scroll check only runs while it is zero or above,
     * which each ACTION_DOWN restores.
     */
    private float lastY;

    /** Whether a row is swiped open (the WPS list's "draft open"): a tap then closes it instead of opening it. */
    public static boolean draftOpen;

    /**
     * density and slop are taken as given by the caller and can be changed later through the
     * setters.
     */
    public SwipeHelper(Context context, int orientation, Callback callback, float density, float slop) {
        this.callback = callback;
        this.orientation = orientation;
        this.velocityTracker = VelocityTracker.obtain();
        this.density = density;
        this.touchSlop = slop;
        // Only the first instance in the process reads these values; contexts passed to later
        // instances are not used for them.
        if (swipeEscapeVelocity == -1) {
            Resources res = context.getResources();
            swipeEscapeVelocity = res.getInteger(R.integer.swipe_escape_velocity);
            escapeAnimationDuration = res.getInteger(R.integer.escape_animation_duration);
            maxEscapeAnimationDuration = res.getInteger(R.integer.max_escape_animation_duration);
            maxDismissVelocity = res.getInteger(R.integer.max_dismiss_velocity);
            snapAnimationDuration = res.getInteger(R.integer.snap_animation_duration);
            minSwipe = res.getDimension(R.dimen.min_swipe);
        }
    }

    private ObjectAnimator createAnimator(View view, float targetValue, int duration) {
        ObjectAnimator anim = createTranslationAnimator(view, targetValue);
        anim.setInterpolator(interpolator);
        anim.setDuration(duration);
        return anim;
    }

    private ObjectAnimator createTranslationAnimator(View view, float targetValue) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, orientation == HORIZONTAL ? "translationX"
                : "translationY", targetValue);
        return anim;
    }

    /**
     * With a velocity, the duration is the time needed to cover the remaining distance at that
     * speed, capped at maxEscapeAnimationDuration: target -1080, current -400 and velocity -2000
     * px/s give 1000 * 680 / 2000 = 340 ms. With no velocity the fixed escapeAnimationDuration is
     * used, without the cap.
     */
    private int computeDuration(View view, float targetValue, float velocity) {
        int duration = SwipeHelper.maxEscapeAnimationDuration;
        if (velocity != 0) {
            float current = orientation == HORIZONTAL ? view.getTranslationX() : view.getTranslationY();
            duration = Math.min(duration, (int) (1000 * Math.abs(targetValue - current) / Math.abs(velocity)));
        } else {
            duration = escapeAnimationDuration;
        }
        return duration;
    }

    private float getEscapeDistance(View view, float velocity) {
        float distance;
        // Escape in the direction of the velocity, or of the current translation when there is none.
        boolean canPlayAnimation = (velocity < 0)
                || (velocity == 0 && view.getTranslationX() < 0)
                || (velocity == 0 && view.getTranslationX() == 0 && orientation == VERTICAL);
        // The full width or height is the target, so the view ends entirely outside its own
        // bounds.
        distance = canPlayAnimation ? -getViewSize(view) : getViewSize(view);
        return distance;
    }

    private void animateDismiss(final SwipeableItemView item,
            float velocity) {
        // Records a swipe-delete tracking event before the animation starts.
        DcsUtils.DcsFolder.setEnabled(true);
        DcsUtils.trackEvent("Folder", "swipe_delete", null);
        final View view = item.getSwipeableView().getView();
        final boolean canSwipe = callback.canSwipeItem(item);
        float targetValue = getEscapeDistance(view, velocity);
        int duration = computeDuration(view, targetValue, velocity);

        // The hardware layer is kept for the whole animation and dropped in onAnimationEnd, after
        // the callback has been told the item is gone.
        Utils.enableHardwareLayer(view);
        ObjectAnimator anim = createAnimator(view, targetValue, duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onItemDismissed(item);
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Translation alone does not invalidate the area the row slides over, so each
                // frame repaints that area in every ancestor.
                invalidateView(view);
            }
        });
        anim.start();
    }

    /**
     * Speed across the swipe axis; release compares it against the speed along the axis so a
     * mostly vertical fling does not dismiss.
     */
    private float getCrossVelocity(VelocityTracker velocityTracker) {
        return orientation == HORIZONTAL ? velocityTracker.getYVelocity()
                : velocityTracker.getXVelocity();
    }

    private float getViewSize(View view) {
        return orientation == HORIZONTAL ? view.getMeasuredWidth()
                : view.getMeasuredHeight();
    }

    private float getVelocityAlong(VelocityTracker velocityTracker) {
        return orientation == HORIZONTAL ? velocityTracker.getXVelocity()
                : velocityTracker.getYVelocity();
    }

    /**
     * Uses the view's bounds in its parent's coordinates as the starting rectangle.
     */
    public static void invalidateView(View view) {
        invalidateParents(view,
                new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
    }

    /**
     * Invalidates the rect in every parent, mapped through each parent's transformation matrix.
     */
    public static void invalidateParents(View view, RectF localRect) {
        // Walks up until the parent is not a View, mapping the rectangle through each ancestor's
        // matrix and rounding outward with floor and ceil so pixels that are only partly covered
        // are repainted too.
        while ((view.getParent() != null) && (view.getParent() instanceof View)) {
            View parent = (View) view.getParent();
            parent.getMatrix().mapRect(localRect);
            parent.invalidate((int) Math.floor(localRect.left), (int) Math.floor(localRect.top),
                    (int) Math.ceil(localRect.right), (int) Math.ceil(localRect.bottom));
            view = parent;
        }
    }

    private void resetItem(final View view, final SwipeableItemView item) {
        // Puts the alpha back, tells the callback, and closes a sliding container two levels up
        // when the row sits in one.
        if (view != null) view.setAlpha(1.0f);
        callback.onSwipeFinished(item);
        if (view != null && view.getParent() != null && view.getParent().getParent() != null &&
                view.getParent().getParent() instanceof SlideConversationItemView) {
            ((SlideConversationItemView) view.getParent().getParent()).closeSlideItem();
        }

        if (view instanceof ConversationItemView) {
            ConversationItemView convView = (ConversationItemView) view;
            // Applies the state recorded on release: LEFTSIDE toggles read and RIGHTSIDE toggles
            // starred.
            switch (swipeState) {
                case LEFTSIDE:
                    convView.toggleRead();
                    break;
                case RIGHTSIDE:
                    convView.toggleStarred();
                    break;
                case 0:
                    break;
                default:
                    break;
            }
        }
        // Clearing the state here keeps a later snap back from applying the same toggle again.
        swipeState = 0;
    }

    private void setTranslation(View view, float lastTranslation) {
        if (orientation == HORIZONTAL) {
            view.setTranslationX(lastTranslation);
        } else {
            view.setTranslationY(lastTranslation);
        }
    }

    /**
     * Marks that the item was released past the smaller threshold on the side that does not dismiss.
     */
    private void setStateOne() {
        swipeState = LEFTSIDE;
    }

    /**
     * Marks that the item was released past the larger threshold on the side that does not dismiss.
     */
    private void setStateTwo() {
        swipeState = RIGHTSIDE;
    }

    /**
     * Tracks the touched swipeable item and decides whether a horizontal swipe has started.
     *
     * @param ev
     * @return true while swiping
     */
    public boolean onInterceptEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Cancel a running snap back animation.
                if (animator != null && animator.isStarted()) {
                    // Cancelling runs the snap back's cancel listener, which zeroes the
                    // translation and applies any pending read or star toggle at once.
                    animator.cancel();
                }
                lastY = ev.getY();
                swiping = false;

                View view = callback.findSwipeTarget(ev);

                if (view instanceof SwipeableItemView) {
                    swipeableItem = (SwipeableItemView) view;
                } else {
                    swipeableItem = null;
                }
                // Clears samples from the previous gesture so the release velocity comes only from
                // this one.
                velocityTracker.clear();
                if (swipeableItem != null) {
                    swipingView = swipeableItem.getSwipeableView().getView();
                    callback.canSwipeItem(swipeableItem);
                    velocityTracker.addMovement(ev);
                    downX = ev.getX();
                    downY = ev.getY();
                }
                // Called on every ACTION_DOWN, even when no swipeable item is under the finger.
                callback.onDownHandled();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (swipeableItem != null) {
                    // Before a swipe starts, every move checks for a vertical scroll, using the
                    // item's own minimum distance.
                    if (lastY >= 0 && !swiping) {
                        float curY = ev.getY();
                        float curX = ev.getX();

                        float deltaY = Math.abs(curY - downY);
                        float deltaX = Math.abs(curX - downX);
                        float mTouchSlop = swipeableItem.getMinAllowScrollDistance();
                        // A move counts as vertical when its vertical distance passes that minimum
                        // and is more than 1.2 times the horizontal distance: down at (100,100)
                        // and now at (110,140) gives 40 against 12, so it scrolls when the minimum
                        // is under 40.
                        if (deltaY > mTouchSlop && deltaY > deltaX * 1.2f) {
                            lastY = ev.getY();
                            callback.onVerticalScroll();
                            // Returns before the movement is recorded, and the item stays
                            // selected, so later moves are checked again.
                            return false;
                        }
                    }
                    velocityTracker.addMovement(ev);
                    // Compares with the raw down x; only after this does downX switch to the
                    // rebased value.
                    if (Math.abs(ev.getX() - downX) > this.touchSlop) {
                        callback.onSwipeStart(swipeableItem.getSwipeableView().getView());
                        swiping = true;
                        downX = ev.getX() - swipingView.getTranslationX();
                        downY = ev.getY();
                    }
                }
                lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Resetting here ends the gesture; lastY -1 turns off the vertical check until the
                // next down.
                swiping = false;
                swipeableItem = null;
                swipingView = null;
                lastY = -1;
                break;
            }
        }
        // True once a swipe has started, so the host takes over the event stream from its
        // children.
        return swiping || result;
    }

    /**
     * Translates the swiped view while moving and dismisses or snaps it back on release.
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        if (!swiping) {
            return false;
        }

        // At this point we know that swiping has started and swipeableItem has been set.
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_OUTSIDE: {
                if (swipeableItem != null) {
                    float deltaX = ev.getX() - downX;
                    // Moves only take effect when downX, which is rebased after the swipe starts,
                    // lies beyond 56 * density pixels: at density 3 that means more than 168 px.
                    if (downX > 56 * density) {
                        float swipe = Math.abs(deltaX);
                        if (swipe < minSwipe) {
                            // Moves shorter than minSwipe are still consumed, but the view keeps
                            // its last translation.
                            return true;
                        }
                        boolean canSwipe = callback.canSwipeItem(swipeableItem);
                        if (!canSwipe) {
                            // Items that cannot be swiped are held at no translation.
                            float maxSize = getViewSize(swipingView);
                            if (Math.abs(deltaX) >= maxSize) {
                                deltaX = deltaX > 0 ? 0.0f : -0.0f;
                            } else {
                                deltaX = (float) Math.sin(deltaX / maxSize * (Math.PI / 2)) * 0.0f;
                            }
                        }
                        setTranslation(swipingView, deltaX);
                        // Repaints the area the moved row covers in all ancestors.
                        invalidateView(swipeableItem.getSwipeableView().getView());
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // We know we're done tracking the swipe and the user wants us
                // to do something with the gesture. Find out what that is.
                if (swipeableItem != null) {
                    boolean rtl = ViewUtils.isViewRtl(swipingView);
                    // The dismiss velocity limit in dp/s, turned into px/s to cap
                    // computeCurrentVelocity.
                    float velocity = maxDismissVelocity * density;

                    velocityTracker.computeCurrentVelocity(1000 /* px/sec */, velocity);
                    float escapeSlowVelocity = swipeEscapeVelocity * density; // px/sec
                    // Signed velocity along the swipe axis in px/s; the sign gives the direction.
                    float absVelocity = getVelocityAlong(velocityTracker);
                    float crossVelocity = getCrossVelocity(velocityTracker);
                    // The release decision always uses the horizontal translation.
                    float translation = swipingView.getTranslationX();

                    float size = getViewSize(swipingView);

                    // True when the row is not on the dismiss side: negative translation in
                    // left-to-right layouts, positive in right-to-left; zero also counts as not on
                    // that side.
                    boolean wrong = !(rtl ? translation > 0 : translation < 0);
                    // For a row 1000 px wide, dismissal without a fling needs more than 400 px of
                    // translation, the colored state more than 200 px, and a fling more than 50
                    // px.
                    boolean mDismissPendingCanvas = Math.abs(translation) > (SWIPE_PROG_FADE_THRESHOLD * size);
                    boolean mLightBgConvCanvas = Math.abs(translation) > (SWIPE_PROG_COLORED_THRESHOLD * size);
                    // A fling must beat the escape speed, move faster along the axis than across
                    // it, point the same way as the translation, and be past the fling fraction of
                    // the size.
                    boolean flingEscape = Math.abs(absVelocity) > escapeSlowVelocity
                            && Math.abs(absVelocity) > Math.abs(crossVelocity)
                            && ((absVelocity > 0) == (swipingView.getTranslationX() > 0)) &&
                            (Math.abs(translation) > (FLING_PROG_THRESHOLD * size));

                    // Dismissal also needs the callback to allow swiping this item; otherwise a
                    // row on the dismiss side snaps back.
                    final boolean dismissStateDelete = callback.canSwipeItem(swipeableItem)
                            && (flingEscape || mDismissPendingCanvas);

                    if (!wrong) {
                        if (dismissStateDelete) {
                            // Only a fling passes its velocity on; otherwise 0 gives the fixed
                            // duration and a direction taken from the translation.
                            float dismissVelocity = flingEscape ? absVelocity : 0;
                            animateDismiss(swipeableItem, dismissVelocity);
                        } else {
                            snapBack(swipeableItem);
                        }
                    } else {
                        // On the other side the larger threshold wins: in a left-to-right layout,
                        // +450 of 1000 px records RIGHTSIDE (star), while +300 records LEFTSIDE
                        // (read); under 200 px nothing is recorded.
                        if (mDismissPendingCanvas) {
                            setStateTwo();
                        } else if (mLightBgConvCanvas) {
                            setStateOne();
                        }
                        snapBack(swipeableItem);
                    }
                }
                break;
            }
        }
        // Every event is consumed while a swipe is in progress.
        return true;
    }

    /**
     * Used from the next move or release on; it scales the 56 start offset and the velocity
     * limits.
     */
    public void setDensity(float density) {
        this.density = density;
    }

    public void setTouchSlop(float touchSlop) {
        this.touchSlop = touchSlop;
    }

    /**
     * Animates the row back to translation 0 over snapAnimationDuration; the recorded swipe state
     * is applied when it ends or is cancelled.
     */
    public void snapBack(final SwipeableItemView item) {
        final View view = item.getSwipeableView().getView();
        final boolean canSwipe = callback.canSwipeItem(item);

        // Kept in a field so the next ACTION_DOWN can cancel a snap back that is still running.
        animator = createTranslationAnimator(view, 0);
        final ObjectAnimator anim = animator;

        anim.setDuration(snapAnimationDuration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidateView(view);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled snap back jumps straight to rest so the row is not left partly
                // shifted before the reset.
                if (orientation == HORIZONTAL) {
                    view.setTranslationX(0);
                } else if (orientation == VERTICAL) {
                    view.setTranslationY(0);
                }
                resetItem(view, item);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetItem(view, item);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        anim.start();
    }

}
