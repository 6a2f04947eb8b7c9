/*
 * Scrolls one inflated layout that stacks a header, a MailWebView and a footer. Touches are handed
 * to that layout with the scroll offset added, and a drag that starts in the header and moves more
 * than 10 pixels is cancelled for the children. A BlockingJudger thread tracks whether the scroll
 * position still changes after a touch up, so a touch down that lands during scrolling uses the
 * normal ScrollView dispatch. A ValueAnimator moves the top padding and scroll position to switch
 * full screen, and destroyWebView stops the thread and tears down the web view.
 */
package com.android.email.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.email.R;

import org.joor.Reflect;
import org.joor.ReflectException;

/**
 * Center of mail body, contains header and footer which are arranged vertically, and MailWebView.
 * Can scroll to display whole mail body.
 */
public class MailView extends ScrollView {
  /**
   * Root of the inflated layout; the full-screen and configuration code set its padding.
   */
  LinearLayout container; // container view
  private ViewGroup  headerView;
  private ViewGroup  footerView;
  private MailWebView webView;
  /**
   * Set on touch down when the touch lies above the header's bottom edge on screen, cleared on
   * touch up.
   */
  private boolean touchInHeader;

  private BlockingJudger scrollJudger;
  /**
   * Written by BlockingJudger on its own thread and read on the UI thread in dispatchTouchEvent.
   */
  private volatile boolean isScrolling;

  public MailView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  public MailView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public MailView(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    // Inflated without attaching, then added with full width and content height so it can be
    // scrolled.
    container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.mail_container, this, false);
    addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    headerView = (ViewGroup) container.findViewById(R.id.header_view);
    footerView = (ViewGroup) container.findViewById(R.id.footer_view);
    webView = (MailWebView) container.findViewById(R.id.web_view);

    webView.setFooterView(footerView);
    setOverScrollMode(OVER_SCROLL_ALWAYS);
    setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
    setVerticalScrollBarEnabled(true);

    webView.setFocusable(false);

    webView.setScrollYChangedListener(new MailWebViewScrollYChangedListener());
    // The thread runs from here until destroyWebView interrupts it.
    scrollJudger = new BlockingJudger();
    scrollJudger.start();

