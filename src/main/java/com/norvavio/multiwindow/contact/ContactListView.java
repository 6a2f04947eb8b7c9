/*
 * Adds swipe-to-reveal to the rows of a contact list. dispatchTouchEvent records where a press
 * lands, resolves that row's ContactViewHolder, closes any other open row and flags a swipe once
 * the finger moves sideways past the touch slop. onTouchEvent then drags the row's
 * swipeable_content with the finger and, on release, animates it either to the open offset of
 * swipeThreshold or back to 0. ItemStateHandler keeps the row states 100 and 101 in each holder
 * and is called when a slide ends. While swipeMode is 0 or multi-choice mode is on, touches take
 * the plain ListView path.
 */
package com.norvavio.multiwindow.contact;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.email.R;

import com.velberia.log.utils.LogUtils;

public class ContactListView extends ListView {
    /**
     * Swipe container of the row under the latest press, found by view id; it becomes
     * openedContent when that press is released.
     */
    private FrameLayout swipeContent;
    /**
     * Swipe container of the row released last; the next press on another row closes it, and
     * resetOpenedItem snaps it back. Its tag must be the row's ContactViewHolder, since closeItem
     * and resetOpenedItem both cast it.
     */
    private FrameLayout openedContent = null;
    private ContactViewHolder currentHolder;
    /**
     * Adapter position under the latest press, from pointToPosition; INVALID_POSITION keeps
     * onTouchEvent from swiping.
     */
    private int currentPosition;
    /**
     * Replaced with a new instance on every press; row states are written into each holder, not
     * kept here.
     */
    private ItemStateHandler itemStateHandler = new ItemStateHandler();
    // Bit 1 allows swiping to the left, bit 2 allows swiping to the right.
    private int swipeMode = 1;

    /**
     * When true, every touch takes the plain ListView path, so rows cannot be swiped.
     */
    private boolean multiChoice = false;

    /**
     * Read once at construction; in a right-to-left layout rows open by sliding right instead of
     * left.
     */
    private boolean rtlLayout;
    private View frontView;
    private View backView;

    private int downX, downY;
    /**
     * Scaled touch slop from ViewConfiguration, the travel a move needs before it counts.
     */
    private int touchSlop;
    /**
     * Row's translationX at the press. Drag offsets and release decisions are measured from it, so
     * a row already open at the threshold is dragged from there.
     */
    private float startTranslation;
    private boolean swiping;
    /**
     * Open offset in pixels, from a dimension resource; it is also the boundary between opening
     * and closing on release.
     */
    private float swipeThreshold;

    /**
     * Holds only the latest slide animation, which is the one onDetachedFromWindow cancels.
     */
    ObjectAnimator animator;

    /**
     * Set by setDelete. hideItem clears it the first time a row closes and notifies
     * clearStateListener, so each setDelete(true) yields at most one onClearState call.
     */
    private boolean deleteEnabled;
    private OnClearStateListener clearStateListener;

    public interface OnClearStateListener {
        void onClearState();
    }

    // Item states: 100 = closed, 101 = swiped open.
    class ItemStateHandler {
        private int lastState;

        public ItemStateHandler() {

        }

        /**
         * Sets the row's view visibility for the state and then stores it. An unknown state is
         * only logged, but it is still written to state.
         */
        void applyItemState(ContactViewHolder data, int state) {
            switch (state) {
                case 101: {
                    revealItem(data);
                    break;
                }
                case 100: {
                    hideItem(data);
                    break;
                }
                default:
                    LogUtils.e("ContactListView", "unknown item state!");
            }
            data.state = state;
        }

        /**
         * Called by the animation listeners with the target state once a slide ends or is
         * canceled.
         */
        void setItemState(ContactViewHolder data, int state) {
            applyItemState(data, state);
        }

