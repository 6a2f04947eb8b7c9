package com.android.email.messageview.newlayout;

import android.content.Context;
import android.database.DataSetObserver;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.email.EmailLog;
import com.android.email.R;
import com.android.email.messageview.MessageWebView;
import com.android.email.messageview.util.DequeMap;
import com.android.email.utils.InputSmoother;
import com.android.email.util.EmailFeature;
import com.google.android.collect.Lists;

import java.util.List;

public class MessageViewContainer extends ViewGroup implements ScrollNotifier.ScrollListener {

    /** Views layered below the overlays that should not scroll with the WebView. */
    private static final int[] BOTTOM_LAYER_VIEW_IDS = new int[] { R.id.messageview_webview };
    /** Views layered above the overlays that should not scroll with the WebView. */
    private static final int[] TOP_LAYER_VIEW_IDS = new int[] { R.id.messageview_topmost_overlay };

    /**
     * Views (other than overlays) that cannot scroll away and are children of this ViewGroup.
     */
    private final List<View> mNonScrollingChildren = Lists.newArrayList();

    /**
     * Receives input currently being handled by the WebView. Uses this to forward stream of events
     * to WebView when if intercepts a stream of events. The individual events are events are
     * "faked" (modifed or synthesized) to mimic the events that the WebView received from the
     * actual input
     */
    private MessageWebView mWebView;

    /**
     * True once a fake down event has been forwarded to the WebView for the current gesture.
     */
    private boolean mTouchIsDown = false;

    // State to track in conjunction with onInterceptTouchEvent in order to know
    // when to request the parent not to intercept touch events
    private boolean mMissedPointerDown;
    private int mActivePointerId;
    private float mLastMotionY;
    private final int mTouchSlop;

    /** Recycled views keyed on a view type */
    private final DequeMap<Integer, View> mScrapViews = new DequeMap<Integer, View>();
    private final DataSetObserver mAdapterObserver = new AdapterObserver();
    private final InputSmoother mVelocityTracker;
    private OverlayPosition[] mOverlayPositions;
    private int mAdditionalBottomBorderOverlayTop;
    private boolean mAdditionalBottomBorderAdded;

    private int mWidthMeasureSpec;

    private MessageViewAdapter mOverlayAdapter;
    /** Current vertical scroll offset of the WebView. */
    private int mOffsetY;
    /** Overlays visible right now. */
    private final SparseArray<OverlayView> mOverlayViews = new SparseArray<OverlayView>();
    private float mScale;
    private boolean mDisableLayoutTracing;
    private View mAdditionalBottomBorder;
    private boolean mSnapEnabled;
    /** Index of the overlay that's the furthest scrolled down. */
    private int mSnapIndex;

    private boolean mDebug=false;
    boolean mConfigurationChanged = false;
    boolean mPressSplitBar = false;

    public MessageViewContainer(final Context context) {
        this(context, null);
    }

