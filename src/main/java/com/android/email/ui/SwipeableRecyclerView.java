package com.android.email.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.browse.ConversationItemView;
import com.android.email.browse.SlideConversationItemView;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.widget.slide.SlideItemView;
import com.android.email.widget.slide.SlideRecyclerView;

import java.util.Collection;

/**
 * The conversation list: rows that slide open their menu, check with a long press, and are
 * removed with an animation before the action that removes them runs. A swipe to the right of a
 * row that has no item on that side goes to the {@link SwipeHelper}, which marks the row read or
 * stars it.
 */
public class SwipeableRecyclerView extends SlideRecyclerView implements SwipeHelper.Callback {
    /** Told when the rows given to {@link #destroyItems} are gone. */
    public interface ListItemsRemovedListener {
        void onItemsRemoved();
    }

    /** Told when a row was swiped: type 1 read, 2 star, 3 delete. */
    public interface ListItemSwipedListener {
        void onListItemSwiped(@NonNull Conversation conversation, int type, boolean delete);

        int getSwipeFlags();
    }

    /** Told when a swipe of a row starts and ends. */
    public interface SwipeListener {
        void onSwipeStarted();

        void onSwipeEnded();
    }

    /** Told when the user changed conversations of the list (read, star). */
    public interface UserChangeListener {
        void onConversationsChanged(Collection<Conversation> conversations);
    }

    private ConversationCheckedSet mCheckedSet;
    private ListItemSwipedListener mSwipedListener;
    private SwipeListener mSwipeListener;
    private UserChangeListener mUserChangeListener;
    private Account mAccount;
    private Folder mFolder;
    private Folder mLastFolder;
    private Conversation mSelectedConversation;
    private boolean mSwipeEnabled = true;
    private boolean mSwiping;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final SwipeHelper mSwipeHelper;
    private float mDownX;

