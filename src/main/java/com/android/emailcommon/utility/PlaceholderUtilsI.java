/*
 * Empty final class with no members, state or behaviour.
 */
package com.android.emailcommon.utility;

public final class PlaceholderUtilsI {
}
