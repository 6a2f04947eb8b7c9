package com.android.email.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The pull interaction uses a header that can be overscrolled to reveal more content or release to
 * reload the current data.
 *
 */
public class ListViewPullInteraction implements InteractiveListView.ListInteraction {
    /**
     * Interface for an object that will receive notifications to state changes from the header.
     */
    public interface InteractionListener {
        /**
         * Called from setState(State) only when the state actually changes, so asking for the
         * current state again sends no notification.
         */
        void onHidden();
        void onRevealed();
        void onTriggered();
    }

    /**
     * States of the overscrolling header
     */
    private enum State {
        /**
         * While dragging, HIDDEN becomes TRIGGERED once the margin reaches 0 and drops back when
         * it goes negative. Only touch up turns TRIGGERED into REVEALED.
         */
        HIDDEN,
        TRIGGERED,
        REVEALED,
    }

    /** Amount of resistance to use while pulling. Higher means harder to pull. */
    private static final float PULL_RESISTANCE = 1.7f;
    /**
     * In milliseconds. resetDemo also uses it as its delay, so the header is re-added only after a
     * bounce of this length.
     */
    private static final int BOUNCE_ANIMATION_DURATION = 350;
    /**
     * Wait in milliseconds before a reset that was deferred while an animation was running.
     */
    private static final int BOUNCE_ANIMATION_DELAY = 100;

    // We use a 1.75 DecelerateInterpolator for the bounce animation.
    private static final float BOUNCE_DECELERATE_TENSION = 1.75f;

    /** The listview container for this class */
    private final ListView mListView;

    /** The header that is shown and overscrolled */
    private final View mHeaderView;

    /** The interface for the overlying component using this. */
    private final InteractionListener mInteractionListener;

    /**
     * Container for the header view. Its height and position are used for animating the
     * header extension without touching the header view itself.
     */
    private final FrameLayout mHeaderContainer;

    /**
     * Whether the overscrolling header reveals extra content when dragged or is just used as pull
     * to refresh.
     */
    private final boolean mShouldOvershoot;

    /**
     * Measured header height. This is used to compute margin size for the header.
     */
    private int mMeasuredHeight;

    /**
     * Current header margin. This is updated when touch events trigger movement.
     */
    private int mHeaderMargin;

    /**
     * Current state of the interaction.
     */
    private State mState = State.HIDDEN;

    /**
     * Flag for pull interaction. Will be set to true if interaction started while the list was at
     * the top and it can therefore be used for pull.
     */
    private boolean mIsTouchDownAtTop;

    /**
     * When false, touch moves and touch up leave the header alone. reset() still works.
     */
    private boolean mIsInteractionEnabled = true;

    /**
     * The most recent state. Also used as the target state when overscrolling has finished.
     */
    private State mAnimationEndState = State.HIDDEN;

    /**
     * Sum of the resisted deltas the header absorbed in this gesture. Later events that reach the
     * list are shifted by it so the list does not jump. Cleared on every touch down.
     */
    private float mAccumulatedScroll = 0;

    /**
     * Enabled vertical scrollbar to disable and restore during animations.
     */
    private boolean mScrollbarEnabled;

    /**
     * Set when a reset arrives during an animation. onAnimationEnd clears it and posts the reset.
     */
    private boolean mBounceBackHeader = false;

    ListViewPullInteraction(ListView list, View headerView, InteractionListener listener,
            boolean shouldOvershoot) {
        mListView = list;
        mHeaderView = headerView;
        mInteractionListener = listener;
        mShouldOvershoot = shouldOvershoot;

        // The header margin is the only overscroll feedback shown.
        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        mHeaderContainer = new FrameLayout(list.getContext());
        mHeaderContainer.addView(headerView);
        // The header goes into a container, so animating the container never touches the header
        // itself. Not selectable, so selection skips it.
        mListView.addHeaderView(mHeaderContainer, null /* data */, false /* isSelectable */);

        // Read once here. Animations turn the scrollbar off and restore it only if it was enabled
        // at this point.
        mScrollbarEnabled = mListView.isVerticalScrollBarEnabled();

        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        // Records the header height after the first layout and hides the header. If that height is
        // still 0 then, mMeasuredHeight stays 0, because the listener removes itself either way.
        vto.addOnPreDrawListener(new PullPreDrawListener(this));
    }

