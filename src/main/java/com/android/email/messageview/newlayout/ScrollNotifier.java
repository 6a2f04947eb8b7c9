package com.android.email.messageview.newlayout;

/**
 * A view whose vertical scrolling others hear: MessageWebView tells the message view's container
 * (MessageViewContainer) where it has scrolled to, so the overlay items follow the message.
 */
public interface ScrollNotifier {

    interface ScrollListener {
        void onNotifierScroll(int scrollY);
    }

    void addScrollListener(ScrollListener l);
}
