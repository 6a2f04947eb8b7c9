/*
 * Key-down callback whose default handles nothing and returns false.
 */
package com.android.email.event;

import android.view.KeyEvent;

public interface KeyEventObserverListener {
    default boolean onKeyDown(int key, KeyEvent event) {
        return false;
    }
}