    @Override
    public void setState(boolean isInteractionEnabled) {
        mIsInteractionEnabled = isInteractionEnabled;
    }

    private void setState(State newState) {
        if (newState != mState) {
            mState = newState;
            switch(newState){
                case HIDDEN:
                    mInteractionListener.onHidden();
                    break;
                case TRIGGERED:
                    mInteractionListener.onTriggered();
                    break;
                case REVEALED:
                    mInteractionListener.onRevealed();
                    break;
            }
        }
    }

    /**
     * Slides the whole list by the gap between the target height and the current container height.
     * Example: revealed target with a 120px header and a 200px container gives -80, so the list
     * moves up 80px. Does nothing while any list animation runs, or when nothing would move and
     * the state already matches.
     */
    private void bounceBackHeader() {
        if (isAnimating()) {
            return;
        }

        int targetMargin = mAnimationEndState == State.REVEALED
                          ? mHeaderView.getHeight()
                          : -mHeaderContainer.getTop();

        int yTranslate = targetMargin - mHeaderContainer.getHeight();

        if (yTranslate != 0 || mState != mAnimationEndState) {
            TranslateAnimation bounceAnimation =
                    new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, yTranslate);

            bounceAnimation.setDuration(BOUNCE_ANIMATION_DURATION);
            // Fill before but not after: the translation is gone once the animation ends, and
            // onAnimationEnd sets the final margin in the same step. Fill must be enabled for fill
            // before to apply.
            bounceAnimation.setFillEnabled(true);
            bounceAnimation.setFillAfter(false);
            bounceAnimation.setFillBefore(true);
            bounceAnimation.setInterpolator(new DecelerateInterpolator(BOUNCE_DECELERATE_TENSION));
            bounceAnimation.setAnimationListener(new HeaderAnimationListener(yTranslate));
            mListView.startAnimation(bounceAnimation);
        }
    }

    /**
     * A non-forced reset animates only while the list is at the top. A forced reset, or one with
     * the list scrolled away, cancels any animation and sets the hidden margin at once.
     */
    private void resetHeader(boolean force) {
        if (mListView.getFirstVisiblePosition() <= 0 && !force) {
            if (isAnimating()) {
                // Bounce back once the running animation has ended.
                mBounceBackHeader = true;
            } else {
                mAnimationEndState = State.HIDDEN;
                bounceBackHeader();
            }
        } else {
            mAnimationEndState = State.HIDDEN;
            // Stop a running bounce animation before hiding the header directly.
            if (isAnimating()) {
                mListView.getAnimation().cancel();
            }
            setState(State.HIDDEN);
            // If this is called before the first layout we have no header height.
            // Use measured height instead.
            int height = mHeaderView.getHeight();
            setHeaderMargin(height == 0 ? -mMeasuredHeight : -mHeaderView.getHeight());
        }
    }

    // ListInteraction callbacks

    @Override
    public void reset(boolean animated) {
        // Not animated means forced.
        resetHeader(!animated);
    }

    @Override
    public void resetPositions(List<Integer> list) {
    }

    /**
     * Any animation on the list counts, including DemoAnimation.
     */
    private boolean isAnimating() {
        return mListView.getAnimation() != null && !mListView.getAnimation().hasEnded();
    }

    @Override
    public boolean onTouchDown() {
        // Only a gesture that starts with the first item visible may pull the header.
        mIsTouchDownAtTop = mListView.getFirstVisiblePosition() == 0;
        mAccumulatedScroll = 0;
        return false;
    }

    @Override
    public boolean onTouchUp(int touchedItem, float velocityX, float velocityY) {
        // && binds tighter than ||, so a TRIGGERED header is still handled after the list has
        // scrolled away from the top.
        if (!mIsInteractionEnabled || !mIsTouchDownAtTop ||
                mState != State.TRIGGERED && mListView.getFirstVisiblePosition() != 0) {
            // Don't intercept
            return false;
        }

        switch (mState) {
            case HIDDEN:
                resetHeader(false);
                break;
            case TRIGGERED:
                mAnimationEndState = State.REVEALED;
                setState(State.REVEALED);
                bounceBackHeader();
                break;
            case REVEALED:
                bounceBackHeader();
                break;
        }
        // Always false, so the up event still reaches the list.
        return false;
    }

    @Override
    public boolean onTouchMove(MotionEvent event, int touchedItem, float deltaX, float deltaY,
            float stepDeltaX, float stepDeltaY) {
        // The header is pulled with the stepDeltaY of each move event.
        boolean result = false, intercept = false;

        float scrollDelta = stepDeltaY;

        // Reduce the delta when pulling, to get the drag effect
        if(scrollDelta > 0){
            // Only downward moves are resisted. Example: a 17px step moves the header 10px, while
            // an upward step moves it fully.
            scrollDelta = scrollDelta / PULL_RESISTANCE;
        }

        if (mIsInteractionEnabled && !isAnimating() && mIsTouchDownAtTop &&
                mListView.getFirstVisiblePosition() == 0) {

            // The margin grows as the finger moves down. 0 means fully shown.
            int newMargin = Math.round(mHeaderMargin + scrollDelta);

            if (!mShouldOvershoot) {
                // Without overshoot the header can never extend past its own height.
                newMargin = Math.min(newMargin, 0);
            }

            // Clamp the new margin between top and bottom
            newMargin = Math.max(newMargin, -mHeaderView.getHeight());

            // Intercept the touch events while the header is partly visible and being
            // pushed back up, unless it has been revealed.
            intercept = mListView.getFirstVisiblePosition() == 0 &&
                    newMargin > -mMeasuredHeight &&
                    scrollDelta <= 0 &&
                    mState != State.REVEALED;

            // State changes only follow a real margin change, and REVEALED is never changed here.
            if (newMargin != mHeaderMargin) {
                setHeaderMargin(newMargin);

                // Update the state when we have a fully extended header
                if(mState == State.HIDDEN && mHeaderMargin >= 0)
                    setState(State.TRIGGERED);
                else if(mState == State.TRIGGERED && mHeaderMargin < 0) {
                    setState(State.HIDDEN);
                }
            }
        }

        // Pull Interation:
        if (intercept) {
            mAccumulatedScroll += scrollDelta;
            result = true;
        } else {
            // Mutates the caller's event so the list sees positions minus what the header
            // consumed.
            event.offsetLocation(0, -mAccumulatedScroll);
            result = false;
        }
        return result;
    }

    /**
     * A negative top margin hides that many pixels of the header, 0 shows all of it, and positive
     * values extend it. The params come from the FrameLayout container, so they carry margins.
     */
    private void setHeaderMargin(int margin) {
        mHeaderMargin = margin;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)mHeaderView.getLayoutParams();
        mlp.setMargins(0, mHeaderMargin, 0, 0);
        mHeaderView.setLayoutParams(mlp);
    }

    private void resetDemo() {
        resetHeader(false);
        // Re-add the header as non-selectable once the bounce animation has finished.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.removeHeaderView(mHeaderContainer);
                mListView.addHeaderView(mHeaderContainer, null /* data */, false /* isSelectable */);
                // Leaves the list positioned just after the header.
                mListView.setSelectionAfterHeaderView();
            }
        }, BOUNCE_ANIMATION_DURATION);
    }

    /**
     * Animates the margin from its current value to 0, fully showing the header.
     */
    private void demoPull() {
        // Re-add the header as selectable so the list can be scrolled to it.
        mListView.removeHeaderView(mHeaderContainer);
        mListView.addHeaderView(mHeaderContainer, null /* data */, true /* isSelectable */);
        mListView.setSelection(0);
        DemoAnimation animation = new DemoAnimation(mListView.getContext(), mHeaderMargin, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                bounceBackIfPending();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        mListView.startAnimation(animation);
    }

    /** A bounce back asked for while the header animated runs once the animation ends. */
    private void bounceBackIfPending() {
        if (mBounceBackHeader) {
            mBounceBackHeader = false;
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetHeader(false);
                }
            }, BOUNCE_ANIMATION_DELAY);
        }
    }

    @Override
    public void demoInteraction(boolean enabled) {
        if (enabled) {
            demoPull();
        } else {
            resetDemo();
        }
    }

    /**
     * Keeps the list covering its area while translated. The list height becomes the current
     * height minus the translation. Example: 800px with -80 gives 880. The original layout height
     * is restored at the end.
     */
    private class HeaderAnimationListener implements Animation.AnimationListener {
        private final int mTranslation;
        private int mHeight;

        public HeaderAnimationListener(int translation) {
            mTranslation = translation;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            mHeight = params.height;
            params.height = mListView.getHeight() - mTranslation;
            mListView.setLayoutParams(params);

            // disable scrollbars during animations
            if (mScrollbarEnabled) {
                mListView.setVerticalScrollBarEnabled(false);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Sets the resting margin before the fill-before translation drops, so the header does
            // not jump.
            setHeaderMargin(mAnimationEndState == State.REVEALED ?
                    0 : -mMeasuredHeight - mHeaderContainer.getTop());
            mListView.setSelection(0);
            setState(mAnimationEndState);
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = mHeight;
            mListView.setLayoutParams(params);

            if (mScrollbarEnabled) {
                mListView.setVerticalScrollBarEnabled(true);
            }

            bounceBackIfPending();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Runs once. Returning false cancels the current draw, so the first frame is drawn with the
     * header already hidden. The weak reference lets the interaction be collected; if it has been,
     * the listener stays registered and lets drawing go on.
     */
    private static class PullPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        private final WeakReference<ListViewPullInteraction> mInteraction;

        private PullPreDrawListener(ListViewPullInteraction pullInteraction) {
            mInteraction = new WeakReference<ListViewPullInteraction>(pullInteraction);
        }

        @Override
        public boolean onPreDraw() {
            ListViewPullInteraction interaction = mInteraction.get();
            if (interaction != null) {
                int headerHeight = interaction.mHeaderView.getHeight();
                if (headerHeight > 0) {
                    interaction.mMeasuredHeight = headerHeight;
                    if (interaction.mMeasuredHeight > 0) {
                        interaction.setHeaderMargin(-interaction.mMeasuredHeight);
                    }
                }
                ViewTreeObserver vto = interaction.mHeaderView.getViewTreeObserver();
                vto.removeOnPreDrawListener(this);
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * Drives the header margin directly each frame instead of applying a transformation.
     */
    private class DemoAnimation extends Animation {
        private int mStart;
        private int mDist;

        public DemoAnimation(Context context, int start, int stop) {
            mStart = start;
            mDist = stop - start;

            setInterpolator(new DecelerateInterpolator());
            setDuration(context.getResources().getInteger(
                        android.R.integer.config_longAnimTime));
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Example: start -120 and stop 0 give a margin of -60 at interpolated time 0.5.
            setHeaderMargin(mStart + (int)(interpolatedTime * mDist));
        }
    };

    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        // While the header is not hidden, only announcement events from children are passed on.
        return event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT || mState == State.HIDDEN;
    }

    /**
     * No wrapping is done: views and adapters pass through unchanged, and touch events are never
     * intercepted here.
     */
    @Override
    public View unwrapView(View view) {
        return view;
    }

    @Override
    public ListAdapter getAdapterWrapper(ListAdapter adapter) {
        return adapter;
    }

    @Override
    public boolean shouldInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
