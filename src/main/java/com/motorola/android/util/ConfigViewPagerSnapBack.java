/*
 * Declares an empty final class with no members or behavior.
 */
package com.motorola.android.util;

public final class ConfigViewPagerSnapBack {
}