    // Animates from 0 to the top padding; the listener turns each value into a padding and a
    // scroll position.
    fullScreenAnimator = ValueAnimator.ofInt(0, getTopPadding());
    fullScreenListener = new FullScreenAnimListener();
    fullScreenAnimator.addUpdateListener(fullScreenListener);
  }

  /**
   * Removes the WebView from its parent and destroys it.
   */
  public void destroyWebView() {
    // terminate thread
    scrollJudger.interrupt();

    webView.clearFocus();
    // remove from ViewGroup
    if (webView.getParent() != null) {
      ((ViewGroup) webView.getParent()).removeView(webView);
    }

    webView.destroy();
  }

  private float touchDownY;
  private boolean forwardNextTouch;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean result;

    // A copy is changed and dispatched, so the caller's event keeps its action and coordinates for
    // onTouchEvent below.
    MotionEvent event = MotionEvent.obtain(ev);

    int actionIndex = ev.getAction();
    switch (actionIndex) {
      case MotionEvent.ACTION_DOWN:
        touchDownY = ev.getY();
        // The header's bottom on screen is its height plus the container's top padding minus the
        // scroll; e.g. height 200, padding 0 and scroll 50 make touches above y 150 count as
        // header.
        touchInHeader = ev.getY() < (headerView.getMeasuredHeight() + container.getPaddingTop()) - getScrollY();
        if (isScrolling) {
          forwardNextTouch = true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchInHeader && Math.abs(ev.getY() - touchDownY) > 10.0f) {
          // once moved more than 10 pixels, cancel the touch for the children
          event.setAction(MotionEvent.ACTION_CANCEL);
        }
        break;
      case MotionEvent.ACTION_UP:
        // Wakes the judger so it watches the scroll position after the finger lifts.
        scrollJudger.onTouchUp();
        touchInHeader = false;
        break;
    }

    if (forwardNextTouch) {
      result = super.dispatchTouchEvent(event);
      forwardNextTouch = false;
    } else {
      // The container lies in scrolled content coordinates, so the scroll offset is added to y
      // first.
      event.offsetLocation(0, getScrollY());

      boolean containerResult = container.dispatchTouchEvent(event);
      // if touch in header, result holds from onTouchEvent, so not return super result.
      result = touchInHeader || containerResult;
    }

    // always let this view handle the original event as well
    onTouchEvent(ev);
    event.recycle();
    return result;
  }

  public MailWebView getMailWebView() {
    return webView;
  }

  /**
   * Thread that tracks whether the view is scrolling: while the scroll position keeps
   * changing it checks again every 100ms, otherwise it {@link Object#wait()}s until the
   * next touch up.
   */
  public class BlockingJudger extends Thread {
    /**
     * Guards touchedUp and the wait and notify handshake between onTouchUp and run.
     */
    private Object lock = new Object();
    private long lastScrollY;
    /**
     * Set by onTouchUp so a touch up between polls is not lost: run then skips one wait and checks
     * the position again.
     */
    private boolean touchedUp;

    public void onTouchUp() {
      synchronized (lock) {
        isScrolling = true;
        touchedUp = true;
        lock.notify();
      }
    }

    @Override
    public void run() {
      try {
        while (!isInterrupted()) {
          // While the position keeps changing between polls, isScrolling stays true and the next
          // check comes after 100 ms.
          if (lastScrollY != getScrollY()) {
            isScrolling = true;
            lastScrollY = getScrollY();
            Thread.sleep(100);
          } else {
            synchronized (lock) {
              // With no touch up pending, scrolling has stopped and the thread waits for the next
              // onTouchUp.
              if (!touchedUp) {
                isScrolling = false;
                lock.wait();
              }
              touchedUp = false;
            }
          }
        }
      } catch (InterruptedException e) {
        // thread stopped
      }
    }
  }

  public void setHasBottom(boolean hasBottom) {
  }

  ValueAnimator         fullScreenAnimator;
  private FullScreenAnimListener fullScreenListener;

  private class FullScreenAnimListener implements ValueAnimator.AnimatorUpdateListener {
    boolean toFullScreen;
    int startY;

    public void setToFullScreen(boolean toFullScreen) {
      this.toFullScreen = toFullScreen;
    }

    public void setStartY(int startY) {
      this.startY = startY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      // Entering full screen the padding is the top padding minus the value, leaving it is the
      // value itself; the scroll moves with it, e.g. start 300 and value 40 give 260 entering and
      // 340 leaving.
      int value = (int) animation.getAnimatedValue();
      int paddingTop;
      if (toFullScreen) {
        paddingTop = getTopPadding() - value;
      } else {
        paddingTop = value;
      }
      container.setPadding(0, paddingTop, 0, 0);

      int scrollY = toFullScreen ? startY - value : startY + value;
      // Clamped so the scroll position never goes below 0.
      scrollY = scrollY >= 0 ? scrollY : 0;
      setScrollY(scrollY);
    }
  }

  private boolean fullScreen;

  /**
   * Animated switches reuse the shared animator with a 250 ms duration, starting from the current
   * scroll; otherwise the padding is set at once.
   */
  public void setFullScreen(boolean fullScreen, boolean animated) {
    this.fullScreen = fullScreen;
    if (animated) {
      fullScreenAnimator.setDuration(250);
      fullScreenListener.setStartY(getScrollY());
      fullScreenListener.setToFullScreen(fullScreen);
      fullScreenAnimator.start();
    } else {
      container.setPadding(0, fullScreen ? 0 : getTopPadding(), 0, getBottomPadding());
    }
    try {
      // setScrollBarPadding is reached by reflection so the scrollbar follows the content padding;
      // a failed call is printed and ignored.
      Reflect.on(this).call("setScrollBarPadding", fullScreen ? 0 : getTopPadding(), getBottomPadding(), 0, 0);
    } catch (ReflectException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    try {
      // Restores the padding used outside full screen, for the scrollbar and the container.
      Reflect.on(this).call("setScrollBarPadding", getTopPadding(), getBottomPadding(), 0, 0);
    } catch (ReflectException e) {
      e.printStackTrace();
    }
    container.setPadding(0, getTopPadding(), 0, getBottomPadding());
    super.onConfigurationChanged(newConfig);
  }


  /**
   * Inflates into the header container, adding to any views already there.
   */
  public void setHeaderView(int resId) {
    LayoutInflater.from(getContext()).inflate(resId, headerView);
  }

  public void setFooterView(int resId) {
    LayoutInflater.from(getContext()).inflate(resId, footerView);
  }

  public class MailWebViewScrollYChangedListener implements MailWebView.ScrollYChangedListener {
  }

  private int getTopPadding() {
    return 0;
  }

  private int getBottomPadding() {
    return 0;
  }
}
