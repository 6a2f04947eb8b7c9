/*
 * A list in which one row at a time can be dragged sideways to uncover options. A row registers
 * itself through onItemTouched as swipingItem. onTouchEvent passes events to handleSwipeTouch,
 * which starts a swipe after touchSlop of mostly horizontal travel, moves the row by each step's x
 * change, and on release either animates it open to -optionSize or closes it through resetSwipe.
 * While a row is open, the next down is intercepted: a tap inside it is offered to the row as an
 * option choice and reported to the OnSwipeListener, while a touch outside closes it.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * A list that lets a single item at a time be swiped to reveal options.
 */
public class SwipeableListView extends MzRecyclerView implements MessageListItemView.Callback {
    /**
     * Listener for swipe events
     */
    public interface OnSwipeListener {
        /**
         * Called when an option within a swipe is selected by the user
         */
        void onItemSwiped(View item);
    }

    private OnSwipeListener swipeListener;

    /**
     * Pixel sizes read from dimensions: a left swipe past 60% of swipeSize opens the row, and an
     * open row rests at -optionSize.
     */
    private final float swipeSize;
    private final float optionSize;
    /**
     * Horizontal travel since the down at the latest move; its sign on release tells which way the
     * swipe went.
     */
    private float lastDeltaX;
    private float lastX;
    private float lastY;

    /**
     * Row set by onItemTouched; null after resetSwipe until a row reports a touch again.
     */
    private MessageListItemView swipingItem;


    private int touchSlop;

    /**
     * Time of a down inside an open row, or 0; a release within the tap timeout of it counts as a
     * tap on the row's options.
     */
    private long lastTapTime = 0;
    private boolean swiping;
    private float downX;
    private float downY;

    private boolean swipeEnabled;
    /**
     * True whenever the list's scroll state isn't idle; onTouchEvent then bypasses swipe handling.
     */
    private boolean recyclerScrolling;

    public SwipeableListView(Context context) {
        this(context, null);
    }

    public SwipeableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        lastDeltaX = 0;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeSize = getResources().getDimension(R.dimen.message_list_item_swipe_size);
        optionSize = getResources().getDimension(R.dimen.message_list_item_option_size);
    }

    private boolean handleSwipeTouch(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // A click has happened while swiped
                if (lastTapTime > 0 && (System.currentTimeMillis() - lastTapTime)
                        < ViewConfiguration.getTapTimeout()) {
                    if (swipingItem != null && swipingItem.selectSwipeOption(ev)) {
                        if (swipeListener != null) {
                            swipeListener.onItemSwiped(swipingItem);
                        }
                        resetSwipe();
                        lastTapTime = 0;
                        return true;
                    } else {
                        // Resets even when no option was hit, which also clears swipingItem, so
                        // the settle step below is skipped.
                        resetSwipe();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                lastTapTime = 0;

                if (swipingItem != null && swiping) {
                    float swipeX = swipingItem.getSwipeX();
                    float absX = Math.abs(swipeX);
                    float targetX;
                    // E.g. optionSize 200, touchSlop 16: moving right, a row still at 190 stays
                    // open at -200 while one at 150 closes; moving left with swipeSize 300, more
                    // than 180 opens it.
                    if (lastDeltaX > 0) {
                        // Swiped right
                        targetX = absX < optionSize - touchSlop ? 0 : -optionSize;
                    } else {
                        // Swiped left
                        targetX = absX > swipeSize * 0.60 ? -optionSize : 0;
                    }
                    lastDeltaX = 0;

                    // Closing goes through resetSwipe so the swipe state is cleared along with the
                    // animation back to 0.
                    if (targetX == 0) {
                        resetSwipe();
                    } else {
                        swipingItem.animateSwipeTo(targetX);
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = ev.getY();
                lastX = ev.getX();
                // Swipe is started, handle dismissal on up
                if (swiping) {
                    // Outside the open row the down closes it; inside, it starts a possible tap.
                    // Either way the down is consumed.
                    if (swipingItem == null || !swipingItem.isInBounds(ev)) {
                        lastTapTime = 0;
                        resetSwipe();
                    } else {
                        lastTapTime = System.currentTimeMillis();

                        // Keep receiving events
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_OUTSIDE:
                if (swipingItem != null) {
                    final float y = ev.getY();
                    final float x = ev.getX();
                    // Deltas are measured from the down point, not from the previous event.
                    final float deltaY = y - downY;
                    float deltaX = x - downX;
                    lastDeltaX = deltaX;
                    final float absY = Math.abs(deltaY);
                    final float absX = Math.abs(deltaX);

                    // If we've swiped too much then this wasn't really a tap at all
                    if (absX > touchSlop || absY > touchSlop) {
                        lastTapTime = 0;
                    }

                    // The 1.2 factor favours the list: with absX 20, absY must exceed 24 to hand
                    // the move over. The check is skipped while lastY is -1, as resetSwipe leaves
                    // it.
                    if (lastY >= 0 && !swiping && absY > touchSlop && absY > absX * 1.2f) {
                        // Mostly vertical movement: leave it to the list
                        lastY = ev.getY();
                        return false;
                    }

                    if (!swiping && absX > touchSlop) {
                        // Cancel so child items stop receiving this touch stream
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        // The list's own handling also receives the cancel, ending the touch
                        // handling it had begun for this stream.
                        super.onTouchEvent(ev);
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        swiping = true;
                        // The options shown are fixed by the sign of the move that starts the
                        // swipe: right shows LTR, left shows RTL.
                        swipingItem.showSwipeOptions(deltaX > 0 ? SwipeableItem.Type.LTR : SwipeableItem.Type.RTL);
                    }

                    if (swiping) {
                        // Moves the row by the x change since the previous event, so it follows
                        // the finger step by step.
                        setTranslation(x - lastX);
                    }
                }

                lastY = ev.getY();
                lastX = ev.getX();
                // While swiping the event is reported handled, so onTouchEvent doesn't pass it on
                // to the list.
                return swiping;
        }
        return swiping;
    }

    private void setTranslation(float x) {
        if (swipingItem != null) {
            swipingItem.updateSwipeTranslation(x);
        }
    }

    @Override
    public void onItemTouched(MessageListItemView v) {
        swipingItem = v;
    }

    public void updateScrollState(RecyclerView rv, int state) {
        recyclerScrolling = state != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Closes any open row and clears all swipe state; lastY of -1 marks that no down has been
     * recorded since, and the parent may intercept again.
     */
    public void resetSwipe() {
        if (swiping && swipingItem != null) {
            swipingItem.animateSwipeTo(0);
        }

        swiping = false;
        downX = 0;
        downY = 0;
        lastY = -1;
        lastX = -1;

        swipingItem = null;

        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * While a row is open, a down is kept from the children so handleSwipeTouch can tell a tap on
     * the row from a touch elsewhere; the list still records the down through super.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swiping && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Take the touch stream while an item is swiped open
            super.onInterceptTouchEvent(event);
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During scrolling no swipe can start or settle; events go straight to the list.
        if (recyclerScrolling) {
            return super.onTouchEvent(event);
        }
        return handleSwipeTouch(event) || super.onTouchEvent(event);
    }

    /**
     * Set an OnSwipeListener to be notified of swipe option selection
     */
    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /** Whether the list can still scroll up, that is, is not at its top (the pull-to-refresh check). */
    public boolean canScrollUp() {
        return canScrollVertically(-1);
    }

    /** Rebuilds the shown rows (the list view's invalidateViews): they are bound again from the adapter. */
    public void invalidateViews() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