    public MessageViewContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mVelocityTracker = new InputSmoother(context);
        final ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        // With splitting off, extra pointers are not sent to other children. The whole multi-touch
        // stream stays together for interception and forwarding.
        setMotionEventSplittingEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWebView = (MessageWebView) findViewById(R.id.messageview_webview);
        mWebView.addScrollListener(this);
        mNonScrollingChildren.add(mWebView);
        for (final int id : TOP_LAYER_VIEW_IDS) {
            mNonScrollingChildren.add(findViewById(id));
        }
    }

    private boolean mTouchInitialized;
    boolean mWebviewChange = false;
    WebviewPosition mWebviewPosition = null;

    public static class WebviewPosition {
        public final int left;
        public final int right;
        public final int top;
        public final int bottom;

        public WebviewPosition(int l, int t, int r, int b) {
            this.left = l;
            this.top = t;
            this.right = r;
            this.bottom = b;
        }
    }

    public void pressSplitBar() {
        mPressSplitBar = true;
    }

    public void releaseSplitBar() {
        mPressSplitBar = false;
    }

    public void onCraeteWebview(MessageWebView newWebview) {

        this.removeView(mWebView);
        mNonScrollingChildren.remove(mWebView);

        mWebView = newWebview;
        mWebView.addScrollListener(this);
        // The new WebView goes to index 0 in both the list and the children, so it stays below
        // every overlay, as AddViewRunnable's insertion index assumes.
        mNonScrollingChildren.add(0, mWebView);
        this.addView(mWebView, 0);
        // The touch, scroll and scale state is reset only when the feature is on. mWebviewChange
        // makes the next onLayout skip overlay positioning once.
        if (EmailFeature.IsUseCreateWebview()) {
        mTouchInitialized = false;
        mOffsetY = 0;
        mScale = 0;
        mWebviewChange = true;
        }
    }

    public void initScale() {
        mScale = 0;
    }

    /**
     * Sets the view adapter for header overlays.
     */
    public void setOverlayAdapter(MessageViewAdapter adapter) {
        if (mOverlayAdapter != null) {
            // The observer is unregistered and the old overlays are cleared before the adapter is
            // swapped, so old views go to the scrap pool.
            mOverlayAdapter.unregisterDataSetObserver(mAdapterObserver);
            clearOverlays();
        }
        mOverlayAdapter = adapter;
        if (mOverlayAdapter != null) {
            mOverlayAdapter.registerDataSetObserver(mAdapterObserver);
        }
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    private void clearOverlays() {
        final int len = mOverlayViews.size();
        for (int i = 0; i < len; i++) {
            // Cleared views are removed from the container but kept as scrap. When reused they
            // have no parent, so addOverlayView adds them back.
            detachOverlay(mOverlayViews.valueAt(i), true);
        }
        mOverlayViews.clear();
    }

    /**
     * Invoked when the underlying dataset changes.
     */
    private void onDataSetChanged() {
        clearOverlays();
        // The bottom border is removed, and the cleared flag lets the next positioning pass add it
        // again.
        removeViewInLayout(mAdditionalBottomBorder);
        mAdditionalBottomBorderAdded = false;
        mSnapEnabled = false;
    }

    /**
     * Forwards a motion event as another type of motion event homologous to the original event. This is used
     * to pass down view to the WebView as if this view was the input source.
     *
     * @param original Original event to model fake event off.
     * @param newAction The new action to synthesize.
     */
    private void forwardFakeMotionEvent(final MotionEvent original, final int newAction) {
        // The copy is taken from the MotionEvent pool and has to be recycled after use. The
        // original is left unchanged.
        final MotionEvent newEvent = MotionEvent.obtain(original);
        newEvent.setAction(newAction);
        mWebView.onTouchEvent(newEvent);

        EmailLog.logv2("MessageView",
                "in Container.OnTouch. fake: action=%d x/y=%f/%f pointers=%d",
                newEvent.getActionMasked(), newEvent.getX(),
                newEvent.getY(), newEvent.getPointerCount());

        newEvent.recycle();
    }

    /**
     * ViewGroup need to intercept touch events before giving to child views via dispatchTouchEvent.
     * This event starts if a movement is detected.
     * @param ev
     * @return true if the event is intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean intercept = false;

        if (!mTouchInitialized) {
            mTouchInitialized = true;
        }

        // While the WebView reports it is handling touch, this container never intercepts, so the
        // gesture stays with the WebView.
        if (mWebView.isHandlingTouch()) {
            // Leave the gesture to the WebView while it is handling touch.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                // mLastMotionY moves only once the slop is exceeded, so small moves add up until
                // they pass mTouchSlop.
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // The tracked pointer may be missing from this event; then there is no y to read.
                if (pointerIndex < 0) {
                    break;
                }
                final float y = ev.getY(pointerIndex);
                final int yDiff = (int)Math.abs(y - mLastMotionY);

                if (yDiff > mTouchSlop) {
                    intercept = true;
                    mLastMotionY = y;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                EmailLog.logd2("MessageView", "Container is intercepting non-primary touch!");
                // A second finger is always intercepted. mMissedPointerDown records that the
                // WebView never saw this POINTER_DOWN, so onTouchEvent can replay it.
                intercept = true;
                mMissedPointerDown = true;
                // Keep the parent from intercepting while we handle the multi-touch gesture.
                requestDisallowInterceptTouchEvent(true);
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getActionMasked();

        // Once this view intercepts, the WebView gets a cancel from the framework. The first MOVE
        // or POINTER_DOWN that follows is therefore preceded by a fake DOWN, plus the missed
        // POINTER_DOWN, so the WebView sees a complete gesture. UP or CANCEL rearms this for the
        // next gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchIsDown = false;
        } else if (!mTouchIsDown && (action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_POINTER_DOWN)) {
            forwardFakeMotionEvent(ev, MotionEvent.ACTION_DOWN);
            if (mMissedPointerDown) {
                forwardFakeMotionEvent(ev, MotionEvent.ACTION_POINTER_DOWN);
                mMissedPointerDown = false;
            }
            mTouchIsDown = true;
        }

        // The real event also goes to the WebView, so the WebView's result decides whether this
        // view keeps the stream.
        final boolean webViewResult = mWebView.onTouchEvent(ev);

        return webViewResult;
    }

    /**
     * Modifies container positioning during WebView scroll.
     * (Implementation of {@link com.android.email.messageview.newlayout.ScrollNotifier.ScrollListener}.)
     * @param scrollY The vertical scroll position of the WebView.
     */
    @Override
    public void onNotifierScroll(final int scrollY) {
        mVelocityTracker.addSample(scrollY);
        mDisableLayoutTracing = true;
        // postAddView is true because scroll callbacks come outside a layout pass. Tracing is
        // turned off here, so nothing is logged while scrolling.
        positionOverlays(scrollY, true);
        mDisableLayoutTracing = false;
    }

    private void positionOverlays(int y, boolean postAddView) {
        positionOverlays(y, postAddView, false);
    }

    private void positionOverlays(int y, boolean postAddView, boolean force) {
        mOffsetY = y;

        // Once touch input has started, follow the WebView's live scale; otherwise fall back to
        // the initial scale until one is known.
        if (mTouchInitialized) {
            // After the first touch the live WebView scale is used. Before that, the initial scale
            // is read once and cached while mScale is 0.
            mScale = mWebView.getScale();
        } else {
            if (mScale == 0) {
                mScale = mWebView.getInitialScale();
            }
        }
        traceLayout("in positionOverlays, raw scale=%f, effective scale=%f", mWebView.getScale(),
                mScale);
        // mOffsetY and mScale are updated even when there is no spacer geometry or adapter yet, so
        // a later pass starts from current values.
        if (mOverlayPositions == null) {
            return;
        }

        if (mOverlayAdapter == null) {
            return;
        }

        traceLayout("IN positionOverlays, spacerCount=%d overlayCount=%d",
                mOverlayPositions.length, mOverlayAdapter.getCount());

        mSnapIndex = -1;
        mAdditionalBottomBorderOverlayTop = 0;
        int adapterLoopIndex = mOverlayAdapter.getCount() - 1;
        // Spacers and adapter items are both walked from last to first. Each spacer takes the item
        // at adapterLoopIndex plus any contiguous items before it. The loop ends when either list
        // runs out, so spare spacers or spare items get no position in this pass.
        for (int spacerIndex = mOverlayPositions.length - 1; spacerIndex >= 0
                && adapterLoopIndex >= 0; spacerIndex--) {

            final int spacerTop = getOverlayTop(spacerIndex);
            final int spacerBottom = getOverlayBottom(spacerIndex);

            int forceGravity = 0;
            final boolean flip;
            final int flipOffset;
            // Spacer 0 collects every item still left, with no contiguity check, and stacks them
            // top-down with forced TOP gravity. Example: 5 items and 3 spacers, where spacers 2
            // and 1 take items 4 and 3. Then flipOffset is 2 and spacer 0 places items 0, 1, 2 in
            // that order, each below the previous one.
            if (spacerIndex == 0) {
                flip = true;
                flipOffset = adapterLoopIndex;
                forceGravity = Gravity.TOP;
            } else {
                flip = false;
                flipOffset = 0;
            }
            // For spacer 0 this turns the descending loop counter into an ascending adapter index:
            // flipOffset - adapterLoopIndex runs 0, 1, ... flipOffset.
            final int adapterIndex = flip ? (flipOffset - adapterLoopIndex) : adapterLoopIndex;
            final MessageViewOverlayItem adapterItem = mOverlayAdapter.getItem(adapterIndex);
            OverlayPosition itemPos = calculatePosition(adapterItem, spacerTop, spacerBottom,
                    forceGravity);

            traceLayout("in loop, spacer=%d overlay=%d t/b=%d/%d (%s)",
                    spacerIndex, adapterIndex, itemPos.top, itemPos.bottom, adapterItem);
            positionOverlay(adapterIndex, itemPos.top, itemPos.bottom, postAddView, force);
            --adapterLoopIndex;

            // position any other overlays at this spacer
            int contigIndex;
            while (adapterLoopIndex >= 0) {
                contigIndex = flip ? (flipOffset - adapterLoopIndex) : adapterLoopIndex;
                final MessageViewOverlayItem contigAdapterItem = mOverlayAdapter
                        .getItem(contigIndex);
                // stop at the first item that doesn't share this spacer
                if (spacerIndex > 0 && !contigAdapterItem.isContiguous()) {
                    // Only spacers above 0 stop at a non-contiguous item; that item then starts
                    // the next spacer up.
                    break;
                }
                // A contiguous item fills the space left beside the item just placed. Without the
                // flip it goes above that item (spacerTop up to the item's top). With the flip it
                // goes below it (the item's bottom down to spacerBottom).
                int contigTop = flip ? itemPos.bottom : spacerTop;
                int contigBottom = flip ? spacerBottom : itemPos.top;
                itemPos = calculatePosition(contigAdapterItem, contigTop, contigBottom,
                        forceGravity);

                traceLayout("in contig loop, spacer=%d overlay=%d t/b=%d/%d (%s)",
                        spacerIndex, contigIndex, itemPos.top, itemPos.bottom, contigAdapterItem);
                positionOverlay(contigIndex, itemPos.top, itemPos.bottom, postAddView, force);
                --adapterLoopIndex;
            }
        }
        positionAdditionalBottomBorder(postAddView);
    }

    public void positionOverlays() {
        // force makes every item count as visible, so each one gets a view and a layout.
        positionOverlays(mOffsetY, false, true);
    }

    /**
     * Positions a placeholder view at the bottom of the message view to try and defer future
     * layouts for as long as possible so there's no weird overscroll and jumping around of
     * overlays as the content grows bigger unexpectedly.
     * @param postAddView Whether the placeholder view should be set when this method is invoked
     *            directly from {@link #onNotifierScroll(int)} where there is no layout pass in
     *            progress.
     */
    private void positionAdditionalBottomBorder(final boolean postAddView) {
        final int lastBottom = mAdditionalBottomBorderOverlayTop;
        final int containerHeight = webPxToScreenPx(mWebView.getContentHeight());
        // The border fills from the lowest overlay bottom to the end of the content. For example,
        // content 2000 at scale 1.5 is 3000, so with the lowest bottom at 2400 the border is 600
        // tall.
        final int speculativeHeight = containerHeight - lastBottom;

        // Only position the bottom border if it could feasibly do anything (be > 0 size).
        if (speculativeHeight > 0) {
            if (mAdditionalBottomBorder == null) {
                // Inflate from the fake bottom dummy layout XML and add it to the bottom of the view
                // group, so it's in the same layout pass as the header views.
                mAdditionalBottomBorder = mOverlayAdapter.getLayoutInflater().inflate(
                        R.layout.fake_bottom_border, this, false);
            }
            // The height is always positive here, so measureOverlayView measures the border
            // EXACTLY at that height.
            setAdditionalBottomBorderHeight(speculativeHeight);
            if (!mAdditionalBottomBorderAdded) {
                addViewInLayoutWrapper(mAdditionalBottomBorder, postAddView);
                mAdditionalBottomBorderAdded = true;
            }
            measureOverlayView(mAdditionalBottomBorder);
            layoutOverlay(mAdditionalBottomBorder, lastBottom, containerHeight);
        } else if (mAdditionalBottomBorder != null && mAdditionalBottomBorderAdded) {
            // With no room left, the border is taken out of the hierarchy, and the flag lets it be
            // added again later.
            removeViewInLayout(mAdditionalBottomBorder);
            mAdditionalBottomBorderAdded = false;
        }
    }

    private void setAdditionalBottomBorderHeight(final int speculativeHeight) {
        final ViewGroup.LayoutParams params = mAdditionalBottomBorder.getLayoutParams();
        params.height = speculativeHeight;
        mAdditionalBottomBorder.setLayoutParams(params);
    }

    private static OverlayPosition calculatePosition(MessageViewOverlayItem adapterItem,
            int withinTop, int withinBottom, int forceGravity) {
        final OverlayPosition position;
        // A zero-height item becomes an empty range at the top edge under forced TOP gravity,
        // otherwise at the bottom edge. positionOverlay then treats the equal top and bottom as
        // not visible.
        if (adapterItem.getHeight() == 0) {
            int effectiveTopBottom = (forceGravity == Gravity.TOP) ? withinTop : withinBottom;
            position = new OverlayPosition(effectiveTopBottom, effectiveTopBottom);
        } else {
            final int effectiveGravity;
            if (forceGravity != 0) {
                effectiveGravity = forceGravity;
            } else {
                effectiveGravity = adapterItem.getGravity();
            }
            // Only TOP and BOTTOM are accepted. For example, BOTTOM with height 40 inside 100..300
            // gives 260..300. Any other vertical gravity, including none, throws.
            final int verticalGravity = effectiveGravity & Gravity.VERTICAL_GRAVITY_MASK;
            switch (verticalGravity) {
                case Gravity.TOP:
                    position = new OverlayPosition(withinTop, withinTop + adapterItem.getHeight());
                    break;
                case Gravity.BOTTOM:
                    position = new OverlayPosition(withinBottom - adapterItem.getHeight(),
                            withinBottom);
                    break;
                default:
                    throw new UnsupportedOperationException(
                            "unsupported gravity: " + verticalGravity);
            }
        }
        return position;
    }

    public int measureOverlay(View overlayView) {
        measureOverlayView(overlayView);

        return overlayView.getMeasuredHeight();
    }

    private void measureOverlayView(View child) {
        MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();
        if (p == null) {
            p = (MarginLayoutParams) generateDefaultLayoutParams();
        }

        final int childWidthSpec = getChildMeasureSpec(mWidthMeasureSpec, getPaddingLeft()
                + getPaddingRight() + p.leftMargin + p.rightMargin, p.width);
        final int lpHeight = p.height;
        final int childHeightSpec;
        // A positive layout height is applied exactly. wrap_content and match_parent are both
        // measured unconstrained, to the view's natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void onOverlayScrolledOff(int adapterIndex, OverlayView overlay, int overlayTop,
            int overlayBottom) {
        mOverlayViews.remove(adapterIndex);
        detachOverlay(overlay, false);
        // The view stays a child and goes to the scrap list. It is still laid out at its own
        // position, which is outside the viewport.
        layoutOverlay(overlay.view, overlayTop, overlayBottom);
    }

    public View getScrapView(int type) {
        return mScrapViews.peek(type);
    }

    public void addScrapView(int type, View v) {
        mScrapViews.add(type, v);
        // Scrap views are added as children when they are registered.
        addViewInLayoutWrapper(v, false);
    }

    private void detachOverlay(OverlayView overlay, boolean removeFromContainer) {
        if (removeFromContainer) {
            removeViewInLayout(overlay.view);
        }
        // The item type is saved with the view because the view goes back into the scrap pool
        // keyed by that type.
        mScrapViews.add(overlay.itemType, overlay.view);
        if (overlay.view instanceof DetachListener) {
            ((DetachListener) overlay.view).onDetachedFromParent();
        }
    }

    /**
     * Clears out the recycled views.
     */
    public void clear() {
        mScrapViews.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        EmailLog.logd2("MessageView", "*** IN header container onMeasure spec for w/h=%s/%s",
                MeasureSpec.toString(widthMeasureSpec),
                MeasureSpec.toString(heightMeasureSpec));

        for (View child : mNonScrollingChildren) {
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Only the non-scrolling children are measured here. Overlays are measured on demand
            // with the saved width spec.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }

        // Saved so that overlays measured outside onMeasure use the same width constraint.
        mWidthMeasureSpec = widthMeasureSpec;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        EmailLog.logd2("MessageView", "*** IN header container onLayout");

        for (View child : mNonScrollingChildren) {
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child
                    .getLayoutParams();
            int childLeft = lp.leftMargin;
            int childTop = lp.topMargin;

            if (child instanceof WebView) {
                // While the split bar is pressed the WebView is not laid out. Its intended bounds
                // are saved in mWebviewPosition instead.
                if (!mPressSplitBar) {
                    child.layout(childLeft, childTop, childLeft + w, childTop + h);
                } else {
                    mWebviewPosition = null;
                    mWebviewPosition = new WebviewPosition(childLeft, childTop, childLeft + w,
                            childTop + h);
                }
            } else {
                child.layout(childLeft, childTop, childLeft + w, childTop + h);
            }
        }

        if (mOverlayAdapter != null) {
            final int len = mOverlayAdapter.getCount();
            for (int i = 0; i < len; i++) {
                final MessageViewOverlayItem item = mOverlayAdapter.getItem(i);
                // Every layout marks all items as unmeasured, so visible overlays are rebound and
                // measured again in positionOverlay.
                item.invalidateMeasurement();
            }

        }

        // Right after a WebView swap the offset and scale are not known, so positioning waits for
        // the next scroll or geometry change.
        if (mWebviewChange) {
            mWebviewChange = false;
            traceLayout("onLayout return by mWebviewChange");
        } else {
            positionOverlays(mOffsetY, false);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only MarginLayoutParams are accepted, which the casts in measuring and layout depend on.
        return p instanceof MarginLayoutParams;
    }

    private int getOverlayTop(final int spacerIndex) {
        return webPxToScreenPx(mOverlayPositions[spacerIndex].top);
    }

    private int getOverlayBottom(final int spacerIndex) {
        return webPxToScreenPx(mOverlayPositions[spacerIndex].bottom);
    }

    private int webPxToScreenPx(final int px) {
        // Web content pixels to screen pixels, truncated toward zero: 101 * 1.5 gives 151. While
        // mScale is 0, every position collapses to 0.
        return ((int) (px * mScale));
    }

    private void positionOverlay(final int adapterIndex, int overlayTopY, int overlayBottomY,
            boolean postAddView, boolean force) {
        final OverlayView overlay = mOverlayViews.get(adapterIndex);
        final MessageViewOverlayItem item = mOverlayAdapter.getItem(adapterIndex);
        item.setTop(overlayTopY);

        // An overlay is hidden when its range is empty, ends at or above the scroll offset, or
        // starts at or below the viewport bottom. force skips this test, so every item gets a
        // view.
        if (!force && (overlayTopY == overlayBottomY || overlayBottomY <= mOffsetY
                || overlayTopY >= mOffsetY + getHeight())) {
            // overlay should not be visible
            if (overlay != null) {
                traceLayout("hide overlay %d", adapterIndex);
                onOverlayScrolledOff(adapterIndex, overlay, overlayTopY, overlayBottomY);
            } else {
                traceLayout("ignore non-visible overlay %d", adapterIndex);
            }

            // Even hidden overlays raise the running maximum bottom, so the bottom border always
            // starts below the lowest overlay seen so far.
            mAdditionalBottomBorderOverlayTop =
                    (overlayBottomY <= mAdditionalBottomBorderOverlayTop) ?
                            mAdditionalBottomBorderOverlayTop : overlayBottomY;
        } else {
            View overlayView = overlay != null ? overlay.view : null;
            if (overlayView == null) {
                overlayView = addOverlayView(adapterIndex, postAddView);
                ViewCompat
                        .setLayoutDirection(overlayView, ViewCompat.getLayoutDirection(this));
                // measure just once, always
                measureOverlayView(overlayView);
                item.markMeasurementValid();
                traceLayout("show/measure overlay %d", adapterIndex);
            } else {
                traceLayout("move overlay %d", adapterIndex);
                if (!item.isMeasurementValid()) {
                    item.rebindView(overlayView);
                    measureOverlayView(overlayView);
                    item.markMeasurementValid();
                    traceLayout("and (re)measure overlay %d, old/new heights=%d/%d",
                            adapterIndex, overlayView.getHeight(),
                            overlayView.getMeasuredHeight());
                }
            }

            traceLayout("laying out overlay %d with h=%d", adapterIndex,
                    overlayView.getMeasuredHeight());

            // The drawn bottom comes from the measured height, not the calculated range, so an
            // overlay whose measurement differs from its spacer will overlap or leave a gap.
            overlayBottomY = overlayTopY + overlayView.getMeasuredHeight();
            layoutOverlay(overlayView, overlayTopY, overlayBottomY);

            overlayBottomY = (overlayBottomY <= mAdditionalBottomBorderOverlayTop) ?
                    mAdditionalBottomBorderOverlayTop : overlayBottomY;
            mAdditionalBottomBorderOverlayTop = overlayBottomY;
        }

        // mSnapIndex ends as the highest adapter index whose top is at or above the scroll offset
        // and that can push the snap header. It is reset to -1 at the start of every pass.
        if (overlayTopY <= mOffsetY && item.canPushSnapHeader()) {
            if (mSnapIndex == -1) {
                mSnapIndex = adapterIndex;
            } else if (adapterIndex > mSnapIndex) {
                mSnapIndex = adapterIndex;
            }
        }
    }

    /**
     * @param childTop The Y-coordinate of the child's top edge in pixels relative to the WebView.
     * @param childBottom The Y-coordinate of the child's bottom edge in pixels relative to the
     *            WebView.
     */
    private void layoutOverlay(View child, final int childTop, final int childBottom) {
        // Overlays only follow the WebView's vertical scroll, so just an offset needs to be
        // applied.
        final int t = childTop - mOffsetY;
        // Overlay positions are in WebView content coordinates. Subtracting the scroll offset
        // moves them to this view; for example, top 1200 at offset 1000 is drawn at 200.
        final int b = childBottom - mOffsetY;
        final MarginLayoutParams lp = (MarginLayoutParams) child
                .getLayoutParams();
        final int childLeft = getPaddingLeft() + lp.leftMargin;
        child.layout(childLeft, t, childLeft + child.getMeasuredWidth(), b);
    }

    private View addOverlayView(int adapterIndex, boolean postAddView) {
        final int itemType = mOverlayAdapter.getItemViewType(adapterIndex);
        // poll takes the view out of the scrap pool; getScrapView only peeks.
        final View convertView = mScrapViews.poll(itemType);
        final View view = mOverlayAdapter.getView(adapterIndex, convertView, this);
        if (view != null) {
            mOverlayViews.put(adapterIndex, new OverlayView(view, itemType));
            if (convertView == view) {
                // mScrapView was used for a new position
                EmailLog.logd2("MessageView", "want to REUSE scrolled-in view:"
                        + " index=%d obj=%s", adapterIndex, view);
            } else {
                // No scrap view was used
                EmailLog.logd2("MessageView", "want to CREATE scrolled-in view:"
                        + " index=%d obj=%s", adapterIndex, view);
            }
            // Only add to layout when not being reused (re-parenting is a
            // no-no).
            if (view.getParent() == null) {
                // Scrap views detached while scrolling are still children, so they are only
                // invalidated and not added a second time.
                addViewInLayoutWrapper(view, postAddView);
            } else {
                view.postInvalidate();
            }
        }
        return view;
    }

    private class AddViewRunnable implements Runnable {

        public final View mView;

        public AddViewRunnable(final View view) {
            mView = view;
        }

        @Override
        public void run() {
            // Removals/insertions have to be relative to the non-overlay views or else overlays
            // of different types may be misinserted.
            final int index = BOTTOM_LAYER_VIEW_IDS.length;
            // Index 1 puts overlays right after the WebView and under the top-layer overlay. The
            // final true stops addViewInLayout from requesting another layout.
            addViewInLayout(mView, index, mView.getLayoutParams(), true);
        }
    }

    /**
     * Adds an overlay to this object's view hierarchy.
     * @param view The overlay view to be added.
     * @param postAddView If true, the add view operation is posted to this object's message queue.
     *            Should be false if called from a layout pass.
     */
    private void addViewInLayoutWrapper(final View view, final boolean postAddView) {
        final AddViewRunnable addviewRunnable = new AddViewRunnable(view);
        if (postAddView) {
            // From a scroll callback no layout pass is running, so the add is deferred to the
            // message queue.
            post(addviewRunnable);
        } else {
            addviewRunnable.run();
        }
    }

    /**
     * Notify the view that the WebView's size or other content dimensions have changed. Until a
     * geometry change comes in, overlays are not updated.
     */
    public void invalidateSpacerGeometry() {
        // Overlay positioning stops here until onGeometryChange supplies new spacer positions.
        mOverlayPositions = null;
    }

    /**
     * Moves all overlays to the correct positions based on the new spacer geometry. Specifically,
     * handles adding/removing positioned actual views.
     * @param newGeometry
     */
    public void onGeometryChange(OverlayPosition[] newGeometry) {
        traceLayout("*** got overlay spacer positions:");

        for (OverlayPosition pos : newGeometry) {
            traceLayout("top=%d bottom=%d", pos.top, pos.bottom);
        }

        mOverlayPositions = newGeometry;
        positionOverlays(mOffsetY, false);
    }

    private void traceLayout(String msgFormat, Object... params) {
        if (!mDisableLayoutTracing&&mDebug) {
            EmailLog.logd2("MessageView", msgFormat, params);
        }
    }

    public static class OverlayPosition {
        public final int top;
        public final int bottom;

        public OverlayPosition(final int top, final int bottom) {
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * Implemented by overlay views that need notification when they are
     * removed from their {@link MessageViewContainer} parent, for whatever reason.
     */
    public interface DetachListener {
        /**
         * Called to notify a listener that it is being detached from its
         * {@link MessageViewContainer} parent, for whatever reason.
         */
        void onDetachedFromParent();
    }

    private static class OverlayView {
        public View view;
        // keep a reference to the type because it can be impossible to access the view's Adapter
        // when we're in this limbo state
        int itemType;

        public OverlayView(View view, int itemType) {
            this.view = view;
            this.itemType = itemType;
        }
    }

    private class AdapterObserver extends DataSetObserver {

        /**
         * {@inheritDoc}
         * <p>
         * Clears all overlays and the bottom border so they are rebuilt from the adapter.
         */
        @Override
        public void onChanged() {
            onDataSetChanged();
        }

    }

    public void setConfigurationChanged(boolean changed) {
        mConfigurationChanged = changed;
    }

}
