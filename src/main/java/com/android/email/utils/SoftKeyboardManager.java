/*
 * Detects the soft keyboard being shown or hidden by watching the height of the view's visible
 * window frame on each global layout pass, then passes the result to the registered listeners. The
 * constructor registers with the view tree observer at once, so detach must be called to
 * unregister and drop all listeners.
 */
package com.android.email.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听屏幕高度变化并通知软键盘开启状态的工具类
 */
public class SoftKeyboardManager implements ViewTreeObserver.OnGlobalLayoutListener {

    private boolean keyboardOpened;
    private View view;
    /**
     * LinkedList allows duplicates, so a listener added twice is notified twice, and each
     * removeListener call drops one occurrence. Callbacks must not add or remove listeners,
     * because notification iterates this list directly.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private int keyboardMaxHeight;

    public SoftKeyboardManager(View view, boolean keyboardOpened) {
        this.view = view;
        this.keyboardOpened = keyboardOpened;
        keyboardMaxHeight = ScreenUtils.getScreenHeight() / 4;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void notifyKeyboardClosed() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    private void notifyKeyboardOpened(int height) {
        for (SoftKeyboardStateListener listener: listeners) {
            if (listener != null) {
                listener.onKeyboardShown(height);
            }
        }
    }

    public void addListener(SoftKeyboardStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void detach() {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        listeners.clear();
    }

    public boolean isKeyboardOpened() {
        return keyboardOpened;
    }

    public void removeListener(SoftKeyboardStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Visible frame height at the last accepted change. A value of 0 means there is no baseline
     * yet, so the next layout pass only records one.
     */
    int lastHeight;

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int heightDiff = r.height();
        keyboardMaxHeight = ScreenUtils.getScreenHeight() / 4;
        if (lastHeight == 0) {
            lastHeight = heightDiff;
            return;
        }
        if (lastHeight == heightDiff) {
            return;
        }
        // The threshold is a quarter of the screen height, re-read on each pass. For example, a
        // 2400 screen gives 600, so a drop from 2300 to 1400 (900) reports the keyboard open with
        // height 900. Smaller changes are only logged and leave lastHeight as it was, so they add
        // up against the old baseline.
        if (lastHeight - heightDiff > keyboardMaxHeight) {
            this.keyboardOpened = true;
            notifyKeyboardOpened(lastHeight - heightDiff);
            lastHeight = heightDiff;
        } else if (heightDiff - lastHeight > keyboardMaxHeight) {
            this.keyboardOpened = false;
            notifyKeyboardClosed();
            lastHeight = heightDiff;
        } else {
            LogUtils.debug("SoftKeyboardManager", "heightDiff->%d, isSoftKeyboardOpened:%b, KEYBOARD_MAX_HEIGHT:%d",
                    lastHeight - heightDiff, keyboardOpened, keyboardMaxHeight);
        }
    }

    public interface SoftKeyboardStateListener {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden();
    }
}
