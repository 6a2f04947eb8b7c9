package com.android.email.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.OverScroller;
import android.widget.TextView;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.platform.widget.PlatListView;
import com.amazon.pim.platform.widget.PlatWebView;
import com.android.email.R;
import com.android.email.activity.BaseMessageActivity;
import com.android.email.activity.MessageCompose;
import com.android.email.activity.MessageViewChildView;
import com.android.email.activity.MessageViewGroupView;
import com.android.email.activity.MessageViewListAdapter;
import com.android.email.activity.MessageWebViewHandler;
import com.android.email.util.MessageUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * A list view that contains the {@link com.android.email.activity.MessageViewChildView} and Webview.
 * The PlatWebView is implemented via ScrollLockingWebview.
 *
 */
public class MessageViewListView extends PlatListView implements GestureDetector.OnGestureListener,
        AbsListView.OnScrollListener {
    /**
     * Value indicating no group.
     */
    public final static int NO_GROUP = -1;

    /**
     * Shared buffer for on-screen locations.
     */
    private static int[] location = new int[2];

    /**
     * Cached handle to the Adapter.
     */
    private MessageViewListAdapter mAdapter;

    /**
     * Cached handle to the context.
     */
    private Context mContext;

    /**
     * Automatically hook up a fling runnable on list scroll.
     */
    private ListViewFlingRunnable mFlingRunnable;

    /**
     * Automatically hook up a Runnable for expanding a group and scrolling
     */
    private ExpandGroupAndSetSelectionRunnable mExpandRunnable;

    /**
     * Gesture detector
     */
    private GestureDetector mGestureDetector;

    /**
     * Helper class to track gestures in this listview.
     */
    ViewGestureHelper mViewGestureHelper;

    /**
     * Scroller taken from the gesture helper.
     */
    OverScroller mScroller;

    /**
     * Distance moved since the last down event.
     */
    public int mDistanceSinceDown;

    /**
     * Stores the y value of current Scroll event.
     */
    private float mScrollDistanceY;

    /**
     * At bottom of message threads, prevent ListView from reporting that webview is not partially shown.
     */
    public boolean mIsLockToWebViewTop;

    /**
     * True when ListView input locking has been requested.
     */
    public boolean mIsLockScroll;

    /**
     * First Visible position before scrolling to anchor.
     */
    private int mFirstVisiblePosition = -1;

    /**
     * Rect used to track touch points.
     */
    private final Rect sTouchHitRect = new Rect();

    /**
     * A ArrayList to store view that need to consume all touch events.
     */
    private final ArrayList<View> mChildrenNeedingAllTouches = new ArrayList<View>();

    /**
     * Value of the last fling.
     */
    private float mForceFlingY = 0;

    /**
     * Cached LayoutInflater from context.
     */
    private LayoutInflater mInflater;

    /**
     * Offset needed to scroll webview so that it is in user's view.
     */
    private int mSubjectOverlayOffset;

    /**
     * Extra Views needed.
     */
    private View mHeaderView;
    private TextView mSubject;
    private ViewGroup mLabelView;

    private int mBluetoothScrollOffset;
    private float mWebViewOffset;

    public Set<Long> mLabels;
    private int mMaxNumberOfLabelsShown;

    /**
     * boolean to track that we passed this fling to Webview.
     */
    boolean mPassFling;

    /**
     * Keeps track of the current expanded position that was set and reset when expanding.
     */
    private int mSetSelection = -1;

    /**
     * Boolean that checks if all views are collapsed.
     */
    public boolean mAllCollapsed = false;

    /**
     * Keeps track of the current expanded group position.
     * This is reset when messages are collapsed.
     */
    public int mExpandedGroupPosition = NO_GROUP;

    /**
     * Flag to differentiate between user-initiated collapses/expands and automatic ones.
     */
    private boolean mUserTriggeredCollapse;

    /**
     * Worker that relayouts the webview after a size change.
     */
    private ScrollLockingWebView.RequestWebViewLayoutWorker mRequestLayoutWebViewWorker;

    /**
     * CollapseAnimation instance. Used for animating the collapsing of a MessageViewChildView.
     */
    private class CollapseAnimation extends Animation {
        private int mHeight;
        private MessageViewChildView mView;

        public CollapseAnimation(final Context context, final MessageViewChildView view,
                final Runnable task) {
            mView = view;
            view.onPrepareAnimation();
            // Pins the current height and width into the layout params. The shrink can then be
            // driven frame by frame instead of by wrap_content.
            mHeight = view.getHeight();
            mView.getLayoutParams().height = mHeight;
            mView.getLayoutParams().width = mView.getWidth();

            setInterpolator(new LinearInterpolator());
            setDuration(getResources().getInteger(R.integer.email_collapse_duration));
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(final Animation animation) {
                    if (task != null) {
                        Utility.getMainHandler().post(task);
                    }
                    // Both are posted in this order on the main thread. The caller's task runs
                    // while the view is still collapsed, and the layout params are restored
                    // afterwards.
                    Utility.getMainHandler().post(mOnAnimationEnd);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationStart(final Animation animation) {
                    // nothing to do
                }
            });
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Shrinks linearly to zero. Example: height 400 at interpolatedTime 0.25 gives 300.
            final int setHeight = (int)(mHeight * (1 - interpolatedTime));
            mView.getLayoutParams().height = setHeight;
            mView.requestLayout();
        }

        private Runnable mOnAnimationEnd = new Runnable() {
            @Override
            public void run() {
                // Restores match_parent and wrap_content so the view measures normally after
                // collapsing.
                mView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                mView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                mView.onFinishAnimation();
            }
        };
    }

    /**
     * ExpandAnimation instance. Used for animating the expansion of a MessageViewChildView.
     */
    private class ExpandAnimation extends Animation {
        private MessageViewChildView mView;

        private int mWebViewHeight;
        private int mIncremental = getResources().getInteger(R.integer.email_expand_incremental);

        public ExpandAnimation(final Context context, final MessageViewChildView view,
                final Runnable task) {
            mView = view;

            setInterpolator(new LinearInterpolator());
            setDuration(getResources().getInteger(R.integer.email_expand_max_duration));
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // Returns to wrap_content so the final height follows the content rather than
                    // the last increment.
                    mView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                    mView.requestLayout();

                    if (task != null) {
                        Utility.getMainHandler().post(task);
                    }
                }
            });
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            final int startHeight = mWebViewHeight;
            // Grows by a fixed amount per frame regardless of elapsed time. Example: increment 50
            // on a 200px view sets 250. The configured duration is only an upper bound.
            final int setHeight = mView.getHeight() + mIncremental;

            // mWebViewHeight is 0 on the first frame, so nothing is canceled before a webview
            // height has been read. Once the view reaches the webview height from the previous
            // frame, the animation is canceled, though this frame's height is still applied below.
            if (setHeight >= mWebViewHeight && mWebViewHeight != 0 && startHeight == mWebViewHeight) {
                // if set height is larger than WebView height, cancel the animation.
                cancel();
            }

            // calculate these things on the fly.
            mWebViewHeight = mAdapter.getWebView().getHeight();

            mView.getLayoutParams().height = setHeight;
            mView.requestLayout();
        }
    }

    /**
     * Worker that expands a group and selects it.
     */
    private class ExpandGroupAndSetSelectionRunnable implements Runnable {
        private int mPosition;

        public ExpandGroupAndSetSelectionRunnable(final int position) {
            mPosition = position;
        }

        @Override
        public void run() {
            final MessageViewListAdapter adapter = (MessageViewListAdapter)getExpandableListAdapter();
            // Does nothing once the adapter's callback no longer reports isAdded. mSetSelection is
            // then consumed once by setSelectionToExpanded or scrollToExpanded.
            if (adapter != null && adapter.mCallback != null && adapter.mCallback.isAdded()) {
                // Java resolves an int argument to the inherited expandGroup(int), not to the long
                // id overload defined here.
                expandGroup(mPosition);
                setSelection(mPosition);
                mSetSelection = mPosition;
                mExpandedGroupPosition = mPosition;
            }
        }
    }

    /**
     * Worker that performs fling on the list.
     */
    private class ListViewFlingRunnable implements Runnable {
        private static final int FLING_RUNNABLE_DELAY = 10;

        private float mOffsetY;

        private float mPreviousY = -1;

        private int mDirection;

        public ListViewFlingRunnable(final int direction) {
            mDirection = direction;
        }

        @Override
        public void run() {
            // Continues only while the scroller is still moving and the list can still scroll in
            // the fling's direction. At either list end the scroller is aborted and the loop
            // stops.
            if (mScroller.computeScrollOffset() &&
                    ((canScrollVertically(1) && mDirection == 1) ||
                            (canScrollVertically(-1) && mDirection == -1))) {
                // -1 marks the first frame, which scrolls by zero and only records the position.
                // Later frames scroll by the change in the scroller's y since the previous run.
                // Example: 120 then 150 scrolls 30px.
                if (mPreviousY != -1) {
                    mOffsetY = mScroller.getCurrY() - mPreviousY;
                } else {
                    mOffsetY = 0;
                }
                mPreviousY = mScroller.getCurrY();

                // have to cast offset because otherwise, java assumes we're using scroll(x,y)
                smoothScrollBy((int)mOffsetY, 0);

                // set another call to run
                Utility.getMainHandler().postDelayed(this, FLING_RUNNABLE_DELAY);
            } else {
                mScroller.abortAnimation();
            }
        }
    }

    public MessageViewListView(final Context context) {
        super(context);
        init(context);
    }

    public MessageViewListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageViewListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;
        mGestureDetector = new GestureDetector(context, this, null, false);
        mViewGestureHelper = new ViewGestureHelper(this, context);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Grab instance of the gesture helper's scroller.
        mScroller = mViewGestureHelper.mScroller;

        // Add Subject and Label
        mHeaderView = mInflater.inflate(R.layout.message_view_subject, null);
        // The header stays hidden until updateHeader fills in the subject and labels.
        mHeaderView.setVisibility(View.GONE);
        mSubject = (TextView)mHeaderView.findViewById(R.id.subject);
        mLabels = new HashSet<Long>();
        mLabelView = (ViewGroup)mHeaderView.findViewById(R.id.email_labels);

        // Let the views inside the items take focus.
        setItemsCanFocus(true);
        // Items can take focus, and descendants are tried before the list itself.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // The header and footer are added before any adapter is set and are not selectable.
        addHeaderView(mHeaderView, null, false);

        // Add footer view.
        addFooterView(mInflater.inflate(R.layout.message_view_list_footer, null), null, false);

        // Clear the bottom padding of the label view.
        mLabelView.setPadding(
                mLabelView.getPaddingLeft(),
                mLabelView.getPaddingTop(),
                mLabelView.getPaddingRight(),
                0);

        setOnScrollListener(this);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v,
                    final int groupPosition, final long id) {
                boolean handled = false;
                // The cast happens before the null check, which is harmless because casting null
                // does not throw. Drafts open in the composer, and returning true keeps the group
                // from expanding.
                final MessageViewGroupView groupView = (MessageViewGroupView)v;

                if (v != null && groupView.mMailboxType.intValue() == Mailbox.TYPE_DRAFTS) {
                    MessageCompose.actionEditDraft(mContext, groupView.mMessageId);
                    handled = true;
                }
                return handled;
            }
        });

        setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                // Collapses every other group first, so at most one group stays expanded. Example:
                // expanding B while A is open collapses A. The collapse listener hides the child
                // view and sets NO_GROUP, and then this listener records B and shows the child
                // view again.
                collapseAllGroups(groupPosition);
                if (mAllCollapsed) {
                    mExpandedGroupPosition = groupPosition;
                    mAllCollapsed = false;
                    setChildViewVisibility(View.VISIBLE);
                }
            }
        });

        setOnGroupCollapseListener(new OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(final int groupPosition) {
                // Runs once per transition into the all-collapsed state. Further collapse
                // callbacks only log metrics and clear the flag.
                if (!mAllCollapsed) {
                    mAllCollapsed = true;
                    mExpandedGroupPosition = NO_GROUP;

                    // Update options menu icon if the "collapse all" is not user-initiated.
                    if (!mUserTriggeredCollapse) {
                        ((Activity)context).invalidateOptionsMenu();
                    }
                    setChildViewVisibility(View.GONE);
                }

                // Log collapsing message group if it is not user-initiated.
                if (!mUserTriggeredCollapse) {
                    EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
                            EmailMetricsLoggingHelper.Events.MESSAGE_DETAILS_COLLAPSE_MESSAGE);
                }

                // Reset the flag after handling the onGroupCollapse() event.
                mUserTriggeredCollapse = false;
            }
        });

        // Cache R.integer and R.dimen values.
        final Resources res = getResources();
        mBluetoothScrollOffset = res.getDimensionPixelOffset(R.dimen.bluetooth_scroll_offset);
        mMaxNumberOfLabelsShown = res.getInteger(R.integer.message_view_max_number_of_labels_shown);
        mSubjectOverlayOffset = (int)res.getDimension(R.dimen.message_subject_overlay_offset);
        mWebViewOffset = res.getDimension(R.dimen.webview_scroll_offset);
    }

    /**
     * Start ExpandAnimation on the {@link MessageViewChildView}.
     */
    public void startExpandAnimation(final Runnable callback) {
        if ((mAdapter == null) || (mAdapter.mChildView == null)) {
            return;
        }
        mAdapter.mChildView.startAnimation(new ExpandAnimation(mContext, mAdapter.mChildView, callback));
    }

    /**
     * Start Collapse animation on the {@link MessageViewChildView}.
     */
    public void startCollapseAnimation(final Runnable callback) {
        if ((mAdapter == null) || (mAdapter.mChildView == null)) {
            return;
        }
        mAdapter.mChildView.startAnimation(new CollapseAnimation(mContext, mAdapter.mChildView, callback));
    }

    /**
     * Sets visibility of the child view based on whether or not all items are expanded/collapsed.
     * @param visible Indicating whether MessageViewChildView is expanded or collapsed.
     */
    private void setChildViewVisibility(final int visible) {
        final MessageViewListAdapter adapter = (MessageViewListAdapter)getExpandableListAdapter();
        if (adapter != null) {
            final MessageViewChildView messageViewChildView = adapter.mChildView;
            if (messageViewChildView != null) {
                messageViewChildView.setVisibility(visible);
            }
        }
    }

    /**
     * Collapse all groups except the one given along with visible state of the MessageViewChildView.
     *
     * @param groupPos group position to not collapse
     */
    public void collapseAllGroups(final int groupPos) {
        collapseAllGroups(groupPos, false);
    }

    /**
     * Collapse all groups, specifying which one to keep expanded (-1 to collapse all groups) along
     * with visible state of the MessageViewChildView. Also, specify whether this collapse is
     * user-initiated or not.
     *
     * @param groupPos the group to keep expanded
     * @param userTriggeredCollapse boolean indicating if this is user-initiated
     */
    public void collapseAllGroups(final int groupPos, final boolean userTriggeredCollapse) {
        final MessageViewListAdapter adapter = getMessageViewListAdapter();
        // The flag is set before collapsing so the collapse listener can read it.
        if (adapter != null) {
            // Set collapse flag.
            mUserTriggeredCollapse = userTriggeredCollapse;
            final int cnt = adapter.getGroupCount();
            for (int i = 0; i < cnt; i++) {
                // Passing -1 collapses every group, because no index matches it.
                if (groupPos != i) {
                    if (isGroupExpanded(i)) {
                        collapseGroup(i);
                    }
                }
            }
        }
    }

    /**
     * Helper method to get cached {@link MessageViewListAdapter}
     * @return {@link MessageViewListAdapter}
     */
    private MessageViewListAdapter getMessageViewListAdapter() {
        if (mAdapter != null) {
            return mAdapter;
        }

        final ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null) {
            return null;
        }

        if (!(adapter instanceof MessageViewListAdapter)) {
            // Any adapter other than MessageViewListAdapter is rejected. A valid adapter is cached
            // for later calls.
            throw new IllegalStateException("Adapter must be MessageViewListAdapter");
        }

        mAdapter = (MessageViewListAdapter)adapter;
        return mAdapter;
    }

    /**
     * Abort the Fling. Also, can unhook the scroller if needed.
     *
     * @param abortWebView True when we need to unhook fling from scroller.
     */
    private void flingAbort(final boolean abortWebView) {
        if (mFlingRunnable != null) {
            Utility.getMainHandler().removeCallbacks(mFlingRunnable);
        }

        if (abortWebView) {
            mScroller.abortAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean handled = false;
        // if this is a finger-up, scroll the webview to settled location
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            final MessageViewListAdapter adapter = (MessageViewListAdapter)getExpandableListAdapter();
            if (adapter != null && !isWebViewCompletelyShown(adapter.getWebView())) {
                // If the WebView isn't completely shown, call scrollToWebView only if a text selection is in progress
                if (((BaseMessageActivity)mContext).mTextSelectionActionMode) {
                    scrollToWebView();
                }
            }
        }
        // Cancel events are kept away from the gesture detector, so the gesture mode it sets stays
        // as it was.
        if (ev.getAction() != MotionEvent.ACTION_CANCEL) {
            handled = mGestureDetector.onTouchEvent(ev);
        }

        // Runs on every touch event, before any new fling is started below. It stops the list
        // fling and resets the scroller, so fling() sees a finished scroller and starts from zero.
        flingAbort(true);

        // Aggregate touch events to webview.
        final MotionEvent copyEv = MotionEvent.obtain(ev);
        final MessageViewListAdapter adapter = getMessageViewListAdapter();
        if (adapter != null) {
            final ScrollLockingWebView webView = adapter.getWebView();
            if (webView != null) {
                // Adjust for the left padding of the webview and its parents.
                ViewParent viewGroup = webView;
                int margin = webView.getPaddingLeft();

                // Walks up from the webview until this list is reached, summing left paddings on
                // the way.
                while (viewGroup != null) {
                    if (viewGroup instanceof MessageViewListView) {
                        break;
                    }

                    viewGroup = viewGroup.getParent();
                    if (viewGroup != null) {
                        margin += ((ViewGroup)viewGroup).getPaddingLeft();
                    }
                }

                // Shifts the copy into the webview's own coordinates. The left paddings of the
                // webview and of every ancestor up to and including this list are removed
                // horizontally, and the offset recorded on down is removed vertically.
                copyEv.setLocation(copyEv.getX() - margin, copyEv.getY() - mViewGestureHelper.mScrollOnDown);

                // Pass this event to the adapter; if unhandled, scroll or fling the list.
                if (!adapter.onTouchEvent(copyEv)) {
                    // Gesture mode 1 is a scroll, 0 is a fling.
                    if ((mViewGestureHelper.mGestureMode == ViewGestureHelper.SCROLL_MODE) ||
                            (mViewGestureHelper.mGestureMode == ViewGestureHelper.FLING_MODE)) {
                        // The list moves only through these calls. Move events never reach
                        // super.onTouchEvent, because only down and up are passed down below.
                        if (mViewGestureHelper.mGestureMode == ViewGestureHelper.SCROLL_MODE) {
                            scrollByBuffer();
                        } else if (mViewGestureHelper.mGestureMode == ViewGestureHelper.FLING_MODE) {
                            float velocity = mForceFlingY;
                            velocity = webView.mForceFlingY;
                            fling(velocity);
                        }
                    }
                }
            }
        }
        // When the gesture detector consumed the event as a scroll or fling, the children get a
        // cancel so pending presses are dropped. The list itself does not receive it.
        if (handled) {
            final MotionEvent cancelEv = MotionEvent.obtain(ev);
            cancelEv.setAction(MotionEvent.ACTION_CANCEL);
            passDownTouch(cancelEv, false);
            cancelEv.recycle();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN) {
            passDownTouch(ev);
        }
        copyEv.recycle();
        return true;
    }

    /**
     * Use this method to handle flinging.
     *
     * @param velocity how fast the fling is
     */
    public void fling(final float velocity) {
        if (mFlingRunnable != null) {
            Utility.getMainHandler().removeCallbacks(mFlingRunnable);
        }

        // A zero velocity only cancels the pending runnable and starts nothing. The sign picks the
        // direction checked against canScrollVertically.
        if (velocity != 0) {
            int direction;

            // Figure out the direction of fling
            if (velocity < 0) {
                direction = -1;
            } else {
                direction = 1;
            }

            // initialize scroller.
            if (mScroller.isFinished()) {
                // The fling always starts at y 0 and is bounded to ±100000. Only the change
                // between frames is used, so the absolute position does not matter. A scroller
                // that is still running is reused as is.
                mScroller.fling(0, 0, 0, (int)velocity, 0, 0, -100000, 100000);
            }

            mFlingRunnable = new ListViewFlingRunnable(direction);
            Utility.getMainHandler().post(mFlingRunnable);
        }
    }

    /**
     * Update the header that displays the subject and setup the labels.
     *
     * @param baseMessage {@link EmailContent.Message} object
     * @param cursor the cursor representing the email
     */
    public void updateHeader(final EmailContent.Message baseMessage, Cursor cursor) {
        updateHeader(mSubject, baseMessage);

        if (Account.supportsLabels(mContext, baseMessage.mAccountKey)) {
            final Set<Long> labels = MessageUtils.getLabels(mContext, baseMessage.mAccountKey, cursor);
            showLabelsInternal(mLabelView, labels);
        } else {
            mLabelView.setVisibility(GONE);
        }

        // delayed display of subject and labels
        mHeaderView.setVisibility(View.VISIBLE);
    }

    /**
     * Update the TextView passed in with the message subject.
     * @param view the view to update
     * @param baseMessage the message whose subject to use
     */
    public void updateHeader(final TextView view, final EmailContent.Message baseMessage) {
        view.setText(TextUtils.isEmpty(baseMessage.mSubject)
                ? mContext.getString(R.string.message_view_no_message_subject)
                : baseMessage.mSubject);
    }

    /**
     * Show email labels.
     * @param labels show the labels for this new conversation
     */
    public void showLabels(final Set<Long> labels) {
        showLabelsInternal(mLabelView, labels);
    }

    private void showLabelsInternal(final ViewGroup view, final Set<Long> labels) {
        // A null view or null set leaves both the views and mLabels unchanged.
        if (view == null || labels == null) {
            return;
        }

        if (view.getChildCount() > 0) {
            view.removeAllViews();
        }

        final int count = labels.size();
        if (count == 0) {
            // An empty set only hides the view. mLabels keeps the previous non-empty set.
            view.setVisibility(GONE);
        } else {
            mLabels.clear();
            mLabels.addAll(labels);

            int numberShown;
            int numberRemained;
            // Example: a maximum of 3 and 5 labels shows 2 labels plus a "more" entry for the
            // remaining 3. With 3 or fewer labels, all are shown.
            if (count > mMaxNumberOfLabelsShown) {
                numberShown = mMaxNumberOfLabelsShown - 1;
                numberRemained = count - numberShown;
            } else {
                numberShown = count;
                numberRemained = 0;
            }

            // Labels are shown in ascending id order.
            final Long[] labelsId = new TreeSet<Long>(labels).toArray(new Long[count]);
            for (int i = 0; i < numberShown; i++) {
                final String label = Mailbox.getDisplayName(mContext, labelsId[i]);
                addLabel(view, label);
            }

            // show more label
            if (numberRemained > 0) {
                final Resources res = getResources();
                final TextView textView = addLabel(view,
                        res.getString(R.string.message_view_label_more, numberRemained));
                textView.setTextColor(res.getColor(R.color.message_view_label_more_color));
            }

            view.setVisibility(VISIBLE);
        }
    }

    private TextView addLabel(final ViewGroup view, final String label) {
        final TextView textView = (TextView)mInflater.inflate(R.layout.message_view_label, view, false);
        textView.setText(label);
        view.addView(textView);
        return textView;
    }

    /**
     * Cause a conversation item to be expanded and scrolled to using its ID.
     * @param id the ID for the conversation
     */
    public void expandGroup(final long id) {
        final MessageViewListAdapter adapter = getMessageViewListAdapter();
        if (adapter != null) {
            final int cnt = adapter.getGroupCount();
            for (int i = 0; i < cnt; i++) {
                final long longId = adapter.getGroupId(i);
                if (longId == id) {
                    expandGroupAndSetSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Expand the group at the given position and select it, on the main thread.
     * @param pos the position of the item to setSelection
     */
    public void expandGroupAndSetSelection(final int pos) {
        if (mExpandRunnable != null) {
            // Replaces any pending expand, so only the most recent position is applied.
            Utility.getMainHandler().removeCallbacks(mExpandRunnable);
        }

        mExpandRunnable = new ExpandGroupAndSetSelectionRunnable(pos);
        Utility.getMainHandler().post(mExpandRunnable);
    }

    /**
     * Scrolls to the web view of the message.
     */
    public void scrollToWebView(final long messageId, final boolean smoothScroll) {
        final MessageViewListAdapter adapter = getMessageViewListAdapter();
        if (adapter != null) {
            final int cnt = adapter.getGroupCount();
            for (int i = 0; i < cnt; i++) {
                final long longId = adapter.getGroupId(i);
                if (longId == messageId) {
                    // convert to flat position
                    final int pos = 0;
                    // Child 0 of the matching group holds the webview. The negative offset of the
                    // webview's parent within its own parent places that parent's top at the
                    // list's top. Example: a parent 120px into its row puts the row at -120.
                    final int flatPos = getFlatListPosition(getPackedPositionForChild(i, pos));

                    // reset current position with webview's top positon.
                    final int top = - ((View)adapter.getWebView().getParent()).getTop();

                    if (!smoothScroll) {
                        Utility.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                setSelectionFromTop(flatPos, top);
                            }
                        });
                    } else {
                        smoothScrollToPositionFromTop(flatPos, top);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Smoothly scrolls to the web view of the adapter's current message.
     */
    private void scrollToWebView() {
        final MessageViewListAdapter adapter = getMessageViewListAdapter();
        if (adapter != null) {
            final ScrollLockingWebView webView = adapter.getWebView();
            if (webView != null) {
                scrollToWebView(webView.mMessageId, true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Every touch goes to onTouchEvent first. Children only receive what passDownTouch
        // forwards to them.
        return true;
    }

    /**
     * Pass down this motion event to views down the hierachy, then send the event to ListView.
     */
    private void passDownTouch(final MotionEvent ev) {
        passDownTouch(ev, true);
    }

    /**
     * Pass down this motion event to views down the hierachy; if none consumed it and passToList
     * is set, send the event to ListView.
     */
    private void passDownTouch(final MotionEvent ev, final boolean passToList) {
        // The list's default handling runs only when no registered child consumed the event, and
        // only if passToList is set.
        if (!MessageWebViewHandler.passDownTouch(ev, mChildrenNeedingAllTouches)) {
            if (passToList) {
                super.onTouchEvent(ev);
            }
        }
    }

    /**
     * Registers the views below the given node that need to receive all touch events
     * passed down by this list view.
     * @param node the view which you want to exclude.
     */
    public void excludeChildrenFromInterceptions(final View node) {
        MessageWebViewHandler.excludeChildrenFromInterceptions(node, mChildrenNeedingAllTouches);
    }

    /**
     * Checks to see if the {@link PlatWebView} is completely shown in this list view, within
     * the webview offset.
     * @param webView the webview to check whether or not it's visible
     */
    public boolean isWebViewCompletelyShown(final PlatWebView webView) {
        return isWebViewCompletelyShown(webView, 0f);
    }

    /**
     * Checks to see if the {@link PlatWebView} is completely shown in this list view, within
     * the webview offset.
     * @param webView the webview to check whether or not it's visible
     * @param distance the distance offset that we allow for the checking
     */
    public boolean isWebViewCompletelyShown(final PlatWebView webView, final float distance) {
        boolean scrollToWebView = false;
        // A null or hidden webview always counts as not shown.
        if (webView != null && webView.isShown()) {
            // Get webview's location
            webView.getLocationOnScreen(location);
            final int webViewY = location[1];
            final int webViewH = webView.getHeight();

            // Get listview's location
            getLocationOnScreen(location);
            final int listViewY = location[1];
            final int listViewH = getHeight();

            // Each edge passes either with the plain offset or with the distance added. A negative
            // distance loosens the top test, a positive one the bottom test. Example: list at y
            // 100, height 800, offset 20, webview at y 90, height 820. The top test gives 80 <= 90
            // and the bottom test gives 920 >= 910, so the result is true.
            if (((listViewY - mWebViewOffset <= webViewY) ||
                    (listViewY + distance - mWebViewOffset <= webViewY)) &&
                        ((listViewY + listViewH + mWebViewOffset >= webViewY + webViewH) ||
                                (listViewY + listViewH + distance + mWebViewOffset >= webViewY + webViewH))) {
                // Completely shown within the offsets.
                scrollToWebView = true;
            }
        }
        return scrollToWebView;
    }

    @Override
    public boolean requestFocus(final int direction, final Rect previouslyFocusedRect) {
        // The list itself declines focus requests and always reports no focus. Focus stays on its
        // descendants.
        return false;
    }

    @Override
    public boolean hasFocus() {
        return false;
    }

    /**
     * Sets the scroll offset of the down event and returns how much it changed.
     */
    public int resetScrollDown(final float y) {
        final int temp = (int) mViewGestureHelper.mScrollOnDown;
        mViewGestureHelper.mScrollOnDown = (int)y;
        // Returns the change in the down offset. Example: 100 replaced by 40 returns -60.
        return (int) mViewGestureHelper.mScrollOnDown - temp;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // On Resize, forget recent scroller actions.
        if (mScroller != null) {
            // Any fling in progress is dropped, since its range no longer matches the new size.
            mScroller.abortAnimation();
        }

        // Relayout the webview for the new height.
        if (mRequestLayoutWebViewWorker != null) {
            Utility.getMainHandler().removeCallbacks(mRequestLayoutWebViewWorker);
        }

        final MessageViewListAdapter adapter = getMessageViewListAdapter();
        if (adapter != null) {
            final PlatWebView webView = adapter.getWebView();
            // Only the latest layout request for the new height stays queued.
            mRequestLayoutWebViewWorker = new ScrollLockingWebView.RequestWebViewLayoutWorker(webView, h, true);
            Utility.getMainHandler().post(mRequestLayoutWebViewWorker);
        }
    }

    public void onPause() {
        if (mRequestLayoutWebViewWorker != null) {
            Utility.getMainHandler().removeCallbacks(mRequestLayoutWebViewWorker);
        }
    }

    public void onResume() {
        // Re-posts the last layout request that onPause removed.
        if (mRequestLayoutWebViewWorker != null) {
            Utility.getMainHandler().post(mRequestLayoutWebViewWorker);
        }
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // Gesture mode 3: gesture starting.
        mViewGestureHelper.mGestureMode = 3;

        // get WebView's visibility on Screen.
        final MessageViewListAdapter adapter = (MessageViewListAdapter)getExpandableListAdapter();
        // The hit rect is rebuilt only when some part of the webview is visible;
        // getLocalVisibleRect returns false otherwise. In that case mScrollOnDown keeps its
        // previous value.
        if (adapter != null) {
            final PlatWebView webView = adapter.getWebView();

            // reset distance since down
            mDistanceSinceDown = 0;

            // Get Hit rect for Listview and webview
            if ((webView != null) && webView.getLocalVisibleRect(sTouchHitRect)) {
                //Y Coordinate
                webView.getLocationOnScreen(location);
                sTouchHitRect.top = location[1];
                sTouchHitRect.bottom = location[1] + webView.getHeight();

                //X Coordinate
                sTouchHitRect.left = location[0];
                sTouchHitRect.right = location[0] + webView.getWidth();

                //Determine the initial buffer from event coordinates provided.
                final float rawY = e.getRawY();
                final float eventY = e.getY();
                // rawY - eventY is this list's top on screen, so maxY is the webview's top
                // measured from the list's top. Example: webview top at 500 on screen, rawY 400
                // and eventY 300 give 500 - 100 = 400. It becomes the vertical offset subtracted
                // from the touches forwarded to the webview.
                float maxY = sTouchHitRect.top - (rawY - eventY);

                // Calculate max using onscreen view, if the raw y, event y calculation fails.
                if (maxY == 0) {
                    final int visibleHeight = sTouchHitRect.bottom - sTouchHitRect.top;
                    maxY = -(webView.getHeight() - visibleHeight);
                }
                resetScrollDown(maxY);
            }
        }
        // Returning false leaves the down event unhandled. onTouchEvent then passes it to the
        // children and to the list itself, so presses and focus still work.
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
            final float velocityX, final float velocityY) {
        // Gesture mode 0: fling.
        mViewGestureHelper.mGestureMode = 0;

        // Record the fling start time and velocity.
        mViewGestureHelper.mTimeDifference = System.currentTimeMillis();
        mViewGestureHelper.mInitialVelocity = velocityY;

        final MessageViewListAdapter adapter = getMessageViewListAdapter();

        if (adapter != null) {
            final ScrollLockingWebView webView = adapter.getWebView();

            // Store the fling velocity for the webview and the list.
            if (webView != null) {
                // The sign is inverted, so an upward finger fling, which has a negative velocityY,
                // becomes a positive value that scrolls the content down.
                webView.mForceFlingY = -velocityY;
            }
            mForceFlingY = -velocityY;
        }
        return true;
    }

    @Override
    public void setAdapter(final ExpandableListAdapter adapter) {
        if (adapter instanceof MessageViewListAdapter) {
            mAdapter = (MessageViewListAdapter)adapter;
            // Registers this view with the adapter. onDestroy clears the registration.
            mAdapter.setMessageView(this);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        // no-op
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
            final float distanceX, final float distanceY) {
        // Gesture mode 1: scroll.
        mViewGestureHelper.mGestureMode = 1;
        mScrollDistanceY = distanceY;
        return true;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
        // no-op
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        // Gesture mode 2: tap up.
        mViewGestureHelper.mGestureMode = 2;
        return false;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        // keeping track of last fling.
        final MessageViewListAdapter adapter = getMessageViewListAdapter();

        if (adapter != null) {
            final ScrollLockingWebView webView = adapter.getWebView();

            // Hands a running list fling over to the webview once the webview is fully in view.
            // The check allows for the offset the fling runnable will scroll next. The list snaps
            // to the webview top and the webview continues the fling with the scroller's current
            // speed. mPassFling is only reset in this method.
            if (webView != null) {
                // forcefully set so that ListView's initial offset for fling is set.
                mScroller.computeScrollOffset();

                // Pass the list's fling on to the webview once the webview is completely shown.
                if (mViewGestureHelper.mGestureMode == ViewGestureHelper.FLING_MODE
                        && mFlingRunnable != null
                        && isWebViewCompletelyShown(webView, mFlingRunnable.mOffsetY)
                        && !mScroller.isFinished()) {
                    // A negative direction pairs with the webview being able to scroll down, a
                    // positive one with it scrolling up. The fling passed on is signed to match: a
                    // positive direction flings the webview with a negative y velocity.
                    final int direction = mViewGestureHelper.measureCurrentVelocity();
                    if (!mPassFling && ((webView.canScrollVertically(1) && direction < 0)||
                            (webView.canScrollVertically(-1) && direction > 0)) &&
                            mScroller.getCurrVelocity() > 0) {
                        scrollToWebView(webView.mMessageId, false);
                        final int pastDownFling = (int)mScroller.getCurrVelocity();
                        if (direction > 0) {
                            webView.setVelocity(mScroller.getCurrVelocity());
                            webView.flingScroll(0, -pastDownFling);
                        } else {
                            webView.setVelocity(-mScroller.getCurrVelocity());
                            webView.flingScroll(0, pastDownFling);
                        }

                        // Unhook the fling from listview.
                        flingAbort(false);
                        // flingAbort(false) removes only the list's runnable. The scroller is left
                        // running.
                        webView.mResetPosition = false;
                        mPassFling = true;
                    }
                } else {
                    mPassFling = false;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // no-op
    }

    /**
     * Do this so that listview gets more often on scroll callback.
     */
    public void scrollByBuffer() {
        // The pending scroll distance is applied once and then zeroed, so a repeated call does not
        // scroll again.
        smoothScrollBy((int)mScrollDistanceY, 0);
        mScrollDistanceY = 0;
    }

    /**
     * @return True when this fling is on the listview.
     */
    public boolean isFling() {
        return mViewGestureHelper.mGestureMode == ViewGestureHelper.FLING_MODE;
    }

    /**
     * Given a {@link PlatWebView} object, determine if this view is completely on top.
     * @param webView the webview to check if it's above or below
     * @return true if this list view is above the webview
     */
    public boolean isAboveWebView(final ScrollLockingWebView webView) {
        boolean valid = true;
        if (webView == null || !webView.isShown()) {
            // since webview is not shown, default this to false.
            return false;
        }

        // results of getLocationOnScreen reflect the actual device.
        webView.getLocationOnScreen(location);
        final int webViewY = location[1];

        // location is a static buffer shared by all instances. It must be read right after each
        // getLocationOnScreen call and only on the main thread.
        getLocationOnScreen(location);
        final int listViewY = location[1];

        // Only got valid response when we get valid range of values.
        if (listViewY + mWebViewOffset <= webViewY ) {
            valid = true;
        } else {
            valid = false;
        }


        return valid;
    }

    public boolean isBelowWebView(final ScrollLockingWebView webView) {
        boolean valid = true;
        if (webView == null || !webView.isShown()) {
            // since webview is not shown, default this to false.
            return false;
        }

        // results of getLocationOnScreen reflect the actual device.
        webView.getLocationOnScreen(location);
        final int webViewY = location[1];
        final int webViewH = webView.getHeight();

        // True when the webview's bottom edge is no more than the offset below the list's bottom
        // edge.
        getLocationOnScreen(location);
        final int listViewY = location[1];
        final int listViewH = getHeight();


        // Only got valid response when we get valid range of values.
        if (listViewY + listViewH + mWebViewOffset >= webViewY + webViewH) {
            valid = true;
        } else {
            valid = false;
        }


        return valid;
    }

    /**
     * Whether an expanded position is waiting to be selected.
     */
    public boolean isSetSelection() {
        return mSetSelection != -1;
    }

    public boolean showListView() {
        boolean isSet = false;
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            isSet = true;
        }
        return isSet;
    }

    /**
     * Override focusing behavior to allow for bluetooth keyboard events and
     * TalkBack navigation to navigate as expected.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final boolean consumed;

        // Determine the view to focus
        int focusDirectionToTry = -1;
        boolean fallbackOnDefault = true;
        // Only the four D-pad keys get custom handling. Any other key falls through to the list's
        // default.
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                focusDirectionToTry = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                focusDirectionToTry = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                focusDirectionToTry = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                focusDirectionToTry = View.FOCUS_DOWN;
                break;
            default:
                break;
        }

        // Confirm we are working with an activity, getting content view
        if (mContext instanceof Activity && mAdapter != null) {
            // Determining which view is currently focused
            final Activity activity = (Activity)mContext;
            final View currentFocus = activity.getCurrentFocus();

            if (focusDirectionToTry != -1) {
                View nextFocusedView = null;

                // If nothing is focused or the focus is a child of this and we receive a navigation key event,
                // try to find the next view to navigate to.
                if (currentFocus == null || isViewDescendant(currentFocus, this)) {
                    // Getting the next focus in the view hierarchy.
                    nextFocusedView = FocusFinder.getInstance().findNextFocus(this, currentFocus, focusDirectionToTry);
                }

                // If the focus is currently a view outside of this (ex: the header),
                // lets try to navigate to the next view.
                if (nextFocusedView == null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                    // Left and right may move focus out of the list, for example to the header, by
                    // searching the whole content view. If focus is outside that view, it is
                    // cleared instead.
                    final ViewGroup contentView = (ViewGroup)activity.findViewById(android.R.id.content);

                    if (currentFocus == null || isViewDescendant(currentFocus, contentView)) {
                        nextFocusedView = FocusFinder.getInstance().findNextFocus(contentView, currentFocus, focusDirectionToTry);
                    } else {
                        currentFocus.clearFocus();
                    }
                }

                // No next view, or it is outside of the visible screen of listview: scroll instead.
                if (nextFocusedView == null || !nextFocusedView.getLocalVisibleRect(sTouchHitRect)) {
                    // When there is no visible target, up and down scroll the list by a fixed
                    // offset while it can still move. The key is consumed even though focus does
                    // not change.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && canScrollVertically(1)) {
                        smoothScrollBy(mBluetoothScrollOffset, 0);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && canScrollVertically(-1)) {
                        smoothScrollBy(-mBluetoothScrollOffset, 0);
                        return true;
                    }
                }

                // Moving onto the webview selects its child row, then scrolls it fully into view
                // on the next main-thread pass if it is still clipped.
                if (nextFocusedView instanceof ScrollLockingWebView && mAdapter.getWebView() != null) {
                    setSelectionToChild(mAdapter.getWebView().mMessageId);
                    Utility.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null && mAdapter.getWebView() != null
                                    && !isWebViewCompletelyShown(mAdapter.getWebView())) {
                                scrollToWebView();
                            }
                        }
                    });
                    mAdapter.getWebView().requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
                    fallbackOnDefault = false;
                } else if (nextFocusedView != null && !nextFocusedView.equals(currentFocus)) {
                    // If we are moving to a new MessageViewGroupView (different group), let's scroll.
                    if (nextFocusedView.getId() == R.id.click_container || nextFocusedView.getId() == R.id.from_icon) {
                        // Half the visible rows. Example: first visible 2 and last 8 give 3, so
                        // the target group is placed about three rows below the top.
                        final int range = (getLastVisiblePosition() - getFirstVisiblePosition()) / 2;
                        final MessageViewGroupView nextFocusedGroup = (MessageViewGroupView)nextFocusedView.getTag();
                        smoothScrollToView(nextFocusedGroup, -range);
                    }
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                    nextFocusedView.requestFocus(focusDirectionToTry);
                    fallbackOnDefault = false;
                }
            }
        }

        // If anything remains unhandle, pass it down to default listview behavhior.
        if (fallbackOnDefault) {
            consumed = super.onKeyDown(keyCode, event);
            // Consume left and right key events so the focus is not lost.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Left and right are always consumed so focus does not leave the list, even when
                // the default handling declined them.
                return true;
            }
        } else {
            consumed = true;
        }
        return consumed;
    }

    /**
     * Determines if a view is a descendant of a given group.
     */
    private boolean isViewDescendant(final View childView, final ViewGroup view) {
        ViewParent parent = childView.getParent();
        while (parent != null) {
            if (parent.equals(view)) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    private void smoothScrollToView(final MessageViewGroupView view, final int position) {
        // Find the group whose id matches the view's message id.
        final int cnt = mAdapter.getGroupCount();
        for (int i = 0; i < cnt; i++) {
            final long longId = mAdapter.getGroupId(i);
            if (longId == view.mMessageId.longValue()) {
                final int groupPos = i;
                // Selects the group `position` rows above the target. If that would fall before
                // group 0, it smooth-scrolls by flat position instead.
                if (groupPos + position >= 0) {
                    setSelectedGroup(groupPos + position);
                } else {
                    final int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
                    smoothScrollToPosition(flatPos + position);
                }
                break;
            }
        }
    }

    /**
     * Selects the child of the group with the given message id.
     */
    private void setSelectionToChild(final long id) {
       final int cnt = mAdapter.getGroupCount();
        for (int i = 0; i < cnt; i++) {
            final long longId = mAdapter.getGroupId(i);
            if (longId == id) {
                final int groupPos = i;
                setSelectedChild(groupPos, 0, false);
                break;
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            //Get the number of bodies
            int numChildren = event.getItemCount();
            // The raw item count includes the header and footer rows, and the expanded child row
            // when any group is open. Example: 10 items with one group expanded reports 10 - 2 - 1
            // = 7 messages; with all collapsed it reports 8.
            numChildren = numChildren - 2; //remove the header and footer
            //if we have collapsed all messages, we don't remove the header, so let's not reduce by 1 in that case
            if (!mAllCollapsed) {
                numChildren = numChildren - 1;
            }
            int from = event.getFromIndex();
            int to = event.getToIndex();

            //Make the From to To items based on how the now hidden expanded group affects the ListView
            final int COLLAPSED_EXPANDED_GROUPS_OFFSET = 1;
            if (mExpandedGroupPosition!= NO_GROUP) {
                // The expanded group's child row is left out of the reported range. If the
                // expanded group lies inside from..to, the range loses one row at its end. If it
                // lies before from, every later row shifts up by one. Example: from 3, to 6,
                // expanded group 4 gives to 5. After the header offset below, the range becomes
                // 2..4.
                if (mExpandedGroupPosition >= from && mExpandedGroupPosition <= to) {
                    //this top group is removed
                    to -= COLLAPSED_EXPANDED_GROUPS_OFFSET;
                } else {
                    if (mExpandedGroupPosition < from) {
                        //the group is removed from the list, so the list is shifted
                        from -= COLLAPSED_EXPANDED_GROUPS_OFFSET;
                    }
                }
            }

            //Adjust for the collapsed items and header
            final int COLLAPSED_HEADER_OFFSET = 1;
            // Shifts both indices past the header row. Indices that come out negative are clamped
            // or left unset, so the event never carries an index below zero.
            int newFrom = from - COLLAPSED_HEADER_OFFSET;
            int newTo = to - COLLAPSED_HEADER_OFFSET;

            //Don't report less than 0.
            if (newFrom < 0) {
                newFrom = 0;
            }

            //Make sure that ToIndex doesn't cross the bottom of the messages.
            if (newTo > numChildren - 1) {
                // Keeps the last index inside the message count. Example: 7 messages and newTo 9
                // gives 6.
                newTo = numChildren - 1;
            }

            // A count below zero can occur on very short lists. In that case the original values
            // from the superclass stay on the event.
            if (numChildren >= 0) {
                event.setItemCount(numChildren);
            }

            if (newFrom >= 0) {
                event.setFromIndex(newFrom);
            }

            if (newTo >= 0) {
                event.setToIndex(newTo);
            }
        }
    }

    public void hideListView() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Scroll the listview to expanded item.
     */
    public void setSelectionToExpanded() {
        if (mSetSelection != -1) {
            setSelection(mSetSelection);
            mSetSelection = -1;
        }
    }

    /**
     * Scroll to the expanded item.
     */
    public void scrollToExpanded() {
        if (mSetSelection != -1) {
            smoothScrollToPositionFromTop(mSetSelection, 0);
            mSetSelection = -1;
        }
    }

    /**
     * Call expand/collapse on the selected headerview.
     * @param id the id of the {@link MessageViewGroupView}.
     */
    public void onClickGroup(final Long id, boolean droppedInbox) {
        // call expand/collapse on the selected headerview.
        final MessageViewListAdapter adapter = getMessageViewListAdapter();
        if (adapter != null) {
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    final int cnt = mAdapter.getGroupCount();
                    for (int i = 0; i < cnt; i++) {
                        final long longId = mAdapter.getGroupId(i);
                        if (longId == id) {
                            final int groupPos = i;

                            // if groupPos is already expanded, collapse. Otherwise,  expand.
                            if (isGroupExpanded(groupPos)) {
                                collapseGroup(groupPos);
                            } else {
                                expandGroup(groupPos);
                                startExpandAnimation(null);
                            }
                            break;
                        }
                    }
                }
            };
            // When the child view is shown, the collapse animation plays first and the group is
            // toggled afterwards in its end task. Otherwise the group is toggled immediately.
            // Requires the adapter's child view to exist.
            if (mAdapter.mChildView.isShown()) {
                startCollapseAnimation(task);
            } else {
                task.run();
            }
        }
    }

    /**
     * Select given messageId. If shouldScrollToFirstMessage is true, scrolls to first visible item.
     * @param messageId the id of the message to select
     * @param shouldScrollToFirstMessage whether to select the first visible position instead
     */
    public void setSelectionToMessageId(final long messageId, final boolean shouldScrollToFirstMessage) {
        final MessageViewListAdapter adapter = getMessageViewListAdapter();
        if (adapter != null) {
            final int cnt = adapter.getGroupCount();
            for (int i = 0; i < cnt; i++) {
                final long id = adapter.getGroupId(i);
                if (id == messageId) {
                    if (shouldScrollToFirstMessage) {
                        // Selects the first visible position only if one was recorded; -1 means
                        // none was. The list is not shown on this path.
                        if (mFirstVisiblePosition != -1) {
                            setSelection(mFirstVisiblePosition);
                        }
                        return;
                    }

                    final int offset = mSubjectOverlayOffset;
                    // If the last message is selected, pad its child to fill the list.
                    if (i != 0 && i == adapter.getGroupCount() - 1) {
                        // The last message, when it is not the only one, is padded so the list can
                        // scroll it up to the subject offset.
                        mAdapter.fillChildWithPadding(getHeight() - offset);
                    }

                    // The header view takes the first position.
                    if (adapter.getGroupCount() > 1) {
                        // Flat position i + 1 skips the header row. Nothing is selected when there
                        // is only one group.
                        setSelectionFromTop(i + 1, offset);
                    }

                    // delay the showing of this list view until after the selection.
                    Utility.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showListView();
                        }
                    });

                    break;
                }
            }
        }
    }

    public void onDestroy() {
        removeExpandCallback();
        // Expects an adapter to have been set.
        mAdapter.setMessageView(null);
    }

    /**
     * Removes a pending expand Runnable from the main thread queue.
     */
    public void removeExpandCallback() {
        if (mExpandRunnable != null) {
            Utility.getMainHandler().removeCallbacks(mExpandRunnable);
        }
    }
}
