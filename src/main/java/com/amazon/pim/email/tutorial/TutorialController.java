/*
 * Runs a tutorial as an overlay on an activity: startTutorial hides the activity content from
 * accessibility and key focus, adds a tutorial container over it and shows the first screen. Each
 * screen's next and back buttons fade the page out, then step the Tutorial forward or back. The
 * next screen is then shown with overlay animations, or the tutorial closes when a step goes past
 * either end. closeTutorial undoes the start-up changes and reports to the listener, and the
 * Tutorial's index is the shared position every path reads.
 */
package com.amazon.pim.email.tutorial;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import androidx.core.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.android.email.R;

public final class TutorialController {

    private static final float OPAQUE = 1f;
    private static final float TRANSPARENT = 0f;
    /**
     * Final opacity of each screen's focus overlay, and the alpha the fade-out interpolator is
     * tuned to.
     */
    private static final float FOCUS_OVERLAY_OPACITY = .9f;

    private static final long NO_DELAY = 0;

    private static final TimeInterpolator PRIMARY_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Returns 1 - s/a, where x = a times the decelerate fraction and s = (a - x)/(1 - x); with a =
     * 0.9, a fraction of 0.5 gives x = 0.45, s near 0.818 and a result near 0.09, running from 0
     * to 1.
     */
    private static final TimeInterpolator SECONDARY_INTERPOLATOR = new ConstantAlphaInterpolator(FOCUS_OVERLAY_OPACITY, PRIMARY_INTERPOLATOR);
    private static final AccessibilityHelper ACCESSIBILITY_HELPER = new AccessibilityHelper();
    private static final BluetoothKeyboardHelper BT_KEYBOARD_HELPER = new BluetoothKeyboardHelper();

    private TutorialCompleteListener mTutorialListener;
    private ViewGroup mTutorialContainer;
    private ImageView mFullPageOverlay;
    private Tutorial mTutorial;


    private final Resources mRes;
    private final LayoutInflater mInflater;
    private final ViewGroup mActivityRoot;
    private final ViewGroup mActivityContent;


    public TutorialController(Context ctx, ViewGroup activityRoot,
            TutorialCompleteListener listener, Tutorial tutorial) {
        mTutorialListener = listener;
        mTutorial = tutorial.build();
        mRes = ctx.getResources();
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mActivityRoot = activityRoot;
        mActivityContent = (ViewGroup) mActivityRoot.findViewById(R.id.activity_content);

        if(mActivityRoot == null) {
            throw new IllegalArgumentException("activity root must not be null.");
        }

        // The activity layout must hold a ViewGroup with id activity_content, which the tutorial
        // hides and later restores.
        if(mActivityContent == null) {
            throw new IllegalArgumentException("activity layout must define activity_content ViewGroup.");
        }
    }

