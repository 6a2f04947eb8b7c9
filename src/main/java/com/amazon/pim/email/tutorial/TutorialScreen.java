/*
 * Each tutorial screen keeps its layout id and fade timings, and subclasses build and play the
 * screen's entrance animation. The nested components share one pattern. The constructor finds its
 * views under the screen's root view and puts them in a hidden start state: transparent, and
 * shrunk to 0.8 for the title and button images. getAnimator then returns an animator that brings
 * them to full opacity and scale. A subclass's onScreenDisplayed creates the components and
 * arranges their animators in an AnimatorSet. animateInContent starts that set, so
 * onScreenDisplayed must run first.
 */
package com.amazon.pim.email.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.pim.ui.util.UIUtility;
import com.android.email.R;

/**
 * Class representing a single screen within an {@link Tutorial} as well its contents.
 * Stores the layout from which it should be populated as well as animation information
 * about how the screen should appear and disappear.
 */
public abstract class TutorialScreen {
    /**
     * Shared by PreviousButton and NextButton. The image fade (200 ms) ends before its zoom (300
     * ms), so the image is fully opaque while it is still overshooting.
     */
    private static final long BUTTON_IMAGE_FADE_DURATION = 200;
    private static final long BUTTON_IMAGE_ZOOM_DURATION = 300;

    /**
     * OvershootInterpolator tension. Higher values push the scale further past 1 before it
     * settles, so buttons (4) bounce harder than the title (2).
     */
    private static final float BUTTON_IMAGE_OVERSHOOT_COEFFICIENT = 4f;

    private static final long BUTTON_TEXT_FADE_DURATION = 333;

    /**
     * Start scale set by the constructors. getAnimator gives only the end value NO_SCALING, so the
     * zoom runs from whatever scale the view holds: 0.8 to 1.
     */
    private static final float PRE_ZOOM_SCALE = 0.8f;
    private static final float NO_SCALING = 1f;
    private static final float OPAQUE = 1f;
    private static final float TRANSPARENT = 0f;

    /**
     * Fixed at construction. Inside this class only mDescriptionTextExtraDelay is read, by
     * PrimaryText.
     */
    final int mLayoutId;
    final long mFadeOutDuration;
    final long mFadeInDuration;
    final long mFadeInDelay;
    final long mDescriptionTextExtraDelay;

    public TutorialScreen(int layoutId, long fadeOutDuration, long fadeInDuration, long fadeInDelay, long descriptionTextExtraDelay) {
        mLayoutId = layoutId;
        mFadeOutDuration = fadeOutDuration;
        mFadeInDuration = fadeInDuration;
        mFadeInDelay = fadeInDelay;
        mDescriptionTextExtraDelay = descriptionTextExtraDelay;
    }

    /**
     * Subclasses override this to undo per-screen side effects when the screen is left; the base
     * does nothing.
     */
    public void onScreenExit() {
        // default is no op
    }

    /**
     * Receives the screen's root view, which the components search by id. It also receives the
     * tutorial, whose position decides the button labels and page text.
     */
    public abstract void onScreenDisplayed(View screenRootView, Tutorial tutorial);

    /**
     * The subclasses start the AnimatorSet prepared in onScreenDisplayed, which is null until that
     * method has run.
     */
    public abstract void animateInContent();

    /**
     * Footer text starts hidden and fades in; its links stay clickable.
     */
    protected static class Footer implements TutorialComponent {
        private static final long FOOTER_FADE_DURATION = 433;

        private final TextView mFooterText;

        public Footer(View rootView) {
            // The layout under rootView must contain this id. findViewById returns null otherwise,
            // and the next line would throw.
            mFooterText = (TextView) rootView.findViewById(R.id.tutorial_text_footer);
            // The zero alpha must be set here because getAnimator supplies only the end value.
            mFooterText.setAlpha(TRANSPARENT);

            // Necessary for links to be clickable
            mFooterText.setMovementMethod(LinkMovementMethod.getInstance());
            UIUtility.removeUnderlines(mFooterText);
        }

        /* (non-Javadoc)
         * @see com.amazon.pim.email.tutorial.TutorialComponent#getAnimator()
         */
        @Override
        public Animator getAnimator() {
            // A single-value ofFloat animates from the current alpha (0 from the constructor) to 1
            // over 433 ms.
            final ObjectAnimator footerAnimator = ObjectAnimator.ofFloat(mFooterText, "alpha", OPAQUE);
            footerAnimator.setDuration(FOOTER_FADE_DURATION);
            return footerAnimator;
        }


    }

