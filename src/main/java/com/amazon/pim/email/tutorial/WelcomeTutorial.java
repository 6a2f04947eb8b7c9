package com.amazon.pim.email.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.TextView;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.android.email.Preferences;
import com.android.email.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-screen tutorial. SwipeScreen and PullToRefreshScreen also drive extra animation through the
 * helper passed in here.
 */
public class WelcomeTutorial extends Tutorial {

    /**
     * Each animate method has a matching exit method. The screen that calls the animate method in
     * animateInContent calls the exit method from onScreenExit.
     */
    public interface WelcomeTutorialAnimationHelper {
        /**
         * Used for animating the UI on the triage screen shown in the welcome tutorial.
         * @param delay how many ms to delay this animation
         */
        void animateTriage(int delay);
        /**
         * Called when leaving the swipe screen.
         */
        void exitTriage();

        /**
         * Used for animating the UI on the pull to refresh screen shown in the welcome tutorial.
         * @param delay how many ms to delay this animation
         */
        void animatePullToRefresh(int delay);
        /**
         * Called when leaving the pull to refresh screen.
         */
        void exitPullToRefresh();
    }


    /**
     * Shared by SwipeScreen and PullToRefreshScreen. Neither screen checks it for null before
     * calling it.
     */
    private final WelcomeTutorialAnimationHelper mAnimationHelper;

    public WelcomeTutorial(WelcomeTutorialAnimationHelper helper) {
        mAnimationHelper = helper;
    }

    @Override
    protected List<TutorialScreen> getListOfScreens() {
        // IntroScreen is added first and is the only screen that builds a Footer instead of a
        // PageNumber.
        final List<TutorialScreen> tutorialScreens = new ArrayList<TutorialScreen>();
        tutorialScreens.add(new IntroScreen());
        tutorialScreens.add(new SwipeScreen(mAnimationHelper));
        tutorialScreens.add(new BulkEditScreen());
        tutorialScreens.add(new PullToRefreshScreen(mAnimationHelper));
        return tutorialScreens;
    }

    private static class PullToRefreshScreen extends TutorialScreen {
        /*
         * The delay before the entrance animation begins.
         */
        private static final int ANIMATION_DELAY = 800;

        /**
         * This value allows this particular screen's animation of the primary text
         * to be staggered behind other screens.
         */
        private static final long DESCRIPTION_TEXT_EXTRA_DELAY = 500;
        private static final long FADE_IN_DURATION = 400;
        private static final long FADE_IN_DELAY = 300;
        private static final long FADE_OUT_DURATION = 266;

        private final WelcomeTutorialAnimationHelper mAnimationHelper;
        private AnimatorSet mContentAnimation;

        public PullToRefreshScreen(WelcomeTutorialAnimationHelper animationHelper) {
            super(R.layout.email_tutorial_ptr, FADE_OUT_DURATION, FADE_IN_DURATION, FADE_IN_DELAY, DESCRIPTION_TEXT_EXTRA_DELAY);
            mAnimationHelper = animationHelper;
        }

        /* (non-Javadoc)
         * @see com.amazon.pim.email.tutorial.TutorialScreen#onScreenExit()
         */
        @Override
        public void onScreenExit() {
            // Paired with the animatePullToRefresh call in animateInContent.
            mAnimationHelper.exitPullToRefresh();
        }

        /* (non-Javadoc)
         * @see com.amazon.pim.email.tutorial.TutorialScreen#onScreenDisplayed(android.view.View, com.amazon.pim.email.tutorial.Tutorial)
         */
        @Override
        public void onScreenDisplayed(View screenRootView, Tutorial tutorial) {
            EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_TUTORIAL,
                    EmailMetricsLoggingHelper.Events.TUTORIAL_SCREEN_PULL_TO_REFRESH_ENTERED);
            // Each constructor hides its views (and shrinks the title and button images), so the
            // screen content stays hidden until mContentAnimation plays. Animators are picked
            // below by array index, so reordering this array means updating every index.
            TutorialComponent[] components = new TutorialComponent[] { new PrimaryText(screenRootView),
                    new SecondaryText(screenRootView),
                    new Title(screenRootView), new PreviousButton(screenRootView, tutorial),
                    new PageNumber(screenRootView, tutorial), new NextButton(screenRootView, tutorial) };

            // Each getAnimator call builds a new animator, and AnimatorSet links animators by
            // instance. Each one is therefore fetched once, and the same reference is used in
            // every play call.
            Animator descriptionTextAnimator = components[0].getAnimator();
            Animator secondaryTextAnimator = components[1].getAnimator();
            Animator buttonAnimator = components[3].getAnimator();
            Animator pageStatusAnimator = components[4].getAnimator();
            Animator nextButtonAnimator = components[5].getAnimator();

