/*
 * Tracks one touch gesture at a time, decides whether it is a vertical scroll or a horizontal
 * swipe of a row, drags the row, and on release either flings it off or snaps it back.
 * handleIntercept must see the down event first: it picks the row through Callback.findItemAt and
 * records the start point. Later moves mark swiping once the drift passes the touch slop.
 * handleTouch acts only while swiping: it translates the row on moves and, on up or cancel, uses
 * translation and velocity to choose escape or snap-back. Both animations reset the wrapping
 * SwipeItemParent and report back through Callback.
 */
package com.android.email.ui.swipe;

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
import com.android.email.utils.Utils;

public class SwipeUtil {

    /**
     * A single static interpolator is shared by every instance.
     */
    private static DecelerateInterpolator interpolator = new DecelerateInterpolator(1f);

    // 0 swipes along the x axis, 1 along the y axis.
    private final int orientation;

    private final Callback callback;
    private SwipeItemView swipedItem;
    private View swipedView;

    /**
     * Static and shared by all instances; -1 marks that resources have not been loaded yet.
     */
    private static int swipeEscapeVelocity = -1;
    private static int escapeAnimationDuration;
    private static int maxEscapeAnimationDuration;
    private static int maxDismissVelocity;
    private static int snapAnimationDuration;
    /**
     * Measured in pixels, taken from a dimension resource.
     */
    private static float minSwipeDistance;

    private float lastTouchY;
    /**
     * After a swipe starts, downX is rebased so that the current x minus downX equals the row's
     * translation.
     */
    private float downX, downY;
    /**
     * One tracker is reused for every gesture and cleared on each down event.
     */
    private final VelocityTracker velocityTracker;
    private boolean swiping;
    private int pendingState;

    private ObjectAnimator createAnimator(View target, float targetTranslation, int duration) {
        ObjectAnimator anim = createTranslationAnimator(target, targetTranslation);
        anim.setInterpolator(interpolator);
        anim.setDuration(duration);
        return anim;
    }

