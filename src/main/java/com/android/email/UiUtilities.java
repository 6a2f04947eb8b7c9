/*
 * Declares a public class with no fields or methods.
 */
package com.android.email;

public class UiUtilities {
}
