/*
 * A vertical ScrollView that stacks message cards in a LinearLayout inside a container, keeps one
 * card focused while scrolling, and drives a floating up/down button panel with a card counter.
 * The adapter supplies the cards and receives scroll, edge and layout callbacks. BlockingJudger
 * polls the scroll position to keep a scrolling flag, and ScrollBlockedThread holds messages
 * posted through ScrollBlockedHandler until no touch or scroll is in progress. Button state flows
 * from updateButtonState through CardScrollViewHandler, which posts only on change. Every
 * constructor runs init, which starts both threads, and destroy stops them.
 */
package com.android.email.view.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.activity.MessageCardView;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.utility.UsageStatsManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.joor.Reflect;
import org.joor.ReflectException;

public class CardScrollView extends ScrollView {
    /**
     * onScrollChanged asks getCardView for the index one past either end of the focused card and
     * treats null as no neighbour, so out-of-range indices must yield null.
     */
    public interface CardScrollViewAdapter {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX,
                final int oldScrollY);

        void onReachBottom();

        void onReachTop();

        void onLayoutFinished();

        boolean canScrollDown();

        boolean canScrollUp();

        MessageCardView getCardView(final int index);

        int indexOfCard(MessageCardView cardView);

        int getAddedCardViewCount();

        int getCardViewCount();
    }

    /**
     * Handles clicks from the two buttons wired up in setScrollButtonView; clicks from any other
     * view are ignored.
     */
    private class CardScrollViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(android.view.View v) {
            if (v == scrollUpButton) {
                scrollByButton(true);
            } else if (v == scrollDownButton) {
                scrollByButton(false);
            }
        }
    }

    /**
     * Copies the animated float into the panel's alpha; one instance is attached to each of the
     * four fade animators built in init.
     */
    private class ButtonsAlphaAnimListener implements
            ValueAnimator.AnimatorUpdateListener {
        // Need not removeUpdateListener for ValueAnimator is only initiated
        // once.
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (scrollButtonView != null) {
                scrollButtonView.setAlpha((float)animation.getAnimatedValue());
            }
        }
    }

    // Shows, hides and updates the scroll buttons.
    public class CardScrollViewHandler extends Handler {
        /**
         * Snapshot of one requested button state, carried as Message.obj so handleMessage applies
         * exactly the values updateButtons was given.
         */
        private class ScrollButtonsParam {
            boolean upEnabled;
            boolean downEnabled;
            boolean visible;
            int currentIndex;
            int totalCount;

            private ScrollButtonsParam(boolean up, boolean down, boolean show, int curIndex, int totalCount) {
                upEnabled = up;
                downEnabled = down;
                visible = show;
                currentIndex = curIndex;
                this.totalCount = totalCount;
            }
        }

        /**
         * Index and total last written to the counter views; updateButtons compares against them
         * to avoid redundant posts.
         */
        int currentIndex;
        int totalCount;

        public void updateButtons(boolean delay, boolean up, boolean down,
                boolean show, int curIndex, int totalCount) {
            // Non-short-circuit ORs: a post happens for a delayed show, for any enabled flag,
            // visibility or counter value differing from what is displayed, or when the hide
            // sequence is running during a touch, so the post cancels that fade. With an unchanged
            // state and no touch, nothing is posted.
            boolean diff = (delay & show)
                    | (scrollUpButton.isEnabled() != up)
                    | (scrollDownButton.isEnabled() != down)
                    | (scrollButtonView.getVisibility() != (show ? View.VISIBLE
                            : View.GONE))
                    | (currentIndex != curIndex)
                    | (this.totalCount != totalCount)
                    | ((scrollButtonAnimator.isRunning() && touchDown));
            if (diff) {
                sendMessage(Message.obtain(this, MSG_UPDATE_SCROLL_BUTTONS,
                        new ScrollButtonsParam(up, down, show, curIndex, totalCount)));
            }
        }

        /**
         * Drops only a pending hide request, so a drag keeps the panel at its current alpha; a
         * hide sequence already running is not stopped here.
         */
        public void clearHideScrollButtonAnim() {
            if (hasMessages(MSG_HIDE_SCROLL_BUTTONS)) {
                removeMessages(MSG_HIDE_SCROLL_BUTTONS);
            }
        }

        /**
         * All view updates happen here on the handler's thread, since updateButtons may be called
         * from layout or scroll callbacks.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SCROLL_BUTTONS:
                    if (scrollButtonView == null || msg == null) {
                        break;
                    }
                    // Cancelling the sequence also runs its end listener, which sets the panel
                    // GONE, so a visible update then takes the fade-in branch below.
                    if (scrollButtonAnimator.isRunning()) {
                        scrollButtonAnimator.cancel();
                    }
                    ScrollButtonsParam param = (ScrollButtonsParam)msg.obj;
                    scrollUpButton.setEnabled(param.upEnabled);
                    scrollDownButton.setEnabled(param.downEnabled);
                    // Only a change from GONE fades in, from 0 to 1 over 150 ms; a panel already
                    // visible jumps straight to full alpha.
                    if (param.visible) {
                        if (scrollButtonView.getVisibility() == View.GONE) {
                            scrollButtonView.setVisibility(View.VISIBLE);
                            fadeInAnimator.start();
                        } else {
                            scrollButtonView.setAlpha(1f);
                        }
                    } else {
                        scrollButtonView.setVisibility(View.GONE);
                    }
                    currentIndexView.setText(String
                            .valueOf(param.currentIndex));
                    totalIndexView.setText(String.valueOf(param.totalCount));

                    currentIndex = param.currentIndex;
                    totalCount = param.totalCount;
                    // The usage event is sent the first time the panel is shown for this view and
                    // never again.
                    if (param.visible && !hasReportedPvNext) {
                        UsageStatsManager.getInstance().submitUsageIfEnabled("PV_next", String.valueOf(1));
                        hasReportedPvNext = true;
                    }
                    break;
                // The sequence dims to 0.5 in 150 ms, holds for 3 s, fades to 0 in 230 ms, and its
                // end listener then hides the panel. A running sequence is not restarted.
                case MSG_HIDE_SCROLL_BUTTONS:
                    if (scrollButtonView == null) {
                        break;
                    }
                    if (!scrollButtonAnimator.isRunning()) {
                        scrollButtonAnimator.start();
                    }
                    break;
                default:
                    break;
            }
        }

        public void hideScrollButtonAnim() {
            hideScrollButtonAnim(hideDelayMs);
        }

        /**
         * Removing first leaves at most one pending hide, so each call restarts the countdown.
         */
        public void hideScrollButtonAnim(long delayMillis) {
            removeMessages(MSG_HIDE_SCROLL_BUTTONS);
            sendEmptyMessageDelayed(MSG_HIDE_SCROLL_BUTTONS, delayMillis);
        }
    }

    /**
     * Sends messages through the view's ScrollBlockedThread instead of straight to the looper, so
     * handling waits until no touch or scroll is in progress. The view is held weakly; once it is
     * gone, sends and dispatches are dropped.
     */
    public static class ScrollBlockedHandler extends Handler {
        private final WeakReference<CardScrollView> viewRef;

        public ScrollBlockedHandler(CardScrollView view) {
            viewRef = new WeakReference<CardScrollView>(view);
        }

        public void sendWhat(int what) {
            Message msg = Message.obtain();
            msg.what = what;
            enqueueMessage(msg);
        }

        public void sendWhatDelayed(int what, long delayMs) {
            Message msg = Message.obtain();
            msg.what = what;
            enqueueMessageDelayed(msg, delayMs);
        }

        public void enqueueMessage(Message msg) {
            CardScrollView thiz = viewRef.get();
            if (thiz == null) {
                return;
            }
            // Setting the target makes sendToTarget in the blocking thread come back to this
            // handler's dispatchMessage.
            msg.setTarget(this);
            thiz.scrollBlockedThread.enqueue(msg);
        }

        public void enqueueMessageDelayed(Message msg, long delayMs) {
            CardScrollView thiz = viewRef.get();
            if (thiz == null) {
                return;
            }
            msg.setTarget(this);
            thiz.scrollBlockedThread.enqueueDelayed(msg, delayMs);
        }

        /**
         * Second gate: a touch or scroll may start between the blocking thread's check and this
         * dispatch, in which case the message is queued again instead of handled. After destroy,
         * messages are discarded.
         */
        @Override
        public void dispatchMessage(Message msg) {
            CardScrollView thiz = viewRef.get();
            if (thiz == null) {
                return;
            }
            if (thiz.destroyed) {
                return;
            }
            // Blocked by scrolling
            if (thiz.scrolling || thiz.touchDown) {
                // enqueue stores a copy, so the message the looper recycles after this call is not
                // the one requeued.
                thiz.scrollBlockedThread.enqueue(msg);
            } else {
                super.dispatchMessage(msg);
            }
        }
    }

    /**
     * Derives the scrolling flag by comparing getScrollY with the last value seen, every 100 ms.
     * While the position changes, scrolling stays true. Once it holds still and no drag is active,
     * the poller wakes the blocking thread, checks the edges if the user has interacted, and parks
     * on its lock until recordScroll notifies it.
     */
    public class BlockingJudger extends Thread {
        private long lastScrollY;
        private Object lock = new Object();

        /**
         * After waking, the poller sleeps 100 ms before comparing, giving a smooth scroll time to
         * move so the first comparison sees a change.
         */
        public void recordScroll() {
            lastScrollY = getScrollY();
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    boolean newScroll = lastScrollY != getScrollY();
                    if (newScroll) {
                        scrolling = true;
                        lastScrollY = getScrollY();
                    } else {
                        scrolling = false;
                        // During a drag the poller keeps looping even while the position holds
                        // still, and parks only after the touch ends.
                        if (!touchMoved) {
                            scrollBlockedThread.wake();
                            if (interacting) {
                                checkScrollEdges();
                            }
                            synchronized (lock) {
                                lock.wait();
                            }
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Delivers messages from ScrollBlockedHandler in order, each only while touchDown and
     * scrolling are both false. Delayed messages wait in DelayHandler first and then join the
     * queue.
     */
    public class ScrollBlockedThread extends Thread {
        private LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();
        private Object lock = new Object();
        private DelayHandler delayHandler;
        /**
         * sendMessageDelayed sets delayHandler itself as the target, so each delayed copy's own
         * target is remembered here and restored before it is queued.
         */
        private HashMap<Message, Handler> targetMap;

        {
            delayHandler = new DelayHandler();
            targetMap = new HashMap<Message, Handler>();
        }

        /**
         * Created with no looper argument, so it uses the looper of the thread that constructs the
         * view.
         */
        private class DelayHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                msg.setTarget(targetMap.get(msg));
                enqueue(msg);
            }
        }

        protected void wake() {
            synchronized (lock) {
                lock.notify();
            }
        }

        protected void enqueue(Message msg) {
            if (msg == null) {
                return;
            }
            // Copies the message so the queued one is independent of the caller's, which the
            // looper may recycle.
            msg = Message.obtain(msg);
            try {
                messageQueue.put(msg);
            } catch (InterruptedException e) {
            }
        }

        protected void enqueueDelayed(Message msg, long delay) {
            if (msg == null) {
                return;
            }
            msg = Message.obtain(msg);
            targetMap.put(msg, msg.getTarget());
            delayHandler.sendMessageDelayed(msg, delay);
        }

        /**
         * A taken message stays in msg across waits, so it is sent once the gate opens rather than
         * lost. While blocked, the thread waits for wake (touch end or a settled scroll), sleeps
         * 100 ms and checks again.
         */
        @Override
        public void run() {
            try {
                Message msg = null;
                while (!isInterrupted()) {
                    if (msg == null) {
                        msg = messageQueue.take();
                    }
                    synchronized (lock) {
                        if (touchDown || scrolling) {
                            lock.wait();
                            Thread.sleep(100);
                            continue;
                        }
                    }
                    msg.sendToTarget();
                    msg = null;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Directions accepted by moveFocus.
     */
    public static int DIRECTION_PREVIOUS = 0x00;
    public static int DIRECTION_NEXT     = 0x01;

    /**
     * Message codes handled by CardScrollViewHandler.
     */
    private static final int MSG_UPDATE_SCROLL_BUTTONS = 4;
    private static final int MSG_HIDE_SCROLL_BUTTONS = 2;

    /**
     * Delay before the hide sequence starts after an edge check or showScrollButtons.
     */
    private static final long hideDelayMs = 50;
    private static final Interpolator scrollInterpolator = new PathInterpolator(
                      0.3f, 0.0f, 0.67f, 1.0f);

    private CardScrollViewAdapter adapter;
    private View scrollButtonView;

    private View scrollUpButton;
    private View scrollDownButton;
    private TextView currentIndexView;
    private TextView totalIndexView;
    CardScrollViewClickListener buttonClickListener;
    CardScrollViewHandler scrollButtonHandler;
    private ValueAnimator fadeInAnimator;
    private AnimatorSet scrollButtonAnimator;

    private LinearLayout scrollContainer;
    private LinearLayout cardListView;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the background threads read it to
     * hold message delivery.
     */
    private boolean touchDown;
    private float touchStartY;

    /**
     * The first layout with a focused card also subtracts the container's top padding, exactly
     * once.
     */
    private boolean initialOffsetApplied;
    /**
     * Set once a drag passes 10 px and cleared when the touch ends; keeps the poller from parking
     * mid-drag.
     */
    private boolean touchMoved;
    private boolean scrolling;

    private boolean fullScreen;

    private int topOffset;
    private int orientation;

    protected MessageCardView focusCardView;

    private boolean destroyed;
    /**
     * Set by the first touch or button scroll and never cleared in this class. Until then, layout
     * keeps the focused card placed and refreshes the counter with an automatic hide.
     */
    public boolean interacting;
    /**
     * Only the first button press picks the focus card from what sits under the focus line; later
     * presses use the focus kept up to date by onScrollChanged.
     */
    private boolean focusAnchored;

    private BlockingJudger scrollJudger;
    private ScrollBlockedThread scrollBlockedThread;

    private boolean hasReportedNext;
    private boolean hasReportedPvNext;
    // Override this to suppress the default feature.
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 means requests to bring a child rectangle on screen never move the scroll
        // position.
        return 0;
    }

    /**
     * Bottom is reached at or past the maximum scroll, content height minus view height: content
     * 3000 and view 1000 give scrollY 2000 or more. When content fits, both callbacks can fire. A
     * hide is then scheduled.
     */
    private void checkScrollEdges() {
        if (scrollContainer != null
                && getScrollY() >= scrollContainer.getMeasuredHeight()
                        - getHeight()) {
            adapter.onReachBottom();
        }
        if (scrollContainer != null && getScrollY() == 0) {
            adapter.onReachTop();
        }
        if (scrollButtonView != null) {
            scrollButtonHandler.hideScrollButtonAnim();
        }
    }

    /**
     * Builds a float animator that drives the panel alpha with the shared curve and update
     * listener.
     */
    private ValueAnimator createFadeAnimator(float from, float to, int duration) {
        final ValueAnimator anim = ValueAnimator.ofFloat(from, to)
                .setDuration(duration);
        anim.setInterpolator(scrollInterpolator);
        anim.addUpdateListener(new ButtonsAlphaAnimListener());
        return anim;
    }

    /**
     * topOffset, the action bar height, is the focus line whenever the view is not full screen.
     */
    private void init(Context context) {
        topOffset = MzUtility.getActionBarHeight(getContext());
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        setVerticalScrollBarEnabled(true);

        scrollContainer = new LinearLayout(context);
        scrollContainer.setOrientation(LinearLayout.VERTICAL);

        cardListView = new LinearLayout(context);
        cardListView.setOrientation(LinearLayout.VERTICAL);

        addView(scrollContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollContainer.addView(cardListView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // fadeInAnimator runs alone when the panel appears; the other three form the hide
        // sequence.
        fadeInAnimator = createFadeAnimator(0f, 1f, 150);
        ValueAnimator fadeInDimAnimator = createFadeAnimator(1f, 0.5f, 150);
        ValueAnimator holdDimAnimator = createFadeAnimator(0.5f, 0.5f, 3000);
        ValueAnimator fadeOutDimAnimator = createFadeAnimator(0.5f, 0f, 230);

        scrollButtonAnimator = new AnimatorSet();
        scrollButtonAnimator.playSequentially(fadeInDimAnimator, holdDimAnimator,
                fadeOutDimAnimator);
        final Animator.AnimatorListener animListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (scrollButtonView != null) {
                    scrollButtonView.setVisibility(View.GONE);
                }
            };
        };
        scrollButtonAnimator.addListener(animListener);
        scrollButtonHandler = new CardScrollViewHandler();
        buttonClickListener = new CardScrollViewClickListener();
        // Blocking thread
        scrollBlockedThread = new ScrollBlockedThread();
        scrollJudger = new BlockingJudger();
        // Both threads start here, once per constructed view; they keep running until destroy
        // interrupts them.
        scrollBlockedThread.start();
        scrollJudger.start();
    }

    /**
     * After scrolling, any hide in progress is cancelled and the panel is pinned at full alpha.
     */
    private void scrollByButton(boolean direct) {
        if (!focusAnchored) {
            focusAnchored = true;
            int focusY = fullScreen ? 0 : topOffset;
            for (int i = 0; i < adapter.getAddedCardViewCount(); ++i) {
                MessageCardView cardView = adapter.getCardView(i);
                // A card holds the focus line if its top is at or above it and its bottom lies
                // more than 2 px below. With the line at 144, a card spanning 100 to 147
                // qualifies, but one ending at 146 does not.
                if ((cardView.getCardTopInWindow() <= focusY)
                        && (cardView.getCardBottomInWindow() > focusY + 2)) {
                    setFocusCard(cardView);
                    break;
                }
            }
        }
        scrollToCard(direct);
        if (scrollButtonAnimator.isRunning()) {
            scrollButtonAnimator.cancel();
        }
        scrollButtonView.setAlpha(1f);
    }

    // direct is true to scroll to the previous card, false for the next one.
    private void scrollToCard(boolean direct) {
        this.interacting = true;
        int targetIndex = 0;
        int targetWindowY = fullScreen ? 0 : topOffset;
        MessageCardView hostedCard = null;
        for (int i = 0; i < adapter.getAddedCardViewCount(); ++i) {
            MessageCardView cardView = adapter.getCardView(i);
            if ((cardView.getCardTopInWindow() <= targetWindowY)
                    && (cardView.getCardBottomInWindow() > targetWindowY + 2)) {
                hostedCard = cardView;
                break;
            }
        }

        if (hostedCard != null) {
            targetIndex = adapter.indexOfCard(hostedCard);
        }
        // Going back from a card whose top sits exactly on the line targets the previous card; a
        // card partly scrolled past keeps its own index, so its top is scrolled to instead.
        if (direct) {
            if (hostedCard != null
                    && hostedCard.getCardTopInWindow() >= targetWindowY) {
                targetIndex--;
            } else if (hostedCard != null
                    && hostedCard.getCardTopInWindow() >= targetWindowY) {
                targetIndex = 0;
            }
        } else {
            targetIndex++;
        }

        // A backward target at index 0 or lower leaves targetPosY at 0, scrolling to the very top.
        int targetPosY = 0;
        if (direct && targetIndex > 0) {
            MessageCardView preCard = adapter.getCardView(targetIndex);
            targetPosY = preCard.getCardTop() + cardListView.getTop()
                    - scrollContainer.getPaddingTop();
        } else if (!direct
                && targetIndex > adapter.getAddedCardViewCount() - 1) {
            // Past the last added card the target is the content height, which smoothScrollTo
            // clamps to the bottom.
            targetPosY = scrollContainer.getMeasuredHeight();
        } else if (!direct) {
            MessageCardView nextCard = adapter.getCardView(targetIndex);
            targetPosY = nextCard.getCardTop() + cardListView.getTop()
                    - scrollContainer.getPaddingTop();
        }
        this.smoothScrollTo(getScrollX(), targetPosY);
        // Wakes the poller so the scrolling flag is set during the smooth scroll and blocked
        // messages wait for it.
        scrollJudger.recordScroll();

        if (!hasReportedNext) {
            UsageStatsManager.getInstance().submitUsageIfEnabled("click_next", String.valueOf(1));
            hasReportedNext = true;
        }
    }

    /**
     * setScrollBarPadding is called reflectively; if the call fails it is logged and the scroll
     * bar keeps its default padding.
     */
    public void applyScrollBarPadding() {
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setVerticalScrollBarEnabled(true);
        try {
            Reflect.on(this).call("setScrollBarPadding", topOffset, 0, 0, 0);
        } catch (ReflectException e) {
            Log.d("Email", this + " ReflectException: View.setScrollBarPadding");
            e.printStackTrace();
        }
    }

    /**
     * Records touch state before normal dispatch. A move farther than 10 px from the down position
     * counts as a drag: it cancels a pending hide, and its first occurrence records the scroll
     * position and wakes the poller.
     */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.interacting = true;
                this.touchDown = true;
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touchDown = false;
                touchMoved = false;
                // Lets the blocking thread recheck; it stays held if the poller still sees a fling
                // moving.
                scrollBlockedThread.wake();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - touchStartY) > 10) {
                    scrollButtonHandler.clearHideScrollButtonAnim();
                    if (!touchMoved) {
                        this.scrollJudger.recordScroll();
                        touchMoved = true;
                    }
                }
                break;
            default:
                break;
        }
        boolean result = super.dispatchTouchEvent(event);
        // onTouchEvent is also called after normal dispatch, so this view sees each event even
        // when a child consumed it.
        onTouchEvent(event);
        return result;
    }

    public LinearLayout getCardListView() {
        return cardListView;
    }

    public MessageCardView getFocusCardView() {
        return focusCardView;
    }

    public LinearLayout getScrollContainer() {
        return scrollContainer;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation && scrollButtonView != null) {
            scrollButtonHandler.hideScrollButtonAnim();
        }
    }

    /**
     * Keeps the focused card visually still across relayout by measuring its offset before and
     * after super.onLayout and shifting scrollY by the difference. Example: a card above grows by
     * 200 px, the focus card's offset goes from 1000 to 1200, and scrollY rises by 200.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final MessageCardView focusCardView = getFocusCardView();
        if (focusCardView != null) {
            float lastYOffset = focusCardView.getTop() + cardListView.getTop();
            super.onLayout(changed, l, t, r, b);
            float currentYOffset = focusCardView.getTop() +
                    cardListView.getTop();
            float deltaOffset = currentYOffset - lastYOffset;
            if (!initialOffsetApplied) {
                initialOffsetApplied = true;
                deltaOffset -= scrollContainer.getPaddingTop();
            }
            if (deltaOffset != 0) {
                int targetScrollY = getScrollY() + (int) deltaOffset;
                // Before any interaction, with content taller than the view, the focused card is
                // instead placed below the focus line so that part of the previous card shows
                // above it, clamped to the maximum scroll.
                if (!interacting
                        && scrollContainer.getHeight() > this.getHeight()) {
                    int focusY = fullScreen ? 0 : topOffset;
                    // At least locate previous card's tail at an appropriate
                    // position.
                    targetScrollY = focusCardView.getTop()
                            + cardListView.getTop()
                            - focusY
                            - getResources().getDimensionPixelSize(
                                    R.dimen.message_card_previous_card_left);
                    // Clamp to the maximum scroll position.
                    if ((scrollContainer.getHeight() - targetScrollY) < this
                            .getHeight()) {
                        targetScrollY = scrollContainer.getHeight()
                                - this.getHeight();
                    }
                }
                // Negative targets, as near the top, clamp to 0.
                setScrollY(targetScrollY < 0 ? 0 : targetScrollY);
            }
        } else {
            super.onLayout(changed, l, t, r, b);
        }

        // Before any interaction, each layout refreshes the counter and schedules a hide after 1
        // s.
        adapter.onLayoutFinished();
        if (!interacting) {
            updateButtonState(false);
            if (scrollButtonView != null) {
                scrollButtonHandler.hideScrollButtonAnim(1000);
            }
        }
    }

    /**
     * Hands focus over one step per callback. Scrolling down, the next card takes focus once the
     * focused card's top passes above the focus line and the next card's top passes the middle of
     * the area below that line. Scrolling up, the previous card takes focus once its top reaches
     * the line or the focused card's top drops below that middle.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (adapter != null) {
            adapter.onScrollChanged(l, t, oldl, oldt);
        }
        boolean scrollingUp = t < oldt;
        if (focusCardView != null && interacting) {
            int focusCardPos = adapter.indexOfCard(focusCardView);
            int nextFocusPos = scrollingUp ? focusCardPos - 1 : focusCardPos + 1;
            MessageCardView viceCard = adapter.getCardView(nextFocusPos);

            if (viceCard != null) {
                int focusY = fullScreen ? 0 : topOffset;
                // With height 1800 and focusY 144, middleY is 972.
                int middleY = (getHeight() + focusY) / 2;
                if (!scrollingUp
                        && focusCardView.getCardTopInWindow() < focusY
                        && viceCard.getCardTopInWindow() < middleY) {
                    moveFocus(DIRECTION_NEXT);
                } else if (scrollingUp
                        && (viceCard.getCardTopInWindow() >= focusY || focusCardView.getCardTopInWindow() >= middleY)) {
                    moveFocus(DIRECTION_PREVIOUS);
                }
            }
        }
        updateButtonState(false);
    }

    /**
     * Null and the already focused card are ignored; the previous card is unflagged first, so only
     * one card carries the focus flag.
     */
    public void setFocusCard(MessageCardView cardView) {
        if (this.focusCardView != cardView && cardView != null) {
            if (this.focusCardView != null) {
                this.focusCardView.setIsFocus(false);
            }
            cardView.setIsFocus(true);
            this.focusCardView = cardView;
        }
    }

    public void setAdapter(CardScrollViewAdapter adapter) {
        this.adapter = adapter;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
    }

    /**
     * Expects the panel to contain the four child ids used below. The panel starts hidden at alpha
     * 0 until updateButtonState shows it.
     */
    public void setScrollButtonView(View view) {
        scrollButtonView = view;
        scrollUpButton = UiUtilities.getView(scrollButtonView,
                R.id.card_scroll_up);
        scrollDownButton = UiUtilities.getView(scrollButtonView,
                R.id.card_scroll_down);
        currentIndexView = (TextView) UiUtilities.getView(scrollButtonView,
                R.id.card_scroll_current_index);
        totalIndexView = (TextView) UiUtilities.getView(scrollButtonView,
                R.id.card_scroll_total_index);

        scrollUpButton.setOnClickListener(buttonClickListener);
        scrollDownButton.setOnClickListener(buttonClickListener);

        scrollButtonView.setAlpha(0f);
        scrollButtonView.setVisibility(View.GONE);
    }

    /**
     * A target outside 0 to the added-card count minus 1, or an unknown direction (which leaves
     * -1), changes nothing.
     */
    public void moveFocus(int direct) {
        int targetIndex = -1;
        int currentIndex = adapter.indexOfCard(focusCardView);
        if (direct == DIRECTION_PREVIOUS) {
            targetIndex = currentIndex - 1;
        } else if (direct == DIRECTION_NEXT) {
            targetIndex = currentIndex + 1;
        }
        if (targetIndex > -1 && targetIndex < adapter.getAddedCardViewCount()) {
            setFocusCard(adapter.getCardView(targetIndex));
        }
    }

    /**
     * Only before interaction: delay=true forces a post even when nothing changed, and the hide
     * sequence is scheduled after hideDelayMs.
     */
    public void showScrollButtons() {
        if (!interacting && scrollButtonView != null) {
            updateButtonState(true);
            scrollButtonHandler.hideScrollButtonAnim();
        }
    }

    /**
     * From here on, ScrollBlockedHandler discards messages, and the interrupts end both threads,
     * including those parked in wait or take.
     */
    public void destroy() {
        destroyed = true;
        scrollJudger.interrupt();
        scrollBlockedThread.interrupt();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * The panel counts as ready only when content is taller than the view. The counter is the
     * focused card's index plus one, or 1 with no focus. Down is enabled when the adapter can
     * scroll down or the last added card is still far from the bottom.
     */
    private void updateButtonState(boolean delay) {
        boolean ready = scrollContainer.getMeasuredHeight() > this.getHeight();
        int focusY = fullScreen ? 0 : topOffset;
        int currentIndex = focusCardView != null ? focusCardView.getCardIndex() + 1
                : 1;
        int totalNum = adapter.getCardViewCount();
        boolean needScrollDown = false;
        if (adapter.getAddedCardViewCount() > 0) {
            MessageCardView lastCardView = adapter.getCardView(adapter
                    .getAddedCardViewCount() - 1);
            boolean farFromBottom;
            // For a last card taller than the area below the list top, "far" means its top is more
            // than 2 px below the focus line; otherwise it means scrollY is below the maximum.
            if (lastCardView.getHeight() > this.getHeight()
                    - this.getCardListView().getTop()) {
                farFromBottom = lastCardView.getCardTopInWindow() > (focusY + 2);
            } else {
                farFromBottom = this.getScrollY() < scrollContainer.getMeasuredHeight()
                        - this.getHeight();
            }
            needScrollDown |= farFromBottom;
        }
        boolean canScrollUp = ready
                && (adapter.canScrollUp() || this.getScrollY() != 0);
        boolean canScrollDown = ready
                && (adapter.canScrollDown() || needScrollDown);
        // The panel shows only when ready, with more than one card, and with the
        // "card_scroll_buttons_switch" preference on, which defaults to true.
        boolean scroll_switch = PreferenceManager.getDefaultSharedPreferences(this.getContext())
                .getBoolean("card_scroll_buttons_switch", true);
        boolean show = ready && adapter.getCardViewCount() > 1 && scroll_switch;
        scrollButtonHandler.updateButtons(delay, canScrollUp, canScrollDown,
                show, currentIndex, totalNum);
    }

    public CardScrollView(Context context) {
        super(context);
        init(context);
    }

    public CardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
