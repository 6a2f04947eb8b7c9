/*
 * Renders a swipeable tutorial row in the conversation list that teaches three gestures: a short
 * swipe toward the read side records a read toggle, a longer one a star toggle, and a swipe the
 * other way a delete. onTouchEvent turns horizontal drags into row offsets through moveSwipe,
 * which routes them to translateReadStar or translateDelete; these slide, fade and scale the
 * action labels, tint the background and record pendingAction, and settleSwipe animates the row
 * back or off screen on release. guideState (0, 1, 2) decides which gesture each drag may record,
 * while isAnimating, isSwiping and swipeEnabled gate touches, taps and the delayed automatic demo
 * that startGuide plays through animateEscape. Delete leads to a snack bar that collapses the
 * row's height and can re-expand it, and drag, snack bar and completion events go out through
 * SwipeGuideListener. onFinishInflate must bind the child views before attach, touch or any
 * animation method runs.
 */
package com.android.email.widget.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.android.email.R;
import com.android.email.browse.ConversationCursor;
import com.android.email.preferences.MailPrefs;
import com.android.email.providers.Folder;
import com.android.email.ui.AdapterCallback;
import com.android.email.ui.ConversationSpecialItemView;
import com.android.email.ui.SwipeGuideController;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ViewUtils;
import com.garberex.appcompat.snackbar.COUISnackBar;
import com.garberex.appcompat.theme.COUIThemeUtils;

/**
 * A view that displays interactive swipe guidance.
 *
 * <p>
 * This view provides UI feedback to help users learn swipe gestures interactively.
 * It supports swipe-left/right interaction and automatic animation playback.
 * <p>
 */
public class SwipeGuideView extends FrameLayout implements ConversationSpecialItemView, View.OnClickListener {

    /**
     * Whether swipe gesture is currently allowed.
     */
    public boolean swipeEnabled = true;
    /**
     * Current guide state (0: swipe right, 1: swipe left, 2: swipe to delete).
     */
    public int guideState = 0;
    /**
     * Indicates animation in progress.
     */
    public boolean isAnimating = false;
    /**
     * Indicates user is currently swiping.
     */
    public boolean isSwiping = false;
    /**
     * Spring animation currently running.
     */
    public boolean isSpringRunning;
    /**
     * Pending action after swipe release (0: none, 1: delete, 2: read/unread, 3: star/unstar).
     */
    public int pendingAction = 0;
    /**
     * Layout parameters for RecyclerView item.
     */
    public RecyclerView.LayoutParams layoutParams;
    public boolean autoSwipeDone;

    /**
     * Whether the current folder and cursor allow showing the guide.
     */
    private boolean shouldDisplayInList = false;

    /**
     * Root container of swipeable guide item.
     */
    private View guideItemContainer;
    /**
     * Icon indicating current swipe state.
     */
    public ImageView guideIcon;
    /**
     * Label shown when swipping to mark as read/unread.
     */
    public TextView markReadText;
    /**
     * Label shown when swipping to mark as star/unstar.
     */
    public TextView markStarText;
    /**
     * Label shown when swipping to delete.
     */
    public TextView deleteText;
    /**
     * Tips text shown during guide mode.
     */
    public TextView tipsText;
    /**
     * Mask icon shown after marking as read/unread.
     */
    public ImageView unreadMark;
    /**
     * Mask icon shown after marking as star/unstar.
     */
    public ImageView starMark;
    /**
     * Text shown when guide is complete.
     */
    private TextView completeText;
    /**
     * Container for guide tips views.
     */
    private View tipsContainer;
    /**
     * Inner container of tips area.
     */
    private View tipsSubContainer;
    /**
     * Container for post-transition tips.
     */
    public View transitionContainer;
    /**
     * Icon in transition stage.
     */
    private ImageView transitionIcon;
    /**
     * Text in transition stage.
     */
    private TextView transitionTipsText;
    /**
     * Horizontal offset of the tips container when the completion text is shown.
     */
    private int avatarTranslateX;

    /**
     * Desired height of the guide view for layout.
     */
    private int viewHeight;
    /**
     * Width of the unread mask icon.
     */
    public int unreadMarkWidth;
    /**
     * Height of the unread mask icon.
     */
    public int unreadMarkHeight;

    /**
     * Swipe distance below which the action labels are fully transparent.
     */
    private int translateMin;
    /**
     * Swipe distance where mark read text is fully visible.
     */
    private int translateFullAlpha;
    /**
     * Swipe distance at which mark read state is fully engaged.
     */
    private int translateMaxRead;
    /**
     * Swipe distance where star text starts appearing.
     */
    private int readStarBoundary;
    /**
     * Swipe distance at which star is fully activated.
     */
    private int starTranslateMin;
    /**
     * Threshold distance to trigger spring animation.
     */
    private int springAnimationThreshold;
    /**
     * Swipe distance for continue-tip animation.
     */
    private int tipsContinueOffset;
    /**
     * Swipe distance for triggering delete action.
     */
    private int deleteTranslateOffset;
    /**
     * Auto translate distance when triggered automatically.
     */
    private int autoTranslateWidth;
    /**
     * Max velocity allowed for dismiss action.
     */
    private int maxDismissVelocity;
    /**
     * Default swipe escape animation duration.
     */
    private int escapeAnimationDuration;
    /**
     * Maximum escape animation duration.
     */
    private int maxEscapeDuration;

    /**
     * Density factor for dp-to-px conversions.
     */
    private float density;
    /**
     * Gesture detector for swipe detection.
     */
    private GestureDetector gestureDetector;
    /**
     * Velocity tracker for swipe gesture.
     */
    private VelocityTracker velocityTracker;
    /**
     * Listener for swipe and guide events.
     */
    private SwipeGuideListener listener;
    /**
     * Callback to control conversation item behavior.
     */
    public AdapterCallback adapterCallback;
    /**
     * Runnable that starts the guide after a delay.
     */
    private Runnable showTipsRunnable;
    /**
     * Runnable that continues the swipe after animation.
     */
    private Runnable pendingSlideAction;
    /**
     * X position at the beginning of a swipe.
     */
    private float downX;
    /**
     * Text color for read/unread label.
     */
    private int readTextColor;
    /**
     * Text color for delete label.
     */
    private int deleteTextColor;
    /**
     * Background color when swiping for read/unread.
     */
    private int readBackgroundColor;
    /**
     * Background color when swiping for star.
     */
    private int starBackgroundColor;
    /**
     * Animator that hides the unread mark.
     */
    private AnimatorSet unreadMarkAnimator;
    /**
     * Animator for showing star mark.
     */
    private AnimatorSet starMarkAnimator;
    /**
     * Animator for un-starring action.
     */
    private ValueAnimator unStarAnimator;
    /**
     * Animator for marking as unread.
     */
    private ValueAnimator unreadAnimator;
    /**
     * Color evaluator for gradient interpolation.
     */
    @SuppressLint("RestrictedApi")
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Animated drawable for swipe-right guidance.
     */
    private AnimatedVectorDrawable readDrawable;
    /**
     * Animated drawable for swipe-left guidance.
     */
    private AnimatedVectorDrawable starDrawable;
    /**
     * Animated drawable for swipe-right in RTL layout.
     */
    private AnimatedVectorDrawable readRtlDrawable;
    /**
     * Animated drawable for swipe-left in RTL layout.
     */
    private AnimatedVectorDrawable starRtlDrawable;
    /**
     * Controller for managing global guide state.
     */
    private SwipeGuideController controller;
    /**
     * Text shown for continue animation to the left.
     */
    private String continueLeftText;

