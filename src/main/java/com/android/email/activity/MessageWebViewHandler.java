package com.android.email.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.view.MessageDetailsListView;
import com.android.email.view.ScrollLockingWebView;
import com.android.email.view.ViewGestureHelper;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * A class to handle all the gesture behavior, as well as any specific handling
 * required for either WebViews or ListViews
 */
public class MessageWebViewHandler implements GestureDetector.OnGestureListener {

    private static final String TAG = MessageWebViewHandler.class.getSimpleName();

    /**
     * The minimum distance a message view needs to be scrolled in pixels before
     * it is considered a "scroll" and not a tap.
     */
    public static final int MIN_SCROLL_DISTANCE = 10;

    public static final String HTML_META_START =
        "<meta name = \"viewport\" content = \"width=device-width\">";

    /**
     * Scratch buffers shared by all instances and overwritten on every call; read each result
     * before the next call.
     */
    private static final Rect sHitFrame = new Rect();
    private static final int[] location = new int[2];

    private MessageDetailsListView mListView;
    private ScrollLockingWebView mWebView;
    private MessagesController mController;
    public int mCurrentScrollDistance;
    private boolean mInCustomDrag = false;
    private GestureDetector mListViewGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private boolean mWebViewScaling;
    private final ArrayList<View> mChildrenNeedingAllTouches = new ArrayList<View>();

    public Runnable mOnFirstMessageLoadedRunnable = new Runnable() {
        @Override
        public void run() {
            // Jumps only while the list is not visible, so a list the user can already see is not
            // moved.
            if (mListView != null && mListView.getVisibility() != View.VISIBLE) {
                mListView.setSelectionToMessageId(mWebView.mMessageId, true);
            }
        }
    };

