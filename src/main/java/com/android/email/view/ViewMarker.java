/*
 * Declares an empty final class with no members.
 */
package com.android.email.view;

public final class ViewMarker {}