        /**
         * Makes the delete container visible along with the swipe content and marks the holder
         * 101; a null holder changes no view.
         */
        int revealItem(ContactViewHolder rootData) {
            if (rootData == null) {
                return this.lastState;
            }

            int state = this.lastState;
            rootData.deleteContainer.setVisibility(View.VISIBLE);
            rootData.swipeable_content.setVisibility(View.VISIBLE);

            rootData.state = 101;
            return state;
        }

        /**
         * Hides the delete container, keeps the swipe content visible and marks the holder 100.
         * The clear-state notification runs before the null check, so it fires even for a null
         * holder.
         */
        int hideItem(ContactViewHolder rootData) {
            if (clearStateListener != null && deleteEnabled) {
                deleteEnabled = false;
                clearStateListener.onClearState();
            }

            if (rootData == null) {
                return this.lastState;
            }

            int state = this.lastState;
            rootData.swipeable_content.setVisibility(View.VISIBLE);
            rootData.deleteContainer.setVisibility(View.GONE);

            rootData.state = 100;
            return state;
        }
    }

    /**
     * Delegates to the three-argument constructor, which reads the threshold, the touch slop and
     * the layout direction.
     */
    public ContactListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.swipeThreshold = context.getResources().getDimension(R.dimen.att_mgr_swipe_threshold_contact);
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.swipeThreshold = context.getResources().getDimension(R.dimen.att_mgr_swipe_threshold_contact);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        rtlLayout = util.ToastUtils.isLayoutRtl(this.getContext());
    }

    /**
     * Animates the current row from its present offset to where a settle state from
     * computeSettleState puts it. -1 returns it to 0 with state 100. -2 slides it to
     * swipeThreshold with state 101: positive in right-to-left layouts, negative otherwise. Any
     * other value, including 0 and 2, starts no animation.
     */
    private void settleSwipe(int settleState) {
        switch (settleState) {
            case -1: {
                animateTranslation(currentHolder.swipeable_content.getTranslationX(), 0, currentHolder, itemStateHandler, 100);
                break;
            }
            case -2: {
                if (rtlLayout) {
                    animateTranslation(currentHolder.swipeable_content.getTranslationX(),
                            +swipeThreshold, currentHolder, itemStateHandler,
                            101);
                } else {
                    animateTranslation(currentHolder.swipeable_content.getTranslationX(),
                            -swipeThreshold, currentHolder, itemStateHandler,
                            101);
                }
                break;
            }
        }
    }

    /**
     * The view's tag must be a ContactViewHolder. state becomes 100 at once, so a touch
     * during the 500 ms animation already sees the row as closed.
     */
    private void closeItem(View view) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        View swipe = holder.swipeable_content;
        swipe.setVisibility(View.VISIBLE);

        int state = holder.state;
        // Only the two known states animate back to 0; any other is logged, yet state is still
        // forced to 100 below.
        switch (state) {
            case 101:
            case 100: {
                animateTranslation(swipe.getTranslationX(), 0, holder,
                        itemStateHandler, 100);
                break;
            }
            default:
                LogUtils.d("ContactListView", "unknown last view stable state:" + holder.state);
        }
        holder.state = 100;

    }

    /**
     * Slides the holder's swipe content along translationX over 500 ms with an accelerating curve.
     * The target state is applied on end and on cancel alike, so a canceled slide still leaves the
     * holder in the state it was heading for.
     */
    private void animateTranslation(float from, float to, final ContactViewHolder holder,
                                    final ItemStateHandler handler, final int targetState) {

        animator = new ObjectAnimator();
        animator.setTarget(holder.swipeable_content);
        animator.setPropertyName("translationX");
        animator.setFloatValues(from, to);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                handler.setItemState(holder, targetState);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                handler.setItemState(holder, targetState);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * While dragging, 0 (row at rest) shows the front view and hides the back view, and -1 and -2
     * show both. Any other value leaves visibility as it is.
     */
    private void updateButtons(int settleState) {
        switch (settleState) {
            case 0: {
                frontView.setVisibility(View.VISIBLE);
                backView.setVisibility(View.GONE);
                break;
            }
            case -2:
            case -1: {
                frontView.setVisibility(View.VISIBLE);
                backView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    // Returns -2 past the left threshold, -1 partly left, 0 at rest,
    // 2 past the right threshold and -3 when nothing applies.
    private int computeSettleState(float startTranslation, int delta) {
        // With a threshold of 100, a start of 0 and a delta of -150 give -150, below -100, so -2
        // (open); a delta of -50 gives -50, so -1 (close). A positive result up to the threshold,
        // or any right swipe while bit 2 is clear, falls through to -3. The float start is
        // truncated toward zero before adding.
        int finalTranslation = (int) startTranslation + delta;
        if (finalTranslation < -swipeThreshold) {
            if ((swipeMode & 1) != 0) {
                return -2;
            }
        } else if (finalTranslation >= -swipeThreshold && finalTranslation < 0) {
            if ((swipeMode & 1) != 0) {
                return -1;
            }
        } else if (finalTranslation == 0) {
            return 0;
        } else if (finalTranslation > +swipeThreshold && (swipeMode & 2) != 0) {
            return 2;
        }
        return -3;
    }

    /**
     * Limits a drag offset to the allowed directions and truncates it to whole pixels. With the
     * default mode 1, a left-to-right layout keeps negative offsets and turns positive ones to 0:
     * -80 stays -80 and 30 becomes 0. A right-to-left layout keeps positive ones and turns the
     * rest to 0.
     */
    private int clampTranslation(float translation) {
        if ((swipeMode & 2) == 0) {
            if (rtlLayout) {
                if (translation > 0) {
                    return (int) translation;
                }
                return 0;
            } else {
                if (translation > 0) {
                    return 0;
                }
            }
        }
        if ((swipeMode & 1) == 0 && translation < 0) {
            return 0;
        }

        return (int) translation;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A swipeMode of 0, or multi-choice mode, sends every event straight to ListView.
        if ((swipeMode & ~0) == 0 || multiChoice) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Every press resets swiping and rebinds the current row, so a swipe always acts
                // on the row first touched.
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                swiping = false;

                currentPosition = pointToPosition(downX, downY);
                if (currentPosition != INVALID_POSITION) {
                    // The child index is the adapter position minus the first visible position,
                    // since only visible rows have child views. The row's tag must be a
                    // ContactViewHolder.
                    View view = getChildAt(currentPosition - getFirstVisiblePosition());
                    swipeContent = (FrameLayout) view.findViewById(R.id.swipeable_content);
                    currentHolder = (ContactViewHolder) view.getTag();
                    frontView = currentHolder.swipeable_content;
                    // Pressing a different row animates the previously opened one closed; pressing
                    // the same row leaves it for this gesture to move.
                    if (openedContent != null && openedContent != swipeContent) {
                        closeItem(openedContent);
                        openedContent = null;
                    }
                    backView = currentHolder.swipeable_content;
                    startTranslation = frontView.getTranslationX();
                    itemStateHandler = new ItemStateHandler();
                } else {
                    LogUtils.d("ContactListView", "mCurItemPos invalid ");
                    // A press outside any row leaves currentPosition at INVALID_POSITION, which
                    // onTouchEvent checks, so no swipe can start.
                    return super.dispatchTouchEvent(ev);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move counts as a swipe only when horizontal travel exceeds the touch slop and
                // vertical travel stays under it, so vertical scrolling is left to the list.
                // swiping stays true until onTouchEvent handles ACTION_UP or the next ACTION_DOWN.
                if (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                    swiping = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (pointToPosition((int) ev.getX(), (int) ev.getY()) == ListView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
            }
        }
        // Tracking only records state; each event is still passed on to ListView's own dispatch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public View focusSearch(View view, int direction) {
        // The framework may throw here; treat that as no focus target.
        try {
            return super.focusSearch(view, direction);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Snaps the opened row straight back to 0 without animation and marks it closed, which also
     * fires the one-shot clear-state notification in hideItem.
     */
    public void resetOpenedItem() {
        if (openedContent != null) {
            ContactViewHolder holder = (ContactViewHolder) openedContent.getTag();
            holder.swipeable_content.setTranslationX(0.0f);
            holder.swipeable_content.setVisibility(View.VISIBLE);
            itemStateHandler.setItemState(holder, 100);
            openedContent = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If the slide is still running, cancel invokes the listener's cancel and end callbacks,
        // which write the target state, before the listeners are removed.
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Any focus change, gained or lost, closes the opened row at once.
        resetOpenedItem();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swipe handling applies only after dispatchTouchEvent flagged a swipe on a valid row;
        // otherwise events take the ListView path below.
        if ((swipeMode & ~0) != 0 && !multiChoice) {
            int action = ev.getAction();
            if (swiping && currentPosition != -1) {
                // Stops parent views from taking over the gesture while a row is dragged.
                requestDisallowInterceptTouchEvent(true);
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = (int) ev.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // delta is measured so that opening is positive in both layout directions,
                        // and start is negated in right-to-left layouts, so one set of thresholds
                        // serves both. In a left-to-right layout with a threshold of 100, pressing
                        // a closed row at x 300 and releasing at 150 gives delta 150 and settle
                        // state -2, so the row slides to -100 and becomes 101.
                        int delta = 0;

                        if (rtlLayout) {
                            delta = (int) ev.getX() - downX;
                        } else {
                            delta = downX - (int) ev.getX();
                        }
                        int itemState = currentHolder.state;
                        switch (itemState) {
                            case 101:
                            case 100:
                                int settleState = computeSettleState(rtlLayout ? -startTranslation : startTranslation, -delta);
                                if (settleState != -3) {
                                    settleSwipe(settleState);
                                }
                                break;
                        }

                        // openedContent is set on every release, even when the row settles closed.
                        // Returning false without calling super skips ListView's own handling of a
                        // swipe release.
                        swiping = false;
                        openedContent = swipeContent;
                        return false;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A copy of the move is fed back as ACTION_CANCEL. No case below handles
                        // it, so it reaches super.onTouchEvent and ends ListView's own press and
                        // scroll tracking; the copy is then recycled.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        onTouchEvent(cancel);
                        cancel.recycle();
                        // Offset is measured from the press point, so the row follows the finger:
                        // in a left-to-right layout, moving 80 pixels left from a closed row sets
                        // translation to -80.
                        int horizontalDiff = downX - (int) ev.getX();
                        if (Math.abs(horizontalDiff) > touchSlop) {
                            int state = currentHolder.state;
                            switch (state) {
                                case 101:
                                case 100: {
                                    int settleState = computeSettleState(startTranslation, -horizontalDiff);
                                    updateButtons(settleState);
                                    currentHolder.swipeable_content.setTranslationX(clampTranslation(startTranslation - horizontalDiff));
                                    // Every drag step marks the row open and shows its delete
                                    // container; the release then decides where it settles.
                                    itemStateHandler.applyItemState(currentHolder, 101);
                                }
                            }
                        }
                        // Consuming the move keeps ListView from scrolling while a row is dragged.
                        return true;
                    }
                }
            }

        }
        return super.onTouchEvent(ev);
    }

    /**
     * Arms the one-shot onClearState notification fired when the next row closes.
     */
    public void setDelete(boolean enable) {
        this.deleteEnabled = enable;
    }

    /**
     * Turning it on makes all touches bypass swiping; an already open row stays as it is.
     */
    public void setMultiChoice(boolean mulitiChoice) {
        this.multiChoice = mulitiChoice;
    }

    public void setOnClearStateListener(OnClearStateListener listener) {
        this.clearStateListener = listener;
    }
}