    /**
     * Text shown for continue animation to the right.
     */
    private String continueRightText;

    /**
     * The only constructor takes a Context and an AttributeSet, the form used for layout
     * inflation; initFromResources runs here, before onFinishInflate binds the children, so it
     * reads only dimensions, colours, strings and drawables and must not touch child views.
     */
    public SwipeGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFromResources();
    }

    /**
     * Handles a drag toward the read/star side: translationX is the absolute distance used for
     * every threshold, and originalTranslationX is the signed offset applied to the row. Labels,
     * background and the star label are driven from the distance, and pendingAction is chosen from
     * it before the row is moved.
     */
    @SuppressLint("RestrictedApi")
    private void translateReadStar(TextView view, TextView textView, float translationX, float originalTranslationX, boolean rtlMode) {
        // Step 2 teaches only the delete direction, so a drag this way leaves the row untranslated
        // and clears any action recorded earlier in the same drag, for example after the finger
        // first crossed the delete threshold and came back.
        if (guideState == 2) {
            pendingAction = 0;
            return;
        }
        // Step 0 teaches only the short read swipe, so the row cannot travel past
        // translateMaxRead; with a limit of 200 px, a +300 px drag becomes 200 px, and a -300 px
        // drag (the read side in RTL) becomes -200 px, keeping its sign.
        if (guideState == 0 && translationX >= translateMaxRead) {
            translationX = translateMaxRead;
            originalTranslationX = originalTranslationX > 0 ? translateMaxRead : -translateMaxRead;
        }
        updateScale(view, translationX);
        // updateDeleteLabel slides this read label in and fades its text colour using
        // readTextColor, while updateReadLabel sets its wording and view alpha; the two write
        // different channels (text colour and view alpha), so both take effect together.
        updateDeleteLabel(view, translationX, rtlMode);
        setBackgroundColorByTranslateX(translationX);
        updateReadLabel(view, translationX, rtlMode);
        // The star label fades in linearly between readStarBoundary and starTranslateMin: with 150
        // and 250, a 200 px drag gives alpha 0.5. Below the boundary it is removed from layout, so
        // showStarLabel rebinds its text and icon the next time it appears.
        if (translationX >= readStarBoundary) {
            if (translationX <= starTranslateMin) {
                textView.setAlpha((translationX - readStarBoundary) / (starTranslateMin - readStarBoundary));
            } else {
                textView.setAlpha(1.0f);
            }
            showStarLabel(textView);
        } else {
            textView.setVisibility(View.GONE);
        }
        // Action on release: below springAnimationThreshold none; up to and including
        // starTranslateMin a read toggle (2), but only in step 0; beyond starTranslateMin a star
        // toggle (3), but only in step 1. So in step 1 a medium drag that shows the read label
        // still records nothing.
        if (translationX < springAnimationThreshold) {
            pendingAction = 0;
        } else if (translationX <= starTranslateMin) {
            if (guideState != 0) {
                pendingAction = 0;
            } else {
                pendingAction = 2;
            }
        } else if (guideState == 1) {
            pendingAction = 3;
        } else {
            pendingAction = 0;
        }
        // This signed, possibly clamped offset is what onTouchEvent later reads back from
        // guideItemContainer as the release distance for settleSwipe.
        guideItemContainer.setTranslationX(originalTranslationX);
    }

    /**
     * Handles a drag toward the delete side in every guide step; the row follows the signed offset
     * without a clamp, and the background is switched to the theme's delete colour on each call.
     */
    private void translateDelete(TextView view, float translationX, float originalTranslationX, boolean rtlMode) {
        int color = COUIThemeUtils.getThemeAttrColor(getContext(), R.attr.swipeDeleteBackgroundColor);
        setBackgroundColor(color);
        view.setVisibility(View.VISIBLE);
        updateScale(view, translationX);
        // Within the first translateMin pixels the label slides from its reset offset back to its
        // resting place: with translateMin 20 in LTR, a 5 px drag leaves it 15 px to the right;
        // past translateMin it is no longer moved.
        if (translationX >= 0 && translationX <= translateMin) {
            if (rtlMode) {
                view.setTranslationX(translationX - translateMin);
            } else {
                view.setTranslationX(translateMin - translationX);
            }
        }
        // Text alpha is 0 below translateMin and ramps to 255 at translateFullAlpha; with 20 and
        // 60, a 40 px drag gives (20 / 40) * 255 = 127.5, truncated to 127, and anything beyond 60
        // is fully opaque.
        if (translationX < translateMin) {
            view.setTextColor(Color.argb(0, Color.red(deleteTextColor), Color.green(deleteTextColor), Color.blue(deleteTextColor)));
        } else if (translationX <= translateFullAlpha) {
            int alpha = (int) ((translationX - translateMin) / (translateFullAlpha - translateMin) * 255.0f);
            view.setTextColor(Color.argb(alpha, Color.red(deleteTextColor), Color.green(deleteTextColor), Color.blue(deleteTextColor)));
        } else {
            view.setTextColor(Color.argb(255, Color.red(deleteTextColor), Color.green(deleteTextColor), Color.blue(deleteTextColor)));
        }
        // Delete is pending from deleteTranslateOffset on; settleSwipe combines this with the
        // release distance to choose between sliding the row off screen and springing it back.
        if (translationX >= deleteTranslateOffset) {
            pendingAction = 1;
        } else {
            pendingAction = 0;
        }
        guideItemContainer.setTranslationX(originalTranslationX);
    }

    /**
     * The tracker is created lazily on the first event handled while swiping is allowed;
     * recycleVelocityTracker returns it to the pool and clears the field so a later call obtains a
     * fresh one.
     */
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
    }

    /**
     * Up to translateMaxRead the label shows mark_read (mark unread on a read item) at full alpha.
     * Up to tipsContinueOffset it shows the direction-specific continue text and fades out. Beyond
     * that it is invisible. With 100 and 200, a distance of 150 gives alpha 0.5.
     */
    private void updateReadLabel(TextView view, float translationX, boolean rtlMode) {
        if (translationX <= translateMaxRead) {
            view.setAlpha(1.0f);
            // The wording follows the unread mark: when unreadMark is gone the label offers the
            // unread string, otherwise the read string, the same choice resetGuideViews makes
            // before the drag.
            view.setText(unreadMark.getVisibility() == View.GONE ? R.string.conversation_item_mark_unread : R.string.mark_read);
            return;
        }
        if (translationX <= tipsContinueOffset) {
            if (rtlMode) {
                view.setText(continueLeftText);
            } else {
                view.setText(continueRightText);
            }
            view.setAlpha(1 - ((translationX - translateMaxRead) / (tipsContinueOffset - translateMaxRead)));
        } else {
            view.setAlpha(0.0f);
        }
    }

    /**
     * Positions and colours the label it is given (markReadText, from translateReadStar) using
     * readTextColor: up to translateMin it sits translateMin minus the distance away from its
     * resting place, so with translateMin 20 a 5 px drag puts it 15 px left in LTR, and its text
     * stays transparent; the text then ramps to opaque at translateFullAlpha.
     */
    private void updateDeleteLabel(TextView view, float translationX, boolean rtlMode) {
        if (translationX <= translateMin) {
            if (rtlMode) {
                view.setTranslationX(translateMin - translationX);
            } else {
                view.setTranslationX(translationX - translateMin);
            }
            view.setTextColor(Color.argb(0, Color.red(readTextColor), Color.green(readTextColor), Color.blue(readTextColor)));
        } else if (translationX <= translateFullAlpha) {
            int alpha = (int) ((translationX - translateMin) / (translateFullAlpha - translateMin) * 255.0f);
            view.setTextColor(Color.argb(alpha, Color.red(readTextColor), Color.green(readTextColor), Color.blue(readTextColor)));
        } else {
            view.setTextColor(Color.argb(255, Color.red(readTextColor), Color.green(readTextColor), Color.blue(readTextColor)));
        }
    }

    /**
     * Content is bound only on the change from hidden to visible, so the add/remove choice stays
     * fixed for the rest of the drag; a visible starMark selects the remove-star text with the
     * outline icon, otherwise add-star with the filled icon.
     */
    private void showStarLabel(TextView view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (starMark.getVisibility() == View.VISIBLE) {
            view.setText(R.string.remove_star);
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mailbox_operation_icon_star_outline, 0, 0, 0);
        } else {
            view.setText(R.string.add_star);
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mailbox_operation_icon_star, 0, 0, 0);
        }
    }

    /**
     * Forwards the snack bar's shown/dismissed state to the listener when one is set.
     */
    private void notifySwipeResult(boolean isShow) {
        if (listener != null) {
            listener.onTipsVisibilityChanged(isShow);
        }
    }

    /**
     * Springs scale X and Y separately from a fixed start value rather than the current scale, and
     * raises isSpringRunning so updateScale ignores further threshold crossings until an end
     * listener clears it.
     */
    private void animateScale(TextView view, float from, float to) {
        SpringAnimation springXAnimation = createSpringAnimation(view, from, to, DynamicAnimation.SCALE_X);
        SpringAnimation springYAnimation = createSpringAnimation(view, from, to, DynamicAnimation.SCALE_Y);
        springXAnimation.start();
        springYAnimation.start();
        isSpringRunning = true;
    }

    /**
     * Pops the label in once the distance reaches springAnimationThreshold and collapses it when
     * the distance falls back below; the exact comparisons with 1.0 mean a label is shrunk only
     * from full size and grown only when not at full size.
     */
    private void updateScale(TextView view, float translationX) {
        if (isSpringRunning) {
            return;
        }
        if (translationX < springAnimationThreshold) {
            if (view.getScaleX() == 1.0f) {
                animateScale(view, 1.0f, 0.0f);
            }
        } else if (view.getScaleX() != 1.0f) {
            animateScale(view, 0.0f, 1.0f);
        }
    }

    /**
     * Runs on release with the row's offset and the horizontal velocity in px/s. A zero offset
     * needs no animation. The row returns to 0 unless delete is pending and the release is
     * strictly past deleteTranslateOffset, in which case it leaves by a full view width, leftward
     * in LTR and rightward in RTL; TextContainerAnimatorListener receives this animation's events.
     */
    private void settleSwipe(float distance, float velocity) {
        boolean rtlMode = ViewUtils.isViewRtl(this);
        if (distance == 0.0f) {
            return;
        }
        int targetX = 0;
        if (Math.abs(distance) > deleteTranslateOffset && pendingAction == 1) {
            if (rtlMode) {
                targetX = getMeasuredWidth();
            } else {
                targetX = -getMeasuredWidth();
            }
        }
        // Returning rows use a fixed 300 ms, while a pending delete uses a velocity-based duration
        // so faster flings finish sooner.
        long duration = 300L;
        if (pendingAction == 1) {
            duration = computeEscapeDuration(guideItemContainer, targetX, velocity);
        }
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(guideItemContainer, "translationX", distance, targetX);
        translateAnimator.setDuration(duration);
        translateAnimator.addListener(new TextContainerAnimatorListener(this));
        translateAnimator.start();
    }

    /**
     * Collapses the row's height from viewHeight to 0 over 300 ms with an ease-in-out curve;
     * viewHeight is first raised to the measured height if the row grew since attach, and the same
     * value is what animateShow later expands back to.
     */
    private void animateDismiss() {
        int measureHeight = getMeasuredHeight();
        LogUtils.debug("SwipeGuideView", "animateDismiss mViewHeight: %d measureHeight: %d", viewHeight, measureHeight);
        if (viewHeight < measureHeight) {
            viewHeight = measureHeight;
        }
        ValueAnimator animator = ValueAnimator.ofInt(viewHeight, 0);
        animator.setDuration(300L);
        animator.setInterpolator(new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
        animator.addUpdateListener(new DismissAnimatorUpdateListener(this));
        animator.addListener(new DismissAnimatorListener(this));
        animator.start();
    }

    /**
     * The transition container starts one full view width to the right whatever the layout
     * direction and slides to its resting place over 500 ms with a decelerating curve;
     * showTransitionIcon must bind its content beforehand.
     */
    private void animateTransitionEnter() {
        int measuredWidth = getMeasuredWidth();
        transitionContainer.setTranslationX(measuredWidth);
        transitionContainer.setVisibility(VISIBLE);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(transitionContainer, "translationX", measuredWidth, 0);
        translateAnimator.setInterpolator(new PathInterpolator(0.21f, 0.61f, 0.35f, 1.0f));
        translateAnimator.setDuration(500L);
        translateAnimator.addListener(new TransitionContainerAnimatorListener(this));
        translateAnimator.start();
    }

    /**
     * Each step pairs a background colour, the arrow from getIconResource and the matching tip
     * from getTipText; any other state leaves the previous content in place.
     */
    private void showTransitionIcon(int state) {
        switch (state) {
            case 0:
                transitionIcon.setBackgroundResource(R.drawable.bg_swipe_green_round);
                transitionIcon.setImageResource(getIconResource(0));
                transitionTipsText.setText(getTipText(false, false));
                break;
            case 1:
                transitionIcon.setBackgroundResource(R.drawable.bg_swipe_orange_round);
                transitionIcon.setImageResource(getIconResource(1));
                transitionTipsText.setText(getTipText(true, false));
                break;
            case 2:
                transitionIcon.setBackgroundResource(R.drawable.bg_swipe_red_round);
                transitionIcon.setImageResource(getIconResource(2));
                transitionTipsText.setText(getTipText(false, true));
                break;
            default:
                break;
        }
    }

    /**
     * The spring is underdamped (ratio 0.38) and would overshoot; the minimum of 0 and the maximum
     * of the larger endpoint clamp that overshoot, so scale never exceeds 1 when growing from 0 to
     * 1 nor drops below 0 when shrinking. Both scale springs report their end to onSpringEnded.
     */
    private SpringAnimation createSpringAnimation(TextView view, float from, float to, DynamicAnimation.ViewProperty property) {
        SpringAnimation animation = new SpringAnimation(view, property, to);
        animation.getSpring().setStiffness(381.0f);
        animation.getSpring().setDampingRatio(0.38f);
        animation.setStartVelocity(0f);
        animation.setStartValue(from);
        animation.setMinValue(0f);
        animation.setMaxValue(Math.max(from, to));
        animation.addEndListener((dynamicAnimation, canceled, value, velocity) -> {
            onSpringEnded(dynamicAnimation, canceled, value, velocity);
        });
        return animation;
    }

    /**
     * Returns the time in ms to cover the remaining distance at the release speed, capped at
     * maxEscapeDuration: from -300 px to -1080 px at 2600 px/s gives 1000 * 780 / 2600 = 300 ms; a
     * zero velocity uses escapeAnimationDuration instead.
     */
    private int computeEscapeDuration(View psv, float deleteTranslationOffset, float velocity) {
        if (velocity == 0) {
            return escapeAnimationDuration;
        } else {
            return Math.min(maxEscapeDuration, (int) (1000 * Math.abs(deleteTranslationOffset - psv.getTranslationX())
                    / Math.abs(velocity)));
        }
    }

    /**
     * Solid read colour below translateMaxRead, solid star colour beyond starTranslateMin, and a
     * linear ARGB blend in between: with 200 and 300, a 250 px drag gives the halfway colour. In
     * step 0 the distance is clamped at translateMaxRead, where the blend fraction is 0, so only
     * the read colour shows.
     */
    @SuppressLint("RestrictedApi")
    private void setBackgroundColorByTranslateX(float translateX) {
        if (translateX < translateMaxRead) {
            setBackgroundColor(readBackgroundColor);
        } else if (translateX <= starTranslateMin) {
            int color = (Integer) argbEvaluator.evaluate((translateX - translateMaxRead) / (starTranslateMin - translateMaxRead), readBackgroundColor, starBackgroundColor);
            setBackgroundColor(color);
        } else {
            setBackgroundColor(starBackgroundColor);
        }
    }

    /**
     * Loads every pixel threshold used by the drag handlers; the fade and blend formulas divide by
     * differences between them (translateFullAlpha - translateMin, tipsContinueOffset -
     * translateMaxRead, starTranslateMin - readStarBoundary and starTranslateMin -
     * translateMaxRead), so each pair must differ in the dimension resources.
     */
    private void initFromResources() {
        SwipeGuideGestureListener gestureListener = new SwipeGuideGestureListener(this);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        Resources resources = getResources();
        Context context = getContext();
        springAnimationThreshold = resources.getDimensionPixelOffset(R.dimen.swipe_guide_spring_animation_width);
        autoTranslateWidth = resources.getDimensionPixelOffset(R.dimen.swipe_guide_auto_translate_width);
        translateMin = resources.getDimensionPixelOffset(R.dimen.swipe_guide_read_delete_translate_min);
        translateFullAlpha = resources.getDimensionPixelOffset(R.dimen.swipe_guide_read_delete_translate_offset);
        translateMaxRead = resources.getDimensionPixelOffset(R.dimen.swipe_guide_read_delete_translate_max);
        starTranslateMin = resources.getDimensionPixelOffset(R.dimen.swipe_guide_star_translate_min);
        readStarBoundary = resources.getDimensionPixelOffset(R.dimen.swipe_guide_read_star_boundary);
        tipsContinueOffset = resources.getDimensionPixelOffset(R.dimen.swipe_guide_tips_continue_string_offset);
        deleteTranslateOffset = resources.getDimensionPixelOffset(R.dimen.swipe_guide_delete_translate_offset);
        avatarTranslateX = resources.getDimensionPixelOffset(R.dimen.swipe_guide_avatar_translate_x);
        // maxDismissVelocity is multiplied by density in onTouchEvent, so it is expressed in
        // density-independent units per second.
        maxDismissVelocity = resources.getInteger(R.integer.max_dismiss_velocity);
        escapeAnimationDuration = resources.getInteger(R.integer.escape_animation_duration);
        maxEscapeDuration = resources.getInteger(R.integer.max_escape_animation_duration);
        density = getResources().getDisplayMetrics().density;
        continueRightText = resources.getString(R.string.swipe_guide_continue_right);
        continueLeftText = resources.getString(R.string.swipe_guide_continue_left);
        readTextColor = COUIThemeUtils.getThemeAttrColor(context, R.attr.swipeReadTextColor);
        deleteTextColor = COUIThemeUtils.getThemeAttrColor(context, R.attr.swipeDeleteTextColor);
        readBackgroundColor = COUIThemeUtils.getThemeAttrColor(context, R.attr.swipeReadBackgroundColor);
        starBackgroundColor = COUIThemeUtils.getThemeAttrColor(context, R.attr.swipeStarBackgroundColor);
        // The four animated drawables are kept for the life of the view so startTipsAnimation can
        // set and restart them; a null theme loads them without theme attributes applied.
        readDrawable = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.swipe_guide_read, null);
        starDrawable = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.swipe_guide_star, null);
        readRtlDrawable = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.swipe_guide_read_rtl, null);
        starRtlDrawable = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.swipe_guide_star_rtl, null);
        // Registering the click listener also marks the view clickable; onClick itself ignores
        // taps while animating, swiping or disabled.
        setOnClickListener(this);
    }

    /**
     * Restores the pre-drag label state: each label is pushed translateMin away from its resting
     * place, text transparent and scale 0, which matches what updateDeleteLabel and
     * translateDelete compute at distance 0, so the first move event starts without a jump and the
     * spring pops the labels in at the threshold.
     */
    private void resetGuideViews() {
        boolean rtlMode = ViewUtils.isViewRtl(this);
        if (rtlMode) {
            markReadText.setTranslationX(translateMin);
            deleteText.setTranslationX(-translateMin);
        } else {
            markReadText.setTranslationX(-translateMin);
            deleteText.setTranslationX(translateMin);
        }
        markReadText.setTextColor(Color.argb(0, Color.red(readTextColor), Color.green(readTextColor), Color.blue(readTextColor)));
        markReadText.setScaleX(0.0f);
        markReadText.setScaleY(0.0f);
        deleteText.setTextColor(Color.argb(0, Color.red(deleteTextColor), Color.green(deleteTextColor), Color.blue(deleteTextColor)));
        markReadText.setVisibility(View.VISIBLE);
        markReadText.setAlpha(1.0f);
        deleteText.setScaleX(0.0f);
        deleteText.setScaleY(0.0f);
        // A hidden unread mark selects the unread wording and icon, a shown one the read wording
        // and icon; the star label is hidden so showStarLabel rebinds it during the drag.
        if (unreadMark.getVisibility() == View.GONE) {
            markReadText.setText(R.string.conversation_item_mark_unread);
            markReadText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mailbox_operation_icon_unread, 0, 0, 0);
        } else {
            markReadText.setText(R.string.mark_read);
            markReadText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mailbox_operation_icon_read, 0, 0, 0);
        }
        markStarText.setVisibility(View.GONE);
        setBackgroundColor(readBackgroundColor);
    }

    /**
     * The end of either scale spring, completed or cancelled, clears the flag and lets updateScale
     * react to threshold crossings again.
     */
    private void onSpringEnded(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        isSpringRunning = false;
    }

    /**
     * The snack bar's action re-expands the row that showSnackBar collapsed.
     */
    private void onUndoClicked(View v) {
        animateShow();
    }

    /**
     * Runs two seconds after attach; the demo plays only if the preference asks for autoplay and
     * no animation, drag or disable is in effect at that moment.
     */
    private void showTipsIfNeeded() {
        if (MailPrefs.getInstance().shouldAutoPlaySwipeGuide() && !isAnimating && !isSwiping && swipeEnabled) {
            startGuide();
        }
    }

    /**
     * Second pass of the automatic demo with the same direction and distance but no further
     * continuation, so the chain stops after two passes.
     */
    private void continueSlide(boolean rtlMode, int swipeAction) {
        animateEscape(rtlMode, swipeAction, false);
    }

    /**
     * Splits a signed drag by layout direction: in LTR negative dx is the delete side and positive
     * dx the read/star side, mirrored in RTL; a dx of zero matches neither and changes nothing.
     * Handlers get the absolute distance for thresholds and the signed value for the row.
     */
    @SuppressLint("RestrictedApi")
    public void moveSwipe(boolean rtlMode, float translationX, TextView markReadText, TextView markStarText, TextView deleteText) {
        float absDx = Math.abs(translationX);
        boolean showDelete = false;
        boolean showReadStar = false;
        if ((rtlMode && translationX > 0) || (!rtlMode && translationX < 0)) {
            showDelete = true;
        }
        if ((rtlMode && translationX < 0) || (!rtlMode && translationX > 0)) {
            showReadStar = true;
        }
        if (showDelete) {
            translateDelete(deleteText, absDx, translationX, rtlMode);
        }
        if (showReadStar) {
            translateReadStar(markReadText, markStarText, absDx, translationX, rtlMode);
        }
    }

    /**
     * Carries out the pendingAction recorded by the last drag: delete shows the snack bar, which
     * also collapses the row; a read toggle shrinks away a shown unread mark or otherwise plays
     * animateUnread; a star toggle removes a shown star or otherwise pops one in; 0 or any other
     * value does nothing.
     */
    public void performSwipeAction() {
        switch (pendingAction) {
            case 1:
                showSnackBar();
                break;
            case 2:
                if (unreadMark.getVisibility() == View.VISIBLE) {
                    animateUnreadMark();
                } else {
                    animateUnread();
                }
                break;
            case 3:
                if (starMark.getVisibility() == View.VISIBLE) {
                    animateUnStar();
                } else {
                    animateStarMark();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays one automatic swipe. swipeAction is a signed pixel distance: a 300 ms ease-in-out
     * ValueAnimator runs from 0 to it, and TranslateAnimatorListener receives the spring, which
     * starts at that distance and settles to 0 with stiffness 300 and damping 0.52, overshooting
     * slightly on the way back. Both update listeners get rtlMode, and isAnimating is raised so
     * touches and taps are ignored meanwhile.
     */
    public void animateEscape(boolean rtlMode, int swipeAction, boolean hasNextAnim) {
        SpringAnimation springAnimation = new SpringAnimation(new FloatValueHolder());
        springAnimation.setSpring(new SpringForce(0f));
        float startPos = 0F;
        float endPos = swipeAction;
        ValueAnimator translateAnimator = ValueAnimator.ofFloat(startPos, endPos);
        springAnimation.getSpring().setStiffness(300F);
        springAnimation.getSpring().setDampingRatio(0.52F);
        springAnimation.setStartVelocity(0f);
        springAnimation.setStartValue(endPos);
        springAnimation.addUpdateListener(new SpringAnimationUpdateListener(this, rtlMode));
        // With hasNextAnim the continuation is built here and handed to the end listener; it is
        // also kept in pendingSlideAction so onDetachedFromWindow can remove it from the message
        // queue if it has been posted.
        if (hasNextAnim) {
            pendingSlideAction = () -> {
                continueSlide(rtlMode, swipeAction);
            };
        } else {
            pendingSlideAction = null;
        }
        springAnimation.addEndListener(new SpringAnimationEndListener(this, hasNextAnim, pendingSlideAction, rtlMode, swipeAction));
        translateAnimator.setDuration(300L);
        translateAnimator.addUpdateListener(new TranslateAnimatorUpdateListener(this, rtlMode));
        translateAnimator.addListener(new TranslateAnimatorListener(this, springAnimation));
        translateAnimator.setInterpolator(new PathInterpolator(0.455f, 0.03f, 0.515f, 0.955f));
        translateAnimator.start();
        isAnimating = true;
    }

    /**
     * Puts the whole tutorial back to step 0: step-0 icon and tip, unread mark shown at full
     * scale, star hidden at zero scale, every container untranslated and swipes re-enabled. Unlike
     * setGuideState, it also restores the marks and the row offset.
     */
    public void resetGuide() {
        guideIcon.setBackgroundResource(R.drawable.bg_swipe_green_round);
        guideIcon.setImageResource(getIconResource(0));
        tipsText.setText(getTipText(false, false));
        completeText.setAlpha(0.0f);
        tipsText.setAlpha(1.0f);
        tipsContainer.setTranslationX(0f);
        guideState = 0;
        unreadMark.setVisibility(VISIBLE);
        unreadMark.setScaleX(1);
        unreadMark.setScaleY(1);
        starMark.setVisibility(View.GONE);
        starMark.setScaleX(0);
        starMark.setScaleY(0);
        guideItemContainer.setTranslationX(0.0f);
        tipsSubContainer.setTranslationX(0.0f);
        setEnableSwipe(true);
    }

    /**
     * Binds the next step into the transition container and slides it in; guideState itself is not
     * changed, so setGuideState must be called before the new step's drag rules apply. In step 2
     * or any other state the container slides in with its previous content.
     */
    public void advanceGuideStep() {
        if (guideState == 0) {
            showTransitionIcon(1);
        } else if (guideState == 1) {
            showTransitionIcon(2);
        }
        animateTransitionEnter();
    }

    /**
     * Pulses the unread mark from scale 1 to 1.5 in 200 ms, then shrinks it to 0 in 250 ms; the
     * set is kept in unreadMarkAnimator so cancelAnimators can stop it.
     */
    public void animateUnreadMark() {
        PropertyValuesHolder unreadMarkScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f);
        PropertyValuesHolder unreadMarkScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f);
        ObjectAnimator unreadMarkScaleObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(unreadMark, unreadMarkScaleX, unreadMarkScaleY);
        unreadMarkScaleObjectAnimator.setDuration(200L);
        unreadMarkScaleObjectAnimator.setInterpolator(new PathInterpolator(0.32f, 0.94f, 0.6f, 1f));
        PropertyValuesHolder unreadMarkScaleHideX = PropertyValuesHolder.ofFloat("scaleX", 1.5f, 0f);
        PropertyValuesHolder unreadMarkScaleHideY = PropertyValuesHolder.ofFloat("scaleY", 1.5f, 0f);
        ObjectAnimator unreadMarkHideObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(unreadMark, unreadMarkScaleHideX, unreadMarkScaleHideY);
        unreadMarkHideObjectAnimator.setInterpolator(new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
        unreadMarkHideObjectAnimator.setDuration(250L);
        unreadMarkAnimator = new AnimatorSet();
        unreadMarkAnimator.playSequentially(unreadMarkScaleObjectAnimator, unreadMarkHideObjectAnimator);
        unreadMarkAnimator.addListener(new UnreadMarkAnimatorListener(this));
        unreadMarkAnimator.start();
    }

    /**
     * Pops the star in from 0 with an overshoot to 1.1 over 250 ms, then settles it to 1.0 over
     * 200 ms; starMark's visibility is not changed in this method, and the set is kept for
     * cancelAnimators.
     */
    public void animateStarMark() {
        PropertyValuesHolder starMarkScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.1f);
        PropertyValuesHolder starMarkScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.1f);
        ObjectAnimator starMarkScaleObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(starMark, starMarkScaleX, starMarkScaleY);
        starMarkScaleObjectAnimator.setDuration(250L);
        starMarkScaleObjectAnimator.setInterpolator(new PathInterpolator(0.32f, 0.94f, 0.6f, 1f));
        PropertyValuesHolder starMarkScaleHideX = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f);
        PropertyValuesHolder starMarkScaleHideY = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f);
        ObjectAnimator starMarkHideObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(starMark, starMarkScaleHideX, starMarkScaleHideY);
        starMarkHideObjectAnimator.setDuration(200L);
        starMarkHideObjectAnimator.setInterpolator(new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
        starMarkAnimator = new AnimatorSet();
        starMarkAnimator.playSequentially(starMarkScaleObjectAnimator, starMarkHideObjectAnimator);
        starMarkAnimator.addListener(new StarMarkAnimatorListener(this));
        starMarkAnimator.start();
    }

    /**
     * Drives a plain 0 to 1 progress over 300 ms; UnreadAnimatorUpdateListener receives each value
     * and UnreadAnimatorListener the start and end.
     */
    public void animateUnread() {
        unreadAnimator = ValueAnimator.ofFloat(0f, 1f);
        unreadAnimator.setDuration(300L);
        unreadAnimator.setInterpolator(new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
        unreadAnimator.addListener(new UnreadAnimatorListener(this));
        unreadAnimator.addUpdateListener(new UnreadAnimatorUpdateListener(this));
        unreadAnimator.start();
    }

    /**
     * Shrinks the star mark from scale 1 to 0 over 300 ms with an ease-in-out curve; the animator
     * is kept in unStarAnimator for cancelAnimators.
     */
    public void animateUnStar() {
        PropertyValuesHolder functionStarX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
        PropertyValuesHolder functionStarY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
        unStarAnimator = ObjectAnimator.ofPropertyValuesHolder(starMark, functionStarX, functionStarY);
        unStarAnimator.setDuration(300L);
        unStarAnimator.setInterpolator(new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
        unStarAnimator.addListener(new UnStarAnimatorListener(this));
        unStarAnimator.start();
    }

    /**
     * Stops the four stored mark animators, cancelling each before removing its listeners, so
     * their cancel and end callbacks still fire once. If a cancel throws, the animators after it
     * in this order are not reached; the exception is logged and not rethrown.
     */
    public void cancelAnimators() {
        try {
            if (unreadMarkAnimator != null) {
                unreadMarkAnimator.cancel();
                unreadMarkAnimator.removeAllListeners();
            }
            if (starMarkAnimator != null) {
                starMarkAnimator.cancel();
                starMarkAnimator.removeAllListeners();
            }
            if (unStarAnimator != null) {
                unStarAnimator.cancel();
                unStarAnimator.removeAllListeners();
            }
            if (unreadAnimator != null) {
                unreadAnimator.cancel();
                unreadAnimator.removeAllListeners();
            }
        } catch (NullPointerException e) {
            LogUtils.warn("Email", "NullPointerException happen when stop animator->" + e.getMessage());
        } catch (AndroidRuntimeException e) {
            LogUtils.warn("Email", "AndroidRuntimeException happen when stop animator->" + e.getMessage());
        }
    }

    /**
     * Drops the adapter callback and controller references; onDetachedFromWindow then skips saving
     * the guide state because the controller is null.
     */
    @Override
    public void destroy() {
        this.adapterCallback = null;
        this.controller = null;
    }

    @Override
    public void cleanup() {

    }

    /**
     * Plays the completion cue for the current step: the read or star animated drawable (RTL
     * variant when mirrored) for steps 0 and 1, no icon animation for other steps, then the shared
     * text transition; TipsAnimatorListener receives the set's events.
     */
    public void startTipsAnimation() {
        if (guideState == 0) {
            if (ViewUtils.isViewRtl(this)) {
                guideIcon.setImageDrawable(readRtlDrawable);
                readRtlDrawable.start();
            } else {
                guideIcon.setImageDrawable(readDrawable);
                readDrawable.start();
            }
        } else if (guideState == 1) {
            if (ViewUtils.isViewRtl(this)) {
                guideIcon.setImageDrawable(starRtlDrawable);
                starRtlDrawable.start();
            } else {
                guideIcon.setImageDrawable(starDrawable);
                starDrawable.start();
            }
        }
        // The tips container slides by avatarTranslateX toward the start edge (left in LTR) while
        // the tip fades out and the completion text fades in, all together over 300 ms.
        ObjectAnimator containerTranslate = ObjectAnimator.ofFloat(tipsContainer, "translationX", 0.0f, ViewUtils.isViewRtl(this) ? avatarTranslateX : -avatarTranslateX);
        ObjectAnimator tipsAlpha = ObjectAnimator.ofFloat(tipsText, "alpha", 1.0f, 0.0f);
        ObjectAnimator completeAlphaAnimator = ObjectAnimator.ofFloat(completeText, "alpha", 0.0f, 1.0f);
        AnimatorSet tipsAnimatorSet = new AnimatorSet();
        tipsAnimatorSet.setDuration(300L);
        tipsAnimatorSet.setInterpolator(new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
        tipsAnimatorSet.playTogether(containerTranslate, tipsAlpha, completeAlphaAnimator);
        tipsAnimatorSet.addListener(new TipsAnimatorListener(this));
        tipsAnimatorSet.start();
    }

    /**
     * Requires both the last onUpdate result and the global swipe-guide preference, which is read
     * again on every call.
     */
    public boolean getShouldDisplayInList() {
        return shouldDisplayInList && MailPrefs.getInstance().isSwipeGuideEnabled();
    }

    @Override
    public void onConversationSelected() {

    }

    @Override
    public void onConversationListVisibilityChanged(boolean visible) {

    }

    @Override
    public void onCabModeEntered() {

    }

    @Override
    public void onCabModeExited() {

    }

    /**
     * Grows the row from 0 to viewHeight over 300 ms, the reverse of animateDismiss; if no height
     * was recorded, the current measured height is used.
     */
    public void animateShow() {
        if (viewHeight == 0) {
            viewHeight = getMeasuredHeight();
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, viewHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ShowAnimatorUpdateListener(this));
        animator.addListener(new ShowAnimatorListener(this));
        animator.start();
    }

    /**
     * Slides the tips sub-container toward the start edge by its own start margin over 200 ms; the
     * cast requires its layout parameters to be FrameLayout ones.
     */
    public void animateTipsSubContainer() {
        FrameLayout.LayoutParams params = (LayoutParams) tipsSubContainer.getLayoutParams();
        int offset = ViewUtils.isViewRtl(this) ? params.getMarginStart() : -params.getMarginStart();
        ObjectAnimator tipsSubContainerAnimator = ObjectAnimator.ofFloat(tipsSubContainer, "translationX", 0, offset);
        tipsSubContainerAnimator.setDuration(200L);
        tipsSubContainerAnimator.addListener(new TipsSubContainerAnimatorListener(this));
        tipsSubContainerAnimator.start();
    }

    /**
     * Starts the automatic demo: labels are reset, then an escape runs toward the read/star side
     * (positive autoTranslateWidth in LTR, negative in RTL) with one more pass chained.
     */
    public void startGuide() {
        boolean rtlMode = ViewUtils.isViewRtl(this);
        resetGuideViews();
        animateEscape(rtlMode, rtlMode ? -autoTranslateWidth : autoTranslateWidth, true);
    }

    /**
     * Binds the icon and tip for a step, and step 2 also hides the star mark; the completion text
     * and container offset are reset and guideState is stored last. Any other value keeps the
     * current content but is still stored, and translateReadStar then records no read or star
     * action.
     */
    public void setGuideState(int state) {
        switch (state) {
            case 0:
                guideIcon.setBackgroundResource(R.drawable.bg_swipe_green_round);
                guideIcon.setImageResource(getIconResource(0));
                tipsText.setText(getTipText(false, false));
                break;
            case 1:
                guideIcon.setBackgroundResource(R.drawable.bg_swipe_orange_round);
                guideIcon.setImageResource(getIconResource(1));
                tipsText.setText(getTipText(true, false));
                break;
            case 2:
                guideIcon.setBackgroundResource(R.drawable.bg_swipe_red_round);
                guideIcon.setImageResource(getIconResource(2));
                tipsText.setText(getTipText(false, true));
                starMark.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        completeText.setAlpha(0.0f);
        tipsText.setAlpha(1.0f);
        tipsContainer.setTranslationX(0.0f);
        guideState = state;
    }

    /**
     * measure(0, 0) passes unspecified specs, so the unread mark and the whole row report their
     * natural sizes; viewHeight recorded here is the target for animateShow and the start for
     * animateDismiss.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        unreadMark.measure(0, 0);
        unreadMarkHeight = unreadMark.getMeasuredHeight();
        unreadMarkWidth = unreadMark.getMeasuredWidth();
        measure(0, 0);
        viewHeight = getMeasuredHeight();
        // The cast requires this view to be laid out as a RecyclerView item.
        layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
        showTipsRunnable = () -> {
            showTipsIfNeeded();
        };
        // The demo check is deferred by two seconds, and onDetachedFromWindow removes the runnable
        // so it does not fire after detach.
        postDelayed(showTipsRunnable, 2000L);
    }

    /**
     * A tap starts the demo only when no animation, drag or disable is in effect.
     */
    @Override
    public void onClick(View v) {
        if (!isAnimating && !isSwiping && swipeEnabled) {
            startGuide();
        }
    }

    /**
     * Stores the step through the controller if one is set, removes the delayed demo check and any
     * queued second demo pass, and stops the stored mark animators.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (controller != null) {
            controller.saveGuideState(guideState);
        }
        if (showTipsRunnable != null) {
            removeCallbacks(showTipsRunnable);
        }
        if (pendingSlideAction != null) {
            removeCallbacks(pendingSlideAction);
        }
        cancelAnimators();
    }

    /**
     * Binds every child view by id; the touch, layout and animation methods dereference these, so
     * each id must exist in the inflated layout. The tip and icon start at step 0 whatever
     * guideState holds.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        guideItemContainer = findViewById(R.id.guide_item_container);
        guideIcon = findViewById(R.id.iv_guide_icon);
        markReadText = findViewById(R.id.tv_mark_read);
        markStarText = findViewById(R.id.tv_mark_star);
        deleteText = findViewById(R.id.tv_delete);
        tipsText = findViewById(R.id.tv_tips);
        unreadMark = findViewById(R.id.iv_unread_mark);
        starMark = findViewById(R.id.iv_star_mark);
        tipsText.setText(getTipText(false, false));
        completeText = findViewById(R.id.tv_complete);
        tipsContainer = findViewById(R.id.tips_container);
        tipsSubContainer = findViewById(R.id.tips_sub_container);
        transitionContainer = findViewById(R.id.transition_container);
        transitionIcon = findViewById(R.id.iv_guide_icon_transition);
        transitionTipsText = findViewById(R.id.tv_tips_transition);
        guideIcon.setImageResource(getIconResource(0));
    }

    /**
     * Consumes every event while swiping is allowed, feeding both the gesture detector and the
     * velocity tracker before handling down, move and up or cancel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While an animation runs or swipes are disabled, events go to default handling, which at
        // most reaches onClick, where such taps are ignored.
        if (isAnimating || !swipeEnabled) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        ensureVelocityTracker();
        velocityTracker.addMovement(event);
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // listener is called here without a null check, so setSwipeGuideListener must be
                // called before the view receives touches.
                listener.onSwipeStart();
                downX = event.getX();
                resetGuideViews();
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is measured from the ACTION_DOWN position, so each move recomputes every
                // label, colour and offset from scratch rather than accumulating deltas.
                float dx = event.getX() - downX;
                if (Math.abs(dx) > 0.0f) {
                    // Any horizontal movement claims the gesture, so the parent list stops
                    // intercepting it until release.
                    requestDisallowInterceptTouchEvent(true);
                    boolean rtlMode = ViewUtils.isViewRtl(this);
                    moveSwipe(rtlMode, dx, markReadText, markStarText, deleteText);
                    isSwiping = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onSwipeEnd();
                if (isSwiping) {
                    // The release distance is read from the row, so in step 0 settleSwipe sees the
                    // clamped offset at translateMaxRead, not the raw finger distance.
                    float translationX = guideItemContainer.getTranslationX();
                    // Velocity is computed in px per second (units of 1000 ms) and capped at
                    // maxDismissVelocity times density; with 2000 and density 3 the cap is 6000
                    // px/s.
                    float maxVelocity = maxDismissVelocity * density;
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    float xVelocity = velocityTracker.getXVelocity();
                    // The tracker is released here only when the gesture moved; a tap without
                    // movement keeps the existing tracker.
                    recycleVelocityTracker();
                    settleSwipe(translationX, xVelocity);
                    requestDisallowInterceptTouchEvent(false);
                    isSwiping = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The guide may be listed only for a folder that supports the guide and allows swipe actions,
     * with a non-empty cursor; a null folder or cursor yields false.
     */
    @Override
    public void onUpdate(Folder folder, ConversationCursor conversationCursor) {
        shouldDisplayInList = folder != null && folder.supportsSwipeGuide() && folder.allowsSwipeActions()
                && conversationCursor != null && conversationCursor.getCount() > 0;
    }

    /**
     * Tells the listener, when one is set, that the tutorial has been completed.
     */
    public void fireGuideCompleted() {
        if (listener != null) {
            listener.onGuideCompleted();
        }
    }

    /**
     * In step 2 a delete finishes the tutorial, so the bar says complete and offers learn again;
     * in earlier steps delete counts as skipping and offers undo. The row collapses first, the bar
     * lasts 4000 ms, its action re-expands the row through onUndoClicked, and its shown and
     * dismissed states reach the listener.
     */
    public void showSnackBar() {
        boolean continueNext = guideState == 2;
        String tips = getContext().getString(continueNext ? R.string.swipe_guide_complete
                : R.string.swipe_guide_skip);
        String undo = getContext().getString(continueNext ? R.string.swipe_guide_learn_again
                : R.string.swipe_guide_undo);
        animateDismiss();
        COUISnackBar snackBar = COUISnackBar.make(
                this,
                tips,
                4000);
        snackBar.setOnAction(undo, v -> {
            onUndoClicked(v);
        });
        snackBar.setOnStatusChangeListener(new COUISnackBar.OnStatusChangeListener() {
            @Override
            public void onDismissed(COUISnackBar cuiSnackBar) {
                notifySwipeResult(false);
            }

            @Override
            public void onShown(COUISnackBar cuiSnackBar) {
                notifySwipeResult(true);
            }
        });
        snackBar.show();
    }

    /**
     * Steps 0 and 1 point toward the read/star side (right in LTR), step 0 with the short arrow
     * and step 1 with the long one; step 2 points the long arrow the other way, toward delete.
     * Other states fall back to the short right arrow in either direction.
     */
    public int getIconResource(int state) {
        boolean rtlMode = ViewUtils.isViewRtl(this);
        switch (state) {
            case 0:
                return rtlMode ? R.drawable.ic_swipe_left : R.drawable.ic_swipe_right;
            case 1:
                return !rtlMode ? R.drawable.ic_swipe_right_long : R.drawable.ic_swipe_left_long;
            case 2:
                return rtlMode ? R.drawable.ic_swipe_right_long : R.drawable.ic_swipe_left_long;
            default:
                return R.drawable.ic_swipe_right;
        }
    }

    @Override
    public void setAdapter(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /**
     * Reports a fixed position of 0.
     */
    public int getPosition() {
        return 0;
    }

    public void setEnableSwipe(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public void setSwipeGuideListener(SwipeGuideListener listener) {
        this.listener = listener;
    }

    /**
     * long2delete takes precedence over short2star, and with neither set the short read tip is
     * returned; RTL picks mirrored strings so the wording matches the arrows from getIconResource.
     */
    public String getTipText(boolean short2star, boolean long2delete) {
        if (ViewUtils.isViewRtl(this)) {
            return long2delete ? getResources().getString(R.string.swipe_right_long_delete) : short2star ?
                    getResources().getString(R.string.swipe_left_long_star) : getResources().getString(R.string.swipe_left_short_read);
        } else {
            return long2delete ? getResources().getString(R.string.swipe_left_long_delete) : short2star ?
                    getResources().getString(R.string.swipe_right_long_star) : getResources().getString(R.string.swipe_right_short_read);
        }
    }

    /**
     * Callbacks from this view to its host: drag start and end from onTouchEvent, snack bar
     * visibility from showSnackBar, and completion from fireGuideCompleted. onSwipeStart and
     * onSwipeEnd are invoked without a null check, unlike the other two.
     */
    public interface SwipeGuideListener {
        /**
         * Called when the guide's snack bar is shown or dismissed.
         *
         * @param isVisible snack bar visible
         */
        void onTipsVisibilityChanged(boolean isVisible);

        /**
         * Called when swipe touch starts.
         *
         */
        void onSwipeStart();

        /**
         * Called when swipe touch ends.
         *
         */
        void onSwipeEnd();

        /**
         * Called when the guide has been completed.
         */
        void onGuideCompleted();
    }
}
