/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.email.ui;

public class BidiViewPagerHelper {
}
