/*
 * Declares an empty public class with no fields or methods.
 */
package com.meizu.widget;

public class EditorInfoUtils {
}