            mContentAnimation = new AnimatorSet();

            // Title and primary text after the title.
            mContentAnimation.play(components[2].getAnimator()).before(descriptionTextAnimator);
            // The resulting order is the title first, then the primary and secondary text
            // together. After the secondary text ends, both buttons and the page number run
            // together.
            mContentAnimation.play(descriptionTextAnimator).with(secondaryTextAnimator);
            // Animate buttons after the primary text animates.
            mContentAnimation.play(nextButtonAnimator).after(secondaryTextAnimator);
            // buttons and page status are linked
            mContentAnimation.play(nextButtonAnimator).with(buttonAnimator).with(pageStatusAnimator);
        }


        /* (non-Javadoc)
         * @see com.amazon.pim.email.tutorial.TutorialScreen#animateInContent()
         */
        @Override
        public void animateInContent() {
            mContentAnimation.start();
            // The helper animation is not part of mContentAnimation. Its 800 ms delay counts from
            // this call, not from the end of any text animation.
            mAnimationHelper.animatePullToRefresh(ANIMATION_DELAY);
        }
    }

    private static class BulkEditScreen extends TutorialScreen {
        /**
         * This value allows this particular screen's animation of the primary text to be staggered behind other
         * screens.
         */
        private static final long DESCRIPTION_TEXT_EXTRA_DELAY = 0;
        private static final long FADE_IN_DURATION = 333;
        private static final long FADE_IN_DELAY = 100;
        private static final long FADE_OUT_DURATION = 266;

        private AnimatorSet mContentAnimation;

        public BulkEditScreen() {
            super(R.layout.email_tutorial_bulk, FADE_OUT_DURATION, FADE_IN_DURATION, FADE_IN_DELAY, DESCRIPTION_TEXT_EXTRA_DELAY);
        }

        @Override
        public void onScreenDisplayed(View screenRootView, Tutorial tutorial) {
            EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_TUTORIAL,
                    EmailMetricsLoggingHelper.Events.TUTORIAL_SCREEN_BULK_EDIT_ENTERED);
            // This screen has no SecondaryText, so the indices differ from the other screens: 1 is
            // Title, 2 PreviousButton, 3 PageNumber and 4 NextButton.
            TutorialComponent[] components = new TutorialComponent[] { new PrimaryText(screenRootView),
                    new Title(screenRootView), new PreviousButton(screenRootView, tutorial),
                    new PageNumber(screenRootView, tutorial), new NextButton(screenRootView, tutorial) };

            Animator descriptionTextAnimator = components[0].getAnimator();
            Animator buttonAnimator = components[2].getAnimator();
            Animator pageStatusAnimator = components[3].getAnimator();
            Animator nextButtonAnimator = components[4].getAnimator();
            // With no secondary text here, the buttons and page number follow the primary text
            // directly.
            mContentAnimation = new AnimatorSet();

            // Title and primary text after the title.
            mContentAnimation.play(components[1].getAnimator()).before(descriptionTextAnimator);
            // Animate buttons after the primary text animates.
            mContentAnimation.play(nextButtonAnimator).after(descriptionTextAnimator);
            // buttons and page status are linked
            mContentAnimation.play(nextButtonAnimator).with(buttonAnimator).with(pageStatusAnimator);
        }


        /* (non-Javadoc)
         * @see com.amazon.pim.email.tutorial.TutorialScreen#animateInContent()
         */
        @Override
        public void animateInContent() {
            mContentAnimation.start();
        }
    }

    private static class SwipeScreen extends TutorialScreen {
        /*
         * The delay before the entrance animation on this screen begins.
         */
        private static final int ANIMATION_DELAY = 1000;

        /**
         * This value allows this particular screen's animation of the primary text
         * to be staggered behind other screens.
         */
        private static final long DESCRIPTION_TEXT_EXTRA_DELAY = 500;

        private static final long FADE_IN_DURATION = 400;
        private static final long FADE_IN_DELAY = 0;
        private static final long FADE_OUT_DURATION = 266;

        private final WelcomeTutorialAnimationHelper mAnimationHelper;

        private AnimatorSet mContentAnimation;

        public SwipeScreen(WelcomeTutorialAnimationHelper animationHelper) {
            super(R.layout.email_tutorial_swipe, FADE_OUT_DURATION, FADE_IN_DURATION, FADE_IN_DELAY, DESCRIPTION_TEXT_EXTRA_DELAY);
            mAnimationHelper = animationHelper;
        }

        /* (non-Javadoc)
         * @see com.amazon.pim.email.tutorial.TutorialScreen#onScreenExit()
         */
        @Override
        public void onScreenExit() {
            mAnimationHelper.exitTriage();
        }

        /* (non-Javadoc)
         * @see com.amazon.pim.email.tutorial.TutorialScreen#onScreenDisplayed(android.view.View, com.amazon.pim.email.tutorial.Tutorial)
         */
        @Override
        public void onScreenDisplayed(View screenRootView, Tutorial tutorial) {
            // log metrics
            EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_TUTORIAL,
                    EmailMetricsLoggingHelper.Events.TUTORIAL_SCREEN_SWIPE_ENTERED);

            TutorialComponent[] components = new TutorialComponent[] { new PrimaryText(screenRootView),
                    new SecondaryText(screenRootView),
                    new Title(screenRootView), new PreviousButton(screenRootView, tutorial),
                    new PageNumber(screenRootView, tutorial), new NextButton(screenRootView, tutorial) };

            Animator descriptionTextAnimator = components[0].getAnimator();
            Animator secondaryTextAnimator = components[1].getAnimator();
            Animator buttonAnimator = components[3].getAnimator();
            Animator pageStatusAnimator = components[4].getAnimator();
            Animator nextButtonAnimator = components[5].getAnimator();

            mContentAnimation = new AnimatorSet();

            // Title and primary text after the title.
            mContentAnimation.play(components[2].getAnimator()).before(descriptionTextAnimator);
            mContentAnimation.play(descriptionTextAnimator).with(secondaryTextAnimator);
            // Animate buttons after the primary text animates.
            mContentAnimation.play(nextButtonAnimator).after(secondaryTextAnimator);
            // buttons and page status are linked
            mContentAnimation.play(nextButtonAnimator).with(buttonAnimator).with(pageStatusAnimator);
        }


        /* (non-Javadoc)
         * @see com.amazon.pim.email.tutorial.TutorialScreen#animateInContent()
         */
        @Override
        public void animateInContent() {
            mContentAnimation.start();
            // The triage animation runs alongside the set, delayed 1000 ms from this call.
            mAnimationHelper.animateTriage(ANIMATION_DELAY);
        }
    }

    private static class IntroScreen extends TutorialScreen {
        /**
         * This value allows this particular screen's animation of the primary text
         * to be staggered behind other screens.
         */
        private static final long DESCRIPTION_TEXT_EXTRA_DELAY = 0;

        private static final long FADE_IN_DURATION = 266;
        private static final long FADE_IN_DELAY = 500;
        private static final long FADE_OUT_DURATION = 266;

        private AnimatorSet mContentAnimation;

        public IntroScreen() {
            super(R.layout.email_tutorial_intro, FADE_OUT_DURATION, FADE_IN_DURATION, FADE_IN_DELAY, DESCRIPTION_TEXT_EXTRA_DELAY);
        }

        @Override
        public void onScreenDisplayed(View rootView, Tutorial tutorial) {
            // log metrics
            EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_TUTORIAL,
                    EmailMetricsLoggingHelper.Events.TUTORIAL_SCREEN_INTRO_ENTERED);

            // New users get different primary text. PrimaryText only changes alpha, so the text
            // set here stays.
            if (Preferences.getPreferences(rootView.getContext()).isNewUser()) {
                final TextView primaryText = (TextView) rootView.findViewById(R.id.tutorial_text_primary);
                primaryText.setText(R.string.email_tutorial_intro_primary_text_new_user);
            }

            // On this screen Footer takes the place of PageNumber, so index 4 is NextButton and 5
            // is the footer.
            TutorialComponent[] components = new TutorialComponent[] { new PrimaryText(rootView),
                    new SecondaryText(rootView),
                    new Title(rootView),  new PreviousButton(rootView, tutorial),
                    new NextButton(rootView, tutorial), new Footer(rootView)
            };
            Animator descriptionTextAnimator = components[0].getAnimator();
            Animator secondaryTextAnimator = components[1].getAnimator();
            Animator buttonAnimator = components[3].getAnimator();
            Animator nextButtonAnimator = components[4].getAnimator();
            Animator footerAnimator = components[5].getAnimator();

            mContentAnimation = new AnimatorSet();

            // Title and primary text after the title.
            mContentAnimation.play(components[2].getAnimator()).before(descriptionTextAnimator);
            mContentAnimation.play(descriptionTextAnimator).with(secondaryTextAnimator);
            // Animate buttons after the primary text animates.
            mContentAnimation.play(nextButtonAnimator).after(secondaryTextAnimator);
            // buttons and footer are linked
            mContentAnimation.play(nextButtonAnimator).with(buttonAnimator).with(footerAnimator);
        }

        @Override
        public void animateInContent() {
            mContentAnimation.start();
        }
    }
}
