/*
 * Declares an empty final class that has no fields or methods.
 */
package com.android.email.ui;

public final class UiPlaceholderGolf {
}
