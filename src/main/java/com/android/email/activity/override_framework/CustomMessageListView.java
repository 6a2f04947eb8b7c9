/*
 * Turns a message list into one that paints its own fast-scroll thumb and section overlay, lets
 * rows implementing ISwipeView be swiped sideways, reports taps on extra areas inside rows, and
 * can swap in a one-row placeholder when there are no messages. Each touch goes first to
 * handleFastScroll and then to handleSwipeAction, and reaches over-scroll detection and the
 * superclass only if neither consumes it. OnScrollObserver is registered on the first setAdapter
 * call. It places the thumb and schedules ScrollFade, whose alpha draw() reads to shrink and
 * finally hide the thumb. showNoMessage swaps adapters, and getAdapter returns the wrapped
 * original while the placeholder is installed.
 */
package com.android.email.activity.override_framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.messagelist.ListMoreScrollDetector;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.activity.widgetwrapper.EmailListView;
import com.android.email.util.EmailFeature;

/**
 * Two pieces of gesture state run side by side: mFSDragging for the fast-scroll thumb and
 * mScrollMode for row swipes. Both are reset at the start of each touch that does not land on the
 * thumb.
 */
public class CustomMessageListView extends EmailListView {
    public static String TAG = "CustomMessageListView";
    /**
     * Only needRightPadding reads this; the thumb gets its right padding in landscape only while
     * the value differs from 1.
     */
    private int mSelectorStatus = 1;

    public CustomMessageListView(Context context) {
        super(context);
        init();
    }