    /**
     * Shows the screen's position, built from the tutorial's index and page count at construction
     * time.
     */
    protected static class PageNumber implements TutorialComponent {
        private static final long PAGE_FADE_DURATION = 433;
        private final TextView mPageStatusText;

        public PageNumber(View rootView, Tutorial currentTutorial) {
            mPageStatusText = (TextView) rootView.findViewById(R.id.tutorial_page_status);
            // The second format argument is one less than getPageCount(). With 4 pages at index 2,
            // the format receives 2 and 3.
            mPageStatusText.setText(String.format(mPageStatusText.getResources().getString(R.string.email_tutorial_page_status),
                                                  currentTutorial.getCurrentScreenIndex(), currentTutorial.getPageCount() - 1));
            mPageStatusText.setAlpha(TRANSPARENT);
        }

        /* (non-Javadoc)
         * @see com.amazon.pim.email.tutorial.TutorialComponent#getAnimator()
         */
        @Override
        public Animator getAnimator() {
            final ObjectAnimator pageStatusAnimator = ObjectAnimator.ofFloat(mPageStatusText, "alpha", OPAQUE);
            pageStatusAnimator.setDuration(PAGE_FADE_DURATION);
            return pageStatusAnimator;
        }

    }

    /**
     * Secondary text with clickable links, faded in like the footer.
     */
    protected static class SecondaryText implements TutorialComponent {
        private static final long SECONDARY_TEXT_FADE_DURATION = 433;
        private final TextView mSecondaryText;

        public SecondaryText(View rootView) {
            mSecondaryText = (TextView) rootView.findViewById(R.id.tutorial_text_secondary);
            mSecondaryText.setAlpha(TRANSPARENT);

            // Necessary for links to be clickable
            mSecondaryText.setMovementMethod(LinkMovementMethod.getInstance());
            UIUtility.removeUnderlines(mSecondaryText);
        }

        @Override
        public Animator getAnimator() {
            final ObjectAnimator secondaryTextAnimator = ObjectAnimator.ofFloat(mSecondaryText, "alpha", OPAQUE);
            secondaryTextAnimator.setDuration(SECONDARY_TEXT_FADE_DURATION);
            return secondaryTextAnimator;
        }

    }

    /**
     * This is a non-static inner class because it reads the enclosing screen's
     * mDescriptionTextExtraDelay. It must be created from a TutorialScreen instance.
     */
    protected class PrimaryText implements TutorialComponent {
        private static final long DESCRIPTION_TEXT_FADE_DURATION = 433;

        // The delay when the description text is first animated after the transition to a new tutorial screen.
        private static final long DESCRIPTION_TEXT_DELAY = 500;

        private final TextView mPrimaryText;

        public PrimaryText(View rootView){
            mPrimaryText = (TextView) rootView.findViewById(R.id.tutorial_text_primary);
            mPrimaryText.setAlpha(TRANSPARENT);
        }

        @Override
        public Animator getAnimator() {
            final ObjectAnimator descriptionTextAnimator = ObjectAnimator.ofFloat(mPrimaryText, "alpha", OPAQUE);
            descriptionTextAnimator.setDuration(DESCRIPTION_TEXT_FADE_DURATION);
            // The base delay of 500 ms is added to the screen's extra delay. With an extra delay
            // of 500, the fade waits 1000 ms after it is started and then runs 433 ms. With 0, it
            // waits 500 ms.
            descriptionTextAnimator.setStartDelay(DESCRIPTION_TEXT_DELAY + mDescriptionTextExtraDelay);

            return descriptionTextAnimator;

        }

    }

    /**
     * The title fades in and zooms from 0.8 to full size with a mild overshoot.
     */
    protected static class Title implements TutorialComponent {

        // The delay when the title is first animated after the transition to a new tutorial screen.
        private static final long TITLE_TEXT_DELAY = 0; // ms
        private static final long TITLE_TEXT_ZOOM_DURATION = 466;
        private static final long TITLE_TEXT_FADE_DURATION = 200;

        private static final float TITLE_TEXT_OVERSHOOT_COEFFICIENT = 2f;
        private final TextView mTitleText;

