/*
 * Adds a pull-down refresh header and per-row horizontal swipe tracking to a ListView, both driven
 * by one touch handler. Touch-down records where the gesture began. Moves either go to an
 * OnHorizontalSwipeListener, or change the header's top margin, where a negative margin hides it,
 * zero shows it fully and a positive margin is overshoot. Touch-up either ends the swipe with a
 * fling velocity or commits the refresh state and starts a translate animation of the whole list,
 * whose listener sets the final margin when it ends. A main-thread handler hides the refreshing
 * header again after a fixed delay, and the first measured header height is kept in a static field
 * that all instances share.
 */
package com.android.email.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.utility.Utility;

import java.text.SimpleDateFormat;

/**
 * Custom implementation of ListView with pull-to-refresh support.
 */
public class PullToRefreshListView extends ListView {
    // pull to refresh
    private final static int ROTATE_ARROW_ANIMATION_DURATION = 250;
    /**
     * Milliseconds that setUiRefreshing waits before mDismissTask force-hides the header.
     */
    private static final long DISMISS_DELAY = 5000;

    /**
     * Downward finger movement is divided by this during a pull, so a 17 px drag moves the header
     * about 10 px; upward movement is not divided.
     */
    private static final float PULL_RESISTANCE = 1.7f;
    private static final float BOUNCE_DECELERATE_TENSION = 1.75f;
    /**
     * Milliseconds for the bounce translate animation; closeTutorialAnimation also waits this long
     * before it re-adds the header.
     */
    private static final int BOUNCE_ANIMATION_DURATION = 350;
    /**
     * Milliseconds to wait after a bounce ends before running a reset that was deferred because an
     * animation was playing.
     */
    private static final int BOUNCE_ANIMATION_DELAY = 100 ;

    /**
     * Listener that will be called when the ListView is refreshing
     */
    public interface OnRefreshListener {
        /**
         * Called when the ListView is refreshing.
         *
         * @return True if the refresh action should be initialized; false if
         * debounced.
         */
        public boolean onRefresh();
    }

    /**
     * setState updates the header views for each value, but onRefreshComplete, setRefreshing and
     * clearAnimation assign mState directly and skip that update.
     */
    private enum State {
        PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /**
     * Static, so every instance shares it; the first positive header height seen in
     * onGlobalLayout, used as the hiding margin (its negative).
     */
    static private int sMeasuredHeaderHeight;
    /**
     * Fallback height from resources, used by resetHeader when the header has not been laid out
     * yet and reports height 0.
     */
    private int mHeaderHeight;
    private ViewGroup mHeaderContainer;
    private RelativeLayout mHeader;
    /**
     * False until the first scroll after init hides the header; item clicks clear it so the next
     * scroll hides the header again.
     */
    private boolean mHasResetHeader;
    private TextView mTextView;
    private ImageView mImageView;
    private ProgressBar mSpinner;

    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    private String mPullToRefreshText;
    private String mReleaseToRefreshText;
    private String mRefreshingText;

    private String mLastUpdatedText;
    /**
     * -1 means no update time has been recorded.
     */
    private long mLastUpdated = -1;

    private TextView mLastUpdatedTextView;

    /**
     * Client listeners; super holds wrappers from init that subtract the header count from
     * positions before calling these.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnRefreshListener mOnRefreshListener;

    /**
     * Current top margin of the header: negative hides it, 0 shows it fully, positive is overshoot
     * past the full height.
     */
    private int mHeaderPadding;
    private boolean mPullDownEnabled;

    private boolean mShowLastUpdatedText;
    private boolean mLockScrollWhileRefreshing;

    private State mState;
    /**
     * One SimpleDateFormat per thread, since that class keeps mutable state while formatting.
     */
    private ThreadLocal<SimpleDateFormat> mLastUpdatedTimeFormatter;

    /**
     * boolean to indicate that the pull down announcement is done despite
     * pull down motion events are still pouring in.
     */
    private boolean mPullDownAnnoucing = false;

