/*
 * Declares an empty public class with no fields or methods.
 */
package com.samsung.android.transcode.util;

public class Constants{
}