    public CustomMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomMessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Gates the horizontal-swipe test in handleSwipeAction; while false, a sideways drag can only
     * end up as SCROLL or stay NONE.
     */
    private boolean mSwipeEnabled = false;

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.mSwipeEnabled = swipeEnabled;
    }

    /**
     * Classification of the current touch sequence; handleSwipeAction resets it to NONE on every
     * ACTION_DOWN it sees, and the classification decides how UP and CANCEL are handled.
     */
    public enum ScrollMode {
        NONE, SCROLL, SWIPE, SWIPE_DENIED, LONG_CLICK
    }

    private ScrollMode mScrollMode = ScrollMode.NONE;

    /**
     * Mode changes made here are reported to the swipe listener; the UP and CANCEL paths that end
     * a short swipe write mScrollMode directly, so the listener does not hear about those resets.
     */
    private void setSwipeMode(ScrollMode mode) {
        this.mScrollMode = mode;
        if (mOnItemSwipeListener != null) {
            mOnItemSwipeListener.onStatusChanged(mode);
        }
    }

    /**
     * Width and height of the current thumb drawable, taken from its intrinsic size by
     * useThumbDrawable; every hit test and invalidation rectangle is built from them.
     */
    private int mThumbH;
    private int mThumbW;
    private int mThumbRightPadding;

    /**
     * Armed when hover blocking is switched on, so dispatchHoverEvent sends exactly one HOVER_EXIT
     * before it starts dropping hover events.
     */
    private boolean mShouldSendHoverCancel = false;
    private boolean mIsBlockingHoverEvent = false;

    private boolean mThumbVisible;
    private int mOrientation;
    /**
     * First visible position from the last onScroll call that got past its early return; a repeat
     * of the same value skips fade rescheduling.
     */
    private int mVisibleItem;
    private Drawable mCurrentThumb;
    private TextPaint mPaint;
    private CharSequence mFormattedMainText;
    /**
     * Set when the thumb drawable changes or draw() narrows its bounds; onScroll then restores
     * full-width bounds once and clears it.
     */
    private boolean mChangedBounds;
    private float descent;
    private RectF rectF = null;
    /**
     * True from init until the first startFade, which uses it to add an extra 1000 ms before the
     * very first fade.
     */
    private boolean isInit = false;

    private int mOverlayHeight;
    private int mOverlayWidth;
    private float mOverlayTextSize;

    private int mOverlayTextColor;

    private Drawable mOverlayDrawable;
    private Drawable mDefaultThumb;
    private Drawable mPressedThumb;

    private int mOverlayScrollThumbWidth;
    private int mOverlayScrollThumbHeight;

    /**
     * Overlay rectangle, centred horizontally with its top at one third of the view height;
     * onSizeChanged recomputes it.
     */
    private RectF mOverlayPos;
    private ScrollFade mScrollFade;
    /**
     * Set by scrollTo when the section under the thumb has displayable text; draw() shows the
     * overlay only while this is true and the thumb is being dragged.
     */
    private boolean mDrawOverlay;
    private String mSectionText;
    /**
     * Posts and cancels ScrollFade; the same runnable instance is always removed before it is
     * posted again, so at most one copy is pending.
     */
    private Handler mHandler = new Handler();

    /**
     * Client listener; it is never registered with the superclass and only receives calls
     * forwarded by OnScrollObserver.
     */
    private EmailListView.OnScrollListener mOnScrollListener;

    /**
     * Shared by all three constructors: loads sizes and drawables, prepares the overlay text
     * paint, and routes long clicks through the inner listener.
     */
    private void init() {
        isInit = true;
        Resources res = getResources();

        mOrientation = res.getConfiguration().orientation;
        mOverlayHeight = res.getDimensionPixelSize(R.dimen.fastscroll_overlay_height);
        mOverlayWidth = res.getDimensionPixelSize(R.dimen.fastscroll_overlay_width);
        mOverlayTextSize = res.getDimensionPixelSize(R.dimen.fastscroll_overlay_textsize);
        mOverlayScrollThumbWidth = res.getDimensionPixelSize(R.dimen.fastscroll_thumb_width);
        mOverlayScrollThumbHeight = res.getDimensionPixelSize(R.dimen.fastscroll_thumb_height);
        mThumbRightPadding = res.getDimensionPixelSize(R.dimen.fastscroll_thumb_right_padding);

        mPressedThumb = res.getDrawable(R.drawable.tw_fastscroll_thumb_pressed_holo);
        mDefaultThumb = res.getDrawable(R.drawable.tw_fastscroll_thumb_default_holo);
        // Sets mThumbW and mThumbH, which later code reads before any touch arrives.
        useThumbDrawable(mDefaultThumb);
        mOverlayDrawable = res.getDrawable(R.drawable.email_scroll_bg_white);
        mOverlayTextColor = res.getColor(R.color.fast_scroll_overlay_text_white);

        // Clears the will-not-draw flag so the framework runs this view's draw(), where the thumb
        // and overlay are painted, instead of only dispatching to children.
        setWillNotDraw(false);
        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mOverlayTextSize);
        mPaint.setColor(mOverlayTextColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mThumbVisible = true;
        mOverlayPos = new RectF();
        mScrollFade = new ScrollFade();
        // With mStartTime and mFadeDuration still 0, getAlpha returns 0 on the first draw, so
        // draw() hides the thumb at once; it reappears only when onScroll finds the list
        // scrollable.
        mScrollFade.mStarted = true;

        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Pixel distance a finger must move before handleSwipeAction classifies a gesture as swipe
        // or scroll.
        mDragSlop = vc.getScaledTouchSlop();

        mMaringTopOfDescription = res
                .getDimensionPixelSize(R.dimen.no_emails_description_margin_top);
        // The superclass gets the inner listener, which records LONG_CLICK before forwarding; the
        // public override below only stores the client's listener.
        super.setOnItemLongClickListener(mOnItemLongClickListenerInner);

    }

    /**
     * Because only OnScrollObserver is registered with the superclass, client scroll callbacks
     * start only after setAdapter has run once.
     */
    @Override
    public void setOnScrollListener(EmailListView.OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    private OnItemExtraClickListener mOnItemExtraClickListener;

    public interface OnItemExtraClickListener {
        public void onItemExtraClick(EmailListView parent, View view, int pos, ExtraData extras);
    }

    public void setOnItemExtraClickListener(OnItemExtraClickListener listener) {
        mOnItemExtraClickListener = listener;
    }

    private OnItemSwipeListener mOnItemSwipeListener;

    public interface OnItemSwipeListener {
        public void onItemSwiped(EmailListView parent, View view, int pos);

        public void onStatusChanged(ScrollMode scrollMode);
    }

    public void setOnItemSwipeListener(OnItemSwipeListener listener) {
        mOnItemSwipeListener = listener;
    }

    private IFastScrollDataPicker mFastScrollPicker;

    /**
     * Supplies section data to scrollTo: a section count above 1 switches scrolling to section
     * interpolation, and getSectionString gives the overlay text.
     */
    public interface IFastScrollDataPicker {
        public String getSectionString(int position);
        public int getSectionCount();
        /** The list position where a section's first message stands. */
        public int getPositionForSection(int section);
    }

    public void setFastScrollPicker(IFastScrollDataPicker picker) {
        mFastScrollPicker = picker;
    }

    /**
     * Hides both the thumb and the overlay; draw() calls it when the fade reaches alpha 0, and
     * ScrollFade.run calls it when no alpha remains.
     */
    public void removeThumb() {
        mThumbVisible = false;
        mDrawOverlay = false;
        invalidate();
    }

    /**
     * Only while the thumb is being dragged, posts the fade to run immediately; the list is
     * redrawn either way.
     */
    public void fastScrollPause() {
        if (mFSDragging == FastScrollMode.Dragging) {
            Handler handler = mHandler;
            handler.removeCallbacks(mScrollFade);
            handler.postDelayed(mScrollFade, 0);
        }
        invalidate();
    }

    private EmailListView.OnItemLongClickListener mOnItemLongClickListener;

    @Override
    public void setOnItemLongClickListener(EmailListView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * Clearing the runner also drops the detector, so the next non-null runner gets a new
     * detector, built lazily in dispatchTouchEvent.
     */
    private Runnable mOverScrollRunner;
    public void setOverScrollRunner(Runnable r) {
        mOverScrollRunner = r;
        if (r == null && mOverScrollDetector != null) {
            mOverScrollDetector = null;
        }
    }

    private ListMoreScrollDetector mOverScrollDetector;
    /**
     * The || short-circuits: an event consumed by handleFastScroll never reaches
     * handleSwipeAction. A consumed event returns true without going to children, the over-scroll
     * detector or the superclass.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        boolean ret = true;
        if (handleFastScroll(me) || handleSwipeAction(me)) {
            // eat the event
        } else {
            if (mOverScrollRunner != null) {
                if (mOverScrollDetector == null) {
                    mOverScrollDetector = new ListMoreScrollDetector();
                    mOverScrollDetector.setListView(this, mOverScrollRunner);
                }
                mOverScrollDetector.onTouchEvent(me);
            }

            ret = super.dispatchTouchEvent(me);
        }
        return ret;
    }

    /**
     * While mActivity is in interactive tutorial mode, every touch is swallowed and an
     * invalid-action hint is shown; with no activity set, touches are never blocked here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        boolean ret;
        if (mActivity != null && InteractiveTutorialHelper.isInteractiveTutorialMode(mActivity)) {
            InteractiveTutorialHelper.showInvalidAction(mActivity);
            ret = true;
        } else {
            ret = super.onTouchEvent(me);
        }
        return ret;
    }

    /**
     * Steals an ACTION_DOWN from the children only when the list can scroll, fast scroll is on,
     * the thumb is visible and not fading, and the touch lies in the thumb's strip at the right
     * edge and within its vertical span.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret;
        if (mIsScrollerable == false) {
            ret = super.onInterceptTouchEvent(ev);
        } else if (mFastScrollEnabled == false) {
            ret = super.onInterceptTouchEvent(ev);
        } else {
            int rightPadding = needRightPadding() ? mThumbRightPadding : 0;
            if (mThumbVisible &&
                    ev.getAction() == MotionEvent.ACTION_DOWN &&
                    mScrollFade.mStarted == false &&
                    ev.getX() > getWidth() - mThumbW - rightPadding &&
                    ev.getY() >= mThumbY &&
                    ev.getY() <= mThumbY + mThumbH) {
                ret = true;
            } else {
                ret = super.onInterceptTouchEvent(ev);
            }
        }

        return ret;
    }

    /**
     * Paints the thumb at mThumbY after the list content, then the section overlay while dragging.
     * It also drives the fade: each frame with alpha between 1 and 199 invalidates the thumb strip
     * again.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int bottom = mThumbY;

        int width = getWidth();
        ScrollFade fade = mScrollFade;
        int alpha = -1;
        int rightPadding = 0;

        if (mThumbVisible) {
            alpha = fade.getAlpha();
            rightPadding = needRightPadding() ? mThumbRightPadding : 0;
            // The left edge moves right as alpha falls. For example, with width 1080, mThumbW 40,
            // no padding and alpha 100, the bounds are 1060 to 1080, half the full thumb width.
            mCurrentThumb.setBounds(width - mThumbW * alpha / 200 - rightPadding, 0, width - rightPadding, mThumbH);
            mChangedBounds = true;
        }

        // In right-to-left layouts this shifts the right-edge thumb to the left edge: with width
        // 1080 and mThumbW 40 the shift is -1040, so bounds 1040..1080 land at 0..40.
        int x = (EmailFeature.isRTLLanguage()) ? -(width - mThumbW) : 0;
        canvas.translate(x, bottom);
        if (mThumbVisible) {
            mCurrentThumb.draw(canvas);
        }
        // Moves the canvas back up by the thumb offset before the overlay is drawn.
        canvas.translate(x, -bottom);
        if (mFSDragging == FastScrollMode.Dragging && mDrawOverlay) {
            descent = mPaint.descent();
            rectF = mOverlayPos;
            mOverlayDrawable.draw(canvas);

            // Text is cut with an ellipsis to fit 10 px inside the overlay width, then drawn
            // centred horizontally with its baseline one descent below the rectangle's vertical
            // centre.
            mFormattedMainText = TextUtils.ellipsize(mSectionText, mPaint, (mOverlayWidth - 10), TextUtils.TruncateAt.END);
            String mainText = mFormattedMainText.toString();
            int numDigits = mFormattedMainText.length();

            canvas.drawText(
                    mainText,
                    0,
                    numDigits,
                    (int) (rectF.left + rectF.right) / 2.0F,
                    descent + (int) (rectF.bottom + rectF.top) / 2.0F,
                    mPaint);

            // Restarts the fade clock on every overlay frame, so a fade already under way is
            // measured from the latest drawn overlay.
            fade.mStartTime = SystemClock.uptimeMillis();
        } else if (alpha == 0) {
            fade.mStarted = false;
            if (mThumbVisible) {
                removeThumb();
            }
        } else if (alpha != -1 && mThumbVisible) {
            rightPadding = needRightPadding() ? mThumbRightPadding : 0;
            // Asks for another frame over just the thumb strip; getAlpha is time-based, so these
            // repeated invalidations animate the fade.
            invalidate(width - mThumbW - rightPadding, bottom, width - rightPadding, mThumbH + bottom);
        }
    }

    /**
     * Re-anchors the thumb at the new right edge and recentres the overlay. For example, w 1080,
     * overlay width 200 and h 1800 give left 440, right 640 and top 600.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mFSDragging == FastScrollMode.Dragging) {
            Handler handler = mHandler;
            handler.removeCallbacks(mScrollFade);
            handler.postDelayed(mScrollFade, 0);
        }
        if (mCurrentThumb != null) {
            int rightPadding = needRightPadding() ? mThumbRightPadding : 0;
            mCurrentThumb.setBounds(w - mThumbW - rightPadding, 0, w - rightPadding, mThumbH);
        }
        RectF pos = mOverlayPos;
        pos.left = (w - mOverlayWidth) / 2.0F;
        pos.right = pos.left + mOverlayWidth;
        pos.top = h / 3.0F;
        pos.bottom = pos.top + mOverlayHeight;

        mOverlayDrawable.setBounds((int) pos.left, (int) pos.top, (int) pos.right, (int) pos.bottom);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Records the new orientation for needRightPadding and marks the fade as started.
     * onInterceptTouchEvent then stops treating the thumb as grabbable, and draw() hides it once
     * getAlpha reaches 0. The placeholder row gets the portrait background, or in landscape the
     * horizontal one unless split view is on, which gives no background.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        mOrientation = newConfig.orientation;
        mScrollFade.mStarted = true;
        if (mNoMessageAdapter != null) {
            View item = mNoMessageAdapter.getView(0, null, null);
            if (item != null) {
                Drawable noMsgBackground = (mOrientation == Configuration.ORIENTATION_PORTRAIT) ?
                        mNoMessageBackgroundV : (mIsSplitView ? null : mNoMessageBackgroundH);
                item.setBackground(noMsgBackground);
            }
        }
    }

    /**
     * Passes a synthetic ACTION_CANCEL to the superclass's own touch handling so it drops any
     * scroll or fling it is tracking, then returns the event to the pool.
     */
    private void cancelFling() {
        // Cancel the list fling
        MotionEvent cancelFling = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancelFling);
        cancelFling.recycle();
    }

    /**
     * Scans children from last to first so the topmost visible child wins where hit rectangles
     * overlap. Returns a child index, not an adapter position, or -1 when nothing is hit; callers
     * pass that to getChildAt, which gives null for -1.
     */
    private int pointToChildIndex(int xc, int yc) {
        if (mTouchFrame == null) {
            mTouchFrame = new Rect();
        }
        int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(mTouchFrame);
                if (mTouchFrame.contains(xc, yc)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Hit test for the thumb strip: the left edge in right-to-left layouts, the right edge
     * otherwise, and between mThumbY and mThumbY + mThumbH. For example, with width 1080, a 40x80
     * thumb and mThumbY 300, a touch at (1050, 350) hits and one at (1030, 350) misses.
     */
    private boolean isDraggingThumb(MotionEvent me) {
        boolean isdragging = false;
        int rightPadding = needRightPadding() ? mThumbRightPadding : 0;
        if (EmailFeature.isRTLLanguage()) {
            if (me.getX() < (mThumbW - rightPadding) && me.getY() >= mThumbY && me.getY() <= mThumbY + mThumbH) {
                isdragging = true;
            }
        } else {
            if (me.getX() > getWidth() - mThumbW - rightPadding && me.getY() >= mThumbY && me.getY() <= mThumbY + mThumbH) {
            isdragging = true;
            }
        }
        return isdragging;
    }

    /**
     * Thumb-drag state machine: DOWN on the thumb starts Dragging and stops any fling; MOVE
     * repositions the thumb and scrolls the list; UP posts the fade and moves to
     * IdleAfterDragging. Every event it does not consume falls to the reset at the bottom.
     */
    private boolean handleFastScroll(MotionEvent me) {
        int action = me.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            if (mIsScrollerable && mThumbVisible && isDraggingThumb(me)) {
                Log.d(TAG, "FastScroll started");
                useThumbDrawable(mPressedThumb);
                mFSDragging = FastScrollMode.Dragging;
                cancelFling();
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (mFSDragging == FastScrollMode.Dragging) {
                Handler handler = mHandler;
                handler.removeCallbacks(mScrollFade);
                handler.postDelayed(mScrollFade, 0);
                mFSDragging = FastScrollMode.IdleAfterDragging;
                Log.d(TAG, "FastScroll finished");
                mCurrentThumb = mDefaultThumb;
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mFSDragging == FastScrollMode.Dragging) {
                final int viewHeight = getHeight();
                // Centres the thumb on the finger and clamps it to [0, height - mThumbH]. For
                // example, height 1000, thumb 80 and y 500 give mThumbY 460, and scrollTo gets 460
                // / 920 = 0.5.
                mThumbY = (int) me.getY() - mThumbH / 2;
                if (mThumbY < 0) {
                    mThumbY = 0;
                } else if (mThumbY + mThumbH > viewHeight) {
                    mThumbY = viewHeight - mThumbH;
                }
                // scrollTo clears mScrollCompleted and onScroll sets it again, so at most one jump
                // is made per scroll callback while the finger moves.
                if (mScrollCompleted) {
                    scrollTo((float) mThumbY / (viewHeight - mThumbH));
                }
                return true;
            }
        }
        // Any unconsumed event restores the default drawable and the None state, so
        // IdleAfterDragging lasts only until the next event.
        mCurrentThumb = mDefaultThumb;
        mFSDragging = FastScrollMode.None;
        return false;
    }

    /**
     * Resizes the thumb to the drawable's intrinsic size and flags the bounds for onScroll to
     * rebuild.
     */
    private void useThumbDrawable(Drawable drawable) {
        mCurrentThumb = drawable;
        mThumbW = mCurrentThumb.getIntrinsicWidth();
        mThumbH = mCurrentThumb.getIntrinsicHeight();
        mChangedBounds = true;
    }

    private boolean needRightPadding() {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mSelectorStatus != 1) {
            return true;
        }
        return false;
    }

    /**
     * Maps a thumb fraction in [0, 1] to a list position and picks the overlay text. With more
     * than one section it interpolates between the start of the section under the fraction and the
     * start of the next. For example, sections start at 0, 10, 30 and 60 of 100 rows, and position
     * 0.6 gives section 2 and index 30 + 30 * 0.1 / 0.25 = 42.
     */
    private void scrollTo(float position) {
        int count = getCount();
        mScrollCompleted = false;
        final int sectionCount = (mFastScrollPicker == null) ? 0
                : mFastScrollPicker.getSectionCount();
        int sectionIndex;
        int index;
        if (sectionCount > 1) {
            final int nSections = sectionCount;
            int section = (int) (nSections * position);

            if (section >= nSections)
                section = nSections - 1;
            sectionIndex = section;
            int firstIndex = mFastScrollPicker.getPositionForSection(section);
            int prevIndex = firstIndex;
            int prevSection = section;
            int nextSection = section + 1;
            int nextIndex = count;
            if (section < nSections - 1) {
                nextIndex = mFastScrollPicker.getPositionForSection(section + 1);
            }

            // Step back to an earlier section whose index differs
            if (nextIndex == firstIndex) {
                int prev = section;
                while (prev > 0) {
                    prev--;
                    prevIndex = mFastScrollPicker.getPositionForSection(prev);
                    if (prevIndex != firstIndex) {
                        prevSection = prev;
                        sectionIndex = prev;
                        break;
                    }
                }
            }

            // Later sections that start at the same row as the next section are folded into it,
            // which widens fNext so the span stays non-zero.
            int nextNextSection = nextSection + 1;
            while (nextNextSection < nSections
                    && mFastScrollPicker.getPositionForSection(nextNextSection) == nextIndex) {
                nextNextSection++;
                nextSection++;
            }
            float fPrev = (float) prevSection / nSections;
            float fNext = (float) nextSection / nSections;
            // The result is clamped to [0, count - 1] before the row is placed at the top of the
            // list.
            index = prevIndex + (int) ((nextIndex - prevIndex) * (position - fPrev) / (fNext - fPrev));
            if (index > count - 1) {
                index = count - 1;
            }
            if (index < 0) {
                index = 0;
            }

            setSelectionFromTop(index, 0);
        } else {
            // Without sections the fraction maps straight onto rows, for example 0.5 of 100 rows
            // gives row 50, and no overlay is shown.
            index = (int) (count * position);
            setSelectionFromTop(index, 0);
            sectionIndex = -1;
        }

        if (sectionIndex >= 0 && mFastScrollPicker != null) {
            mSectionText = mFastScrollPicker.getSectionString(sectionIndex);
            if (null != mSectionText) {
                // A section string made of exactly one space means no overlay; a null string does
                // too.
                mDrawOverlay = (mSectionText.length() != 1 || mSectionText.charAt(0) != ' ');
            } else {
                mDrawOverlay = false;
            }
        } else {
            mDrawOverlay = false;
        }
    }

    private enum FastScrollMode {
        None, Dragging, IdleAfterDragging
    }

    /**
     * Fade timer for the thumb. While mStarted is false the alpha stays at 200; startFade
     * schedules a 200 ms linear fall to 0.
     */
    private class ScrollFade implements Runnable {
        long mStartTime;
        long mFadeDuration;

        boolean mStarted;

        void startFade() {
            mFadeDuration = 200;
            if (isInit) {
                mStartTime = SystemClock.uptimeMillis() + 1000;
                isInit = false;
            } else {
                mStartTime = SystemClock.uptimeMillis();
            }
            mStarted = true;
        }

        /**
         * Returns 200 before mStartTime, then falls linearly to 0. For example, 50 ms into a 200
         * ms fade gives 200 - 50 * 200 / 200 = 150.
         */
        int getAlpha() {
            if (!mStarted) {
                return 200;
            }
            long now = SystemClock.uptimeMillis();
            if (now > mStartTime) {
                if (now > mStartTime + mFadeDuration) {
                    return 0;
                } else {
                    return (int) (200 - ((now - mStartTime) * 200) / mFadeDuration);
                }
            } else {
                return 200;
            }
        }

        /**
         * Posted 1500 ms after the last scroll: starts the fade if it is not running and
         * invalidates the thumb strip. Once no alpha remains, it stops the fade and removes the
         * thumb.
         */
        public void run() {
            if (!mStarted) {
                startFade();
                invalidate();
            }
            if (getAlpha() > 0) {
                int bottom = mThumbY;
                int width = getWidth();
                int rightPadding = needRightPadding() ? mThumbRightPadding : 0;
                invalidate(width - mThumbW - rightPadding, bottom, width - rightPadding, mThumbH + bottom);
            } else {
                mStarted = false;
                removeThumb();
            }
        }
    };

    /**
     * The custom thumb replaces the standard vertical scrollbar, so turning one on turns the other
     * off.
     */
    public void enableFastScroll(boolean enable) {
        mFastScrollEnabled = enable;
        setVerticalScrollBarEnabled(!enable);
    }

    /**
     * Passed to each row's isExtraCheckClick as msgPosition.
     */
    public void setMessageSelected(int position) {
        mSelectedMessagePisition = position;
    }

    /**
     * Recomputed in onScroll as whether some rows lie off screen; while false the thumb cannot be
     * grabbed or dragged.
     */
    private boolean mIsScrollerable = true;
    private boolean mScrollCompleted;

    /**
     * Last adapter set through setAdapter that was not the placeholder; showNoMessage(false)
     * restores it.
     */
    private Adapter mBackupAdapter = null;

    private NoMessageAdapter mNoMessageAdapter = null;

    private int mSelectedMessagePisition = -1;

    private boolean mFastScrollEnabled = false;
    private FastScrollMode mFSDragging = FastScrollMode.None;
    /**
     * Top of the thumb in view coordinates; onScroll derives it from the scroll position, and a
     * drag sets it from the finger.
     */
    private int mThumbY;

    private boolean mIsSelectionMode = false;

    private boolean mIsSplitView = false;
    private float mDragSlop = 0.0f;

    private float mDownX = 0;

    private float mDownY = 0;

    /**
     * X of the last move passed to the swiped row, so swipX is called only when the finger has
     * actually moved sideways.
     */
    private float mSwipeBase = 0;

    private ISwipeView mSwipeView = null;

    /**
     * Child index from pointToChildIndex, not an adapter position; it is what onItemSwiped
     * receives.
     */
    private int mSwipeViewPosition = -1;

    /**
     * -1 before showNoMessage has run, 0 while the placeholder is requested, 1 after the real
     * adapter was restored.
     */
    private int mCurrentNomessageState = -1;
    /**
     * Registered with the superclass by setAdapter; it updates the thumb and fade before
     * forwarding each callback to the client listener.
     */
    private class OnScrollObserver implements EmailListView.OnScrollListener {

        /**
         * State 1 posts a broadcast requesting a short CPU boost, and only while attached, since
         * getHandler is null otherwise. State 0 triggers a redraw. The client listener is called
         * in both cases.
         */
        public void onScrollStateChanged(EmailListView view, int scrollState) {
            if (scrollState == 1) {
                Handler handler = getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Ask the platform for a short CPU boost while the list scrolls
                            Intent dvfsLockIntent = new Intent();
                            dvfsLockIntent.setAction("com.sec.android.intent.action.DVFS_BOOSTER");
                            dvfsLockIntent.putExtra("CPU", "MAX");
                            dvfsLockIntent.putExtra("PACKAGE", "com.android.email");
                            dvfsLockIntent.putExtra("DURATION", "2500");
                            getContext().sendBroadcast(dvfsLockIntent);
                        }
                    });
                }
            } else if (scrollState == 0) {
                invalidate();
            }
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }

        }

        public void onScroll(EmailListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
                    // Header rows that are laid out but not visible are removed from both counts.
                    // For example, with one of two headers gone and first item 0, counts of 10
                    // visible and 50 total become 9 and 49.
                    int extraViewItem = 0;
                    int headerViewCount = getHeaderViewsCount();
                    if (headerViewCount > firstVisibleItem) {
                        for (int i = 0; i < headerViewCount - firstVisibleItem; ++i) {
                            View tView = getChildAt(i);
                            if (tView != null && tView.getVisibility() != View.VISIBLE) {
                                extraViewItem++;
                            }
                        }
                    }
                    int visibleCount = visibleItemCount - extraViewItem;
                    int totalCount = totalItemCount - extraViewItem;
                    if (mFastScrollEnabled) {
                        mIsScrollerable = visibleCount != totalCount;
                        int width = getWidth();
                        if (totalCount - visibleCount > 0 && mFSDragging == FastScrollMode.None) {
                            // Thumb top is proportional to the scrolled fraction. For example,
                            // height 1000, thumb 80, first item 20, total 50 and visible 10 give
                            // 920 * 20 / 40 = 460. It is left alone during a drag, where the
                            // finger sets it.
                            mThumbY = ((getHeight() - mThumbH) * firstVisibleItem) / (totalCount - visibleCount);
                            if (mChangedBounds) {
                                int rightPadding = needRightPadding() ? mThumbRightPadding : 0;
                                mCurrentThumb.setBounds(
                                        width - mThumbW - rightPadding,
                                        0,
                                        width - rightPadding,
                                        mThumbH);
                                mChangedBounds = false;
                            }
                        }
                        mScrollCompleted = true;
                        // During a row swipe, or when the first visible item is unchanged on a
                        // scrollable list, the method returns here, which also skips the client's
                        // onScroll call.
                        if (mScrollMode == ScrollMode.SWIPE || (firstVisibleItem == mVisibleItem && totalCount != visibleCount)) {
                            return;
                        }
                        mVisibleItem = firstVisibleItem;
                        if (mIsScrollerable && !isNoMessageAdapter(getAdapter()) && totalCount > visibleCount) {
                            if (!mThumbVisible || mScrollFade.mStarted) {
                                mThumbVisible = true;
                            }
                        }
                        // Each real scroll restarts the hide countdown at full alpha. Dragging
                        // gets no countdown, because the fade is posted on ACTION_UP instead.
                        mHandler.removeCallbacks(mScrollFade);
                        mScrollFade.mStarted = false;
                        if (mFSDragging != FastScrollMode.Dragging) {
                            mHandler.postDelayed(mScrollFade, 1500);
                        }
                        int rightPadding = needRightPadding() ? mThumbRightPadding : 0;
                        int left = width - mThumbW - rightPadding;
                        postInvalidate(left, 0, width - rightPadding, getHeight());
                    } else {
                        // With fast scroll off the thumb is simply hidden; the client listener is
                        // still called below.
                        mThumbVisible = false;
                    }
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
        }
    }

    private OnScrollObserver mScrollObserver = null;
    /**
     * The observer is created and registered only on the first call; setting the placeholder does
     * not overwrite the backup adapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if(mScrollObserver == null){
            mScrollObserver = new OnScrollObserver();
            super.setOnScrollListener(mScrollObserver);
        }
        super.setAdapter(adapter);
        if (mNoMessageAdapter == null || mNoMessageAdapter != adapter) {
            mBackupAdapter = adapter;
        }
    }

    /**
     * Records LONG_CLICK before forwarding to the client listener, so the swipe listener hears of
     * it; with no client listener it reports the long click as unhandled.
     */
    private final EmailListView.OnItemLongClickListener mOnItemLongClickListenerInner = new EmailListView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(EmailListView parent, View view, int pos, long id) {
            setSwipeMode(ScrollMode.LONG_CLICK);
            if (mOnItemLongClickListener != null && mScrollMode != ScrollMode.SWIPE) {
                return mOnItemLongClickListener.onItemLongClick(parent, view, pos, id);
            }
            return false;
        }
    };

    private Rect mTouchFrame = new Rect();
    /**
     * Filled in by a row's isExtraCheckClick; one instance is reused for every tap and handed to
     * the extra-click listener, and recyle resets id to -1 before each check.
     */
    public static class ExtraData {
        public int id;
        public Object oldValue;
        public Object newValue;

        public void recyle() {
            id = -1;
            oldValue = null;
            newValue = null;
        }
    }

    private ExtraData mExtras = new ExtraData();
    /**
     * x is in list coordinates and y relative to the row's top, as handleSwipeAction passes them.
     */
    public interface IItemViweExtraCheck {
        public boolean isExtraCheckClick(ExtraData extras, int x, int y, boolean isSelectionMode, int msgPosition);
    }

    /**
     * Last non-zero divider height set; setDividerVisible(true) restores it, which is 0 if no
     * non-zero height was ever set.
     */
    private int mOriginDividerHeight = 0;

    public void setDividerVisible(boolean visibily) {
        if (visibily) {
            setDividerHeight(mOriginDividerHeight);
        } else {
            setDividerHeight(0);
        }
    }

    @Override
    public void setDividerHeight(int height) {
        super.setDividerHeight(height);
        if (height != 0 && mOriginDividerHeight != height) {
            mOriginDividerHeight = height;
        }
    }

    /**
     * Classifies each touch sequence as swipe, denied swipe or scroll, drives the swiped row, and
     * on UP resolves extra-area taps and finished swipes. It returns false for every DOWN and
     * MOVE, so those still reach the superclass.
     */
    private boolean handleSwipeAction(MotionEvent me) {
        int action = me.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            setSwipeMode(ScrollMode.NONE);
            mDownX = me.getX();
            mDownY = me.getY();
            mSwipeBase = mDownX;
            mSwipeView = null;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (mScrollMode == ScrollMode.NONE) {
                if (mSwipeEnabled) {
                    float deltaX = Math.abs(mDownX - me.getX());
                    float deltaY = Math.abs(mDownY - me.getY());
                    // A swipe needs sideways travel beyond the slop and more than twice the
                    // vertical travel. For example, with slop 16, dx 40 and dy 15 this passes, but
                    // dx 40 and dy 25 does not.
                    if (mDragSlop < deltaX && deltaX / 2.0f > deltaY) {
                        int ix = (int) mDownX;
                        int iy = (int) mDownY;
                        int position = pointToChildIndex(ix, iy);
                        View vs = getChildAt(position);
                        if (vs instanceof ISwipeView) {
                            mSwipeView = (ISwipeView) vs;
                            mSwipeViewPosition = position;
                        }
                        if (mSwipeView != null && mSwipeView instanceof ISwipeView) {

                            if (mSwipeView.isSwipeEnable()) {
                                mSwipeView.swipStarted(me);
                                setSwipeMode(ScrollMode.SWIPE);
                                // Once a row takes the swipe, a cancelled copy of the event goes
                                // to the list's own touch handling so it abandons any press or
                                // scroll it had started.
                                MotionEvent ce = MotionEvent.obtain(me);
                                ce.setAction(MotionEvent.ACTION_CANCEL);
                                super.onTouchEvent(ce);
                                ce.recycle();
                            } else {
                                setSwipeMode(ScrollMode.SWIPE_DENIED);
                            }
                        }
                    }
                }
                // If no swipe started, vertical travel beyond the slop marks the gesture as a
                // scroll; SWIPE_DENIED is not overridden.
                if (mScrollMode == ScrollMode.NONE) {
                    if (mDragSlop < Math.abs(mDownY - me.getY())) {
                        setSwipeMode(ScrollMode.SCROLL);
                    }
                }
            }
            if (mScrollMode == ScrollMode.SWIPE) {
                if (mSwipeView != null && me.getX() - mSwipeBase != 0) {
                    mSwipeView.swipX(me);
                }
                mSwipeBase = me.getX();
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            if (mOnItemExtraClickListener != null) {
                // Only a tap or a denied swipe can count as an extra-area click; the row under the
                // original down point decides.
                if (mScrollMode == ScrollMode.NONE || mScrollMode == ScrollMode.SWIPE_DENIED) {
                    int ix = (int) mDownX;
                    int iy = (int) mDownY;
                    final int position = pointToChildIndex(ix, iy);
                    final View child = getChildAt(position);
                    // Let the item decide whether the tap hit one of its extra areas
                    if (child instanceof IItemViweExtraCheck) {
                        IItemViweExtraCheck ic = (IItemViweExtraCheck) child;
                        mExtras.recyle();
                        if (ic.isExtraCheckClick(mExtras, ix, iy - child.getTop(), mIsSelectionMode,
                                mSelectedMessagePisition)) {
                            // Rewriting UP as CANCEL stops the list from also performing a normal
                            // item click; the listener runs later via post, and only when the row
                            // set a non-zero id.
                            me.setAction(MotionEvent.ACTION_CANCEL);
                            if (mExtras.id != 0) {
                                child.playSoundEffect(SoundEffectConstants.CLICK);
                                child.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mOnItemExtraClickListener.onItemExtraClick(CustomMessageListView.this, child,
                                                position, mExtras);
                                    }
                                });
                            }
                            Log.d("dbg", "extra hit");
                            return super.onTouchEvent(me);
                        }
                    }
                }
            }
            if (mScrollMode == ScrollMode.SWIPE) {
                if (mSwipeView != null) {
                    // Releasing within an eighth of the width of the down point undoes the swipe,
                    // for example 135 px on a 1080 px list. Farther away, the row decides whether
                    // the swipe counts.
                    int cancelWithIn = getWidth() / 8;
                    if (Math.abs(mDownX - (int) me.getX()) <= cancelWithIn) {
                        mSwipeView.swipStoped();
                        mScrollMode = ScrollMode.NONE;
                    } else {
                        if (!mSwipeView.isSwipeCanceled(me)) {
                            if (mOnItemSwipeListener != null) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mOnItemSwipeListener.onItemSwiped(CustomMessageListView.this, (View) mSwipeView, mSwipeViewPosition);
                                    }
                                });
                            }
                        } else {
                            mSwipeView.swipStoped();
                        }
                    }
                }
                // A finished swipe is turned into CANCEL for the superclass, so no click or long
                // click fires, and the event is consumed.
                me.setAction(MotionEvent.ACTION_CANCEL);
                return super.onTouchEvent(me);
            }
        }

        // Same resolution as on UP, but the cancel is not consumed here and continues to the
        // superclass.
        if (action == MotionEvent.ACTION_CANCEL) {
            if (mScrollMode == ScrollMode.SWIPE) {
                if (mSwipeView != null) {
                    int cancelWithIn = getWidth() / 8;
                    if (Math.abs(mDownX - (int) me.getX()) <= cancelWithIn) {
                        mSwipeView.swipStoped();
                        mScrollMode = ScrollMode.NONE;
                    } else {
                        if (!mSwipeView.isSwipeCanceled(me)) {
                            if (mOnItemSwipeListener != null) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mOnItemSwipeListener.onItemSwiped(CustomMessageListView.this, (View) mSwipeView, mSwipeViewPosition);
                                    }
                                });
                            }
                        } else {
                            mSwipeView.swipStoped();
                        }
                    }
                }
            }
        }
        return false;
    }

    private Activity mActivity;

    /**
     * Used only for the interactive tutorial check in onTouchEvent.
     */
    public void setCurrentActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Placeholder row content: an inner message panel plus an optional description, laid out to
     * fill the list's height.
     */
    private class NoMessageLayout extends ViewGroup {
        final View mInnerView;
        final View mDescriptionText;

        public NoMessageLayout(Context context) {
            super(context);
            mInnerView = LayoutInflater.from(context).inflate(R.layout.no_message_layout, this, false);
            mDescriptionText = LayoutInflater.from(context)
                    .inflate(R.layout.no_message_description, this, false);

            addView(mInnerView);
            addView(mDescriptionText);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfi) {
            Drawable noMsgBackground = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ?
                    mNoMessageBackgroundV : (mIsSplitView ? null : mNoMessageBackgroundH);
            setBackground(noMsgBackground);
        }

        /**
         * The no-results string gets the search colour and size; any other text gets the default
         * colours for both panel and description.
         */
        public void setTextNoMessage(String textNoMessage) {
            TextView tv = (TextView) mInnerView.findViewById(R.id.no_messages_panel);
            if (textNoMessage.equals(getResources().getString(R.string.gal_no_results))) {
                int textColor = getResources().getColor(R.color.no_search_result_color);
                tv.setTextColor(textColor);
                int textSize = getResources().getDimensionPixelSize(R.dimen.no_search_result_fontSize);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                int textColor = getResources().getColor(R.color.no_emails_color);
                tv.setTextColor(textColor);
                TextView detail = (TextView) mDescriptionText.findViewById(R.id.no_messages_details);
                textColor = getResources().getColor(R.color.no_emails_detail_color);
                detail.setTextColor(textColor);
            }

            tv.setText(textNoMessage);
        }

        /**
         * GONE removes the description from measuring and layout, which then centres the panel
         * alone.
         */
        public void showDetailsMessage(boolean isShow) {
            int mVisibility = isShow ? View.VISIBLE : View.GONE;
            mDescriptionText.setVisibility(mVisibility);
        }

        /**
         * Portrait centres the panel in the full height with the description below it after a
         * fixed margin. Landscape splits the spare height into three equal gaps. For example,
         * height 600, panel 200 and description 100 give gaps of 100: panel at 100..300,
         * description at 400..500.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int height = b - t;
            int innerHeight = mInnerView.getMeasuredHeight();
            int descriptionHeight = mDescriptionText.getMeasuredHeight();

            if (mDescriptionText.getVisibility() == View.VISIBLE) {
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int part = (height - innerHeight) / 2;
                    int dy = part + innerHeight;
                    mInnerView.layout(0, part, r, dy);
                    mDescriptionText.layout(0, mMaringTopOfDescription + dy, r, mMaringTopOfDescription + dy + descriptionHeight);
                } else {
                    int space = 0;
                    if (height > innerHeight + descriptionHeight) {
                        space = height - innerHeight - descriptionHeight;
                        space /= 3;
                    }

                    mInnerView.layout(0, space, r, space + innerHeight);
                    mDescriptionText.layout(0, space * 2 + innerHeight, r, space * 2 + innerHeight + descriptionHeight);
                }
            } else {
                int part = (height - innerHeight) / 2;
                mInnerView.layout(0, part, r, part + innerHeight);
            }
        }

        public void setExpectedHeight(int expectedHeight) {
            mExpectedHeight = expectedHeight;
        }

        /**
         * List height minus padding, set from the list's onMeasure before each measure pass.
         */
        private int mExpectedHeight = 0;

        /**
         * Starts from the expected height, subtracts non-GONE headers and footers, then measures
         * the children with height spec 0, which is UNSPECIFIED. It takes the larger of the
         * remainder and the content height; for example, 1500 minus a 200 px header is 1300, which
         * beats content of 400.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            CustomMessageListView listView = CustomMessageListView.this;
            int height = mExpectedHeight;

            for (int i = 0; i < listView.getHeaderViewsCount(); ++i) {
                View header = listView.getAdapter().getView(i, null, listView);
                if (header.getVisibility() != View.GONE)
                    height -= header.getMeasuredHeight();
            }

            for (int i = 0; i < listView.getFooterViewsCount(); ++i) {
                int footerPos = listView.getAdapter().getCount() - 1 - i;
                View footer = listView.getAdapter().getView(footerPos, null, listView);

                if (footer.getVisibility() == View.VISIBLE) {
                    measureChild(footer, widthMeasureSpec, heightMeasureSpec);
                }

                height -= footer.getMeasuredHeight();
            }

            int descriptionHeight = 0;
            mInnerView.measure(widthMeasureSpec, 0);

            if (mDescriptionText.getVisibility() == View.VISIBLE) {
                mDescriptionText.measure(widthMeasureSpec, 0);
                descriptionHeight = mDescriptionText.getMeasuredHeight();
            }

            int innerHeight = mInnerView.getMeasuredHeight();
            height = Math.max(innerHeight + descriptionHeight, height);

            setMeasuredDimension(mInnerView.getMeasuredWidth(), height);
        }

        @Override
        public void draw(Canvas c) {
            super.draw(c);
        }

        @Override
        public void onDraw(Canvas c) {
            super.onDraw(c);
        }

    }

    private int mMaringTopOfDescription;

    /**
     * One disabled row whose getView always returns the same NoMessageLayout, ignoring
     * convertView. It keeps the replaced adapter so getAdapter can report it.
     */
    private class NoMessageAdapter extends BaseAdapter {
        private final NoMessageLayout mItemView;

        private NoMessageAdapter(Context context) {
            mItemView = new NoMessageLayout(context);

        }

        private ListAdapter mOriginalAdapter = null;
        public void setOriginalAdapter(ListAdapter adapter) {
            mOriginalAdapter = adapter;
        }
        public ListAdapter getWrappedAdapter() {
            return mOriginalAdapter;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mItemView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public void setExpectedHeight(int expectedHeight) {
            mItemView.setExpectedHeight(expectedHeight);
        }

        public void setTextNoMessage(String textNoMessage) {
            mItemView.setTextNoMessage(textNoMessage);
        }

        public void showNoMessageDetail(boolean isShow) {
            mItemView.showDetailsMessage(isShow);
        }
    }

    /**
     * Created lazily, so isNoMessageAdapter returns false until the placeholder has first been
     * requested.
     */
    private NoMessageAdapter getNoMessageAdapter() {
        if (mNoMessageAdapter == null) {
            mNoMessageAdapter = new NoMessageAdapter(getContext());
        }
        return mNoMessageAdapter;
    }

    /**
     * Enabling installs the placeholder, keeping the current adapter as its wrapped original, and
     * turns over-scroll off. Disabling restores mBackupAdapter, which must be null or a
     * BaseAdapter or the cast throws, and turns over-scroll back on.
     */
    public void showNoMessage(boolean enabled, String textNoMessage, boolean needAdjustPadding, boolean showNoMessageDetails) {
        // Nothing to do when hiding the placeholder while messages are already shown
        if (mCurrentNomessageState == 1 && !enabled)
            return;
        if (enabled == true) {
            NoMessageAdapter noMsgAdt = getNoMessageAdapter();
            ListAdapter orig = getAdapter();

            if (textNoMessage != null && mNoMessageAdapter != null) {
                mNoMessageAdapter.setTextNoMessage(textNoMessage);
                mNoMessageAdapter.showNoMessageDetail(showNoMessageDetails);
                mNoMessageAdapter.getView(0, null, null);
            }

            // A placeholder already in place, directly or inside a wrapper, is not wrapped again;
            // only its text is refreshed above.
            if (isNoMessageAdapter(orig) == false) {
                noMsgAdt.setOriginalAdapter(orig);
                setAdapter(noMsgAdt);
            }
            mCurrentNomessageState = 0;
            setOverScrollMode(OVER_SCROLL_NEVER);

        } else {
            setAdapter((BaseAdapter) mBackupAdapter);

            mCurrentNomessageState = 1;
            setOverScrollMode(OVER_SCROLL_ALWAYS);
        }
    }

    /**
     * Hides the placeholder from callers by returning the adapter it replaced; code that needs the
     * installed adapter calls super.getAdapter(), as onMeasure does.
     */
    @Override
    public ListAdapter getAdapter() {
        ListAdapter adapter = super.getAdapter();
        if (mNoMessageAdapter != null && adapter == mNoMessageAdapter) {
            adapter = mNoMessageAdapter.getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * Follows WrapperListAdapter chains, such as a header wrapper, down to the placeholder.
     */
    private boolean isNoMessageAdapter(ListAdapter adapter) {
        boolean retVal = false;
        if (mNoMessageAdapter != null) {
            if (adapter == mNoMessageAdapter) {
                retVal = true;
            } else if (adapter instanceof WrapperListAdapter) {
                WrapperListAdapter hvla = (WrapperListAdapter) adapter;
                retVal = isNoMessageAdapter(hvla.getWrappedAdapter());
            }
        }
        return retVal;
    }

    /**
     * Before the superclass measures rows, the placeholder is told the list's inner height. For
     * example, a 1800 px spec with 20 px padding top and bottom gives 1760, so the placeholder can
     * fill the list.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (isNoMessageAdapter(super.getAdapter())) {
            View noMsgView = mNoMessageAdapter.getView(0, null, null);
            noMsgView.requestLayout();
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            height -= paddingTop + paddingBottom;
            mNoMessageAdapter.setExpectedHeight(height);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    private Drawable mNoMessageBackgroundV;
    private Drawable mNoMessageBackgroundH;

    /**
     * Only the switch from not blocking to blocking arms the single HOVER_EXIT.
     */
    public void setBlockingHoverEvent(boolean isBlocking) {
        if (isBlocking && mIsBlockingHoverEvent != isBlocking) {
            mShouldSendHoverCancel = true;
        }
        mIsBlockingHoverEvent = isBlocking;

    }

    /**
     * While blocking, only the armed event is delivered, rewritten as HOVER_EXIT so children drop
     * their hover state; every other hover is dropped. Otherwise hovering over the row being
     * swiped is also turned into an exit.
     */
    @Override
    protected boolean dispatchHoverEvent(MotionEvent ev) {
        boolean ret = false;
        if (mIsBlockingHoverEvent) {
            if (mShouldSendHoverCancel) {
                mShouldSendHoverCancel = false;
                ev.setAction(MotionEvent.ACTION_HOVER_EXIT);
                ret = super.dispatchHoverEvent(ev);
            }
        } else {
            int position = pointToChildIndex((int) ev.getX(), (int) ev.getY());
            View tempView = getChildAt(position);
            ISwipeView childView = null;
            if (tempView instanceof ISwipeView) {
                childView = (ISwipeView) tempView;
            }

            if (childView != null && mSwipeView != null
                    && childView == mSwipeView && mScrollMode == ScrollMode.SWIPE) {
                ev.setAction(MotionEvent.ACTION_HOVER_EXIT);
                ret = super.dispatchHoverEvent(ev);
            } else {
                ret = super.dispatchHoverEvent(ev);
            }
        }
        return ret;
    }

    public void setSelectionMode(boolean isSelectionMode) {
        mIsSelectionMode = isSelectionMode;
    }

    public void setSpiltView(boolean isSplitView) {
        mIsSplitView = isSplitView;
    }

    /**
     * When top padding grows, rows are rebound and the list scrolls by oldTop - newTop, a negative
     * offset; for example, 0 to 48 gives -48. Shrinking or unchanged padding adds nothing.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        int oldTop = getPaddingTop();

        super.setPadding(left, top, right, bottom);
        int newTop = top;

        if (newTop > oldTop) {
            invalidateViews();
            int showLen = oldTop - newTop;
            smoothScrollByOffset(showLen);
        }
    }
}
