package com.android.email.ui;

/**
 * Moves the keyboard focus between the panes of the mail screen.
 */
public interface KeyboardNavigationController {
}
