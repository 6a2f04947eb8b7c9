/*
 * Empty final class in the chips package, with no fields or methods.
 */
package com.android.email.chips;

public final class ChipsPlaceholderO { }