    // Swipe to triage
    private float mSwipeX = -1;
    /**
     * Checked only on ACTION_MOVE; ACTION_DOWN still records a swipe candidate whenever a swipe
     * listener is set.
     */
    private boolean mIsSwipeToTriageEnabled;
    private boolean mSwiping;
    private boolean mSwipeStarted;
    private View mTargetView;
    /**
     * Index among visible children (adapter position minus first visible position), -1 when no
     * candidate; this is what the swipe listener receives.
     */
    private int mPosition = -1;
    private OnHorizontalSwipeListener mOnHorizontalSwipeListener;

    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private int mSlop;
    private float mSwipeY;
    /**
     * Width in pixels at each edge of a row where a swipe may not start.
     */
    private int mNoSwipeZoneOffset;

    /**
     * Last Y used for pulling; -1 when the gesture began with the list not at its top, which turns
     * off the pull for that gesture.
     */
    private float mPreviousY;

    private Runnable mDismissTask;

    private boolean mTouchDown;
    /**
     * Sum of upward moves used to collapse the header; later events passed to super are shifted by
     * its negative, so the list does not also scroll by that distance. Reset on each touch-down.
     */
    private float mAccumulatedScroll = 0;
    /**
     * Set once vertical movement passes the slop before a swipe starts, which blocks swiping for
     * the rest of the gesture.
     */
    private boolean mScrolling;
    /**
     * True only once init has finished, so the touch, scroll and layout callbacks do nothing
     * special if they run before the fields exist.
     */
    private boolean mInit;
    private final Handler mHandler;

    // Animation for bounce
    private boolean mBounceBackHeader;

    // savedscrollbars
    private boolean mScrollbarEnabled;

    private TouchIntercepter mTouchIntercepter;

    /**
     * Constructor used when instantiation is done in code.
     *
     * @param context Current context
     */
    public PullToRefreshListView(Context context) {
        super(context);
        // The handler is final, so each constructor assigns it before the shared init, which needs
        // getContext from super.
        mHandler = Utility.getMainHandler();
        init();
    }

    /**
     * Constructor used when instantiated in XML.
     *
     * @param context Current context
     */
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = Utility.getMainHandler();
        init();
    }