    private ObjectAnimator createTranslationAnimator(View target, float targetTranslation) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target,
                orientation == 0 ? "translationX" : "translationY",
                targetTranslation);
        return anim;
    }

    /**
     * Example: target 1000, current 400 and velocity 3000 px/s give 200 ms, capped by
     * maxEscapeAnimationDuration. A zero velocity uses escapeAnimationDuration.
     */
    private int computeDuration(View view, final float target, float velocity) {
        int duration = escapeAnimationDuration;
        if (velocity != 0) {
            float current = orientation == 0 ? view.getTranslationX() : view.getTranslationY();
            duration = Math.min(maxEscapeAnimationDuration,
                    (int) (1000 * Math.abs(target - current) / Math.abs(velocity)));
        }
        return duration;
    }

    /**
     * A negative velocity goes to the negative side. With zero velocity the row follows the sign
     * of its current translation, and on the y axis a row at rest goes negative. The distance is
     * the full view size, so the row ends completely off its slot.
     */
    private float getSlideDistance(View view, float velocity) {
        if (velocity < 0 || (velocity == 0 && view.getTranslationX() < 0) ||
                (velocity == 0 && view.getTranslationX() == 0 && orientation == 1)) {
            return -getViewSize(view);
        } else {
            return getViewSize(view);
        }
    }

    /**
     * The row's parent is the content frame and its grandparent is the wrapper, which is reset
     * before the callback dismisses the row. The hardware layer lasts only for the animation and
     * is dropped in the end listener.
     */
    private void animateEscape(SwipeItemView item, final float velocity) {
        final View view = item.getSwipeableView().getView();
        final boolean canSwipe = callback.canSwipe(item);
        final float targetTranslation = getSlideDistance(view, velocity);

        int duration = computeDuration(view, targetTranslation, velocity);
        Utils.enableHardwareLayer(view);
        ObjectAnimator anim = createAnimator(view, targetTranslation, duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(item.getParent() != null && item.getParent().getParent() instanceof SwipeItemParent) {
                    ((SwipeItemParent)item.getParent().getParent()).reset();
                }

                callback.dismissItem(item);

                view.setLayerType(View.LAYER_TYPE_NONE, null);

            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Ancestors are redrawn on every frame so the area the row leaves does not keep
                // stale pixels.
                invalidateViewTree(view);
            }
        });
        anim.start();
    }

    /**
     * Animates back to zero translation over snapAnimationDuration. At the end it restores full
     * alpha, notifies the callback, then resets the wrapper.
     */
    public void animateSnapBack(SwipeItemView item) {
        final View view = item.getSwipeableView().getView();
        final boolean canSwipe = callback.canSwipe(item);
        ObjectAnimator anim = createTranslationAnimator(view, 0);
        anim.setDuration(snapAnimationDuration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidateViewTree(view);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(view!=null) view.setAlpha(1);
                callback.onItemSnapped(item);
                if(view!=null && view.getParent() != null &&
                        view.getParent().getParent() instanceof SwipeItemParent) {
                    ((SwipeItemParent)view.getParent().getParent()).reset();
                }
                pendingState = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    private void onPartialSwipe() {
        // On 1st threshold crossed
    }

    private void onFullSwipe() {
        // On 2nd threshold crossed
    }

    private float getCrossVelocity(VelocityTracker velocityTracker) {
        return orientation == 0 ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
    }

    private float getViewSize(View view) {
        return orientation == 0 ? view.getMeasuredWidth() : view.getMeasuredHeight();
    }

    private float getMainVelocity(VelocityTracker velocityTracker) {
        return orientation == 0 ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
    }

    /**
     * The rect starts as the view's bounds in its parent's coordinates.
     */
    public static void invalidateViewTree(View view) {
        RectF rect = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        invalidateParents(view, rect);
    }

    /**
     * The rect is mapped through each ancestor's matrix in turn, and floor and ceil round it
     * outward so that fractional transforms still cover the edge pixels.
     */
    public static void invalidateParents(View view, RectF rect) {
        while (view.getParent() != null && view.getParent() instanceof View) {
            view = (View) view.getParent();
            view.getMatrix().mapRect(rect);
            view.invalidate((int) Math.floor(rect.left), (int) Math.floor(rect.top),
                    (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
        }
    }

    private void setTranslation(View view, float translation) {
        if (orientation == 0) {
            view.setTranslationX(translation);
        } else {
            view.setTranslationY(translation);
        }
    }

    /**
     * Implemented by the list; lets this class find rows, ask whether they may move, and report
     * gesture stages.
     */
    public interface Callback {
        void onScrollStarted();
        void onTouchDown();
        View findItemAt(MotionEvent event);
        void onSwipeStarted(View view, boolean isStarted);
        void onItemSnapped(SwipeItemView item);
        void dismissItem(SwipeItemView item);
        boolean canSwipe(SwipeItemView item);
        void onCanViewContent(SwipeItemView item);
    }

    private float density;
    private float touchSlop;

    public SwipeUtil(Context context, int orientation, Callback callback, float density, float touchSlop) {
        this.callback = callback;
        this.orientation = orientation;

        velocityTracker = VelocityTracker.obtain();

        this.density = density;
        this.touchSlop = touchSlop;

        // The first instance loads these values from its context's resources; later instances
        // reuse them.
        if (swipeEscapeVelocity == -1) {
            final Resources resources = context.getResources();
            swipeEscapeVelocity = resources.getInteger(
                    R.integer.swipe_escape_velocity);
            escapeAnimationDuration = resources.getInteger(
                    R.integer.escape_animation_duration);
            maxEscapeAnimationDuration = resources.getInteger(
                    R.integer.max_escape_animation_duration);
            maxDismissVelocity = resources.getInteger(
                    R.integer.max_dismiss_velocity);
            snapAnimationDuration = resources.getInteger(
                    R.integer.snap_animation_duration);
            minSwipeDistance = resources.getDimension(
                    R.dimen.min_swipe);
        }
    }

    /**
     * On down it selects the touched row; on move it tells a vertical scroll from a horizontal
     * swipe; on up or cancel it clears the gesture. The return value is true once swiping, which
     * makes the list take the rest of the gesture.
     */
    public boolean handleIntercept(MotionEvent e) {
        boolean handled = false;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = e.getY();
                swiping = false;

                //find the touched view
                View child = callback.findItemAt(e);
                if (child instanceof SwipeItemView) {
                    swipedItem = (SwipeItemView) child;
                } else {
                    swipedItem = null;
                }

                velocityTracker.clear();
                if (swipedItem != null) {
                    // If we have a touched view, we grab initial conditions
                    swipedView = swipedItem.getSwipeableView().getView();

                    final boolean canSwipe = callback.canSwipe(swipedItem);

                    velocityTracker.addMovement(e);
                    downX = e.getX();
                    downY = e.getY();
                }
                callback.onTouchDown();
                break;

            case MotionEvent.ACTION_MOVE:
                // Check if we are scrolling vertically rather than swiping.
                if (swipedItem != null) {
                    // lastTouchY is -1 after up or cancel and is set again on down.
                    if (lastTouchY >= 0 && !swiping) {
                        float moveY = e.getY();
                        float moveX = e.getX();
                        float yDiff = Math.abs(moveY - downY);
                        float xDiff = Math.abs(moveX - downX);
                        // Example: 30 px down and 20 px across is treated as a scroll, since 30 >
                        // 24, and the swipe check is skipped for this event. The default minimum
                        // distance is 0.
                        if (yDiff > swipedItem.getMinAllowScrollDistance() && yDiff > xDiff * 1.2f) {
                            lastTouchY = e.getY();
                            callback.onScrollStarted();
                            break;
                        }
                    }

                    velocityTracker.addMovement(e);
                    float xDrift = e.getX() - downX;
                    // Start-aligned rows start only on a rightward drift beyond the slop; other
                    // rows only on a leftward one.
                    if (swipedItem.isStartAligned()) {
                        if (xDrift > touchSlop) {
                            //start left-to-right swipe
                            callback.onSwipeStarted(swipedItem.getSwipeableView().getView(), true);
                            swiping = true;
                            // Example: touch at x 300 with translation 50 gives downX 250, so a
                            // move to 310 translates the row to 60 with no jump.
                            downX = e.getX() - swipedView.getTranslationX();
                            downY = e.getY();
                        }
                    } else {
                        if (xDrift < 0 && Math.abs(xDrift) > touchSlop) {
                            //start right-to-left swipe
                            callback.onSwipeStarted(swipedItem.getSwipeableView().getView(), false);
                            swiping = true;
                            downX = e.getX() - swipedView.getTranslationX();
                            downY = e.getY();
                        }
                    }
                }
                lastTouchY = e.getY();
                handled = swiping;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                swiping = false;
                swipedItem = null;
                swipedView = null;
                lastTouchY = -1;
                break;
        }

        return swiping ? true : handled;
    }

    /**
     * Returns false until handleIntercept has marked swiping, leaving the event to the list.
     */
    public boolean handleTouch(MotionEvent e) {
        if (!swiping) {
            return false;
        }
        boolean handled = false;

        // Every event, including up, is recorded so the release velocity reflects the final
        // motion.
        velocityTracker.addMovement(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_OUTSIDE:
                if (swipedItem != null) {
                    float x = e.getX() - downX;
                    boolean isLeftToRightSwipe = false;
                    final boolean canExecuteAction;

                    // canExecuteAction is true only when the row allows actions and x has passed
                    // the slop opposite to the row's swipe-start direction.
                    if (swipedItem.isStartAligned()) {
                        isLeftToRightSwipe = x < -touchSlop;
                        canExecuteAction = isLeftToRightSwipe && swipedItem.canExecuteAction();
                    } else {
                        isLeftToRightSwipe = x > touchSlop;
                        canExecuteAction = isLeftToRightSwipe && swipedItem.canExecuteAction();
                    }
                    // A drag whose rebased start lies within 56 dp of the left edge (168 px at
                    // density 3), or an action drag, is consumed without moving the row.
                    if (downX <= 56f * density || canExecuteAction) {
                        return true;
                    }

                    // Movement under minSwipeDistance is consumed without moving the row.
                    if (Math.abs(x) < minSwipeDistance) {
                        return true;
                    }

                    // For rows that cannot swipe, both branches set x to zero, so the row stays in
                    // place.
                    if (!callback.canSwipe(swipedItem)) {
                        float result;
                        final float dest = getViewSize(swipedView);
                        if (Math.abs(x) >= dest) {
                            result = x > 0 ? 0.0f : -0.0f;
                        } else {
                            float sin = (float)Math.sin(x / dest * (Math.PI/2));
                            result = sin * 0;
                        }
                        x = result;
                    }
                    setTranslation(swipedView, x);
                    invalidateViewTree(swipedItem.getSwipeableView().getView());
                }

                handled = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (swipedItem != null) {
                    boolean canDismiss;
                    float velocity = 0;
                    // Both limits are dp per second scaled by density;
                    // computeCurrentVelocity(1000, ...) gives pixels per second capped at the
                    // maximum.
                    final float maxDismissVelocityPx = maxDismissVelocity * density;
                    velocityTracker.computeCurrentVelocity(1000, maxDismissVelocityPx);
                    final float escapeVelocity = swipeEscapeVelocity * density;

                    final float velocityX = getMainVelocity(velocityTracker);
                    final float velocityY = getCrossVelocity(velocityTracker);
                    final float translationX = swipedView.getTranslationX();
                    final float absTranslationX = Math.abs(translationX);
                    // Example with width 1000: |t| > 400 is a full swipe and |t| > 200 a partial
                    // one. A fling counts when its horizontal speed beats the escape velocity and
                    // the vertical speed, points the same way as the translation, and |t| > 50.
                    boolean isDismissedFinally = absTranslationX > getViewSize(swipedView) * 0.4d;
                    boolean isDebounceFinally = absTranslationX > getViewSize(swipedView) * 0.2d;
                    boolean canCallback = Math.abs(velocityX) > escapeVelocity &&
                            Math.abs(velocityX) > Math.abs(velocityY) &&
                            ((velocityX > 0) == (swipedView.getTranslationX() > 0)) &&
                            absTranslationX > getViewSize(swipedView) * 0.05d;

                    // Dismissal also needs the translation to lie on the row's swipe side:
                    // positive for start-aligned rows, negative otherwise.
                    canDismiss = callback.canSwipe(swipedItem) &&
                            (canCallback || isDismissedFinally) &&
                            ((swipedItem.isStartAligned() && translationX > 0f) ||
                                    !swipedItem.isStartAligned() && translationX < 0f);
                    if(isDismissedFinally) {
                        onFullSwipe();
                    } else if(isDebounceFinally) {
                        onPartialSwipe();
                    }
                    // Items that can execute an action open their content and snap back instead of being dismissed.
                    if(swipedItem.canExecuteAction()) {
                        if(absTranslationX > (swipedItem.getMeasuredWidth() / 3.0f)) {
                            callback.onCanViewContent(swipedItem);
                        }
                        animateSnapBack(swipedItem);
                    } else {
                        if (canDismiss) {
                            // A slow drag past 40% keeps velocity 0, so the escape uses the fixed
                            // duration and follows the translation's sign.
                            if (canCallback) {
                                velocity = velocityX;
                            }
                            animateEscape(swipedItem, velocity);
                        } else {
                            animateSnapBack(swipedItem);
                        }
                    }
                }
                handled = true;
                break;

            default:
                handled = true;
                break;
        }

        return handled;
    }

    public void setDensity (float density) {
        this.density = density;
    }

    public void setTouchSlop (float touchSlop) {
        this.touchSlop = touchSlop;
    }
}
