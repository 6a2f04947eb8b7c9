/*
 * Keyboard shortcut callbacks. Every method defaults to doing nothing, so implementers override
 * only the shortcuts they handle.
 */
package com.android.email.event;

public interface ShortcutHandler {
    default void onCompose() {
    }

    default void onSearch() {
    }

    default void onNormalKey(NormalKey normalKey) {
    }

    default void onNext() {
    }

    default void onPrevious() {
    }

    default void onRefresh() {
    }
}