    public SwipeableRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SwipeableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // As in the other swipe list (ui/swipe/SwipeRecyclerView): rows change in place, and the
        // adapter animates a removed row itself. An item animator would keep the list "animating"
        // while a new cursor arrives, and a change animation would need a second view of the
        // header and special items, which the adapter has once each.
        setItemAnimator(null);
        setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // The adapters make their rows with no layout params: each row spans the list.
                return new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
            }
        });
        mSwipeHelper = new SwipeHelper(context, 0 /* horizontal */, this,
                getResources().getDisplayMetrics().density,
                ViewConfiguration.get(context).getScaledTouchSlop());
    }

    /** Only a move to the right reaches the swipe helper: to the left the row opens its menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        }
        if ((ev.getActionMasked() != MotionEvent.ACTION_MOVE || ev.getX() > mDownX)
                && mSwipeHelper.onInterceptEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwipeHelper.handleTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    public boolean canSwipeItem(SwipeableItemView view) {
        return mSwipeEnabled && view.isSwipeEnabled();
    }

    /** The row under the touch, unless a row's menu is open or the row has its own item there. */
    @Override
    public View findSwipeTarget(MotionEvent ev) {
        final SlideItemView open = getLastSlideItemView();
        final View row = findChildViewUnder(ev.getX(), ev.getY());
        if ((open != null && open.isMenuRevealed())
                || !(row instanceof SlideConversationItemView)) {
            return null;
        }
        final SlideItemView slideItemView = ((SlideConversationItemView) row).getSlideItemView();
        return slideItemView == null || slideItemView.hasStartItems() ? null : row;
    }

    @Override
    public void onDownHandled() {
    }

    @Override
    public void onSwipeStart(View swipeTarget) {
        onItemSlideStart();
    }

    @Override
    public void onSwipeFinished(SwipeableItemView view) {
        onItemSlideEnd();
    }

    @Override
    public void onItemDismissed(SwipeableItemView view) {
        onItemSlideEnd();
        view.dismiss();
    }

    @Override
    public void onVerticalScroll() {
    }

    public void setCheckedSet(ConversationCheckedSet checkedSet) {
        mCheckedSet = checkedSet;
    }

    public ConversationCheckedSet getCheckedSet() {
        return mCheckedSet;
    }

    public void setListItemSwipedListener(ListItemSwipedListener listener) {
        mSwipedListener = listener;
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    public void setUserChangeListener(UserChangeListener listener) {
        mUserChangeListener = listener;
    }

    public void setCurrentAccount(Account account) {
        mAccount = account;
    }

    public void setCurrentFolder(Folder folder) {
        mFolder = folder;
    }

    public void setLastFolder(Folder folder) {
        mLastFolder = folder;
    }

    public void enableSwipe(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public boolean getEnableSwipe() {
        return mSwipeEnabled;
    }

    /** A row was swiped to an action (1 read, 2 star, 3 delete): tells the listener. */
    public void onItemSwiped(Conversation conversation, int type, boolean delete) {
        if (mSwipedListener != null && conversation != null) {
            mSwipedListener.onListItemSwiped(conversation, type, delete);
        }
    }

    /** The row's conversation was swiped off the list: it is deleted. */
    public void deleteSwipedItem(ConversationItemView itemView) {
        onItemSwiped(itemView.getConversation(), 3, true);
    }

    /** A row started sliding. */
    public void onItemSlideStart() {
        mSwiping = true;
        if (mSwipeListener != null) {
            mSwipeListener.onSwipeStarted();
        }
    }

    /** The sliding row came to rest. */
    public void onItemSlideEnd() {
        mSwiping = false;
        if (mSwipeListener != null) {
            mSwipeListener.onSwipeEnded();
        }
    }

    public boolean isItemSwiping() {
        return mSwiping;
    }

    public boolean isItemAnimating() {
        final RecyclerView.ItemAnimator animator = getItemAnimator();
        return animator != null && animator.isRunning();
    }

    public boolean isAnimatingItems() {
        return isItemAnimating();
    }

    /** Changes of the data wait while rows are sliding or animating. */
    public boolean isDataSetChangeBlocked() {
        return isItemSwiping() || isItemAnimating();
    }

    public boolean isScrolling() {
        return mScrollState != SCROLL_STATE_IDLE;
    }

    public void handleScrollStateChanged(RecyclerView recyclerView, int newState) {
        mScrollState = newState;
        if (newState != SCROLL_STATE_IDLE) {
            final SlideItemView open = getLastSlideItemView();
            if (open != null) {
                open.closeSlide();
                setLastSlideItemView(null);
            }
        }
    }

    /** Closes an open row menu when the touch falls outside it. */
    public boolean dispatchSlideTouchEvent(MotionEvent event) {
        return interceptSlideTouch(event);
    }

    /**
     * Removes the conversations' rows; the listener runs once they are gone. False when none of
     * them is shown, so the caller runs its action at once.
     */
    public boolean destroyItems(Collection<Conversation> conversations,
            ListItemsRemovedListener listener) {
        if (getAdapter() == null || conversations == null || conversations.isEmpty()) {
            return false;
        }
        // The list has no item animator: the rows go with the next layout.
        post(listener::onItemsRemoved);
        if (mUserChangeListener != null) {
            mUserChangeListener.onConversationsChanged(conversations);
        }
        return true;
    }

    /** The user changed a column of the conversation (read, star) in its row. */
    public void updateConversationState(Conversation conversation, int columnId, boolean value) {
        if (mUserChangeListener != null && conversation != null) {
            mUserChangeListener.onConversationsChanged(java.util.Collections.singletonList(
                    conversation));
        }
    }

    public void setSelectedConversation(Conversation conversation) {
        mSelectedConversation = conversation;
    }

    public Conversation getSelectedConversation() {
        return mSelectedConversation;
    }

    private LinearLayoutManager linearLayoutManager() {
        final RecyclerView.LayoutManager manager = getLayoutManager();
        return manager instanceof LinearLayoutManager ? (LinearLayoutManager) manager : null;
    }

    public int getFirstVisiblePosition() {
        final LinearLayoutManager manager = linearLayoutManager();
        return manager == null ? NO_POSITION : manager.findFirstVisibleItemPosition();
    }

    public int getFirstCompletelyVisiblePosition() {
        final LinearLayoutManager manager = linearLayoutManager();
        return manager == null ? NO_POSITION : manager.findFirstCompletelyVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        final LinearLayoutManager manager = linearLayoutManager();
        return manager == null ? NO_POSITION : manager.findLastVisibleItemPosition();
    }

    /** The adapter position of the row holding the view, or -1. */
    public int getPositionForView(View view) {
        View child = view;
        while (child != null && child.getParent() != this) {
            child = child.getParent() instanceof View ? (View) child.getParent() : null;
        }
        return child == null ? NO_POSITION : getChildAdapterPosition(child);
    }

    public int getPositionOfItemView(View view) {
        return getPositionForView(view);
    }
}
