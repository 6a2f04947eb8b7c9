package com.android.common.contacts;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Wraps an {@link android.view.inputmethod.InputConnection InputConnection} so that,
 * on Jelly Bean and later, deleting a single character before the cursor and committing
 * a newline are delivered to the target as DEL and ENTER key events.
 */
public class BackwardCompatibleInputConnection extends InputConnectionWrapper {
    /**
     * Compared with TextUtils.equals, so any CharSequence holding just "\n" matches.
     */
    private static CharSequence RETURN_STRING = "\n";
    /**
     * Create a new wrapper around the given InputConnection.
     *
     * @param target the connection to wrap
     * @param mutable whether the wrapped connection may be replaced later
     */
    public BackwardCompatibleInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        boolean done = false;
        // Send a single backward delete as a DEL key event instead.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && leftLength == 1 && rightLength == 0)) {
            sendKeyEvents(KeyEvent.KEYCODE_DEL);
            done = true;
        } else {
            // Every other deletion, and every deletion before Jelly Bean, passes through
            // unchanged.
            done = super.deleteSurroundingText(leftLength, rightLength);
        }
        return done;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPos) {
        boolean done = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && TextUtils.equals(text, RETURN_STRING)) {
            // Here we send out ENTER key event to target app to behave as close to the
            // physical ENTER key as possible.
            sendKeyEvents(KeyEvent.KEYCODE_ENTER);
            // Reports success even if the target ignores the key events.
            done = true;
        } else {
            // Directly commit the text most of the time.
            done = super.commitText(text, newCursorPos);
        }
        return done;
    }

    /**
     * Sends a DOWN then an UP event that share the same down time, so the target sees one press.
     * The results of sendKeyEvent are ignored.
     */
    private void sendKeyEvents(int keyCode) {
        // For this utility class, we will only consider these simplest key codes.
        final long now = SystemClock.uptimeMillis();
        // The soft keyboard flag marks the event as coming from an IME, and keep touch mode stops
        // the key from taking the view out of touch mode.
        super.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0,
                0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        super.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), now, KeyEvent.ACTION_UP, keyCode,
                0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }
}