        public Title(View rootView){
            mTitleText = (TextView) rootView.findViewById(R.id.tutorial_title);
            mTitleText.setAlpha(TRANSPARENT);
            // Both axes start at 0.8 so the zoom grows the text evenly.
            mTitleText.setScaleX(PRE_ZOOM_SCALE);
            mTitleText.setScaleY(PRE_ZOOM_SCALE);

        }

        @Override
        public Animator getAnimator() {
            // Fade in the title.
            final ObjectAnimator titleFadeIn = ObjectAnimator.ofFloat(mTitleText, "alpha", OPAQUE);
            titleFadeIn.setDuration(TITLE_TEXT_FADE_DURATION);

            // Scale up the title.
            final PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", NO_SCALING);
            final PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", NO_SCALING);
            final ObjectAnimator titleScaleIn = ObjectAnimator.ofPropertyValuesHolder(mTitleText, scaleXHolder, scaleYHolder);
            titleScaleIn.setDuration(TITLE_TEXT_ZOOM_DURATION);
            // The zoom (466 ms) outlasts the fade (200 ms), so the overshoot bounce plays on fully
            // visible text.
            titleScaleIn.setInterpolator(new OvershootInterpolator(TITLE_TEXT_OVERSHOOT_COEFFICIENT));


            // puts all the animations about the title into a single set that can itself be added to an
            // overall animation set for the whole tutorial screen
            final AnimatorSet titleParentAnimationSet = new AnimatorSet();
            // A delay of 0 starts the title as soon as the set starts; the constant is the place
            // to stagger it.
            titleParentAnimationSet.setStartDelay(TITLE_TEXT_DELAY);
            // playTogether starts the fade and zoom at the same moment. The set ends with its
            // longest child, at 466 ms.
            titleParentAnimationSet.playTogether(titleFadeIn, titleScaleIn);
            return titleParentAnimationSet;
        }

    }

    /**
     * Back button made of text, image and a container. On the first screen it turns into a skip
     * button.
     */
    protected static class PreviousButton implements TutorialComponent {

        // The delay when the button is first animated after the transition to a new tutorial screen.
        private static final long BACK_BUTTON_DELAY = 0; // ms
        private final TextView mBackButtonText;
        private final ImageView mBackButtonImage;
        private final ViewGroup mBackButtonContainer;

        public PreviousButton(View rootView, Tutorial currentTutorial){
            mBackButtonText = (TextView) rootView.findViewById(R.id.back_button_text);
            mBackButtonImage = (ImageView) rootView.findViewById(R.id.back_button);
            mBackButtonContainer = (ViewGroup) rootView.findViewById(R.id.back_button_container);

            // On the first screen the back button becomes a skip button
            if(currentTutorial.isAtStartOfTutorial()) {
                mBackButtonText.setText(R.string.skip);
                mBackButtonImage.setImageResource(R.drawable.ic_jit_turorials_x);
                mBackButtonContainer.setContentDescription(mBackButtonContainer.getResources().getString(R.string.acc_skip));
            }
            // The hidden start state is applied in both branches, after any text or image change.
            mBackButtonText.setAlpha(TRANSPARENT);
            mBackButtonImage.setAlpha(TRANSPARENT);
            mBackButtonImage.setScaleX(PRE_ZOOM_SCALE);
            mBackButtonImage.setScaleY(PRE_ZOOM_SCALE);
        }
        /* (non-Javadoc)
         * @see com.amazon.pim.email.tutorial.TutorialComponent#getAnimator()
         */
        @Override
        public Animator getAnimator() {
            // The button text fades over 333 ms, longer than the image fade and zoom.
            final ObjectAnimator backButtonTextAnimator = ObjectAnimator.ofFloat(mBackButtonText, "alpha", OPAQUE);
            backButtonTextAnimator.setDuration(BUTTON_TEXT_FADE_DURATION);

            final ObjectAnimator backButtonImageFadeIn = ObjectAnimator.ofFloat(mBackButtonImage, "alpha", OPAQUE);
            backButtonImageFadeIn.setDuration(BUTTON_IMAGE_FADE_DURATION);

            final PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", NO_SCALING);
            final PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", NO_SCALING);
            final ObjectAnimator backButtonImageScaleIn = ObjectAnimator.ofPropertyValuesHolder(mBackButtonImage, scaleXHolder, scaleYHolder);
            backButtonImageScaleIn.setDuration(BUTTON_IMAGE_ZOOM_DURATION);
            backButtonImageScaleIn.setInterpolator(new OvershootInterpolator(BUTTON_IMAGE_OVERSHOOT_COEFFICIENT));

            final AnimatorSet backButtonParentAnimationSet = new AnimatorSet();
            backButtonParentAnimationSet.setStartDelay(BACK_BUTTON_DELAY);
            // All three run together, so the set lasts 333 ms: the largest of 333, 200 and 300.
            backButtonParentAnimationSet.playTogether(backButtonTextAnimator, backButtonImageFadeIn, backButtonImageScaleIn);
            return backButtonParentAnimationSet;

        }


    }

