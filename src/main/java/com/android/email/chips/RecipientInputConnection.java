/*
 * Wraps an input connection so that a backspace, whether it arrives as a text deletion or as a
 * delete key press, is first offered to an optional listener. If the listener reports that it
 * handled the backspace, the call returns true and the wrapped connection never sees it. Otherwise
 * the call passes through unchanged.
 */
package com.android.email.chips;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class RecipientInputConnection extends InputConnectionWrapper {
    private BackspaceListener backspaceListener;

    public RecipientInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    public void setBackspaceListener(BackspaceListener listener) {
        backspaceListener = listener;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (backspaceListener != null && backspaceListener.handleBackspace()) {
            return true;
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Only the key-down of delete is intercepted, so the matching key-up still reaches the
        // wrapped connection.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backspaceListener != null && backspaceListener.handleBackspace()) {
                return true;
            }
        }
        return super.sendKeyEvent(event);
    }

    public interface BackspaceListener {
        boolean handleBackspace();
    }
}
