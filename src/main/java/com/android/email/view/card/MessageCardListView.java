/*
 * Hosts a CardScrollView whose inner list holds MessageCardView children, with a loading view
 * above and below, plus an options bar pinned to the bottom and a scroll-button strip at the
 * bottom end. It acts as the scroll view's adapter: card lookups read the inner list's children,
 * while edge and scroll events go to a CardListViewCallback, which is used without null checks, so
 * setCallback must come before scrolling or layout. On each layout and scroll, the options bar's
 * translation is recomputed from the first card reporting a visible bar. Full-screen changes
 * animate the top padding and the bar's translation through one shared listener.
 */
package com.android.email.view.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.activity.MessageCardView;
import com.android.email.view.CardWebView;

import java.util.ArrayList;

import org.joor.Reflect;
import org.joor.ReflectException;

public class MessageCardListView extends FrameLayout implements
        CardScrollView.CardScrollViewAdapter {

    /**
     * Per-card bar state read by updateOptionsBarState: visible picks the card, height is how far
     * the bar is lifted into view, and offset becomes the animation threshold in setFullScreen.
     */
    public static class OptionsBarParam {
        public boolean visible;
        public int height;
        public int offset;
    }

    /**
     * getCardViewCount is the total the callback reports, as distinct from getAddedCardViewCount,
     * which counts only children actually added to the list.
     */
    public interface CardListViewCallback {
        public boolean canScrollUp();
        public void scrollToTop();
        public boolean canScrollDown();
        public void scrollToBottom();
        public void setOptionsBarVisible(boolean visible, MessageCardView view);
        public int getCardViewCount();
        public void onScrollChanged(int l, int t, int ol, int ot);
    }

    /**
     * A single instance is created in init and handed to every card in addCardView.
     */
    public class CardWebViewScrollYChangedListener implements CardWebView.ScrollYChangedListener {
    }

    /**
     * Message 1 refreshes the options bar and reposts itself every 5 ms while remainingTime stays
     * positive.
     */
    public class CardListViewHandler extends Handler {
        long remainingTime;
        long lastTickTime;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateOptionsBarState();
                    // Counts down by wall-clock time since the last tick: with remainingTime 20
                    // and 6 ms elapsed, it drops to 14 and another tick is posted.
                    remainingTime -= System.currentTimeMillis() - lastTickTime;
                    lastTickTime = System.currentTimeMillis();
                    if (remainingTime > 0) {
                        sendEmptyMessageDelayed(1, 5);
                    }
            }
        }

    }

    /**
     * Both animators share this listener, and it tells them apart by reference. The parameters
     * come from setFullScreen just before both start.
     */
    private class FullScreenAnimListener implements ValueAnimator.AnimatorUpdateListener {

        boolean fullScreen;
        private int paddingEnd;
        private int threshold;
        private int maxValue;

        public void setAnimationParams(boolean fullScreen, int threshold, int maxValue,
                int paddingEnd) {
            this.fullScreen = fullScreen;
            this.threshold = threshold;
            this.maxValue = maxValue;
            this.paddingEnd = paddingEnd;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (Integer) animation.getAnimatedValue();
            if (animation == fullScreenPaddingAnimator) {
                // The padding animator runs 0 to paddingEnd. Entering full screen reverses it, so
                // with paddingEnd 96 the top padding shrinks from 96 to 0.
                if (fullScreen) {
                    value = paddingEnd - value;
                }
                scrollContainer.setPadding(0, value, 0, 0);
            } else if (animation == optionsBarAnimator) {
                // optionsBarParam is null until updateOptionsBarState has run once.
                if (optionsBarParam == null) {
                    return;
                }
                // Starts from fully hidden (shifted down by the bar's height). The animated amount
                // is subtracted only once it reaches threshold: with height 120, maxValue 120 and
                // threshold 40, a value of 30 keeps y at 120, while 80 gives y 40.
                float y = optionsBarContainer.getMeasuredHeight();
                if (fullScreen) {
                    value = maxValue - value;
                }
                if (value >= threshold) {
                    y -= value;
                }
                optionsBarContainer.setTranslationY(y);
            }
        }
    }

    protected LinearLayout topLoadingView;
    protected LinearLayout bottomLoadingView;

    private LinearLayout cardListView;
    private LinearLayout scrollContainer;

    private CardScrollView scrollView;

    private LinearLayout optionsBarContainer;
    private LinearLayout scrollButtonsContainer;
    private View optionsBarContent;

    private int orientation;
    private boolean fullScreen;

    private GestureDetector gestureDetector;

    private ValueAnimator fullScreenPaddingAnimator;
    private ValueAnimator optionsBarAnimator;
    private FullScreenAnimListener fullScreenAnimListener;

    private OptionsBarParam optionsBarParam;

    private CardListViewCallback callback;
    private CardWebViewScrollYChangedListener scrollYChangedListener;

    public MessageCardListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Shared by all constructors. Children are added in order, so in this FrameLayout the scroll
     * view is drawn lowest, then the options bar, then the buttons on top.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        topLoadingView = (LinearLayout)inflater.inflate(
                R.layout.threadtopic_loading, null);
        // A view inflated with a null parent may carry no layout params, so a full-width,
        // wrap-height fallback is built.
        ViewGroup.LayoutParams lp = topLoadingView.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        bottomLoadingView = (LinearLayout)inflater.inflate(
                R.layout.threadtopic_loading, null);
        ViewGroup.LayoutParams lpBottom = bottomLoadingView.getLayoutParams();
        if (lpBottom == null) {
            lpBottom = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        optionsBarContainer = new LinearLayout(context);
        scrollButtonsContainer = new LinearLayout(context);
        scrollView = new CardScrollView(context);
        cardListView = scrollView.getCardListView();
        scrollContainer = scrollView.getScrollContainer();
        // The top loading view goes ahead of the container's existing children at index 0, and the
        // bottom one is appended after them.
        scrollContainer.addView(topLoadingView, 0, lp);
        scrollContainer.addView(bottomLoadingView, lpBottom);

        addView(scrollView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        LayoutParams optionsBarContainerParams =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        optionsBarContainerParams.gravity = Gravity.BOTTOM;
        addView(optionsBarContainer, optionsBarContainerParams);

        LayoutParams buttonsLayoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        buttonsLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        buttonsLayoutParams.setMarginEnd(getResources()
                .getDimensionPixelSize(
                        R.dimen.message_card_list_scroll_buttons_margin_right));
        buttonsLayoutParams.bottomMargin = getResources()
                .getDimensionPixelSize(
                R.dimen.message_card_list_scroll_buttons_margin_bottom);
        buttonsLayoutParams.width = LayoutParams.WRAP_CONTENT;
        buttonsLayoutParams.height = getResources()
                .getDimensionPixelSize(
                R.dimen.message_card_list_scroll_buttons_height);
        addView(scrollButtonsContainer, buttonsLayoutParams);

        new CardListViewHandler();
        scrollYChangedListener = new CardWebViewScrollYChangedListener();
        scrollView.setAdapter(this);
        // Both animators start without values. setFullScreen sets their ranges and durations each
        // time it runs.
        fullScreenPaddingAnimator = new ValueAnimator();
        optionsBarAnimator = new ValueAnimator();
        fullScreenAnimListener = new FullScreenAnimListener();
        fullScreenPaddingAnimator.addUpdateListener(fullScreenAnimListener);
        optionsBarAnimator.addUpdateListener(fullScreenAnimListener);
        // Remembered so that onConfigurationChanged reacts only when the orientation really
        // changes.
        orientation = getResources().getConfiguration().orientation;
    }

    /**
     * Replaces the container's padding with bottom-only padding, and insets the scroll bar from
     * the top by the action bar height. That setter is called by reflection; if the call fails,
     * the trace is printed and the inset stays unchanged.
     */
    private void updateScrollBarPadding() {
        int bottom = getResources().getDimensionPixelOffset(
                R.dimen.message_card_list_padding_bottom);
        scrollContainer.setPadding(0, 0, 0, bottom);
        int top = MzUtility.getActionBarHeight(getContext());
        try {
            Reflect.on(scrollView).call("setScrollBarPadding", top, 0, 0, 0);
        } catch (ReflectException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canScrollUp() {
        return callback.canScrollUp();
    }

    @Override
    public void onReachBottom() {
        callback.scrollToBottom();
    }

    @Override
    public boolean canScrollDown() {
        return callback.canScrollDown();
    }

    @Override
    public void onReachTop() {
        callback.scrollToTop();
    }

    @Override
    public int indexOfCard(MessageCardView card) {
        return cardListView.indexOfChild(card);
    }

    @Override
    public MessageCardView getCardView(int position) {
        // The cast assumes every child of the card list is a MessageCardView. An out-of-range
        // position yields null from getChildAt.
        return (MessageCardView) cardListView.getChildAt(position);
    }

    @Override
    public void onLayoutFinished() {
        updateOptionsBarState();
    }

    @Override
    public int getAddedCardViewCount() {
        return cardListView.getChildCount();
    }

    @Override
    public int getCardViewCount() {
        return callback.getCardViewCount();
    }

    /**
     * Returns a snapshot, so callers can remove children while iterating without the indices
     * shifting under them.
     */
    public ArrayList<MessageCardView> getCardViewList() {
        ArrayList<MessageCardView> list = new ArrayList<MessageCardView>();
        for (int i=0; i<getAddedCardViewCount(); i++) {
            list.add(getCardView(i));
        }
        return list;
    }

    public MessageCardView getFirstCardView() {
        return getCardView(0);
    }

    public MessageCardView getLastCardView() {
        // On an empty list this asks for position -1 and returns null.
        return getCardView(getAddedCardViewCount() - 1);
    }

    public int getListTop() {
        return cardListView.getTop();
    }

    public CardScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Adding a card already in the list does nothing. The shared listener and the current gesture
     * detector are attached before insertion, so a detector set later does not reach cards already
     * added. The first card added becomes the focus card if none is set.
     */
    public void addCardView(MessageCardView cardView, int position) {
        if (indexOfCard(cardView) > -1) {
            return;
        }
        cardView.setScrollYChangedListener(scrollYChangedListener);
        cardView.setGestureDetector(gestureDetector);
        cardListView.addView(cardView, position);
        cardView.refreshConfig();
        if (getAddedCardViewCount() == 1 && scrollView.getFocusCardView() == null) {
            scrollView.setFocusCard(cardView);
        }
    }

    /**
     * The scroll view is destroyed first. Each card is then detached and destroyed, working over a
     * snapshot list.
     */
    public void removeAllCardViews() {
        scrollView.destroy();
        for (MessageCardView cardView : getCardViewList()) {
            cardListView.removeView(cardView);
            cardView.destroy();
        }
    }

    /**
     * Takes the first card whose bar is visible. If none is, the param left behind is the last
     * card's, or null for an empty list. The bar is lifted by that card's height from its hidden
     * position: measured 150 and height 150 give translation 0, fully shown. Full screen forces it
     * hidden.
     */
    public void updateOptionsBarState() {
        MessageCardView visibleCardView = null;
        OptionsBarParam optionsBarParam = null;
        for (int i=0; i<getAddedCardViewCount(); i++) {
            MessageCardView cardView = getCardView(i);
            // Keeps the last card's param when no card shows the options bar
            optionsBarParam = cardView.getOptionsBarParam();
            if (optionsBarParam.visible) {
                visibleCardView = cardView;
                break;
            }
        }
        // Stored for the animation listener and for setFullScreen, which reads its height and
        // offset.
        this.optionsBarParam = optionsBarParam;
        float optionsBarTranslationY = optionsBarContainer.getMeasuredHeight();
        if (visibleCardView != null && !fullScreen) {
            optionsBarTranslationY -= optionsBarParam.height;
            callback.setOptionsBarVisible(true, visibleCardView);
        } else {
            callback.setOptionsBarVisible(false, null);
        }
        // While the bar animation runs, it owns the translation, so this step leaves it alone.
        if (!optionsBarAnimator.isRunning()) {
            optionsBarContainer.setTranslationY(optionsBarTranslationY);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only real orientation changes are handled. Returning to portrait drops full screen
        // without animating. Margins and padding are re-read because the dimension resources can
        // differ per orientation.
        if (orientation != newConfig.orientation) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                fullScreen = false;
                scrollView.setFullScreen(false);
            }
            // Update the margin for different orientation.
            LayoutParams buttonsLp =
                    (LayoutParams)scrollButtonsContainer.getLayoutParams();
            if (buttonsLp != null) {
                buttonsLp.setMarginEnd(getResources().getDimensionPixelSize(
                        R.dimen.message_card_list_scroll_buttons_margin_right));
                buttonsLp.bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.message_card_list_scroll_buttons_margin_bottom);
                scrollButtonsContainer.setLayoutParams(buttonsLp);
            }
            // Update the options bar content padding.
            if (optionsBarContent != null) {
                int margin = getResources().getDimensionPixelSize(
                        R.dimen.threadtopic_menu_padding);
                optionsBarContent.setPadding(margin,
                        optionsBarContent.getPaddingTop(), margin,
                        optionsBarContent.getPaddingBottom());
            }
            orientation = newConfig.orientation;
            updateScrollBarPadding();
        }
    }

    /**
     * Every scroll refreshes the bar, lets each added card check auto-mark-read, and then forwards
     * the offsets to the callback.
     */
    @Override
    public void onScrollChanged(int l, int t, int ol, int ot) {
        updateOptionsBarState();
        for (int i=0; i<getAddedCardViewCount(); i++) {
            MessageCardView cardView = getCardView(i);
            cardView.uiHandler.checkAutoMarkRead();
        }
        callback.onScrollChanged(l, t, ol, ot);
    }

    public void resetScroll() {
        scrollView.showScrollButtons();
    }

    /**
     * Unknown cards are ignored. Before the card is detached and destroyed, focus moves forward
     * when the first card is removed and backward otherwise.
     */
    public void removeCardView(MessageCardView cardView) {
        int index = indexOfCard(cardView);
        if (index < 0) {
            return;
        }
        if (index == 0) {
            scrollView.moveFocus(CardScrollView.DIRECTION_NEXT);
        } else {
            scrollView.moveFocus(CardScrollView.DIRECTION_PREVIOUS);
        }
        cardListView.removeView(cardView);
        cardView.destroy();
    }

    public void setCallback(CardListViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads optionsBarParam without a null check, so it needs a prior updateOptionsBarState with
     * at least one card. The listener gets its own copy of the mode before both 250 ms animations
     * start, and the field and scroll view are updated afterwards.
     */
    public void setFullScreen(boolean fullScreen) {
        int topMargin = MzUtility.getActionBarHeight(getContext());
        try {
            Reflect.on(scrollView).call("setScrollBarPadding",
                    fullScreen ? 0 : topMargin, 0, 0, 0);
        } catch (ReflectException e) {
            e.printStackTrace();
        }

        // threshold is the card's offset, maxValue its bar height, and paddingEnd the action bar
        // height.
        fullScreenAnimListener.setAnimationParams(fullScreen,
                optionsBarParam.offset, optionsBarParam.height, topMargin);
        fullScreenPaddingAnimator.setIntValues(0, topMargin);
        optionsBarAnimator.setIntValues(0, optionsBarParam.height);
        fullScreenPaddingAnimator.setDuration(250);
        optionsBarAnimator.setDuration(250);
        fullScreenPaddingAnimator.start();
        optionsBarAnimator.start();
        this.fullScreen = fullScreen;
        scrollView.setFullScreen(fullScreen);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * Replaces any previous bar. The content view is looked up so its side padding can be reset on
     * rotation, and it stays null if the bar lacks that id.
     */
    public void setOptionsBar(LinearLayout optionsBar) {
        if (optionsBar == null) {
            return;
        }
        optionsBarContainer.removeAllViews();
        optionsBarContainer.addView(optionsBar);
        optionsBarContent = optionsBar.findViewById(R.id.bottom_options_bar_content);
    }

    /**
     * The buttons take the configured width and fill the container's height. The same view is
     * handed to the scroll view so it can show them.
     */
    public void setScrollButtons(View scrollButtons) {
        if (scrollButtons == null) {
            return;
        }
        scrollButtonsContainer.removeAllViews();
        scrollButtonsContainer.addView(scrollButtons,
                getResources().getDimensionPixelSize(
                        R.dimen.message_card_list_scroll_buttons_width),
                LayoutParams.MATCH_PARENT);
        scrollView.setScrollButtonView(scrollButtons);
    }

    /**
     * Position 0 is the top loading view and 1 the bottom one; any other position is ignored.
     * Visibility is set only when it differs.
     */
    public void setLoadingVisible(boolean visible, int position) {
        if (position > 1 || position < 0) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        LinearLayout loading = position == 0 ? topLoadingView : bottomLoadingView;
        if (loading.getVisibility() != visibility) {
            loading.setVisibility(visibility);
        }
    }

    public void collapseCards() {
        // Only reapplies the scroll view's scroll-bar padding.
        scrollView.applyScrollBarPadding();
    }

    /**
     * Like the other constructors, it builds the view tree through init.
     */
    public MessageCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageCardListView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

}