    /**
     * Forward button whose label depends on position: finish on the last screen, start on the
     * first, and the layout default elsewhere.
     */
    protected static class NextButton implements TutorialComponent {

        // The delay when the button is first animated after the transition to a new tutorial screen.
        private static final long NEXT_BUTTON_DELAY = 166; // ms

        private final ImageView mNextButtonImage;
        private final TextView mNextButtonText;
        private final ViewGroup mNextButtonContainer;

        public NextButton(View rootView, Tutorial tutorial) {
            mNextButtonImage = (ImageView) rootView.findViewById(R.id.next_button);
            mNextButtonText = (TextView) rootView.findViewById(R.id.next_button_text);
            mNextButtonContainer = (ViewGroup) rootView.findViewById(R.id.next_button_container);

            // The last screen shows a finish button, the first screen a start button
            if (tutorial.isAtEndOfTutorial()) {
                mNextButtonImage.setImageResource(R.drawable.ic_jit_turorials_check);
                mNextButtonText.setText(R.string.finish);
                mNextButtonContainer.setContentDescription(mNextButtonContainer.getResources().getString(R.string.acc_finish));
            } else if (tutorial.isAtStartOfTutorial()) {
                mNextButtonText.setText(R.string.start);
                mNextButtonContainer.setContentDescription(mNextButtonContainer.getResources().getString(R.string.acc_start));
            }

            // Hidden start state, matching PreviousButton, so both buttons can animate in
            // together.
            mNextButtonText.setAlpha(TRANSPARENT);
            mNextButtonImage.setAlpha(TRANSPARENT);
            mNextButtonImage.setScaleX(PRE_ZOOM_SCALE);
            mNextButtonImage.setScaleY(PRE_ZOOM_SCALE);
        }

        @Override
        public Animator getAnimator() {
            // Fade in the text in the next button.
            final ObjectAnimator nextButtonTextAnimator = ObjectAnimator.ofFloat(mNextButtonText, "alpha", OPAQUE);
            nextButtonTextAnimator.setDuration(BUTTON_TEXT_FADE_DURATION);

            // Fade in the image along with the zoom of the button image.
            final ObjectAnimator nextButtonFadeIn = ObjectAnimator.ofFloat(mNextButtonImage, "alpha", OPAQUE);
            nextButtonFadeIn.setDuration(BUTTON_IMAGE_FADE_DURATION);
            final PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", NO_SCALING);
            final PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", NO_SCALING);
            // Declared as Animator; setDuration and setInterpolator are available on that type, so
            // no ObjectAnimator-specific call is needed.
            final Animator nextButtonImageScaleIn = ObjectAnimator.ofPropertyValuesHolder(mNextButtonImage, scaleXHolder, scaleYHolder);
            nextButtonImageScaleIn.setDuration(BUTTON_IMAGE_ZOOM_DURATION);
            nextButtonImageScaleIn.setInterpolator(new OvershootInterpolator(BUTTON_IMAGE_OVERSHOOT_COEFFICIENT));

            final AnimatorSet nextButtonParentAnimationSet = new AnimatorSet();
            // The 166 ms delay staggers this button behind the back button, which has no delay,
            // when both are played together. It finishes at 166 + 333 = 499 ms after the set
            // starts.
            nextButtonParentAnimationSet.setStartDelay(NEXT_BUTTON_DELAY);
            nextButtonParentAnimationSet.playTogether(nextButtonTextAnimator, nextButtonFadeIn, nextButtonImageScaleIn);
            return nextButtonParentAnimationSet;
        }

    }
}