    public MessageWebViewHandler(Context context, MessageDetailsListView listView,
            MessagesController controller) {
        bindListView(listView);
        mController = controller;
        mController.setWebViewHandler(this);
        mListViewGestureDetector = new GestureDetector(context, this, null, false);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleListener());
        Email.subscribeEvent(this);
    }

    private void bindListView(MessageDetailsListView listView) {
        mListView = listView;
        mListView.setWebViewHandler(this);
    }

    public void bindWebView(ScrollLockingWebView webView) {
        mWebView = webView;
        mWebView.setWebViewHandler(this);
    }

    /**
     * Detaches this handler from both views before dropping them. The unsubscribe matches the
     * subscribe made in the constructor.
     */
    public void destroy() {
        if (mWebView != null) {
            mWebView.setWebViewHandler(null);
        }
        if (mListView != null) {
            mListView.setWebViewHandler(null);
        }
        mWebView = null;
        mListView = null;
        mController = null;
        Email.unsubscribeEvent(this);
    }

    public boolean isTextBeingSelected() {
        return false;
    }

    /**
     * Add views that should always get all touch events directly rather
     * than having them be piped through our custom view gesture handling
     * when they are found during our manual search for child views that
     * the event should be routed to.
     * @param view
     */
    public void excludeChildrenFromInterceptions(View view) {
        excludeChildrenFromInterceptions(view, mChildrenNeedingAllTouches);
    }

    /**
     * Recursion stops at a whitelisted view, so its descendants are not added separately. Views
     * already in the list are skipped, and non-group views that are not whitelisted add nothing.
     */
    public final static void excludeChildrenFromInterceptions(View view, ArrayList<View> children) {
        boolean isWhitelisted = false;
        switch (view.getId()) {
            // This needs to get all touch events rather than having them
            // first test through our manual child view searches
            // and then get dispatched as a single "Tap"
            case R.id.message_content:
                isWhitelisted = true;
                break;
        }
        if (isWhitelisted) {
            if (!children.contains(view)) {
                children.add(view);
            }
        } else if (view instanceof ViewGroup){
            final int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                excludeChildrenFromInterceptions(child, children);
            }
        }
    }


    public void pause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void resume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void onWebViewSizeChanged(int height) {
        // NO OP
    }

    public void onFirstMessageLoaded() {
        // Wait until the ListView completes all of its layout cycles before jumping to the message
        Utility.getMainHandler().post(mOnFirstMessageLoadedRunnable);
    }

    public void scrollToWebView() {
        scrollToWebView(true);
    }

    public void scrollToWebView(boolean smoothScroll) {
        if (mWebView != null) {
            final int flatPos = mListView.getFlatListPosition(
                    ExpandableListView.getPackedPositionForChild(mWebView.mGroupPosition, 0));
            // setSelectionFromTop measures from the list's top, so a distance of 40 puts the row's
            // top 40 px above the top edge.
            final int top = -mWebView.getDistanceFromTop();

            if (!smoothScroll) {
                // Make sure not in a layout pass
                Utility.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setSelectionFromTop(flatPos, top);
                    }
                });
            } else {
                mListView.smoothScrollToPositionFromTop(flatPos, top);
            }
        }
    }

    public void onScrollChanged(int dl, int l) {
        // Adds the absolute change for each scroll step. onDown resets it, so three 4 px steps
        // give 12, which exceeds MIN_SCROLL_DISTANCE.
        mCurrentScrollDistance += Math.abs(dl - l);
    }

    public boolean onListViewTouchEvent(MotionEvent e) {
        return mListView.bypassInterceptionTouchEvent(e);
    }

    public void onListViewScrollChanged() {
        // NO OP
    }

    public void onListViewSizeChanged(int newHeight) {
        // NO OP
    }

    public boolean computeScroll(ViewGestureHelper.TargetViewType target, View view) {
        boolean computeScroll = false;

        // Only while a pinch is in progress. If the web view's row is below the first visible row,
        // the web view's scroll is held at 0 so scaling cannot scroll it internally.
        if (target == ViewGestureHelper.TargetViewType.WebView && mWebViewScaling) {
            int webViewPos = mListView.getFlatListPosition(
                    ExpandableListView.getPackedPositionForChild(mWebView.mGroupPosition, 0));

            if (mListView.getFirstVisiblePosition() < webViewPos) {
                mWebView.setScrollY(0);
                computeScroll = true;
            }
        }
        return computeScroll;
    }

    public boolean shouldTransferFlingToWebView(int targetViewType, float diffX, int axisXDelta,
            float velocityY) {
        return true;
    }

    public boolean shouldTransferFlingToListView(int targetViewType, int axisXDelta, float diffY,
            float totalDeltaX, float velocityY) {
        return true;
    }

    public boolean isScrolling() {
        return mCurrentScrollDistance > MIN_SCROLL_DISTANCE;
    }

    /**
     * Called when an inline attachment is long pressed.
     * @param attId The id of the attachment that was pressed.
     */
    public void onItemLongPressed(long attId) {
        mController.onInlineAttachmentClicked(attId);
    }

    public ScrollLockingWebView getWebView() {
        return mWebView;
    }

    public ListView getListView() {
        return mListView;
    }

    public void onWebViewChanged() {
    }

    public boolean onWebViewTouchEvent(MotionEvent ev) {
        // Every event reaches the scale detector first so mWebViewScaling follows the pinch even
        // when the web view consumes the event.
        mScaleDetector.onTouchEvent(ev);
        return mWebView.bypassInterceptionTouchEvent(ev);
    }

    public boolean isWebViewCompletelyShown() {
        return false;
    }

    /**
     * The parent keeps nothing except the ACTION_UP or ACTION_CANCEL that ends a custom drag; every other event
     * returns false after being forwarded to the list as needed.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = true;
        boolean isActionUp = (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL);

        // This ACTION_UP or ACTION_CANCEL is still handed to the list so its own drag finishes before the flag is
        // cleared.
        if (isActionUp && mInCustomDrag) {
            mInCustomDrag = false;
            mListView.bypassInterceptionTouchEvent(ev);
        } else {
            // Becomes true once onScroll fires, because onScroll always returns true; onDown
            // returns false, so the initial ACTION_DOWN is never treated as a scroll.
            boolean scrollEvent = mListViewGestureDetector.onTouchEvent(ev);

            if (scrollEvent) {
                // Once set, every event up to the next ACTION_UP or ACTION_CANCEL goes straight to the list,
                // skipping the list's intercept test.
                mInCustomDrag = true;
                mListView.bypassInterceptionTouchEvent(ev);
            } else if (mListView.bypassOnInterceptTouchEvent(ev)) {
                mListView.bypassInterceptionTouchEvent(ev);
            }
            intercept = false;
        }
        return intercept;
    }


    // Gesture Detector for detecting scroll events

    @Override
    public boolean onDown(MotionEvent e) {
        mCurrentScrollDistance = 0;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // NO OP
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // NO OP
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    /**
     * Compares against screen coordinates, so x and y must be raw values. A view at screen y 200
     * with height 100 contains y 250 but not y 300, because the bottom edge is excluded.
     */
    private static boolean isInHitRect(View view, float x, float y) {
        view.getLocationOnScreen(location);
        sHitFrame.top = location[1];
        sHitFrame.bottom = location[1] + view.getHeight();
        sHitFrame.left = location[0];
        sHitFrame.right = location[0] + view.getWidth();
        return sHitFrame.contains((int)x, (int)y);
    }

    /**
     * Returns the first shown child in list order whose screen rectangle holds the raw touch
     * point, or null if none does.
     */
    private final static View getChildUnderMotionEvent(MotionEvent ev, ArrayList<View> children) {
        final float x = ev.getRawX();
        final float y = ev.getRawY();

        for (View view : children) {
            if (view.isShown() && isInHitRect(view, x, y)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Hands the event to the first shown registered child under its raw point, in that child's coordinates; whether
     * the child consumed it (false when none is under it).
     */
    public static boolean passDownTouch(MotionEvent ev, ArrayList<View> children) {
        final View child = getChildUnderMotionEvent(ev, children);
        if (child == null) {
            return false;
        }
        child.getLocationOnScreen(location);
        final MotionEvent childEv = MotionEvent.obtain(ev);
        childEv.setLocation(ev.getRawX() - location[0], ev.getRawY() - location[1]);
        final boolean consumed = child.dispatchTouchEvent(childEv);
        childEv.recycle();
        return consumed;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mWebViewScaling = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return super.onScale(detector);
        }

        /**
         * Moves the web view's vertical offset into the list: with getScrollY() at 150 and
         * getScrollToTopPosition() at 0, the web view returns to 0 and the first visible row moves
         * to -150.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mWebViewScaling = false;
            final int scrollOffset = mWebView.getScrollY();
            mWebView.setScrollY(0);
            mListView.setSelectionFromTop(mListView.getFirstVisiblePosition(),
                    mListView.getScrollToTopPosition() - scrollOffset);
            super.onScaleEnd(detector);
        }
    }

    public void addFooterPadding() {
        if (mListView != null) {
            mListView.addFooterPadding();
        }
    }

    public void lockScrollPosition() {
        if (mListView != null) {
            mListView.lockScrollPosition();
        }
        if (mWebView != null) {
            mWebView.lockScrollPosition();
        }
    }

    /**
     * TEXT_AUTOSIZING exists only from KitKat. A wide viewport together with overview mode zooms
     * out until the page width fits.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void applyFitToWidth(WebView webView) {
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
    }

    public static boolean shouldRecreateWebView() {
        return true;
    }

}
