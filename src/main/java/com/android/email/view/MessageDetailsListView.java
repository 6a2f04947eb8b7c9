package com.android.email.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.platform.utils.WebViewScrollUtils;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.AbstractAttachmentViewHelper;
import com.android.email.activity.MessageCompose;
import com.android.email.activity.MessageDetailsConversationAdapter;
import com.android.email.activity.MessageDetailsConversationHeader;
import com.android.email.activity.MessageWebViewHandler;
import com.android.email.animation.MessagesCollapseAnimation;
import com.android.email.events.MessagesEvent;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.utility.Utility;

import java.util.Set;

/**
 * ListView used in conversation mode. Wrapper for ListView.
 */
public class MessageDetailsListView extends ExpandableListView implements
        AbsListView.OnScrollListener, AbstractAttachmentViewHelper.TouchInterceptInterface {
    public static final String TAG = "MessageDetailsListView";
    public static final int NO_GROUP = -1;

    private static final int MOUSE_WHEEL_SCROLL_SPEED = 25;
    /**
     * Scratch rectangle, reused by onKeyDown on each key press.
     */
    private final Rect sTouchHitRect = new Rect();
    public boolean mAllCollapsed = false;
    public int mExpandedGroupPosition = NO_GROUP;
    private int mBluetoothScrollOffset;
    private int mLockScrollTop;
    private int mLockScrollPosition;
    private int mLockScrollGroupPosition;
    private boolean mLockScrollOnLoad;
    private int mMaxNumberOfLabelsShown;
    private int mSubjectOverlayOffset;
    /** View used as header in the conversation list. */
    private View mHeaderView;
    private View mFooterView;
    /** Parent of the label views shown in list header (If any). */
    private ViewGroup mLabelView;
    private MessageWebViewHandler mWebViewHandler;
    private LayoutInflater mInflater;
    private Context mContext;
    /** Optimize Collapse animation offset.**/
    private int mCollapseAnimationOffset;
    /** Optimize Collapse animation smooth scroll duration **/
    private int mCollapseAnimationScrollDuration;
    private boolean mUserTriggeredCollapse;
    private int mExpandAfterAnimation = NO_GROUP;

    public MessageDetailsListView(Context context) {
        super(context);
        init(context);
    }

    public MessageDetailsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageDetailsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void computeScroll() {
        // While the scroll lock is on, every scroll frame pins the list back to the stored flat
        // position and top offset. It re-applies only when both the first visible position and the
        // top offset differ from the stored values. Touch, key and generic motion events turn the
        // lock off.
        if (mLockScrollOnLoad && mLockScrollPosition != getFirstVisiblePosition()
                    && getScrollToTopPosition() != mLockScrollTop) {
            setSelectionFromTop(mLockScrollPosition, mLockScrollTop);
        }
        // The web view handler gets the first chance at each scroll frame, and the list scrolls
        // itself only when the handler returns false. setWebViewHandler must be called before the
        // first layout, because this method and onSizeChanged use the handler without a null
        // check.
        if (!mWebViewHandler.computeScroll(ViewGestureHelper.TargetViewType.ListView, this)) {
            super.computeScroll();
        }
    }

    private void init(Context context) {
        mContext = context;
        setVerticalScrollBarEnabled(false);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeaderView = mInflater.inflate(R.layout.message_view_header, null);
        mHeaderView.setVisibility(View.GONE);
        mLabelView = (ViewGroup) mHeaderView.findViewById(R.id.email_labels);
        setItemsCanFocus(true);
        // The header and footer are added as non-selectable list items. They still count toward
        // the list's item count, which the accessibility counts correct for.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        addHeaderView(mHeaderView, null, false);
        mFooterView = mInflater.inflate(R.layout.message_view_list_footer, null);
        addFooterView(mFooterView, null, false);
        // Reset label container bottom padding since there is no label initially.
        mLabelView.setPadding(mLabelView.getPaddingLeft(), mLabelView.getPaddingTop(),
                mLabelView.getPaddingRight(), 0);
        setOnScrollListener(this);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                boolean consumed = false;
                if (v != null) {
                    /*If the grouped Header is clicked then expand all grouped messages and
                    collapse all other groups*/
                    if (v instanceof MessageDetailsConversationHeader) {
                        MessageDetailsConversationHeader groupView =
                                (MessageDetailsConversationHeader) v;
                        /*If the item clicked is Drafts (mailbox type 3), then go to edit draft message UX
                         * Else Regular Message Details View*/
                        if (v != null && groupView.mMailboxType.intValue() == 3) {
                            MessageCompose.startEditDraft((android.app.Activity) mContext, groupView.mMessageId);
                            consumed = true;
                        }
                    } else if (v instanceof MessageDetailsGroupedHeader) {
                        MessageDetailsConversationAdapter adapter = getConversationAdapter();
                        if (adapter != null) {
                            /*Once all grouped messages are loaded remove the already created groupheader so that further
                            we dont have multiple headers in the same position. Then expand the last grouped
                            message and collapse all others */
                            ((MessageDetailsGroupedHeader) v).removeAllViews();
                            // The target group is the last of the grouped messages. For example,
                            // with group 2 expanded and 4 grouped ids, group 5 is expanded. The
                            // steps run in order: collapse everything, insert the grouped
                            // messages, then expand. The target index is only valid after
                            // expandGroupedHeaders() has added the groups.
                            mExpandAfterAnimation = mExpandedGroupPosition + adapter.
                                    mGroupedMessageIds.size() - 1;
                            collapseAllGroups(NO_GROUP);
                            adapter.expandGroupedHeaders();
                            expandGroup(mExpandAfterAnimation);
                            consumed = true;
                        }
                    }
                }
                return consumed;
            }
        });

        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding one group collapses every other group, so at most one group is open.
                // Each of those collapses fires the collapse listener, which sets mAllCollapsed.
                // The block below therefore runs whenever another group was open, and it restores
                // the body view.
                collapseAllGroups(groupPosition);
                if (mAllCollapsed) { // expand one message
                    mExpandedGroupPosition = groupPosition;
                    mAllCollapsed = false;
                    setChildViewVisibility(View.VISIBLE);
                }
            }
        });

        setOnGroupCollapseListener(new OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // The footer is made as tall as the list, so the remaining rows can still scroll
                // to the top after the body row disappears.
                addFooterPadding();
                if (!mAllCollapsed) { // collapse all messages
                    mAllCollapsed = true;
                    mExpandedGroupPosition = NO_GROUP;
                    if (!mUserTriggeredCollapse) {
                        Email.postEvent(MessagesEvent.create(TAG,
                                MessagesEvent.Type.AllMessagesCollapsed));
                    }
                    setChildViewVisibility(View.GONE);
                }
                if (!mUserTriggeredCollapse) {
                    EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
                            EmailMetricsLoggingHelper.Events.MESSAGE_DETAILS_COLLAPSE_MESSAGE);
                }
                // The flag is cleared after every callback. In a multi-group collapse, only the
                // first callback sees a user-triggered collapse, and the later ones post the event
                // and count the metric.
                mUserTriggeredCollapse = false;
            }
        });

        Resources res = getResources();
        mBluetoothScrollOffset = res.getDimensionPixelOffset(R.dimen.bluetooth_scroll_offset);
        mMaxNumberOfLabelsShown = res.getInteger(R.integer.message_view_max_number_of_labels_shown);
        mSubjectOverlayOffset = res.getDimensionPixelSize(R.dimen.message_subject_overlay_offset);
        mCollapseAnimationOffset = res.getInteger(R.integer.collapse_animation_start_offset);
        mCollapseAnimationScrollDuration = res.getInteger(R.integer.collapse_animation_scroll_duration);
    }

    public void setWebViewHandler(MessageWebViewHandler handler) {
        mWebViewHandler = handler;
    }

    private MessageDetailsConversationAdapter getConversationAdapter() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null) {
            adapter = null;
        } else if (adapter instanceof MessageDetailsConversationAdapter) {
            adapter = (MessageDetailsConversationAdapter) adapter;
        } else {
            throw new IllegalStateException("Adapter must be MessageViewListAdapter");
        }
        return (MessageDetailsConversationAdapter) adapter;
    }

    /**
     * Starts collapse Animation for the Conversation Body
     *
     * @param finishListener run when the animation finishes
     */
    public void startCollapseAnimation(Runnable finishListener, int start) {
        // Without a body view nothing animates, and finishListener never runs.
        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        if (adapter != null && adapter.mBodyView != null) {
            adapter.mBodyView.startAnimation(new MessagesCollapseAnimation(mContext,
                    adapter.mBodyView, finishListener, adapter.mBodyView, start));
        }
    }

    private void setChildViewVisibility(int visibility) {
        MessageDetailsConversationAdapter adapter = (MessageDetailsConversationAdapter)
                getExpandableListAdapter();
        if (adapter != null) {
            MessageDetailsConversationBody childView = adapter.mBodyView;
            if (childView != null) {
                childView.setVisibility(visibility);
            }
        }
    }


    /**
     * Collapses all conversation messages except for the one at {@code expPosition},
     * if a valid index is passed.
     *
     * @param expPosition the given valid index or -1.
     */
    public void collapseAllGroups(int expPosition) {
        collapseAllGroups(expPosition, false);
    }

    /**
     * Collapse all groups except for {@code expPosition}.
     * The method keeps track of whether the user triggered the collapse.
     * @param expPosition the group to keep expanded, or -1
     * @param userTriggered whether the collapse was triggered by the user
     */
    public void collapseAllGroups(int expPosition, boolean userTriggered) {
        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        if (adapter != null) {
            // Set once before the loop; the collapse listener resets it after its first callback.
            mUserTriggeredCollapse = userTriggered;
            int cnt = adapter.getGroupCount();
            for (int i = 0; i < cnt; i++) {
                if (expPosition != i && isGroupExpanded(i)) {
                    // Collapsing a group above the locked group removes its body row from the flat
                    // list, so the stored flat position moves up by one. For example, lock
                    // position 7 becomes 6 when group 1 collapses and the locked group is 3.
                    if (i < mLockScrollGroupPosition) {
                        mLockScrollPosition--;
                    }
                    collapseGroup(i);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If we have WebView, we need to handle the event.
        return mWebViewHandler != null ? mWebViewHandler.onListViewTouchEvent(ev)
                : bypassInterceptionTouchEvent(ev);
    }

    /**
     * Same as original {@link View#onTouchEvent(MotionEvent)}.
     * This method works as an exit when it is necessary to bypass the interception routine of the
     * web view handler.
     */
    public boolean bypassInterceptionTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }


    public TextView getSubjectView() {
        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        if (adapter != null && adapter.mBodyView != null) {
            return adapter.mBodyView.getSubjectView();
        } else {
            return null;
        }
    }

    public void showLabels(Set<String> labels) {
        if (labels != null) {
            showLabelsInternal(mLabelView, labels);
        }
        // The header is shown only for a non-null set. An empty set keeps the header but hides the
        // label container.
        UiUtilities.setVisibilitySafe(mHeaderView, labels != null);
    }

    /**
     * Show email labels.
     *
     * @param view the {@link ViewGroup} to contain the label views.
     */
    private void showLabelsInternal(ViewGroup view, Set<String> labels) {
        if (view != null) {
            view.removeAllViews();
            if (labels == null || labels.isEmpty()) {
                view.setVisibility(View.GONE);
            } else {
                int count = labels.size();
                if (count == 0) {
                    view.setVisibility(View.GONE);
                    return;
                }
                // Example: 5 labels with a maximum of 3 gives 3 labels plus a "more" label for the
                // other 2.
                int numberShown = Math.min(count, mMaxNumberOfLabelsShown);
                int numberRemained = count - numberShown;
                for (String labelName : labels) {
                    addLabel(view, labelName);
                    if (--numberShown == 0) {
                        break;
                    }
                }
                if (numberRemained > 0) {
                    Resources res = getResources();
                    TextView textView = addLabel(view,
                            res.getString(R.string.message_view_label_more, numberRemained));
                    textView.setTextColor(res.getColor(R.color.message_view_label_more_color));
                }
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private TextView addLabel(ViewGroup view, String label) {
        TextView textView = (TextView) mInflater.inflate(R.layout.message_view_label, view, false);
        textView.setText(label);
        view.addView(textView);
        return textView;
    }

    /**
     * Expands the message with {@code messageId} passed and collapses all other groups
     */
    public void expandGroup(long mId) {
        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        if (adapter != null) {
            int cnt = adapter.getGroupCount();
            for (int i = 0; i < cnt; i++) {  //go grouped through all the headers
                if (adapter.getGroupId(i) == mId) {  // found the message id
                    expandGroupAndSetSelection(i);//also set the expanded group positon
                    break;
                }
            }
        }
    }

    public void expandGroupAndSetSelection(int pos){
        expandGroup(pos);
        // Position 0 of the flat list is the header view. Expanding pos collapses every other
        // group, so group pos sits at flat position pos + 1.
        setSelection(pos +1);
        mExpandedGroupPosition = pos;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch ends the scroll lock, so computeScroll stops pulling the list back while the
        // user drags.
        mLockScrollOnLoad = false;
        // Without a handler, the list never intercepts touches from its children.
        return mWebViewHandler != null ? mWebViewHandler.onInterceptTouchEvent(ev) : false;
    }

    /**
     * Same as original {@link ViewGroup#onInterceptTouchEvent(MotionEvent)}.
     * This method works as an exit when it is necessary to bypass the interception routine of the
     * web view handler.
     */
    public boolean bypassOnInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void excludeChildrenFromInterceptions(View child) {
        if (mWebViewHandler != null) {
            mWebViewHandler.excludeChildrenFromInterceptions(child);
        }
    }

    /**
     * Returns the height of the list view, excluding the padding.
     */
    public int getHeightWithoutPadding() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // The list itself never takes focus, and it reports no focus even when a descendant holds
        // it. Up, down, left and right are handled in onKeyDown.
        return false;
    }

    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWebViewHandler.onListViewSizeChanged(h - getPaddingBottom() - getPaddingTop());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mWebViewHandler != null) {
            mWebViewHandler.onListViewScrollChanged();
        }
        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        if (adapter != null) {
            MessageDetailsConversationBody bodyView = adapter.mBodyView;
            if (!mLockScrollOnLoad && bodyView != null && !bodyView.isAnimating()) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    adjustFooterPadding();
                } else {
                    removeFooterPadding();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * @return true if the state has changed.
     */
    public boolean show() {
        boolean stateChanged;
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            stateChanged = true;
        } else {
            stateChanged = false;
        }
        return stateChanged;
    }

    private void clearViewFocus(View view) {
        if (view != null) {
            view.clearFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mLockScrollOnLoad = false;
        // -1 marks a key that is not a D-pad direction, which skips straight to the default
        // handling.
        int direction = -1;
        boolean smooth = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                smooth = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                smooth = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
        }


        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        if (mContext instanceof Activity && adapter != null) {
            Activity activity = (Activity) mContext;
            View currFocus = activity.getCurrentFocus();
            if (direction != -1) {
                View nextFocus = null;
                // If nothing is focused OR our ListView has focus, we try to find the next view.
                if (currFocus == null || isViewDescendant(currFocus, this)) {
                    nextFocus = FocusFinder.getInstance().findNextFocus(this, currFocus, direction);
                }
                // If nothing was found for left/right, search the whole content view.
                if (nextFocus == null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                    ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                    if (currFocus == null || isViewDescendant(currFocus, rootView)) {
                        nextFocus = FocusFinder.getInstance().findNextFocus(rootView, currFocus,
                                direction);
                    } else {
                        clearViewFocus(currFocus);
                    }
                }
                // If the next focus is visible on screen, move focus to it instead of scrolling.
                if (nextFocus != null && nextFocus.getLocalVisibleRect(sTouchHitRect)) {
                    smooth = false;
                }
                // Up and down scroll by a fixed offset whenever the list can still move that way.
                // Focus moves only at the ends of the list.
                if (smooth && doSmoothScroll(keyCode)) { // We're done.
                    return true;
                }
                // Focus goes into the WebView only when WebViewScrollUtils.performScroll() allows
                // it. Otherwise the list scrolls.
                if (nextFocus instanceof ScrollLockingWebView
                        && mWebViewHandler.getWebView() != null) {
                    // Focus on WebView.
                    if (WebViewScrollUtils.performScroll()) {
                        setSelectionToChild(mWebViewHandler.getWebView().mMessageId);
                        if (mWebViewHandler != null && !mWebViewHandler.isWebViewCompletelyShown()) {
                            mWebViewHandler.scrollToWebView();
                        }
                        mWebViewHandler.getWebView().
                                requestFocus(View.FOCUS_UP | View.FOCUS_DOWN);
                        return true;
                    } else if (doSmoothScroll(keyCode)) {
                        return true;
                    }
                } else if (nextFocus != null
                        && !nextFocus.equals(currFocus)) {
                /* We want the click button and the star icon
                 * to scroll so that the parent header view is fully visible.
                 */
                    if (nextFocus.getId() == R.id.click_container ||
                            nextFocus.getId() == R.id.from_icon) {
                        // A negative offset of half the visible rows leaves the header lower on
                        // screen. For example, rows 4 to 10 give -3, which selects the group three
                        // above it.
                        int numVisiblePos = getLastVisiblePosition() - getFirstVisiblePosition();
                        smoothScrollToView(
                                (MessageDetailsConversationHeader) nextFocus.getTag(),
                                -(numVisiblePos / 2));
                    }
                    clearViewFocus(currFocus);
                    nextFocus.requestFocus(direction);
                    return true;
                }
            }
        }
        // Left/right keys are always reported as handled.
        return super.onKeyDown(keyCode, event) || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        mLockScrollOnLoad = false;
        // Only pointer-class sources are handled. A positive AXIS_VSCROLL is wheel-up, so it is
        // negated: one notch of 1.0 scrolls by -25 px.
        if (((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)
                && (event.getAction() == MotionEvent.ACTION_SCROLL)) {
            float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            // A duration of 0 applies the scroll without animation.
            smoothScrollBy((int) (-vscroll * MOUSE_WHEEL_SCROLL_SPEED), 0);
            return true;
        }
        return false;
    }

    private boolean doSmoothScroll(int keyCode) {
        boolean scrolled = false;
        // Returns false at the top or bottom edge, so the key falls through to focus handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && canScrollVertically(1)) {
            smoothScrollBy(mBluetoothScrollOffset, 0);
            scrolled = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && canScrollVertically(-1)) {
            smoothScrollBy(-mBluetoothScrollOffset, 0);
            scrolled = true;
        }
        return scrolled;
    }

    /**
     * Test if child is a descendant of the parent Viewgroup.
     * Returns false if child is not found.
     */
    private boolean isViewDescendant(View child, ViewGroup parent) {
        // The walk starts at the child's parent, so a view is never its own descendant.
        ViewParent curParent = child.getParent();
        while (curParent != null) {
            if (curParent.equals(parent)) {
                return true;
            }
            curParent = curParent.getParent();
        }
        return false;
    }

    /**
     * Scroll an item count offset from the parent header position of the view passed.
     *
     * @param view the header whose group is the scroll reference
     * @param posOffset the item offset from that group
     */
    private void smoothScrollToView(MessageDetailsConversationHeader view, int posOffset) {
        int packedPosition;
        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        int cnt = adapter.getGroupCount();
        for (int i = 0; i < cnt; i++) {
            if (adapter.getGroupId(i) == view.mMessageId.longValue()) {
                // When the offset would reach before group 0, the list smooth-scrolls to a flat
                // position instead. The flat position counts the header and any expanded body row.
                if (i + posOffset >= 0) {
                    setSelectedGroup(i + posOffset);
                } else {
                    packedPosition = getFlatListPosition(getPackedPositionForGroup(i));
                    smoothScrollToPosition(packedPosition + posOffset);
                }
                break;
            }
        }
    }

    /**
     * Selects the first child of the group with the messageId passed.
     *
     * @param messageId messageId used for looking up position
     */
    private void setSelectionToChild(long messageId) {
        int cnt;
        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        cnt = adapter.getGroupCount();
        for (int i = 0; i < cnt; i++) {
            if (adapter.getGroupId(i) == messageId) {
                // Child 0 is the body row. Passing false does not expand the group if it is
                // collapsed.
                setSelectedChild(i, 0, false);
                break;
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Adjust the reported counts so that only messages are counted,
        // not the header, footer and expanded body items.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            int itemCount = event.getItemCount();
            // Example: with 6 messages and one of them open, the list reports 9 items (6 + header
            // + footer + body), which becomes 6.
            itemCount -= 2; // One is the header and one is the footer
            itemCount -= mAllCollapsed ? 0 : 1; // The expanded message body item

            int fromIndex = event.getFromIndex();
            int toIndex = event.getToIndex();
            // Example: with group 2 open and an event range of 3 to 7, the range becomes 2 to 7,
            // and after removing the header it becomes 1 to 6.
            if (mExpandedGroupPosition != NO_GROUP) {
                // We have a single message open
                if (mExpandedGroupPosition >= fromIndex && mExpandedGroupPosition <= toIndex) {
                    // We are in the expanded message range so remove the extra
                    // item that is added in this range.
                    toIndex--;
                } else if (mExpandedGroupPosition < fromIndex) {
                    // Our expanded message is before the list range so
                    // remove the extra item it adds.
                    fromIndex--;
                }
            }
            fromIndex--; // One is the header
            toIndex--; // One is the header
            if (fromIndex < 0) {
                fromIndex = 0;
            }
            if (toIndex > itemCount - 1) {
                toIndex = itemCount - 1;
            }
            // Negative results, such as those from an empty list, are not written back, and the
            // list's own values stay.
            if (itemCount >= 0) {
                event.setItemCount(itemCount);
            }
            if (fromIndex >= 0) {
                event.setFromIndex(fromIndex);
            }
            if (toIndex >= 0) {
                event.setToIndex(toIndex);
            }
        }
    }

    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            // The footer is padded and the position locked before the list goes invisible, so
            // reloading content does not move the list.
            mLockScrollOnLoad = true;
            addFooterPadding();
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called when a group is clicked. Toggles the group of the given message,
     * animating the collapse when the message body is shown.
     *
     * @param longId the messsage id {@link MessageDetailsConversationHeader#mMessageId}.
     */
    public void onGroupClicked(Long longId) {
        // An id that matches no group falls back to group 0.
        int targetPos = 0;
        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        if (adapter != null) {
            int cnt = adapter.getGroupCount();
            for (int i = 0; i < cnt; i++) {
                if (adapter.getGroupId(i) == longId.longValue()) {
                    targetPos = i;
                    break;
                }
            }
            final int finalTargetPos = targetPos;
            Runnable runnableTask = new Runnable() {
                @Override
                public void run() {
                    if (isGroupExpanded(finalTargetPos)) {
                        collapseGroup(finalTargetPos);
                    } else {
                        expandGroup(finalTargetPos);
                    }
                }
            };
            // When the body is shown, the collapse is animated and the toggle runs when the
            // animation finishes. This path requires adapter.mBodyView to be non-null.
            if (adapter.mBodyView.isShown()) {
                addFooterPadding();
                int start = 0;
                if (getFlatListPosition(getPackedPositionForChild(mExpandedGroupPosition, 0))
                        == getFirstVisiblePosition()) {
                    // If the body row is the top visible row, it is scrolled flush to the top, and
                    // the animation starts at the configured offset.
                    start = mCollapseAnimationOffset;
                    smoothScrollToPositionFromTop(getFirstVisiblePosition(),
                            0, mCollapseAnimationScrollDuration);
                }
                startCollapseAnimation(runnableTask, start);
            } else {
                // Without an animation, the position is stored, the group is toggled, and the
                // position is restored at once. The stored flat position is corrected by
                // collapseAllGroups if groups above the target close.
                storeScrollPosition(getFirstVisiblePosition(), targetPos, getScrollToTopPosition());
                runnableTask.run();
                setSelectionFromTop(mLockScrollPosition, mLockScrollTop);
            }
        }
    }

    private void storeScrollPosition(int lockScrollPosition, int lockScrollGroupPosition,
                                     int lockScrollTop) {
        mLockScrollPosition = lockScrollPosition;
        mLockScrollTop = lockScrollTop;
        mLockScrollGroupPosition = lockScrollGroupPosition;
    }

    /**
     * @return the top of the first visible child view, or {@code 0} if there is none.
     */
    public int getScrollToTopPosition() {
        int top = 0;
        View v = getChildAt(0); // The first visible child
        if (v != null) { // Get it's top position
            top = v.getTop();
        }
        return top;
    }

    private boolean isGroupedHeader(int pos) {
        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        return (adapter != null) ? adapter.isGroupedHeader(pos) : false;
    }

    /**
     * Sets the {@link android.widget.ListView#setSelectionFromTop(int, int)} for a specific messageId.
     *
     * @param messageId the message id to be set for selection.
     */
    public void setSelectionToMessageId(long messageId, final boolean showListView) {
        int pos = -1;
        MessageDetailsConversationAdapter adapter = getConversationAdapter();
        if (adapter != null) {
            int cnt = adapter.getGroupCount();
            for (int i = 0; i < cnt; i++) {
                if (adapter.getGroupId(i) == messageId) {
                    int scrollUpValue = mSubjectOverlayOffset;
                    // With more than one group, and the target being the first group or following
                    // a group that is not a grouped header, the list selects the target row below
                    // the header, offset by the subject overlay. Otherwise it goes to the top of
                    // the list.
                    if (adapter.getGroupCount() > 1 && (i > 0 && !isGroupedHeader(i - 1) || i == 0)){
                            pos = i + 1; // To acommodate the header we should leave open.
                            storeScrollPosition(pos, i, scrollUpValue);
                    } else {
                        pos = 0;
                        storeScrollPosition(pos, i, 0);
                    }
                    break;
                }
            }
        }
        if (pos != -1) {
            setSelection(mLockScrollPosition);
            setSelectionFromTop(mLockScrollPosition, mLockScrollTop);
            // show() runs in a later main-thread message, after the selection calls above have
            // returned. When the id is not found, nothing is selected and visibility is left
            // unchanged.
            Utility.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (showListView) {
                        show();
                    }
                }
            });
        }
    }

    public void destroyView() {
    }

    public MessageWebViewHandler getWebViewHandler() {
        return mWebViewHandler;
    }

    public void addFooterPadding() {
        // The footer height equals the list height, so any row can scroll to the top. Before the
        // first layout the height is 0.
        int height = getHeight();
        if (mFooterView.getLayoutParams() != null) {
            mFooterView.getLayoutParams().height = height;
        } else {
            mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, height));
        }
        mFooterView.requestLayout();
    }

    private void removeFooterPadding() {
        // Only changes the height if it is not already wrap content, which avoids a layout request
        // on every scroll callback.
        if (mFooterView.getLayoutParams().height != LayoutParams.WRAP_CONTENT) {
            mFooterView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            mFooterView.requestLayout();
        }
    }

    /**
     * Method that calculates the visible bounds of the footer and adjust the height if needed.
     */
    private void adjustFooterPadding() {
        if (mFooterView != null && mFooterView.getLayoutParams() != null &&
                mFooterView.getLayoutParams().height != LayoutParams.WRAP_CONTENT ) {
            Rect rect = new Rect();
            mFooterView.getLocalVisibleRect(rect);
            // Example: if 120 px of an 800 px footer are visible, the height becomes 120. A
            // visible part shorter than the footer's minimum height collapses it to 0.
            int height = rect.bottom - rect.top;
            if (height != mFooterView.getLayoutParams().height) {
                if (height < mFooterView.getMinimumHeight()) {
                    height = 0;
                }
                mFooterView.getLayoutParams().height = height;
                mFooterView.requestLayout();
            }
        }
    }

    public void lockScrollPosition() {
        // A group position of 0 means collapseAllGroups never shifts this stored position.
        storeScrollPosition(getFirstVisiblePosition(), 0, getScrollToTopPosition());
        mLockScrollOnLoad = true;
    }
}