    public PullToRefreshListView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = Utility.getMainHandler();
        init();
    }

    /**
     * Only stores the listener; the real super listener is PTROnItemClickListener, which passes
     * positions less the header count.
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void setOnItemLongClickListener(
            AdapterView.OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Registers a listener that will be called when the ListView is pulled
     * down.
     *
     * @param onRefreshListener Listener to invoke
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * Lock the ListView while a refresh is taking place.
     *
     * @param lockScrollWhileRefreshing
     */
    public void setLockScrollWhileRefreshing(boolean lockScrollWhileRefreshing) {
        mLockScrollWhileRefreshing = lockScrollWhileRefreshing;
    }

    /**
     * Show the last-updated date/time in the 'Pull to Refresh' header.
     *
     * @param show
     */
    public void setShowLastUpdatedText(boolean show) {
        mShowLastUpdatedText = show;
        mLastUpdatedTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the text of the header.
     *
     * @param show whether to show text
     */
    public void setShowText(boolean show) {
        mTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the refreshing state in the header for 5 seconds.
     */
    public void setRefreshing() {
        // Assigns mState directly, so the refresh listener is not called; shows the spinner with
        // the header fully open, and mDismissTask hides it after DISMISS_DELAY.
        mState = State.REFRESHING;
        scrollTo(0, 0);
        setUiRefreshing();
        setHeaderPadding(0);
    }

    /**
     * Call this when the refresh is complete.
     *
     * @param newLastUpdate time of the last update; values of 0 or less keep
     *                      the previous value.
     */
    public void onRefreshComplete(long newLastUpdate) {
        // A refresh that was running hides with an animated bounce; a plain pull with no finger
        // down is hidden at once; a RELEASE_TO_REFRESH state, or a finger still down, only changes
        // the state.
        State oldState = mState;
        mState = State.PULL_TO_REFRESH;
        if (oldState == State.REFRESHING) {
            resetHeader(false);
        } else if (oldState == State.PULL_TO_REFRESH && !mTouchDown) {
            resetHeader(true);
        }
        setLastUpdateTime(newLastUpdate);
    }

    /**
     * Set last update of list view
     */
    public void setLastUpdateTime(long lastUpdate) {
        // Values of 0 or less are ignored, keeping the old time; the text is the mLastUpdatedText
        // template filled with the formatted time.
        if (lastUpdate > 0) {
            mLastUpdated = lastUpdate;
            if (mShowLastUpdatedText && mLastUpdated != -1) {
                mLastUpdatedTextView.setText(
                        String.format(mLastUpdatedText,
                                mLastUpdatedTimeFormatter.get().format(mLastUpdated)));
            }
        }
    }

    /**
     * Set the text displayed on the refresh header when pull down is active.
     *
     * @param pullToRefreshText text to display
     */
    public void setTextPullToRefresh(String pullToRefreshText) {
        this.mPullToRefreshText = pullToRefreshText;
        // The text is stored in every case, but it is shown only if it belongs to the current
        // state; otherwise setState shows it later.
        if (mState == State.PULL_TO_REFRESH) {
            mTextView.setText(pullToRefreshText);
        }
    }

    /**
     * Set the text displayed on the refresh header when pull down has already
     * been exceeded.
     *
     * @param releaseToRefreshText text to display
     */
    public void setTextReleaseToRefresh(String releaseToRefreshText) {
        mReleaseToRefreshText = releaseToRefreshText;
        if (mState == State.RELEASE_TO_REFRESH) {
            mTextView.setText(releaseToRefreshText);
        }
    }

    /**
     * Set the text displayed on the refresh header when refresh is in progress.
     *
     * @param refreshingText text to display
     */
    public void setTextRefreshing(String refreshingText) {
        mRefreshingText = refreshingText;
        if (mState == State.REFRESHING) {
            mTextView.setText(refreshingText);
        }
    }

    //--Initialization---------------------------------------------------------

    /**
     * Initializes the layout, animations and listeners.
     */
    private void init() {
        setVerticalFadingEdgeEnabled(false);
        Context context = getContext();

        // Inflated with no parent; mHeader inside it keeps margin layout params, whose top margin
        // setHeaderPadding moves.
        mHeaderContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ptr_header,
                null);
        mHeader = (RelativeLayout) mHeaderContainer.findViewById(R.id.ptr_id_header);
        mTextView = (TextView) mHeader.findViewById(R.id.ptr_id_text);
        mLastUpdatedTextView = (TextView) mHeader.findViewById(R.id.ptr_id_last_updated);
        mImageView = (ImageView) mHeader.findViewById(R.id.ptr_id_image);
        mSpinner = (ProgressBar) mHeader.findViewById(R.id.ptr_id_spinner);

        mPullToRefreshText = context.getString(R.string.ptr_pull_to_refresh);
        mReleaseToRefreshText = context.getString(R.string.ptr_release_to_refresh);
        mRefreshingText = context.getString(R.string.ptr_refreshing);
        mLastUpdatedText = context.getString(R.string.ptr_last_updated);

        // Turns the arrow from 0 to -180 degrees about its center, and fillAfter keeps it turned;
        // mReverseFlipAnimation undoes it.
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
        mFlipAnimation.setFillAfter(true);

        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
        mReverseFlipAnimation.setFillAfter(true);

        // The header is not selectable and takes adapter position 0, which is why the click
        // wrappers subtract getHeaderViewsCount.
        addHeaderView(mHeaderContainer, null, false);

        // Sets the initial header texts; PULL_TO_REFRESH never calls the refresh listener, so a
        // null listener is fine here.
        setState(State.PULL_TO_REFRESH);
        mScrollbarEnabled = isVerticalScrollBarEnabled();

        ViewTreeObserver vto = mHeader.getViewTreeObserver();
        // Measures the header once after the first layout and hides it with a negative margin.
        vto.addOnGlobalLayoutListener(new PTROnGlobalLayoutListener());

        // Calls super directly, since the overrides in this class would store the wrappers as
        // client listeners.
        super.setOnItemClickListener(new PTROnItemClickListener());
        super.setOnItemLongClickListener(new PTROnItemLongClickListener());
        // Overscroll is turned off because pulling is shown by changing the header margin instead.
        super.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mSlop = configuration.getScaledTouchSlop();

        Resources res = context.getResources();
        mHeaderHeight = res.getDimensionPixelSize(R.dimen.header_height);
        mNoSwipeZoneOffset = res.getDimensionPixelSize(R.dimen.no_swipe_zone_offset);

        // Forced reset, so the header is hidden at once without a bounce, whatever the scroll
        // position.
        mDismissTask = new Runnable() {
            @Override
            public void run() {
                resetHeader(true);
            }
        };

        final String lastUpdatedTimeFormat = res.getString(R.string.ptr_last_updated_time_format);

        mLastUpdatedTimeFormatter = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat(lastUpdatedTimeFormat);
            }
        };

        mInit = true;
    }

    //--Pull Down Functions----------------------------------------------------

    /**
     * Adjust the top padding of the header.
     *
     * @param height the padding
     */
    private void setHeaderPadding(int height) {
        // mHeaderPadding tracks the margin; for example, with a 120 px header a margin of -120
        // hides it, 0 shows it all, and +30 is overshoot.
        mHeaderPadding = height;
        ViewGroup.MarginLayoutParams mlp =
                (ViewGroup.MarginLayoutParams) mHeader.getLayoutParams();
        mlp.setMargins(0, height, 0, 0);
        mHeader.setLayoutParams(mlp);
    }

    //--Event Handling---------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInit) {
            return super.onTouchEvent(event);
        }

        // While locked, every event is consumed during a refresh or while a list animation such as
        // the bounce is still running.
        if (mLockScrollWhileRefreshing && (mState == State.REFRESHING
                || (getAnimation() != null && !getAnimation().hasEnded()))) {
            // disable interaction during refresh
            return true;
        }

        // Obtained lazily and recycled on ACTION_UP, so one tracker covers a single gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mAccumulatedScroll = 0;
                mScrolling = false;
                // Pulling is tracked only if the header row, position 0, is on screen when the
                // finger goes down.
                if (getFirstVisiblePosition() == 0) {
                    mPreviousY = event.getY();
                } else {
                    mPreviousY = -1;
                }
                if (mOnHorizontalSwipeListener != null && mState != State.REFRESHING) {
                    // pointToPosition gives an adapter position; subtracting the first visible
                    // position turns it into a child index, checked against the child count.
                    int pos = pointToPosition((int) event.getX(), (int) event.getY())
                            - getFirstVisiblePosition();
                    if ((pos >= 0) && (pos < getChildCount())) {
                        resetSwipe();
                        mPosition = pos;
                        mTargetView = getChildAt(pos);
                        mSwipeX = event.getRawX();
                        mSwipeY = event.getY();
                    }
                }
                mTouchDown = true;
                // Super sees the down so normal press and scroll tracking start; returning true
                // asks for the rest of the gesture.
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP: {
                // A swipe that the listener accepted in onStart ends here, and this branch returns
                // early, skipping the pull-to-refresh handling.
                if (mSwipeStarted && mSwiping && (mTargetView != null)
                        && mState != State.REFRESHING) {
                    float deltaX = event.getRawX() - mSwipeX;
                    mVelocityTracker.addMovement(event);
                    int pointerId = event.getPointerId(0);
                    // Velocity in pixels per second, capped at the maximum fling velocity.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    float xVel = mVelocityTracker.getXVelocity(pointerId);
                    float velocityX = Math.abs(xVel);
                    float velocityY = Math.abs(mVelocityTracker.getYVelocity(pointerId));
                    // Counted as a fling only if horizontal speed is between min and max and
                    // faster than vertical; e.g. x 800, y 300 passes the signed xVel, while x 800,
                    // y 900 reports 0.
                    if ((mMinimumFlingVelocity < velocityX)
                            && (velocityX < mMaximumFlingVelocity)
                            && (velocityY < velocityX)) {
                        // If fling
                    } else {
                        // Manually set it to zero so that it won't be confused
                        xVel = 0;
                    }
                    mOnHorizontalSwipeListener.onStop(this, mTargetView, mPosition, deltaX, xVel);
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    resetSwipe();
                    resetHeader(false);
                    return true;
                }

                // Acts only if the gesture began at the top; RELEASE_TO_REFRESH commits even if
                // the list has since scrolled.
                if (mPreviousY != -1f && (mState == State.RELEASE_TO_REFRESH ||
                        getFirstVisiblePosition() == 0)) {
                    switch (mState) {
                        case RELEASE_TO_REFRESH:
                            // setState may fall back to PULL_TO_REFRESH if the listener declines,
                            // in which case bounceBackHeader then uses the hiding translation.
                            setState(State.REFRESHING);
                            mHeader.announceForAccessibility(mTextView.getText());
                            bounceBackHeader();
                            break;
                        case PULL_TO_REFRESH:
                            resetHeader(false);
                            break;
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTouchDown = false;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Both deltas are measured from the touch-down point; they only matter once a
                // target view was recorded.
                float deltaX = event.getRawX() - mSwipeX;
                float deltaY = Math.abs(event.getY() - mSwipeY);
                if (mIsSwipeToTriageEnabled) {
                    if (mTargetView != null & !mScrolling && !mSwiping) {
                        // A horizontal move past the slop while the vertical move stays under it
                        // starts a swipe; the parent is told not to intercept, and a cancel is
                        // sent to super so the list drops its own press and scroll tracking.
                        if (Math.abs(deltaX) > mSlop && deltaY < mSlop) {
                            mSwiping = true;
                            getParent().requestDisallowInterceptTouchEvent(true);

                            MotionEvent cancelEvent = MotionEvent.obtain(event);
                            cancelEvent.setAction(
                                    MotionEvent.ACTION_CANCEL |
                                            (event.getActionIndex()
                                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                            super.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                    }
                    // Vertical movement past the slop before a swipe marks the gesture as
                    // scrolling; with no candidate (mSwipeY of -1) it stays false.
                    if (!mSwiping && deltaY > mSlop && !mScrolling) {
                        mScrolling = mSwipeY != -1;
                    }

                    if (mSwiping && (mTargetView != null)
                            && mState != State.REFRESHING && !mScrolling) {
                        // Disallow touch interception if no space available
                        if (mSwipeX < mNoSwipeZoneOffset
                                || mSwipeX > mTargetView.getWidth() - mNoSwipeZoneOffset) {
                            getParent().requestDisallowInterceptTouchEvent(true);

                            MotionEvent cancelEvent = MotionEvent.obtain(event);
                            cancelEvent.setAction(
                                    MotionEvent.ACTION_CANCEL |
                                            (event.getActionIndex()
                                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                            super.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                            resetSwipe();

                            // Disallow further touch event handling
                            return false;
                        }

                        // The listener is asked once per gesture; if it refuses, the swipe state
                        // is cleared and the move falls through to pull handling.
                        if (!mSwipeStarted) {
                            mSwipeStarted = mOnHorizontalSwipeListener
                                    .onStart(this, mTargetView, mPosition, deltaX);
                        }
                        if (mSwipeStarted) {
                            mOnHorizontalSwipeListener
                                    .onMove(this, mTargetView, mPosition, deltaX);
                            return true;
                        } else {
                            resetSwipe();
                        }
                    }
                }
                if (mPullDownEnabled) {
                    float y = event.getY();
                    float diff = y - mPreviousY;
                    boolean preventScrolling = false;
                    if (mPreviousY != -1f) {
                        if (diff > 0f) {
                            // Dividing by PULL_RESISTANCE makes the header lag the finger; e.g.
                            // diff 17 becomes 10.
                            diff /= PULL_RESISTANCE;
                        }
                        // Updated every move, so diff is the change since the last event and not
                        // since touch-down.
                        mPreviousY = y;
                        if (getFirstVisiblePosition() == 0) {
                            // Clamped so the margin never goes below minus the header height; e.g.
                            // margin -120 and diff +20 gives -100, and margin -110 with diff -30
                            // gives -120.
                            int newHeaderPadding =
                                    Math.max(Math.round(mHeaderPadding + diff), -mHeader.getHeight());
                            // While the header is visible past its hidden margin, finger moving up
                            // and not refreshing, the move is consumed to collapse the header
                            // instead of scrolling the list.
                            if (getFirstVisiblePosition() == 0
                                    && newHeaderPadding > -sMeasuredHeaderHeight
                                    && diff <= 0
                                    && mState != State.REFRESHING) {
                                preventScrolling = true;
                            } else {
                                preventScrolling = false;
                            }
                            // mPullDownAnnoucing is cleared only by setState(PULL_TO_REFRESH), so
                            // the prompt is announced once per pull.
                            if (!mPullDownAnnoucing && mState == State.PULL_TO_REFRESH) {
                                // Ensure the pull down announcement is only done once until
                                // pull down state is reset.
                                mPullDownAnnoucing = true;
                                mHeader.announceForAccessibility(mTextView.getText());
                            }

                            if (newHeaderPadding != mHeaderPadding && mState != State.REFRESHING) {
                                setHeaderPadding(newHeaderPadding);
                                // Moves to release above margin 0 and back below it, so a margin
                                // of exactly 0 keeps the current state and the arrow flips once
                                // per crossing.
                                if (mState == State.PULL_TO_REFRESH && mHeaderPadding > 0) {
                                    setState(State.RELEASE_TO_REFRESH);
                                    mHeader.announceForAccessibility(mTextView.getText());
                                    mImageView.clearAnimation();
                                    mImageView.startAnimation(mFlipAnimation);

                                } else if (mState == State.RELEASE_TO_REFRESH && mHeaderPadding < 0) {
                                    setState(State.PULL_TO_REFRESH);
                                    mImageView.clearAnimation();
                                    mImageView.startAnimation(mReverseFlipAnimation);
                                }
                            }
                        }
                    }
                    if (preventScrolling) {
                        mAccumulatedScroll += diff;
                        return true;
                    }
                }
                break;
        }
        // Without pull consumption the total is 0, so the event reaches super unchanged.
        event.offsetLocation(0, -mAccumulatedScroll);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        // In any state other than PULL_TO_REFRESH, children's accessibility events are dropped
        // unless they are announcements.
        if (event.getEventType() != AccessibilityEvent.TYPE_ANNOUNCEMENT &&
                mState != State.PULL_TO_REFRESH) {
            return false;
        }
        return super.onRequestSendAccessibilityEvent(child, event);
    }

    /**
     * Translates the whole list. When REFRESHING it moves by header height minus container height;
     * e.g. header 120 and container 180 gives -60, leaving the header fully shown. Otherwise it
     * moves by the container height plus its top, upward, to hide the header.
     */
    private void bounceBackHeader() {
        int yTranslate = mState == State.REFRESHING ?
                mHeader.getHeight() - mHeaderContainer.getHeight() :
                -mHeaderContainer.getHeight() - mHeaderContainer.getTop();
        TranslateAnimation bounceAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, yTranslate);
        bounceAnimation.setDuration(BOUNCE_ANIMATION_DURATION);
        // Fill before but not after, so the list snaps back when the animation ends and
        // onAnimationEnd sets the real margin instead.
        bounceAnimation.setFillEnabled(true);
        bounceAnimation.setFillAfter(false);
        bounceAnimation.setFillBefore(true);
        bounceAnimation.setInterpolator(new DecelerateInterpolator(BOUNCE_DECELERATE_TENSION));
        bounceAnimation.setAnimationListener(new HeaderAnimationListener(yTranslate));
        startAnimation(bounceAnimation);
    }

    /**
     * Any pending dismiss is cancelled first. Unless forced, a list at its top bounces, or defers
     * the bounce if an animation is running; forced, or when scrolled away, the header is hidden
     * at once.
     */
    private void resetHeader(boolean force) {
        mHandler.removeCallbacks(mDismissTask);
        if (getFirstVisiblePosition() <= 0 && !force) {
            if (getAnimation() == null || getAnimation().hasEnded()) {
                bounceBackHeader();
            } else {
                mBounceBackHeader = true;
            }
        } else {
            int h = mHeader.getHeight();
            // A header not yet laid out has height 0, so the resource height is used instead.
            setHeaderPadding(h == 0 ? -mHeaderHeight : -mHeader.getHeight());
            setState(State.PULL_TO_REFRESH);
        }
    }

    /**
     * Shows the refreshing state in the header and schedules its dismissal.
     */
    private void setUiRefreshing() {
        mSpinner.setVisibility(View.VISIBLE);
        mImageView.clearAnimation();
        mImageView.setVisibility(View.INVISIBLE);
        mTextView.setText(mRefreshingText);
        if (mShowLastUpdatedText) {
            mLastUpdatedTextView.setText(mRefreshingText);
        }

        // Removing first keeps at most one dismiss pending; each call restarts the DISMISS_DELAY
        // countdown.
        mHandler.removeCallbacks(mDismissTask);
        mHandler.postDelayed(mDismissTask, DISMISS_DELAY);
    }

    private void setState(State state) {
        mState = state;
        switch (state) {
            case RELEASE_TO_REFRESH:
                mSpinner.setVisibility(View.INVISIBLE);
                mImageView.setVisibility(View.VISIBLE);
                mTextView.setText(mReleaseToRefreshText);
                break;
            case PULL_TO_REFRESH:
                mSpinner.setVisibility(View.INVISIBLE);
                mImageView.setVisibility(View.VISIBLE);
                mTextView.setText(mPullToRefreshText);
                mPullDownAnnoucing = false;
                break;
            case REFRESHING:
                setUiRefreshing();
                // A missing listener, or one returning false, sends the state back to
                // PULL_TO_REFRESH through a recursive call; the dismiss task posted by
                // setUiRefreshing stays scheduled.
                if (mOnRefreshListener == null || !mOnRefreshListener.onRefresh()) {
                    // If the owner fails to handle the refresh
                    setState(State.PULL_TO_REFRESH);
                }
                break;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs on the first scroll after init, or after an item click; the header is hidden only
        // if a height was measured and no refresh is showing.
        if (!mHasResetHeader && mInit) {
            if ((sMeasuredHeaderHeight > 0) && mState != State.REFRESHING) {
                setHeaderPadding(-sMeasuredHeaderHeight);
            }
            mHasResetHeader = true;
        }
    }

    //--Utility Functions------------------------------------------------------

    public void enableSwipeToTriage(boolean isEnabled) {
        mIsSwipeToTriageEnabled = isEnabled;
    }

    /**
     * @param isEnabled whether to disable pull down features.
     */
    public void enablePullDown(boolean isEnabled) {
        mPullDownEnabled = isEnabled;
    }

    /**
     * @return whether pull down features is enabled
     */
    public boolean isPullDownEnabled() {
        return mPullDownEnabled;
    }

    //--Inner Class------------------------------------------------------------

    private class PTROnGlobalLayoutListener
            implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            if (!mInit) {
                return;
            }
            // Only a positive height is stored; the listener is removed after this first call even
            // if the header still measured 0.
            int initialHeaderHeight = mHeader.getHeight();
            if (initialHeaderHeight > 0) {
                sMeasuredHeaderHeight = initialHeaderHeight;
                if (sMeasuredHeaderHeight > 0 && mState != State.REFRESHING) {
                    setHeaderPadding(-sMeasuredHeaderHeight);
                    // Asks for a new layout so the negative margin takes effect at once.
                    requestLayout();
                }
            }
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private class PTROnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clicking lets the next scroll hide the header again through onScrollChanged.
            mHasResetHeader = false;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(adapterView, view,
                        position - getHeaderViewsCount(), id);
            }
        }
    }

    private class PTROnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(
                AdapterView<?> adapterView, View view, int position, long id) {
            mHasResetHeader = false;
            // Without a client listener the long click is reported as not handled.
            return mOnItemLongClickListener != null ?
                    mOnItemLongClickListener.onItemLongClick(
                            adapterView, view, position - getHeaderViewsCount(), id) :
                    false;
        }
    }

    private class HeaderAnimationListener implements Animation.AnimationListener {

        /**
         * The list's layout height before the animation, restored when it ends.
         */
        private int height;
        private int translation;
        private State stateAtAnimationStart;

        public HeaderAnimationListener(int translation) {
            this.translation = translation;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The state is captured at the start because setState may run before the animation
            // ends.
            stateAtAnimationStart = mState;
            ViewGroup.LayoutParams lp = getLayoutParams();
            height = lp.height;
            // Grows the list by the upward translation, e.g. 1000 - (-60) = 1060 px, so no gap
            // shows below it while it is shifted.
            lp.height = getHeight() - translation;
            setLayoutParams(lp);
            if (mScrollbarEnabled) {
                setVerticalScrollBarEnabled(false);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After a refresh bounce the header stays fully open at margin 0; otherwise it is
            // hidden with the measured height, adjusted by the container's top.
            setHeaderPadding(stateAtAnimationStart == State.REFRESHING ? 0 :
                    -sMeasuredHeaderHeight - mHeaderContainer.getTop());
            // Scrolls to position 0 so the header row is at the top once the margin is set.
            setSelection(0);
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);

            if (mScrollbarEnabled) {
                setVerticalScrollBarEnabled(true);
            }
            // A reset requested during the animation runs after a short delay, once this end
            // handler has restored the layout.
            if (mBounceBackHeader) {
                mBounceBackHeader = false;
                // Run on a little delay
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetHeader(false);
                    }
                }, BOUNCE_ANIMATION_DELAY);
            } else if (stateAtAnimationStart != State.REFRESHING) {
                setState(State.PULL_TO_REFRESH);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Listener for horizontal swipe.
     */
    public interface OnHorizontalSwipeListener {

        /**
         * Called when user initiated swipe action.
         *
         * @param listView current listview
         * @param view touched view
         * @param position position of the touched view
         * @param deltaX swipe distance
         * @return true if view can be swiped
         */
        boolean onStart(ListView listView, View view, int position, float deltaX);

        /**
         * Callback for move event.
         *
         * @param listView current listview
         * @param view touched view
         * @param position position of the touched view
         * @param deltaX swipe distance
         */
        void onMove(ListView listView, View view, int position, float deltaX);

        /**
         * Callback for stop event. Gets called when user released the view
         * after swipe initiator.
         *
         * @param listView current listview
         * @param view touched view
         * @param position position of the touched view
         * @param deltaX swipe distance
         * @param velocity final velocity
         */
        void onStop(ListView listView, View view, int position, float deltaX, float velocity);
    }

    /**
     * Interface definition for a callback to be invoked to intercept touch
     * event. You can intercept touch event before being dispatched to subviews.
     */
    public interface TouchIntercepter {

        /**
         * This gives intercepter a change to intercept and cancel any
         * subsequent touch events before being dispatched to subviews.
         */
        boolean shouldInterceptTouchEvent(MotionEvent e);
    }

    /**
     * Set listener for horizontal scroll/swipe.
     *
     * @param listener listener to be called
     */
    public void setOnHorizontalSwipeListener(OnHorizontalSwipeListener listener) {
        mOnHorizontalSwipeListener = listener;
    }

    /**
     * Returns true if the subview is being swiped.
     */
    public boolean isSwiping() {
        return mSwiping;
    }

    /**
     * Set listener to intercept touch events.
     */
    public void setTouchIntercepter(TouchIntercepter listener) {
        this.mTouchIntercepter = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the intercepter returns true the event is consumed, and neither this list nor its
        // children see it.
        return mTouchIntercepter != null && mTouchIntercepter.shouldInterceptTouchEvent(ev) ? true
                : super.dispatchTouchEvent(ev);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        // subtract item count by header +1
        int itemCount = event.getItemCount();
        if (itemCount > 0) {
            event.setItemCount(itemCount - 1);
        }
    }

    private void resetSwipe() {
        // Clears all swipe state; -1 marks unset coordinates and positions, which the move
        // handling checks.
        mTargetView = null;
        mPosition = -1;
        mSwipeX = -1;
        mSwipeY = -1;
        mSwiping = false;
        mSwipeStarted = false;
    }

    @Override
    public void clearAnimation() {
        // Assigns mState directly, so the header views keep showing the previous state.
        mState = State.PULL_TO_REFRESH;
        super.clearAnimation();
    }

    public void closeTutorialAnimation() {
        // Bounces the header closed, then after the bounce duration re-adds it as non-selectable
        // and selects the first row after it, with no animation.
        resetHeader(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset the header without animation.
                removeHeaderView(mHeaderContainer);
                addHeaderView(mHeaderContainer, null, false);
                // Keep the header off first.
                setSelectionAfterHeaderView();
            }
        }, BOUNCE_ANIMATION_DURATION);
    }

    public void pullTutorialAnimation(long startOffset) {
        // Re-added as selectable so setSelection(0) can land on the header row before the margin
        // animates open.
        removeHeaderView(mHeaderContainer);
        addHeaderView(mHeaderContainer, null, true);
        setSelection(0);
        // Animates the margin from its current value to 0, starting after startOffset ms.
        TutorialAnimation animation = new TutorialAnimation(getContext(), mHeaderPadding, 0);
        animation.setStartOffset(startOffset);
        startAnimation(animation);

    }

    /*
     * Animation used while demoing. Animates the header padding.
     * Use with #pullTutorialAnimation.
     */
    private class TutorialAnimation extends Animation {

        private int mStart;
        private int mDist;

        public TutorialAnimation(Context ctx, int start, int end) {
            mStart = start;
            // The distance is signed; e.g. start -120 and end 0 give 120.
            mDist = end - start;
            setInterpolator(new DecelerateInterpolator());
            setDuration(ctx.getResources().getInteger(android.R.integer.config_longAnimTime));
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Applies the margin on each frame; e.g. start -120, dist 120 and interpolated time
            // 0.5 give -60.
            PullToRefreshListView.this.setHeaderPadding(mStart +((int)(mDist * interpolatedTime)));
        }
    }
}