    public void startTutorial() {
        // Hide the underlying content from accessibility services and block key focus into it
        // while the tutorial shows; closeTutorial restores both.
        ACCESSIBILITY_HELPER.setImportantForAccessibility(mActivityContent, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        BT_KEYBOARD_HELPER.setDescendantFocusability(mActivityContent, ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        mTutorialContainer = (ViewGroup) mInflater.inflate(R.layout.email_tutorial, mActivityRoot, false);
        mActivityRoot.addView(mTutorialContainer);
        mFullPageOverlay = (ImageView) mTutorialContainer.findViewById(R.id.full_page_overlay);

        // Consume every touch on the full-page overlay so taps do not reach the activity behind
        // it.
        mFullPageOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Moves the index from -1 to 0 and shows the first screen; with no screens the tutorial
        // closes at once with didFinish true.
        advanceScreen();
    }

    public void closeTutorial(boolean didFinish) {
        mActivityRoot.removeView(mTutorialContainer);
        ACCESSIBILITY_HELPER.restoreImportantForAccessibility(mActivityContent);
        BT_KEYBOARD_HELPER.restoreDescendantFocusability(mActivityContent);
        mTutorialListener.onTutorialComplete(didFinish);
    }

    /**
     * Inflates the screen's layout into the container and wires whichever of the next and back
     * buttons the layout defines. It then animates the overlays and starts the screen's content
     * animation once they finish.
     */
    private void showScreen(final TutorialScreen screen, final Direction direction) {
        //inflate this screen layout for use
        final ViewGroup pageLayout = (ViewGroup) mInflater.inflate(screen.mLayoutId, mTutorialContainer, false);
        mTutorialContainer.addView(pageLayout);

        final ImageView focusOverlay = (ImageView)pageLayout.findViewById(R.id.focus_overlay);
        final ViewGroup backButtonContainer = (ViewGroup) pageLayout.findViewById(R.id.back_button_container);
        final ViewGroup nextButtonContainer = (ViewGroup) pageLayout.findViewById(R.id.next_button_container);

        if(nextButtonContainer != null) {
            setupButton(screen, pageLayout, nextButtonContainer, Direction.Forward);
        }

        if(backButtonContainer != null) {
            setupButton(screen, pageLayout, backButtonContainer, Direction.Backward);
        }

        if(nextButtonContainer != null) {
            // Focus starts on the next button, with its background hidden until the first
            // non-system key press.
            BT_KEYBOARD_HELPER.requestFocus(nextButtonContainer);
        }

        final Runnable endAction = new Runnable() {

            @Override
            public void run() {
                screen.animateInContent();
            }
        };

        //now, move the page into view and begin animating all components
        pageLayout.setAlpha(OPAQUE);

        screen.onScreenDisplayed(pageLayout, mTutorial);

        // Returning to the first screen finds the full overlay already faded back to opaque by the
        // click, so content animates at once. Entering it forward fades the full overlay in from
        // transparent. Later screens fade the focus overlay in to 0.9 while the full overlay fades
        // out.
        if(mTutorial.isAtStartOfTutorial() && direction != Direction.Forward) {
            endAction.run();
        } else if(mTutorial.isAtStartOfTutorial()){
            mFullPageOverlay.setAlpha(TRANSPARENT);
            mFullPageOverlay.animate()
                    .alpha(OPAQUE)
                    .setDuration(screen.mFadeInDuration)
                    .setStartDelay(screen.mFadeInDelay)
                    .withEndAction(endAction);
        } else {
            crossFadeOverlays(focusOverlay, mFullPageOverlay, FOCUS_OVERLAY_OPACITY,
                    screen.mFadeInDelay, screen.mFadeInDuration, endAction);
        }

        pageLayout.setVisibility(View.VISIBLE);
        // Announces a 1-based page number, so index 0 is read as the page string followed by 1.
        pageLayout.announceForAccessibility(mRes
                .getText(R.string.acc_email_tutorial_page) + Integer
                .toString(mTutorial.getCurrentScreenIndex() + 1));



    }

    private void advanceScreen() {
        // Fails only at the last screen or with no screens; it then logs a finish event and closes
        // with didFinish true.
        if (!mTutorial.moveToNextScreen()) {
            //The tutorial is finished, close it.
            EmailMetricsLoggingHelper.incrementCounter(
                    EmailMetricsLoggingHelper.Components.EMAIL_TUTORIAL,
                    EmailMetricsLoggingHelper.Events.TUTORIAL_FINISH_PRESSED);
            closeTutorial(true);
        } else {
            showScreen(mTutorial.getCurrentScreen(), Direction.Forward);
        }
    }

    private void previousScreen() {
        // Fails on the first screen, which logs a skip event; the tutorial still closes with
        // didFinish true.
        if (!mTutorial.moveToPreviousScreen()) {
            //Backed out of the first screen, close the tutorial.
            EmailMetricsLoggingHelper.incrementCounter(
                    EmailMetricsLoggingHelper.Components.EMAIL_TUTORIAL,
                    EmailMetricsLoggingHelper.Events.TUTORIAL_SKIP_PRESSED);
            closeTutorial(true);
        } else {
            showScreen(mTutorial.getCurrentScreen(), Direction.Backward);
        }
    }

    /**
     * Only call this to crossfade a fade in and out of the same duration
     */
    private static void crossFadeOverlays(View fadeInOverlay, View fadeOutOverlay,
            float finalFadeInOpacity, long delay, long duration, Runnable endAction) {
        //a linear crossfade between images creates a blend effect
        //instead, we need one image always drawn below the other to prevent blending
        fadeInOverlay.setAlpha(TRANSPARENT);
        // Both animations share delay and duration, which the SECONDARY_INTERPOLATOR curve assumes
        // so its fade-out stays in step with this fade-in.
        fadeInOverlay.animate()
                .alpha(finalFadeInOpacity)
                .setDuration(duration)
                .setStartDelay(delay)
                .setInterpolator(PRIMARY_INTERPOLATOR)
                .withEndAction(endAction);
        //use this interpolator so this animation overlaps smoothly with the fade in of the other overlay
        fadeOutOverlay.animate()
                .alpha(TRANSPARENT)
                .setDuration(duration)
                .setStartDelay(delay)
                .setInterpolator(SECONDARY_INTERPOLATOR);
    }

    /**
     * A click fades the page out, and the move to the next or previous screen waits until that
     * fade ends.
     */
    private void setupButton(final TutorialScreen screen, final ViewGroup pageLayout, final ViewGroup button,
            final Direction direction) {
        // The full overlay goes transparent for back on the first screen or forward on the last,
        // since that click closes the tutorial; otherwise it returns to opaque for the next
        // screen's transition.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //fade the full page overlay out when leaving the tutorial, in otherwise
                mFullPageOverlay.animate()
                        .alpha((direction == Direction.Backward && mTutorial.isAtStartOfTutorial())
                                || direction == Direction.Forward && mTutorial.isAtEndOfTutorial()
                                ? TRANSPARENT : OPAQUE)
                        .setDuration(screen.mFadeOutDuration)
                        .setStartDelay(NO_DELAY)
                        .setInterpolator(PRIMARY_INTERPOLATOR);

                //remove the view from the UI
                final ViewPropertyAnimator animate = pageLayout.animate();
                animate.alpha(TRANSPARENT)
                        .setDuration(screen.mFadeOutDuration)
                        .setInterpolator(SECONDARY_INTERPOLATOR)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Clearing the click listener as the fade starts stops a second
                                // tap from starting another fade and a second screen change.
                                button.setOnClickListener(null);
                                screen.onScreenExit();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Remove the old page before showing the next, so only one page
                                // layout stays in the container.
                                mTutorialContainer.removeView(pageLayout);

                                if(direction == Direction.Forward) {
                                    advanceScreen();
                                } else {
                                    previousScreen();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
            }
        });
    }

    private enum Direction {
        Forward,
        Backward
    }
}
